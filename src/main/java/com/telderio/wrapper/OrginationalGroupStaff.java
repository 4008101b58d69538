/*
 * Bundles a staff group's display details (id, name, icon path and a show-icon flag kept as text)
 * with its subgroup list and member list, all through plain getters and setters.
 */
package com.telderio.wrapper;

import java.util.ArrayList;

public class OrginationalGroupStaff {
	
	private String showIcon="",groupName="",groupIconPath="",groupId="";
	/**
	 * Both lists start null and the getters return them unchanged, so callers must check for null
	 * before iterating if nothing was set.
	 */
	private ArrayList<StaffSubGroupList> subGroups;
	private ArrayList<StaffGroupMember> groupMember;
	
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getGroupIconPath() {
		return groupIconPath;
	}
	public void setGroupIconPath(String groupIconPath) {
		this.groupIconPath = groupIconPath;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getShowIcon() {
		return showIcon;
	}
	public void setShowIcon(String showIcon) {
		this.showIcon = showIcon;
	}
	public ArrayList<StaffSubGroupList> getSubGroups() {
		return subGroups;
	}
	public void setSubGroups(ArrayList<StaffSubGroupList> subGroups) {
		this.subGroups = subGroups;
	}
	public ArrayList<StaffGroupMember> getGroupMember() {
		return groupMember;
	}
	public void setGroupMember(ArrayList<StaffGroupMember> groupMember) {
		this.groupMember = groupMember;
	}
	
	
	
}
