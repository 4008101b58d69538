package com.telderio.wrapper;

/**
 * The directory type of a user together with the status read for that user.
 */
public class StatusDirectoryDetail {

	private String type = "";
	/**
	 * Null until setStatus is called; the parser attaches it only once every status field has parsed.
	 */
	private SetStatus status;

	public void setType(String type) {
		this.type = type;
	}

	public SetStatus getStatus() {
		return status;
	}

	public void setStatus(SetStatus status) {
		this.status = status;
	}

}
