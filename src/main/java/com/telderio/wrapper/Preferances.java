/*
 * Holds one preference entry: a category and a preference type, each as an id and a name, plus a
 * value and a comment. It passes this entry between Android components as a Parcelable.
 * writeToParcel and the protected Parcel constructor must use the same field order. CREATOR is how
 * Android reaches that constructor.
 */
package com.telderio.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

public class Preferances implements Parcelable{

	private int categoryTypeId;
	
	/**
	 * Ids default to -1 and text to empty, so a preference that was never filled in still returns
	 * no null strings.
	 */
	public Preferances() {
		this.value = "";
		this.preferenceTypeName = "";
		this.comment = "";
		this.categoryTypeName = "";
		this.preferenceTypeId = -1;
		this.categoryTypeId = -1;
	}

	public int getCategoryTypeId() {
		return categoryTypeId;
	}

	public void setCategoryTypeId(int categoryTypeId) {
		this.categoryTypeId = categoryTypeId;
	}

	public String getCategoryTypeName() {
		return categoryTypeName;
	}

	public void setCategoryTypeName(String categoryTypeName) {
		this.categoryTypeName = categoryTypeName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getPreferenceTypeId() {
		return preferenceTypeId;
	}

	public void setPreferenceTypeId(int preferenceTypeId) {
		this.preferenceTypeId = preferenceTypeId;
	}

	public String getPreferenceTypeName() {
		return preferenceTypeName;
	}

	public void setPreferenceTypeName(String preferenceTypeName) {
		this.preferenceTypeName = preferenceTypeName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	private String categoryTypeName;
	private int preferenceTypeId;
	private String preferenceTypeName;
	private String value;
	private String comment;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null destination writes nothing. Otherwise the order is categoryTypeId,
		// categoryTypeName, preferenceTypeId, preferenceTypeName, value, comment, and the Parcel
		// constructor reads them back in that same sequence.
		if (dest != null) {
			dest.writeInt(this.categoryTypeId);
			dest.writeString(this.categoryTypeName);
			dest.writeInt(this.preferenceTypeId);
			dest.writeString(this.preferenceTypeName);
			dest.writeString(this.value);
			dest.writeString(this.comment);

		}

	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads the fields in the same order writeToParcel writes them. A null Parcel leaves ids at 0
	 * and strings null rather than the public constructor's -1 and empty defaults.
	 */
	protected Preferances(Parcel in) {
		if (in != null) {
			this.categoryTypeId = in.readInt();
			this.categoryTypeName = in.readString();
			this.preferenceTypeId = in.readInt();
			this.preferenceTypeName = in.readString();
			this.value = in.readString();
			this.comment = in.readString();

		}
	}

	/**
	 * Must stay public static final and named CREATOR so Android's unparcelling can find it.
	 */
	public static final Parcelable.Creator<Preferances> CREATOR = new Parcelable.Creator<Preferances>() {
		@Override
		public Preferances createFromParcel(Parcel in) {
			return new Preferances(in);
		}

		@Override
		public Preferances[] newArray(int size) {
			return new Preferances[size];
		}
	};
	
	
}
