/*
 * Carries one external user's voice and messaging details (number, states, update stamps) plus the
 * group it belongs to, and passes them between Android components as a Parcelable. The public
 * constructor sets the ids to -1 and every string to empty. The private Parcel constructor
 * rebuilds an instance by reading fields in exactly the order writeToParcel writes them. CREATOR
 * is the entry point Android uses to reach that constructor. compareTo orders instances by group
 * name, ignoring case.
 */
package com.telderio.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

public class ExternalUserInfo implements Parcelable, Comparable {

	private int externalUserInfoId;
	private int groupId;
	private String messagingStateUpdated;
	private String voiceStateUpdated;

	private String created;
	private String updated;
	private String voiceNumber;
	private String voiceState;

	private String externalUserId;
	private String messagingState;
	private String onPremTextUserState;
	private String groupName;

	public int getExternalUserInfoId() {
		return externalUserInfoId;
	}

	public void setExternalUserInfoId(int externalUserInfoId) {
		this.externalUserInfoId = externalUserInfoId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getMessagingStateUpdated() {
		return messagingStateUpdated;
	}

	public void setMessagingStateUpdated(String messagingStateUpdated) {
		this.messagingStateUpdated = messagingStateUpdated;
	}

	public String getVoiceStateUpdated() {
		return voiceStateUpdated;
	}

	public void setVoiceStateUpdated(String voiceStateUpdated) {
		this.voiceStateUpdated = voiceStateUpdated;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getVoiceNumber() {
		return voiceNumber;
	}

	public void setVoiceNumber(String voiceNumber) {
		this.voiceNumber = voiceNumber;
	}

	public String getVoiceState() {
		return voiceState;
	}

	public void setVoiceState(String voiceState) {
		this.voiceState = voiceState;
	}


	/**
	 * Because nothing starts as null, getters on a fresh instance never return null, and compareTo
	 * works even if setGroupName was never called.
	 */
	public ExternalUserInfo() {
		this.groupId = -1;
		this.externalUserInfoId = -1;
		this.updated = "";
		this.created = "";
		this.voiceStateUpdated = "";
		this.messagingStateUpdated = "";
		this.groupName = "";
		this.onPremTextUserState = "";
		this.messagingState = "";
		this.externalUserId = "";
		this.voiceState = "";
		this.voiceNumber = "";
	}

	public String getExternalUserId() {
		return externalUserId;
	}

	public void setExternalUserId(String externalUserId) {
		this.externalUserId = externalUserId;
	}

	public String getMessagingState() {
		return messagingState;
	}

	public void setMessagingState(String messagingState) {
		this.messagingState = messagingState;
	}

	public String getOnPremTextUserState() {
		return onPremTextUserState;
	}

	public void setOnPremTextUserState(String onPremTextUserState) {
		this.onPremTextUserState = onPremTextUserState;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Reads two ints, then ten strings, in the same sequence writeToParcel writes them. Any change
	 * to one sequence must be mirrored in the other, or every later field shifts. With a null
	 * source no field is set, so ids stay 0 and strings stay null, not the public constructor's
	 * defaults.
	 */
	private ExternalUserInfo(Parcel source) {
		if (source != null) {

			this.externalUserInfoId = source.readInt();
			this.groupId = source.readInt();
			this.messagingStateUpdated = source.readString();
			this.voiceStateUpdated = source.readString();
			this.created = source.readString();
			this.updated = source.readString();
			this.voiceNumber = source.readString();
			this.voiceState = source.readString();
			this.externalUserId = source.readString();
			this.messagingState = source.readString();
			this.onPremTextUserState = source.readString();
			this.groupName = source.readString();
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This field order is the parcel layout that the private constructor reads back.
		// Parcel.writeString accepts null, so a null field is written and later read back as null.
		dest.writeInt(this.externalUserInfoId);
		dest.writeInt(this.groupId);
		dest.writeString(this.messagingStateUpdated);
		dest.writeString(this.voiceStateUpdated);
		dest.writeString(this.created);
		dest.writeString(this.updated);
		dest.writeString(this.voiceNumber);
		dest.writeString(this.voiceState);
		dest.writeString(this.externalUserId);
		dest.writeString(this.messagingState);
		dest.writeString(this.onPremTextUserState);
		dest.writeString(this.groupName);
	}

	/**
	 * Android looks this field up by the name CREATOR when unparcelling, so it must keep that name
	 * and stay public static.
	 */
	public static Parcelable.Creator<ExternalUserInfo> CREATOR = new Parcelable.Creator<ExternalUserInfo>() {

		@Override
		public ExternalUserInfo createFromParcel(Parcel source) {
			return new ExternalUserInfo(source);
		}

		@Override
		public ExternalUserInfo[] newArray(int size) {
			// Allocates the typed array Android needs when unparcelling an array of this type.
			return new ExternalUserInfo[size];
		}
	};

	@Override
	public int compareTo(Object another) {
		return this.getGroupName().compareToIgnoreCase(
				((ExternalUserInfo) another).getGroupName());
	}

	@Override
	public int describeContents() {
		// Zero means the parcelled form holds no file descriptors.
		return 0;
	}
}
