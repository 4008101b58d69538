package com.telderio.wrapper;

/**
 * The user returned by a successful login.
 */
public class User {

	private String staffId = "";
	private String userId = "";
	private String firstName = "";
	private String lastName = "";
	private String credentials = "";
	private String staffDiscrim = "";
	/**
	 * The text "null" when the login response had no network number.
	 */
	private String networkNumber = "";
	/**
	 * Kept as the server's text ("true" or "false").
	 */
	private String photoAvailable = "";
	private String imageURI = "";

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}

	public void setStaffDiscrim(String staffDiscrim) {
		this.staffDiscrim = staffDiscrim;
	}

	public void setNetworkNumber(String networkNumber) {
		this.networkNumber = networkNumber;
	}

	public void setPhotoAvailable(String photoAvailable) {
		this.photoAvailable = photoAvailable;
	}

	public void setImageURI(String imageURI) {
		this.imageURI = imageURI;
	}

}
