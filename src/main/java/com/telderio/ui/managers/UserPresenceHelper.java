package com.telderio.ui.managers;

import android.text.TextUtils;

import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.util.DBHelper;
import com.telderio.util.Utils;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.SecureTextContacts;
import com.telderio.wrapper.UserContactDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Singleton that keeps the favorites and contacts lists set from Staff Search and answers lookups
 * against them. Both lists may be null until set.
 */
public class UserPresenceHelper {

	private static UserPresenceHelper instance;

	private List<SearchResponseGeneral> favorites;
	private List<SearchResponseGeneral> contacts;

	private UserPresenceHelper(){
		
	}
	
	public static UserPresenceHelper get(){
		if(instance == null){
			instance = new UserPresenceHelper();
		}
		return instance;
	}
	
	/**
	 * Returns the presence of the contact whose id contains the given jid:
	 * 1 available, 3 busy, 4 group, otherwise 2 (offline).
	 */
	public int getUserPresence(String jid){
		// Favorites are copied in before contacts, so a favorite wins when the same id is in both
		// lists.
		List<SearchResponseGeneral> localList = new ArrayList<SearchResponseGeneral>();
		if(favorites!= null)
			localList.addAll(favorites);
		if(contacts!= null)
			localList.addAll(contacts);
		
		for (SearchResponseGeneral srg : localList) {
			// Matches when the id contains the jid anywhere, so "12" also matches id "a123". The
			// other lookups compare the exact id after splitId.
			if(srg.getId().contains(jid)){
				String presence = srg.getStatusTypeName();
				// A match whose status is empty or unrecognized does not end the search. A later
				// match can still supply the presence, otherwise the result is 2.
				if(presence != null && presence.length() > 0){
					if(presence.equalsIgnoreCase("available")){
						return 1;
					}else if(presence.equalsIgnoreCase("busy")){
						return 3;
					}else if(presence.contains("Group")){
						return 4;
					}
				}
			}

		}
		return 2;
	}
	
	/**
	 * 	This method will return the full name of the user
	 * @param JID 
	 * @return full name of the user
	 */
	public String getFullName(String JID){
		List<SearchResponseGeneral> localList = new ArrayList<SearchResponseGeneral>();
		if(favorites!= null)
			localList.addAll(favorites);
		if(contacts!= null)
			localList.addAll(contacts);
		for (SearchResponseGeneral srg : localList) {
			if(srg.getId().equals(splitId(JID))){
				if(Utils.isContactExternalGroup(srg.getType())){
					return srg.getName();
				}else{
					// A null first or last name is concatenated as the text "null".
					return srg.getFirstName()+" "+srg.getLastName();
				}
			}
		}

		// Also returned when both lists are null.
		return "";
	}
	
