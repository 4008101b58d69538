/*
 * Holds the details of one hospital as String fields filled one by one through setters, each
 * starting as "" so an unset value reads empty rather than null. No setter trims, validates or
 * converts its argument, and no field is derived from another, so address parts, coordinates and
 * radius stay independent and a null passed in comes back as null.
 */
package com.telderio.wrapper;

/**
 * Details of a hospital found by the advanced search. All values are kept as the server's text.
 */
public class HospitalDetails {

	private String placeId = "";
	private String placeName = "";
	private String placeDiscrim = "";
	private String hospitalType = "";
	/**
	 * Bed status and ER wait time are free text here; nothing in this class turns them into counts
	 * or durations.
	 */
	private String currentBedStatus = "";
	private String currentErWaitTime = "";
	private String phone = "";
	private String fax = "";
	private String website = "";
	/**
	 * The street is split into two fields that callers join themselves; street2 reads "" when
	 * never set, so a join that skips empty parts avoids a stray separator.
	 */
	private String street1 = "";
	private String street2 = "";
	private String city = "";
	private String state = "";
	private String zip = "";
	private String latitude = "";
	private String longitude = "";
	/**
	 * Stored as received text like the coordinates, so a caller needing a number must parse it and
	 * handle the "" default.
	 */
	private String radiusMeters = "";
	private String comment = "";

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public void setPlaceDiscrim(String placeDiscrim) {
		this.placeDiscrim = placeDiscrim;
	}

	public String getHospitalType() {
		return hospitalType;
	}

	public void setHospitalType(String hospitalType) {
		this.hospitalType = hospitalType;
	}

	public String getCurrentBedStatus() {
		return currentBedStatus;
	}

	public void setCurrentBedStatus(String currentBedStatus) {
		this.currentBedStatus = currentBedStatus;
	}

	public void setCurrentErWaitTime(String currentErWaitTime) {
		this.currentErWaitTime = currentErWaitTime;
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

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getStreet1() {
		return street1;
	}

	public void setStreet1(String street1) {
		this.street1 = street1;
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public String getCity() {
		return city;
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

	public String getZip() {
		return zip;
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

	public void setRadiusMeters(String radiusMeters) {
		this.radiusMeters = radiusMeters;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
