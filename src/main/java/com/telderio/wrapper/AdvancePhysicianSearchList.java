/*
 * Holds one physician hit from a search as String fields, each starting as "" so an unset field
 * reads as empty rather than null. Setters store values untouched, with no trimming, splitting or
 * validation, so name and the separate first and last name fields are not kept in step by this
 * class.
 */
package com.telderio.wrapper;

/**
 * One physician in the result list of an advanced search.
 */
public class AdvancePhysicianSearchList {

	private String id = "";
	private String uniqueId = "";
	private String name = "";
	private String firstName = "";
	private String lastName = "";
	private String type = "";
	private String statusTypeName = "";
	private String specialtyName = "";
	private String specialtyAmaCode = "";
	private String phone = "";
	private String docbeatNumber = "";
	/**
	 * Holds whatever text the setter received; an empty string means no image reference was set,
	 * and nothing here checks that it is a well-formed URI.
	 */
	private String thumbnailImageURI = "";
	/**
	 * Kept as text like the other fields, so callers parse it before any distance or map use.
	 */
	private String latitude = "";
	private String longitude = "";
	private String locationDateTime = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setStatusTypeName(String statusTypeName) {
		this.statusTypeName = statusTypeName;
	}

	public String getSpecialtyName() {
		return specialtyName;
	}

	public void setSpecialtyName(String specialtyName) {
		this.specialtyName = specialtyName;
	}

	public void setSpecialtyAmaCode(String specialtyAmaCode) {
		this.specialtyAmaCode = specialtyAmaCode;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setDocbeatNumber(String docbeatNumber) {
		this.docbeatNumber = docbeatNumber;
	}

	public String getThumbnailImageURI() {
		return thumbnailImageURI;
	}

	public void setThumbnailImageURI(String thumbnailImageURI) {
		this.thumbnailImageURI = thumbnailImageURI;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLocationDateTime(String locationDateTime) {
		this.locationDateTime = locationDateTime;
	}

}
