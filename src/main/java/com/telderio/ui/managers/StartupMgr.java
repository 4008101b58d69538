/*
 * Keeps app-wide startup and session state in one shared instance: the saved start mode, a login
 * timestamp, temporary-PIN, registration and login-in-progress flags, and per-user help flags. The
 * mode lives in the GENERAL_PREF preferences file. Help flags live in a preferences file named by
 * the current email, so flags read before setEmail come from the file named by the initial email
 * value. setEmail also records the email's SHA-1 hex in the EMAILS_REPO file the first time that
 * email is seen.
 */
package com.telderio.ui.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telderio.logs.VSTLogger;
import com.telderio.ui.helpers.DJSONParser;
import com.telderio.util.UtilityClass;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class StartupMgr {
	private static StartupMgr instance;
	public final static  int PIN_SCREEN_ACTIVITY = 1, LOADING_RES_ACTIVITY = 2, LICENCE_ACTIVITY = 3,
			SPLASH_ACTIVITY = 4, HELP_ACTIVITY = 5;
	public final static int MODE_LOGIN = 11, MODE_NORMAL = 22, MODE_UPGRADE = 33;
	private Activity activity;
	private SharedPreferences pref;
	private final String MODE_KEY_STR = "MODE_KEY_STR";
	/**
	 * Milliseconds that must pass after login before secure messages may play.
	 */
	private final long LOGIN_TIME_INTERVAL = 10000;
	
	// Help Section
	public static final int HOME_HELP = 0, SEC_TEXT_HELP = 1, VOICE_HELP = 2, CONTACTS_HELP = 3;
	/**
	 * Indexed by the help constants above, so HOME_HELP to CONTACTS_HELP must stay 0 to 3 in this
	 * order.
	 */
	private static final String HELP_NAMES[] = { "HOME_HELP", "SEC_TEXT_HELP", "VOICE_HELP", "CONTACTS_HELP" };

	private SharedPreferences spEmail;
	private String email ="";
	private long loginTimeStamp;
	private boolean isnewUserRegClicked;
	private boolean isTmpPIN =false;
	private boolean loggingInProgress;

	private StartupMgr() {
		pref = UtilityClass.getAppContext().getSharedPreferences("GENERAL_PREF", Context.MODE_MULTI_PROCESS);
		spEmail = UtilityClass.getAppContext().getSharedPreferences(email, Context.MODE_PRIVATE);
	}

	public static StartupMgr get() {
		if (null == instance) {
			instance = new StartupMgr();
		}

		// The activity is refreshed from the top activity on every call, not just on creation.
		instance.activity = VSTActivityMgr.get().getVSTTopActivity();
		return instance;
	}
	public int getVersionCode() {
		PackageInfo pInfo = null;

		try {
			pInfo = UtilityClass.getAppContext().getPackageManager()
					.getPackageInfo(UtilityClass.getAppContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

			// A missing package entry yields -1 instead of a version code.
			return -1;
		}

		return pInfo.versionCode;

	}
	public int getMode() 
	{
		int result = getSavedMode();
		return result;
	}
	public void setEmail(Activity activity, String email) {

		// The field is set first so readEmailFromPref stores the hash for the new address.
		this.email = email;
		readEmailFromPref();
		spEmail = UtilityClass.getAppContext().getSharedPreferences(email, Context.MODE_PRIVATE);
	}

	// Stores the SHA-1 hash of the e-mail keyed by the e-mail, once
	private void readEmailFromPref() {
		SharedPreferences emailPref = UtilityClass.getAppContext().getSharedPreferences("EMAILS_REPO",
				Context.MODE_PRIVATE);
		// An entry is written only when none exists for this email; if hashing throws, the email
		// itself is stored as the value.
		if (emailPref.getString(email, "").length() == 0) {
			SharedPreferences.Editor ed;
			try {
				String hash = makeSHA1Hash(email);
				ed = emailPref.edit();
				ed.putString(email, hash);
				ed.commit();
			} catch (Exception ex) {
				VSTLogger.i(getClass().getSimpleName(), "Email saved in plain textt", ex);
				ed = emailPref.edit();
				ed.putString(email, email);
				ed.commit();
			}
		}
		spEmail = UtilityClass.getAppContext().getSharedPreferences(email, Context.MODE_PRIVATE);
	}
	public String getEmail() {
		return email;
	}
	public void setLoginTimeStamp()
	{
		loginTimeStamp= System.currentTimeMillis();
	}
	public long getLoginTimeStamp(){
		return loginTimeStamp;
	}
	public boolean canPlaySecureMessages() {
		long timeStampNow = System.currentTimeMillis();
		long intervalPeriod = timeStampNow - loginTimeStamp;
		// If setLoginTimeStamp was never called the stamp is 0, so this is true; right after login
		// it stays false, e.g. 5000 ms later the interval is 5000, not above 10000.
		return intervalPeriod > LOGIN_TIME_INTERVAL;
	}
	public void whoFinished(int who)
	{
		// Codes not listed below are ignored.
		switch (who) {
		case SPLASH_ACTIVITY:
			splashActivityFinished();
			break;
		case LICENCE_ACTIVITY :
			licenceActivityFinished();
			break;
		case PIN_SCREEN_ACTIVITY :
			pinScreenActivityFinished();
			break;
		case HELP_ACTIVITY:
			helpActivityFinished();
			break;
		case LOADING_RES_ACTIVITY:
			loadingResActivityFinished();
			break;
		}
	}

	private void splashActivityFinished() {

	}
	private void licenceActivityFinished() {

	}
	private void pinScreenActivityFinished() {

	}
	private void helpActivityFinished() {

	}
	private void loadingResActivityFinished() {

	}
	private String makeSHA1Hash(String input)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA1");
		md.reset();
		byte[] buffer = input.getBytes("UTF-8");
		md.update(buffer);
		byte[] digest = md.digest();
		String hexStr = "";
		for (int i = 0; i < digest.length; i++) {
			// Adding 0x100 forces three hex digits so substring(1) keeps two with a leading zero:
			// byte 0x0a becomes 266, "10a", then "0a"; 20 SHA-1 bytes give 40 characters.
			hexStr += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
		}
		return hexStr;

	}
	public void setMode(int mode) {
		saveModeInPref(mode);
	}
	/**
	 * helpType must be 0 to 3, as it indexes HELP_NAMES directly; other values throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void resetHelp(int helpType) {
		if (null != spEmail) {
			spEmail.edit().putBoolean(HELP_NAMES[helpType], false).apply();
		}
	}
	public void setHelpToShow(int helpType) {
		if (null != spEmail) {
			spEmail.edit().putBoolean(HELP_NAMES[helpType], true).apply();
		}
	}
	public boolean toShowHelpScreen(int helpType)
	{
		boolean toShowHelp = false;
		try {
			if (null == email || email.length() == 0) {
				readEmailFromPref();
			}
			// Reopens the per-email file if it is null, and only when an email is known.
			if (null == spEmail) {
				if (null != email && email.length() > 0) {
					spEmail = UtilityClass.getAppContext().getSharedPreferences(email, Context.MODE_PRIVATE);
				}
			}
			// Out-of-range types and any exception above leave the result false.
			if (helpType >= HOME_HELP && helpType <= CONTACTS_HELP) {
				if (null != spEmail) {
					toShowHelp = spEmail.getBoolean(HELP_NAMES[helpType], false);
				}
			}

		} catch (Exception ex) {
			VSTLogger.i("StartupMgr::ToShowHelpScreen() - exception", ex.getMessage());
		}
		VSTLogger.i("StartupMgr::ToShowHelpScreen()", "ToShowHelp=" + toShowHelp);

		return toShowHelp;
	}
	public void setTmpPIN(JSONObject obj) {
		// A null object leaves the flag unchanged.
		if(null != obj)
		{
		isTmpPIN = DJSONParser.get().getTmpPIN(obj);
		}
	}
	public void setTmpPIN(boolean pin) {
		isTmpPIN=pin;
	}
	public boolean isTmpPIN() {
		return isTmpPIN;
	}
	private void saveModeInPref(int mode) {
		if (null != pref) {
			pref.edit().putInt(MODE_KEY_STR, mode).apply();
		}
	}
	private int  getSavedMode(){
		// With no saved mode, startup is treated as MODE_LOGIN.
		return pref.getInt(MODE_KEY_STR, MODE_LOGIN);
	}
	public void setIsnewUserRegClicked(boolean isnewUserRegClicked) {
		this.isnewUserRegClicked = isnewUserRegClicked;
	}
	public boolean isnewUserRegClicked() {
		return isnewUserRegClicked;
	}
	public void setLogginInProgress(boolean isLoggingInProgress) {
		this.loggingInProgress = isLoggingInProgress;
	}
	public boolean loggingInProgress() {
		return loggingInProgress;
	}
}
