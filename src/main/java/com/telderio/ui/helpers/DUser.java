package com.telderio.ui.helpers;

/**
 * The user logged in on this device, as stored in the user detail preferences.
 */
public class DUser {

	/**
	 * The staff id of the user on this device.
	 */
	private String id = "";
	private String firstName = "";
	private String lastName = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

}
