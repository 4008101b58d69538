package com.telderio.wrapper;

/**
 * The search request a matched contact came from: the name, phone number and type looked up.
 */
public class ContactRequest {

	private String contactFirstName = "";
	private String contactLastName = "";
	private String contactphoneNumber = "";
	private String contactType = "";

	public void setContactFirstName(String contactFirstName) {
		this.contactFirstName = contactFirstName;
	}

	public void setContactLastName(String contactLastName) {
		this.contactLastName = contactLastName;
	}

	public void setContactphoneNumber(String contactphoneNumber) {
		this.contactphoneNumber = contactphoneNumber;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

}
