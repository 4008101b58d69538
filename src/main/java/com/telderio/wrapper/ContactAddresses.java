/*
 * A Serializable record of one contact address for a staff member: the contact string, its type by
 * id and name, a preferred marker kept as text, and the address's own id. String fields default to
 * empty and numeric ids to zero.
 */
package com.telderio.wrapper;

import java.io.Serializable;

public class ContactAddresses implements Serializable{

	public long getStaffId() {
		return staffId;
	}
	public void setStaffId(long staffId) {
		this.staffId = staffId;
	}
	/**
	 * Fixed at 1 so Java serialization treats saved and current forms of this class as the same
	 * version. It must change if the field layout stops being compatible.
	 */
	private static final long serialVersionUID = 1L;
	private long staffId;
	/**
	 * The preferred state is stored as a string, not a boolean, and this class never interprets
	 * it.
	 */
	private String isPreferred="";
	private String contactString="";
	private String contactTypeName="";
	private int contactTypeId=0;
	private long contactAddressId=0;
	public String getContactTypeName() {
		return contactTypeName;
	}
	public void setContactTypeName(String contactTypeName) {
		this.contactTypeName = contactTypeName;
	}
	public int getContactTypeId() {
		return contactTypeId;
	}
	public void setContactTypeId(int contactTypeId) {
		this.contactTypeId = contactTypeId;
	}
	public String getContactString() {
		return contactString;
	}
	public void setContactString(String contactString) {
		this.contactString = contactString;
	}

	public String getIsPreferred() {
		return isPreferred;
	}
	public void setIsPreferred(String isPreferred) {
		this.isPreferred = isPreferred;
	}
	public long getContactAddressId() {
		return contactAddressId;
	}
	public void setContactAddressId(long contactAddressId) {
		this.contactAddressId = contactAddressId;
	}
}
