/*
 * Holds one sub-member entry as four independent string properties, each with a plain getter and
 * setter. Every field starts as "", so a getter returns "" rather than null until its setter runs.
 * Setters store the argument unchanged, null included, and the class does no validation.
 */
package com.telderio.wrapper;

/** 
* StaffSubGroupList class contains information of sub staff members like name,icon path,show icon,id. 
*/

public class StaffSubGroupList {

	private String subMemberId = "";
	private String subMemberShowIcon = "";
	private String subMemberIconPath = "";
	private String subMemberName = "";

	public String getSubMemberId() {
		return subMemberId;
	}

	public void setSubMemberId(String subMemberId) {
		this.subMemberId = subMemberId;
	}

	public String getSubMemberShowIcon() {
		return subMemberShowIcon;
	}

	public void setSubMemberShowIcon(String subMemberShowIcon) {
		this.subMemberShowIcon = subMemberShowIcon;
	}

	public String getSubMemberIconPath() {
		return subMemberIconPath;
	}

	public void setSubMemberIconPath(String subMemberIconPath) {
		this.subMemberIconPath = subMemberIconPath;
	}

	public String getSubMemberName() {
		return subMemberName;
	}

	public void setSubMemberName(String subMemberName) {
		this.subMemberName = subMemberName;
	}
}
