package com.telderio.wrapper;

/**
 * One entry of the language lookup list, with whether the user has it selected.
 */
public class Languages {

	private int languageId;
	private String languageName = "";
	/**
	 * Whether the language is ticked in the language picker; false until set.
	 */
	private boolean languageCheck;

	public int getLanguageId() {
		return languageId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	public String getLanguageName() {
		return languageName;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	public boolean getLanguageCheck() {
		return languageCheck;
	}

	public void setLanguageCheck(boolean languageCheck) {
		this.languageCheck = languageCheck;
	}

}
