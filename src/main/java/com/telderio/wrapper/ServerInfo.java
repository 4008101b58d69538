/*
 * Pairs a server name with a selected flag and makes the pair Parcelable. The write and read sides
 * agree on a string-then-byte order, and the boolean travels as one byte.
 */
package com.telderio.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerInfo implements Parcelable {

	private String serverName;
	private boolean isSelected;

	/**
	 * Leaves serverName null and isSelected false.
	 */
	public ServerInfo() {

	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	protected ServerInfo(Parcel in) {

		this.serverName = in.readString();
		// Any non-zero byte reads as selected, and writeToParcel only writes 1 or 0.
		this.isSelected = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serverName);
		dest.writeByte((byte) (this.isSelected ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this field by its name when unparcelling; createFromParcel delegates to the
	 * Parcel constructor.
	 */
	public static final Creator<ServerInfo> CREATOR = new Creator<ServerInfo>() {
		@Override
		public ServerInfo createFromParcel(Parcel in) {
			return new ServerInfo(in);
		}

		@Override
		public ServerInfo[] newArray(int size) {
			return new ServerInfo[size];
		}
	};

}
