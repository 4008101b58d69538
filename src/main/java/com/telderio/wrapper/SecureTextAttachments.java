package com.telderio.wrapper;

/**
 * An attachment of a secure text: its file name, and for an upload the names the server gave it.
 */
public class SecureTextAttachments {

	/**
	 * Local path or server file name of the attachment; "" when there is none.
	 */
	private String filename = "";
	private String serverFileName = "";
	private String originalFilename = "";
	private String messageGUID = "";

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getServerFileName() {
		return serverFileName;
	}

	public void setServerFileName(String serverFileName) {
		this.serverFileName = serverFileName;
	}

	public void setOriginalFilename(String originalFilename) {
		this.originalFilename = originalFilename;
	}

	public void setMessageGUID(String messageGUID) {
		this.messageGUID = messageGUID;
	}

}
