package com.telderio.wrapper;

import java.io.Serializable;

/**
 * The number a user's calls are forwarded to, part of {@link UserContactDetail}. Serializable
 * because that detail is; every field starts as "" and is set only for the keys the response
 * carries.
 */
public class ForwardingNumber implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String forwardingNumberId = "";
	private String name = "";
	private String number = "";
	private String extension = "";
	private String status = "";
	private String priority = "";

	public void setForwardingNumberId(String forwardingNumberId) {
		this.forwardingNumberId = forwardingNumberId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

}
