package com.telderio.wrapper;

import com.telderio.ui.common.OrganizationsGroupsList;

import java.util.Vector;

/**
 * A contact offered or picked as a recipient of a new secure text.
 */
public class SecureTextContacts {

	private String id = "";
	/**
	 * "GROUP", "EMAIL", "PHONE" or a directory type.
	 */
	private String type = "";
	private String name = "";
	private String firstName = "";
	private String lastName = "";
	private String imageURL = "";
	private String statusMsg = "";
	private String statusTypeName = "";
	/**
	 * "Yes" for a directory member; anything else is picked by its address.
	 */
	private String docBeatUser = "";
	private String to = "";
	private String group = "";
	private String organizationName = "";
	private Vector<String> groups = new Vector<String>();
	/**
	 * Null until set; then it gives the organization names shown for the contact.
	 */
	private OrganizationsGroupsList organizations;
	/**
	 * 0 for a real contact; a non-zero limit marks the trailing "more results" row.
	 */
	private int maxResultSearchContacts;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public String getStatusTypeName() {
		return statusTypeName;
	}

	public void setStatusTypeName(String statusTypeName) {
		this.statusTypeName = statusTypeName;
	}

	public String getDocBeatUser() {
		return docBeatUser;
	}

	public void setDocBeatUser(String docBeatUser) {
		this.docBeatUser = docBeatUser;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public Vector<String> getGroups() {
		return groups;
	}

	public void setGroups(Vector<String> groups) {
		this.groups = groups;
	}

	public void setOrganizations(OrganizationsGroupsList organizations) {
		this.organizations = organizations;
	}

	public int getMaxResultSearchContacts() {
		return maxResultSearchContacts;
	}

	public void setMaxResultSearchContacts(int maxResultSearchContacts) {
		this.maxResultSearchContacts = maxResultSearchContacts;
	}

	/**
	 * First and last name joined by one space.
	 */
	public String getFirstAndLastName() {
		return getFirstName() + " " + getLastName();
	}

	/**
	 * The contact's organization names, comma separated, or "" when no organizations were set.
	 */
	public String getOrganizationNamesWithComma() {
		if (organizations != null) {
			return organizations.getOrganizationNamesWithComma();
		}
		return "";
	}

}
