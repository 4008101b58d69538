package com.telderio.wrapper;

/**
 * One entry of the specialty lookup list, keyed by its numeric id. Unlike {@link Specialties},
 * which holds a user's own specialties with text ids, the id here is an int. Sorts by name,
 * ignoring case.
 */
public class Specialities implements Comparable<Specialities> {

	private int specialtyId;
	private String specialtyName = "";
	/**
	 * The lookup list carries no AMA code, so nothing sets this and it stays null; readers send
	 * the text "null" in its place.
	 */
	private String amaCode;

	public int getSpecialtyId() {
		return specialtyId;
	}

	public void setSpecialtyId(int specialtyId) {
		this.specialtyId = specialtyId;
	}

	public String getSpecialtyName() {
		return specialtyName;
	}

	public void setSpecialtyName(String specialtyName) {
		this.specialtyName = specialtyName;
	}

	public String getAmaCode() {
		return amaCode;
	}

	/**
	 * Orders by specialty name, ignoring case, so the lookup list reads alphabetically. Throws
	 * NullPointerException if either name was set to null.
	 */
	@Override
	public int compareTo(Specialities another) {
		return this.specialtyName.compareToIgnoreCase(another.specialtyName);
	}

}
