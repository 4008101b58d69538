/*
 * Holds the profile of one secure-text user as plain string properties: names, title, staff
 * identifiers, organizations, contact details, an image URL and on-call and covering references.
 * Callers create it with the no-argument constructor and fill it through the setters. Nothing is
 * validated, derived or shared between fields, so each getter returns exactly the last value its
 * setter received.
 */
package com.telderio.ui.data_classes;

public class SecureTextUserItem {
	
	/**
	 * Every field starts as an empty string, so a getter on a fresh instance returns "" rather
	 * than null. A getter returns null only after its setter was called with null.
	 */
	private String organizations = "";
	private String specility = "";
	private String staffId = "";
	private String staffDiscrim = "";
	private String title = "";
	private String lastName = "";
	private String firstName = "";
	private String owner = "";
	private String coveringPhyID = "";
	private String onCallDocStrId = "";
	private String onCallDocStr = "";
	private String credentials = "";
	private String imageURL = "";
	private String emailId = "";
	private String networkNumber = "";

	
	/**
	 * Does no work; the new object keeps the empty-string defaults until setters are called.
	 */
	public SecureTextUserItem() {
		
	}
	
	/**
	 * @return the owner
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * @param owner the owner to set
	 */
	public void setOwner(String owner) {
		// Stores the argument as given, with no trimming or null check; every setter below does
		// the same.
		this.owner = owner;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStaffDiscrim() {
		return staffDiscrim;
	}

	public void setStaffDiscrim(String staffDiscrim) {
		this.staffDiscrim = staffDiscrim;
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getSpecility() {
		return specility;
	}

	public void setSpecility(String specility) {
		this.specility = specility;
	}
	
	public String getNetworkNumber() {
		return networkNumber;
	}

	public void setNetworkNumber(String networkNumber) {
		this.networkNumber = networkNumber;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getCredentials() {
		return credentials;
	}

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}

	public String getOnCallDocStr() {
		return onCallDocStr;
	}

	public void setOnCallDocStr(String onCallDocStr) {
		this.onCallDocStr = onCallDocStr;
	}

	public String getOnCallDocStrId() {
		return onCallDocStrId;
	}

	public void setOnCallDocStrId(String onCallDocStrId) {
		this.onCallDocStrId = onCallDocStrId;
	}

	public String getCoveringPhyID() {
		return coveringPhyID;
	}

	public void setCoveringPhyID(String coveringPhyID) {
		this.coveringPhyID = coveringPhyID;
	}

	public String getOrganizations() {
		return organizations;
	}

	public void setOrganizations(String organizations) {
		this.organizations = organizations;
	}

	
}