	/**
	 * This method finds and returns general response which matches the passed jid
	 * @param JID jid to be search for in the contacts list
	 * @return general response object
	 */
	public SearchResponseGeneral getGeneralresponse(String JID){
		List<SearchResponseGeneral> localList = new ArrayList<SearchResponseGeneral>();
		if(favorites!= null)
			localList.addAll(favorites);
		if(contacts!= null)
			localList.addAll(contacts);
		for (SearchResponseGeneral srg : localList) {
			if(srg.getId().equals(splitId(JID))){
				return srg;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the second colon-separated part, e.g. "x:123:y" gives "123". Without a colon the
	 * input is returned whole. "a:" is also returned whole, because split drops trailing empty
	 * strings. A null JID throws.
	 */
	private String splitId(String JID){
		String splits[] = JID.split(":");
		if(splits != null && splits.length > 1){
			return splits[1];			
		}else
		return JID;
	}
	
	/**
	 * This method will return whether the contact is Group or not 
	 * @param JID
	 * @return true if JID is group else false
	 */
	public boolean isGroup(String JID){
		List<SearchResponseGeneral> localList = new ArrayList<SearchResponseGeneral>();
		if(favorites!= null)
			localList.addAll(favorites);
		if(contacts!= null)
			localList.addAll(contacts);
		for (SearchResponseGeneral srg : localList) {
			if(srg.getId().equals(splitId(JID)) ){
				String type = srg.getType();
				// Any type containing "group" counts, except exactly "externalgroup" in any case.
				// Non-group matches fall through to the checks below instead of returning false.
				if(type != null && type.toLowerCase(Locale.ENGLISH).contains("group")){
					if(type.toLowerCase(Locale.ENGLISH).equals("externalgroup")){
						return false;
					}else
						return true;
				}
			}
		}
		SecureTextContactInfo secureTextGrpDetail;
		secureTextGrpDetail=DBHelper.getInstance().getStaffMapDetails(splitId(JID));
		if(!TextUtils.isEmpty(secureTextGrpDetail.getId())){
			if(secureTextGrpDetail.getType().equalsIgnoreCase("OrganizationalGroup"))
				return true;
		}
		List<SecureTextContacts>  list = VSTDataTransporter.get().getPickedContacts();
		for (SecureTextContacts srg : list) {
			// Compares against the full JID, not splitId, and the type check is case-sensitive.
			if(srg.getId().equals(JID) && srg.getType().equals("OrganizationalGroup")){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Sets the contact list searched via Staff Search
	 * @param contacts
	 */
	public void setContacts(List<SearchResponseGeneral> contacts){
		this.contacts = contacts;
	}
	
	/**
	 * returns searched contact list if not null, else returns null
	 * @return
	 */
	public List<SearchResponseGeneral> getContacts(){
		// An empty list is reported as null, the same as an unset one.
		if(contacts != null && contacts.size() > 0){
			return contacts;
		}else{
			return null;
		}
	}
	
	/**
	 * returns the loaded favorite list of the user if not null, else returns null.
	 * @return
	 */
	public List<SearchResponseGeneral> getFavorites(){
		if(favorites != null && favorites.size() > 0){
			return favorites;
		}else{
			return null;
		}
	}
	
	/**
	 * set the favorites list loaded via Staff Search
	 * @param favorites
	 */
	public void setFavorites(List<SearchResponseGeneral> favorites){
		this.favorites = favorites;
	}
	

	/**
	 * Gives the UserContactDetail using staffid
	 * @param staffID
	 * @return user detail retrieved from favorite and contact list based on the staff ID .if null is there then it will return empty fields.
	 */
	public UserContactDetail getUserDetails(String staffID){
		// Never returns null. When nothing matches, the fields are left at their defaults.
		UserContactDetail userDetail = new UserContactDetail();
		SearchResponseGeneral srpg = getContactSRG(staffID);
		if(srpg != null){
			userDetail.setStatusName(srpg.getStatusTypeName());
			userDetail.setFirstName(srpg.getFirstName());
			userDetail.setLastName(srpg.getLastName());
			userDetail.setStaffId(srpg.getId());
			userDetail.setImageURI(srpg.getThumbnailImageURI());
			userDetail.setType(srpg.getType());
			userDetail.setExternalUserInfoList(srpg.getExternalUserInfoList());
		}
		return userDetail;
	}
	
	/**
	 * Gives the SearchResponseGeneral for provided staff id from favorite or contact list
	 * @param staffID
	 * @return
	 */
	public SearchResponseGeneral getContactSRG(String staffID){
		// Searches contacts before favorites, the reverse of the other lookups. It compares
		// staffID as given, without splitId.
		if(contacts != null){
			for (SearchResponseGeneral srg : contacts) {
				if (srg.getId().equals(staffID)) {
					return srg;
				}
			}
		}
		if(favorites != null){
			for (SearchResponseGeneral srg : favorites) {
				if (srg.getId().equals(staffID)) {
					return srg;
				}
			}
		}
		
		return null;
	}
}
