/*
 * Tracks screen and unlock broadcasts in two static flags that other code polls through the static
 * getters. Turning the screen off clears both flags and closes the secure text chat screen through
 * VSTActivityMgr. Both flags start true, so before any broadcast arrives the getters report the
 * screen on and the user present.
 */
package com.telderio.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telderio.ui.managers.VSTActivityMgr;

public class UserPresentReceiver extends BroadcastReceiver {

	private static boolean isScreenON=true;
	private static boolean isUserPresent=true;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if(action.equals(Intent.ACTION_USER_PRESENT)) {
			isUserPresent=true;
		}else if(action.equals(Intent.ACTION_SCREEN_OFF)){
			isScreenON=false;
			isUserPresent=false;
			VSTActivityMgr.get().killSecureTextChatActivity();
		}else if(action.equals(Intent.ACTION_SCREEN_ON)){
			isScreenON=true;
		}
	}
	

	public static boolean isUserPresent() {
		return isUserPresent;
	}
	
	public static boolean isScreenON(){
		return isScreenON;
	}
}
