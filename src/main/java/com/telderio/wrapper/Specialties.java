package com.telderio.wrapper;

public class Specialties implements Comparable{

	private String specialties="";
	private String amaCode="";
	private String specialtyName="";
	private String specialtyId="";
	


	public String getSpecialtyId() {
		return specialtyId;
	}

	public void setSpecialtyId(String specialtyId) {
		this.specialtyId = specialtyId;
	}

	public String getAmaCode() {
		return amaCode;
	}

	public void setAmaCode(String amaCode) {
		this.amaCode = amaCode;
	}

	public String getSpecialties() {
		return specialties;
	}

	public void setSpecialties(String specialties) {
		this.specialties = specialties;
	}

	public String getSpecialtyName() {
		return specialtyName;
	}

	public void setSpecialtyName(String specialtyName) {
		this.specialtyName = specialtyName;
	}

	/**
	 * Compares the full specialty names, ignoring case. "Allergy" therefore sorts before
	 * "Anesthesiology", and an empty name sorts first. A non-Specialties argument throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		return this.getSpecialtyName().compareToIgnoreCase(((Specialties)another).getSpecialtyName());
	}

}
