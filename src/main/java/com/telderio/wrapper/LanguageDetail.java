package com.telderio.wrapper;

import java.io.Serializable;

/**
 * A language a user speaks, as listed in the user's directory detail. Serializable because
 * {@link UserContactDetail} holds a list of these; sorts by language name, ignoring case.
 */
public class LanguageDetail implements Serializable, Comparable<LanguageDetail> {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Numeric in practice, but kept as text as the directory detail gives it.
	 */
	private String languageId = "";
	private String languageName = "";

	public String getLanguageId() {
		return languageId;
	}

	public void setLanguageId(String languageId) {
		this.languageId = languageId;
	}

	public String getLanguageName() {
		return languageName;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	/**
	 * Orders by language name, ignoring case. Throws NullPointerException if either name was set
	 * to null.
	 */
	@Override
	public int compareTo(LanguageDetail another) {
		return this.languageName.compareToIgnoreCase(another.languageName);
	}

}
