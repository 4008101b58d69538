/*
 * Checked exception that carries only a message, with no cause.
 */
package com.telderio.ui.helpers;

public class NetworkException extends Exception {
	private static final long serialVersionUID = 7112220563631043997L;
	
	public NetworkException(String message) {
		super(message);
	}
}
