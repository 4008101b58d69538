/*
 * Describes one end of a voice message, and the same type serves both ends: VoiceMessage keeps one
 * instance as sender and another as recipient, so the fromTo prefix means whichever end an
 * instance is attached to. Setters store values as given, null included.
 */
package com.telderio.wrapper;

/**
 * The sender or the recipient of a voice message: id, name, contact type and contact address.
 */
public class VoiceMessageFromTo {

	private String fromToId = "";
	private String fromToName = "";
	private String fromToContactType = "";
	private String fromToContactAddress = "";

	public String getFromToId() {
		return fromToId;
	}

	public void setFromToId(String fromToId) {
		this.fromToId = fromToId;
	}

	public String getFromToName() {
		return fromToName;
	}

	public void setFromToName(String fromToName) {
		this.fromToName = fromToName;
	}

	public String getFromToContactType() {
		return fromToContactType;
	}

	public void setFromToContactType(String fromToContactType) {
		this.fromToContactType = fromToContactType;
	}

	public String getFromToContactAddress() {
		return fromToContactAddress;
	}

	public void setFromToContactAddress(String fromToContactAddress) {
		this.fromToContactAddress = fromToContactAddress;
	}

}
