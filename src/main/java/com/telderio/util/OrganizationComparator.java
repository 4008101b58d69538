/*
 * Orders organizational groups so that groups with a non-zero granted group id sort after
 * top-level groups, except beside their own parent, where names decide. Equal granted ids compare
 * by name ignoring case. Two groups with non-zero granted ids compare by their parents' names,
 * found by group id in the list given to the constructor.
 */
package com.telderio.util;

import android.content.Context;
import android.util.Log;

import com.telderio.wrapper.OrganizationalGroup;

import java.util.Comparator;
import java.util.List;

public class OrganizationComparator implements Comparator<OrganizationalGroup> {
	private Context mContext;
	private List<OrganizationalGroup> mList;
	private static String TAG = OrganizationComparator.class.getSimpleName();

	public OrganizationComparator(Context ctx, List<OrganizationalGroup> list) {
		mContext = ctx;
		mList = list;
	}
	/**
	 * These are scratch fields overwritten on every compare call; no value carries over between
	 * calls.
	 */
	private int groupId1, grantedGroupId1, groupId2, grantedGroupId2;
	
	@Override
	public int compare(OrganizationalGroup org1, OrganizationalGroup org2) {
		try{
			groupId1 = Integer.parseInt(org1.getGroupId());
			groupId2 = Integer.parseInt(org2.getGroupId());
			grantedGroupId1 = Integer.parseInt(org1.getGrantedGroupId());
			grantedGroupId2 = Integer.parseInt(org2.getGrantedGroupId());
		}catch(Exception ex){
			Log.e(TAG, "Parsing Exception on " + org1.getGroupId() + ", " + org2.getGroupId() + ", " + org1.getGrantedGroupId() + ", " + org2.getGrantedGroupId());
			return 0;
		}
		if (grantedGroupId1 == grantedGroupId2) {
			return (org1.getGroupName().compareToIgnoreCase(org2.getGroupName()));
		} else if (grantedGroupId1 != 0 && grantedGroupId2 == 0 && grantedGroupId1 >= 0){
			if (grantedGroupId1 == groupId2)
				return (org1.getGroupName().compareToIgnoreCase(org2.getGroupName()));
			else
				return 1;
		} else if (grantedGroupId1 == 0 && grantedGroupId2 != 0 && grantedGroupId2 >= 0){
			if (grantedGroupId2 == groupId1){
				return org1.getGroupName().compareToIgnoreCase(org2.getGroupName());
			} else {
				return -1;
			}
		} else if (grantedGroupId1 != 0 && grantedGroupId2 != 0){
			
			OrganizationalGroup grp1 = getParentOrganization(grantedGroupId1);
			OrganizationalGroup grp2 = getParentOrganization(grantedGroupId2);
			
			// Parent names compare case-sensitively here. If either parent is missing, or a
			// granted id is negative, the pair falls through to the name comparison below.
			if(grp1 != null && grp2 != null){
				return (grp1.getGroupName().compareTo(grp2.getGroupName()));
			}
		}

		return (org1.getGroupName().compareToIgnoreCase(org2.getGroupName()));
	}

	/**
	 * Linear scan of the constructor's list by parsed group id. Returns null for a null or empty
	 * list or when nothing matches.
	 */
	public OrganizationalGroup getParentOrganization(int grantedGroupId) {

		if (mList != null && mList.size() > 0) {
			for (OrganizationalGroup organizationalGroup : mList) {
			int id= Integer.parseInt(organizationalGroup.getGroupId());
				if (id  == grantedGroupId)
					return organizationalGroup;
			}
		}
		return null;
	}
}
