package com.telderio.wrapper;

/**
 * The bytes of an image attached to a secure text being composed.
 */
public class SecureTextByteArray {

	/**
	 * The caller's array itself, not a copy.
	 */
	private byte[] imageByte;

	public void setImageByte(byte[] imageByte) {
		this.imageByte = imageByte;
	}

}
