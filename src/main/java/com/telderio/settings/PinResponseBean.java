package com.telderio.settings;

/**
 * Result of a PIN reset request: the response status and the security question asked.
 */
public class PinResponseBean {

	private String status = "";
	/**
	 * The first security question of the response only.
	 */
	private String questions = "";

	public void setStatus(String status) {
		this.status = status;
	}

	public void setQuestions(String questions) {
		this.questions = questions;
	}

}
