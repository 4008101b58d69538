package com.telderio.wrapper;

/**
 * A user status: its name, numeric type id and free-text message.
 */
public class SetStatus {

	private String statusName = "";
	/**
	 * 0 until set, which is also what a rule without a status gets.
	 */
	private int statusTypeId;
	private String statusMessage = "";

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public int getStatusTypeId() {
		return statusTypeId;
	}

	public void setStatusTypeId(int statusTypeId) {
		this.statusTypeId = statusTypeId;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

}
