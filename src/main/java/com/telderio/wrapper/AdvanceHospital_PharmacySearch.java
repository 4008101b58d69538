/*
 * Holds one search hit as plain String fields that start as "" and are filled through setters.
 * Nothing here parses, checks or trims a value, so each getter returns exactly what was last set.
 */
package com.telderio.wrapper;

/**
 * One hospital or pharmacy in the result list of an advanced search.
 */
public class AdvanceHospital_PharmacySearch {

	private String id = "";
	private String uniqueId = "";
	private String name = "";
	private String type = "";
	private String phone = "";
	private String fax = "";
	private String address = "";
	private String city = "";
	private String state = "";
	private String zip = "";
	/**
	 * Coordinates stay as text, so any numeric use needs parsing by the caller, and an empty
	 * string means no value was set.
	 */
	private String latitude = "";
	private String longitude = "";
	private String locationDateTime = "";

	public String getId() {
		return id;
	}

	/**
	 * Stores the argument as given; passing null makes getId return null instead of the ""
	 * default.
	 */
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

	public void setType(String type) {
		this.type = type;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setZip(String zip) {
		this.zip = zip;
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
