/*
 * Callback for a call's connected, declined (with a message id) and disconnected events.
 */
package com.telderio.phone;

public interface TwillioCallback {

	public void onTwillioConnected();
	public void onTwillioDeclined(String messageId);
	public void onTwillioDisconnected();

}
