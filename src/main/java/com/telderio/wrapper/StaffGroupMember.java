/*
 * Carries one member's identity, profile, contact, address and status details as text, plus an
 * anonymous flag, from the code that reads a group's staff to the code that stores or shows it.
 * The class only stores and returns values. No setter checks, trims or converts its argument, and
 * no getter derives anything, so any format rules for phone, zip or dates belong to the callers.
 */
package com.telderio.wrapper;

/**
 * A member of an organizational group or of a group conversation, as listed by the group's staff
 * response and stored in the contact table. Every String field starts as "".
 */
public class StaffGroupMember {

	/**
	 * id and uniqueId are separate fields with their own setters, and nothing here ties one to the
	 * other, so each must be set on its own.
	 */
	private String id = "";
	private String uniqueId = "";
	private String name = "";
	private String firstName = "";
	private String lastName = "";
	private String title = "";
	private String credentials = "";
	private String type = "";
	/**
	 * Kept as plain text; nothing here checks that it is a well-formed URI.
	 */
	private String imageUri = "";
	private String statusTypeName = "";
	private String statusMessage = "";
	/**
	 * specilityName and specialtyAmaCode are set independently, so a member can carry a name with
	 * an empty code, or the reverse.
	 */
	private String specilityName = "";
	private String specialtyAmaCode = "";
	private String phone = "";
	private String fax = "";
	private String address1 = "";
	private String address2 = "";
	private String city = "";
	private String state = "";
	private String zip = "";
	private String physicianLocationPlaceName = "";
	/**
	 * Stored as the text it was given; no date format is parsed or checked here.
	 */
	private String locationDateTime = "";
	private String docbeatNumber = "";
	/**
	 * Names of the organizations the member belongs to, comma separated.
	 */
	private String parentOrganization = "";
	/**
	 * Whether the member is an anonymous user; false until set.
	 */
	private boolean anonymous;

	/**
	 * Each getter returns the current field value unchanged; Strings are immutable, so handing
	 * them out cannot alter this member.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Each setter stores its argument as given, so passing null replaces the "" default and the
	 * matching getter then returns null.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getCredentials() {
		return credentials;
	}

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImageUri() {
		return imageUri;
	}

	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}

	public String getStatusTypeName() {
		return statusTypeName;
	}

	public void setStatusTypeName(String statusTypeName) {
		this.statusTypeName = statusTypeName;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getSpecilityName() {
		return specilityName;
	}

	public void setSpecilityName(String specilityName) {
		this.specilityName = specilityName;
	}

	public String getSpecialtyAmaCode() {
		return specialtyAmaCode;
	}

	public void setSpecialtyAmaCode(String specialtyAmaCode) {
		this.specialtyAmaCode = specialtyAmaCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public void setPhysicianLocationPlaceName(String physicianLocationPlaceName) {
		this.physicianLocationPlaceName = physicianLocationPlaceName;
	}

	public String getLocationDateTime() {
		return locationDateTime;
	}

	public void setLocationDateTime(String locationDateTime) {
		this.locationDateTime = locationDateTime;
	}

	public void setDocbeatNumber(String docbeatNumber) {
		this.docbeatNumber = docbeatNumber;
	}

	public String getParentOrganization() {
		return parentOrganization;
	}

	public void setParentOrganization(String parentOrganization) {
		this.parentOrganization = parentOrganization;
	}

	/**
	 * Stays false for any member whose flag is never set, so an unset member reads as not
	 * anonymous.
	 */
	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

}
