/*
 * Flattens a stored voice message and its sender into one set of text fields for display. The
 * message side gives id, type, send time and opened flag, and the sender side gives id, name and
 * contact type. The clip's id and duration follow, then contact details such as photo, status,
 * phone, organization and a favorite flag. Nothing is derived or validated; each getter returns
 * exactly what its setter last stored.
 */
package com.telderio.wrapper;

/**
 * A stored voice message together with what is known of its sender: for a directory contact the
 * name, photo, status and organization as well.
 */
public class VoiceMessageContactInfo {

	private String messageId = "";
	private String messageType = "";
	private String sentDate = "";
	/**
	 * opened is text too; nothing here maps it to true or false.
	 */
	private String opened = "";
	private String fromId = "";
	/**
	 * "voice" for a caller outside the directory.
	 */
	private String fromContactType = "";
	/**
	 * fromName comes with the message and contactName with the contact details, and the two are
	 * kept apart, so a caller can fall back from one to the other when either is empty.
	 */
	private String fromName = "";
	private String duration = "";
	private String soundClipId = "";
	private String contactName = "";
	/**
	 * Stored as text rather than a boolean, so callers compare it by its string value.
	 */
	private String favorite = "";
	private String imageUrl = "";
	private String statusTypeName = "";
	private String statusMessage = "";
	private String phoneNumber = "";
	private String organizationName = "";

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setSentDate(String sentDate) {
		this.sentDate = sentDate;
	}

	public String getOpened() {
		return opened;
	}

	public void setOpened(String opened) {
		this.opened = opened;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromContactType() {
		return fromContactType;
	}

	public void setFromContactType(String fromContactType) {
		this.fromContactType = fromContactType;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setSoundClipId(String soundClipId) {
		this.soundClipId = soundClipId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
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

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

}
