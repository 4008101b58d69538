package com.telderio.wrapper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A party of a secure text (sender, recipient or group member) as carried in the text's staff map
 * and stored in the StaffMap table. Serializable because {@link StaffMap} holds a list of these.
 * Every String field starts as "", so getters give an empty string, not null, until a setter is
 * passed null.
 */
public class SecureTextContactInfo implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The full party id: a staff id, or one prefixed "email:", "sms:", "group:" or "multi:".
	 */
	private String staffId = "";
	/**
	 * Set instead of staffId for "group" keys of a staff map.
	 */
	private String id = "";
	private String name = "";
	private String publicKey = "";
	private String title = "";
	private String profileId = "";
	private String type = "";
	private String userName = "";
	private String credentials = "";
	private String firstName = "";
	private String lastName = "";
	private String middleName = "";
	private String maidenName = "";
	private String nickname = "";
	private boolean photoAvailable;
	private String imageURI = "";
	private String staffDiscrim = "";
	private String statusTypeName = "";
	private String statusMsg = "";
	/**
	 * Starts empty; the setter keeps the caller's list rather than a copy.
	 */
	private ArrayList<ContactAddresses> contacts = new ArrayList<ContactAddresses>();

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCredentials() {
		return credentials;
	}

	public void setCredentials(String credentials) {
		this.credentials = credentials;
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

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getMaidenName() {
		return maidenName;
	}

	public void setMaidenName(String maidenName) {
		this.maidenName = maidenName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public boolean isPhotoAvailable() {
		return photoAvailable;
	}

	public void setPhotoAvailable(boolean photoAvailable) {
		this.photoAvailable = photoAvailable;
	}

	public String getImageURI() {
		return imageURI;
	}

	public void setImageURI(String imageURI) {
		this.imageURI = imageURI;
	}

	public String getStaffDiscrim() {
		return staffDiscrim;
	}

	public void setStaffDiscrim(String staffDiscrim) {
		this.staffDiscrim = staffDiscrim;
	}

	public String getStatusTypeName() {
		return statusTypeName;
	}

	public void setStatusTypeName(String statusTypeName) {
		this.statusTypeName = statusTypeName;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public void setContacts(ArrayList<ContactAddresses> contacts) {
		this.contacts = contacts;
	}

}
