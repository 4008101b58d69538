/*
 * Keeps the app's client settings in one lazily created shared instance: the PIN-after-background
 * time, message retention, and the normal and high priority ringtone and vibration choices. Each
 * setter first writes the new value to local client-settings preferences through VSTPrefMgr and
 * raises a matching update-required flag. The start…Loader methods then send a one-setting
 * Preferances record to the server, but only when a connection is detected. Each matching IAction
 * handler clears its flag on a JSONObject reply, so flags left raised are re-sent later by
 * updateOfflineClientSettings. getClientSettingsFromServer runs the other way, fetching the stored
 * settings into local preferences and applying the PIN time limit.
 */
package com.telderio.ui.settings;

import android.util.Log;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.common.DLoader;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.ui.controllers.DownloadMessagesController;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.TonesVibrationsMgr;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.UtilityClass;
import com.telderio.wrapper.Preferances;

import java.util.List;

import org.json.JSONObject;

public class SettingsController {
	
	private static final String TAG = SettingsController.class.getSimpleName();
	private static SettingsController instannce;
	/**
	 * Raised whenever the PIN time changes locally or a PIN upload starts, and cleared only by
	 * mPinHandler on a JSONObject reply, so an offline or failed upload stays pending for
	 * updateOfflineClientSettings.
	 */
	private boolean isPinUpdateRequired;
	private boolean isMessageRetentionUpdateRequired;
	/**
	 * Holds the time value itself, not its position in pinTimeValues; it starts at the first entry
	 * until a local choice or the server reply replaces it.
	 */
	private int mPinTimeValue = AppPINController.pinTimeValues[0];
	/**
	 * Holds the string sent as the retention value by createMessageRetentionPreference; it starts
	 * at the second label and is replaced by whatever setMessageRetentionTimeToPreferences
	 * receives.
	 */
	private String mMessageRetentionTime = DownloadMessagesController.timeLabels[1];
	/**
	 * These four indexes start at 0 or 1 before the constructor runs, and those starting values
	 * are what the …FromPref readers fall back to if a stored value fails to parse during
	 * construction.
	 */
	private int mNormalRingToneIndex = 0;
	private int mNormalVibrationIndex = 1;
	private int mHighRingToneIndex = 0;
	private int mHighVibrationIndex = 1;
	/**
	 * Chooses which pair of fields, high or normal, setRingTone and setVibration write; callers
	 * must set it before calling them.
	 */
	private boolean isHighPriority;

	/**
	 * Receives the server's client-settings reply requested by getClientSettingsFromServer; the
	 * other handlers only acknowledge single-setting uploads.
	 */
	private IAction mHandler;
	private IAction mPinHandler;
	private IAction mMessageRetentionHandler;
	private IAction mNormalToneHandler;
	private IAction mHighToneHandler;
	private IAction mNormalVibrationHandler;
	private IAction mHighVibrationHandler;
	private VSTFragmentActivity mActivity;
	private VSTPrefMgr mPrefMgr;
	/**
	 * Same pending-upload pattern as isPinUpdateRequired, one flag per ringtone or vibration
	 * setting, each cleared only by its own handler.
	 */
	private boolean isHighVibrationUpdateRequired;
	private boolean isNormalVibrationUpdateRequired;
	private boolean isHighRingToneUpdateRequired;
	private boolean isNormalRingToneUpdateRequired;

	public static SettingsController get() {
		// The instance is made on the first call and reused afterwards, so every caller shares the
		// same fields and flags.
		if(instannce == null) {
			instannce = new SettingsController();
		}

		return instannce;
	}
	
	private SettingsController() {
		// The preference manager must exist before the four reads below, since each one reads
		// stored client settings through it.
		mPrefMgr = new VSTPrefMgr();
		// Replaces the field defaults with the stored values; if a stored value does not parse,
		// the reader falls back using the default index still in the field at this point.
		mNormalRingToneIndex = getNormalRingtoneFromPref();
		mNormalVibrationIndex = getNormalVibrationFromPref();
		mHighRingToneIndex = getHighRingtoneFromPref();
		mHighVibrationIndex = getHighVibrationFromPref();
		createHandlers();
	}
	
	private void createHandlers() {
		
		mHandler = new IAction() {
			@Override
			public void doAction(Object response) {
				// Any reply that is not a JSONObject, null included, is logged and dropped,
				// leaving local preferences unchanged.
				if(response == null || !(response instanceof JSONObject)) {
					VSTLogger.i(TAG, "::createHandlers() Failed to retrieve saved client settings.");
					return;
				}
				
				JSONObject json = (JSONObject)response;
				
				if(json != null) {
					Log.i(TAG, "Clients Settings:\n\n" + response);
					
					// Parse json response for client settings
					JSONParse parser = new JSONParse();
					// The whole parsed list is written to local preferences first, and then the
					// PIN entry in it is applied to the running PIN controller and to this
					// instance.
					List<Preferances> prefList = parser.getPreferencesCategory(json);
					mPrefMgr.updateClientSettingPreferences(null, prefList);
					updateRequiredPinAfterBackground(prefList);

					VSTLogger.i(TAG, "Client settings updated.");
				}
			}
		};
		
		mPinHandler = new IAction() {
			
			@Override
			public void doAction(Object response) {
				// Success is judged only by the reply being a JSONObject; its content is not
				// inspected. On failure the flag stays raised so the setting is retried later.
				if(response != null && (response instanceof JSONObject)) {
					setPinUpdateRequired(false);
					VSTLogger.i(TAG, "::createHandlers() required pin after background updated successfully.");
				} else {
					VSTLogger.i(TAG, "::createHandlers() Failed to update required pin after background setting.");
				}
			}
		};
		
		mMessageRetentionHandler = new IAction() {
			
			@Override
			public void doAction(Object response) {
				if(response != null && (response instanceof JSONObject)) {
					setMessageRetentionUpdateRequired(false);
					VSTLogger.i(TAG, "::createHandlers() device message retention updated successfully.");
				} else {
					VSTLogger.i(TAG, "::createHandlers() Failed to update device message retention setting.");
				}
			}
		};
		
		mNormalToneHandler = new IAction() {
			
			@Override
			public void doAction(Object response) {
				if(response != null && (response instanceof JSONObject)) {
					setNormalRingToneUpdateRequired(false);
					VSTLogger.i(TAG, "::createHandlers() normal ringtone updated successfully.");
				} else {
					VSTLogger.i(TAG, "::createHandlers() Failed to update normal ring tone setting.");
				}
			}
		};
		
		mHighToneHandler = new IAction() {
			
			@Override
			public void doAction(Object response) {
				if(response != null && (response instanceof JSONObject)) {
					setHighRingToneUpdateRequired(false);
					VSTLogger.i(TAG, "::createHandlers() high priority ring tone updated successfully.");
				} else {
					VSTLogger.i(TAG, "::createHandlers() Failed to update high priority ring tone setting.");
				}
			}
		};

		mNormalVibrationHandler = new IAction() {
			
			@Override
			public void doAction(Object response) {
				if(response != null && (response instanceof JSONObject)) {
					setNormalVibrationUpdateRequired(false);
					VSTLogger.i(TAG, "::createHandlers() normal priority vibration updated successfully.");
				} else {
					VSTLogger.i(TAG, "::createHandlers() Failed to update normal priority vibrations setting.");
				}
			}
		};
		
		mHighVibrationHandler = new IAction() {
			
			@Override
			public void doAction(Object response) {
				if(response != null && (response instanceof JSONObject)) {
					setHighVibrationUpdateRequired(false);
					VSTLogger.i(TAG, "::createHandlers() high priority vibration updated successfully.");
				} else {
					VSTLogger.i(TAG, "::createHandlers() Failed to update high priority vibrations setting.");
				}
			}
		};
	}

	// BEGIN Required PIN After Background
	
	public void setPinToPreferences(int item) {
		// item is a position in pinTimeValues, not a time; for example item 0 stores
		// pinTimeValues[0]. The value is saved locally at once and marked for upload, even if no
		// upload follows.
		setmPin(AppPINController.pinTimeValues[item]);
		setPinUpdateRequired(true);
		mPrefMgr.updateClientSettingsPreferences(null, "RequirePinAfterBackground", "" + getmPin());
	}

	public int getPinFromPreferences() {
		// Starts from the in-memory value so that the catch branch has something to return.
		int pinFromPREF = getmPin();
		
		try {
			// When nothing is stored, the default string is the first pinTimeValues entry, which
			// parses cleanly; only a stored non-numeric string reaches the catch.
			pinFromPREF = Integer.parseInt(mPrefMgr.getClientSettingsPreferences(null).getString("RequirePinAfterBackground", "" + AppPINController.pinTimeValues[0]));
		} catch(NumberFormatException e) {
			VSTLogger.e(TAG, "::getPinFromPreferences() Failed to retrieve saved PIN from preferences.", e);
			pinFromPREF = getmPin();
		}
		
		return pinFromPREF;
	}

	public int getmPin() {
		return mPinTimeValue;
	}

	public void setmPin(int mPin) {
		this.mPinTimeValue = mPin;
	}
	
	public boolean isPinUpdateRequired() {
		return isPinUpdateRequired;
	}

	public void setPinUpdateRequired(boolean isPinUpdateRequired) {
		this.isPinUpdateRequired = isPinUpdateRequired;
	}
	
	/**
	 * The flag is raised before the connection check, so when offline nothing is sent but the
	 * change is still picked up by updateOfflineClientSettings.
	 */
	public void startRequiredPinLoader(VSTFragmentActivity activity) {
		get().setPinUpdateRequired(true);
		
		final boolean isConnected = ConnectionDetector.isConnectingToInternet(activity);    
		if (isConnected) {
			// The record is built from the current in-memory PIN value at the moment of the call,
			// not from preferences.
			Preferances requiredPinPref = createPinPreference();
			new SettingsLoader(activity, requiredPinPref, 0, false, mPinHandler, null, null);
		}
	}
	
	private Preferances createPinPreference() {
		// Builds a one-setting record tagged with fixed category and preference type ids and
		// names, carrying the PIN time as a decimal string.
		Preferances pref = new Preferances();
		pref.setCategoryTypeId(7);
		pref.setCategoryTypeName("SecurityCategory");
		pref.setPreferenceTypeId(16);
		pref.setPreferenceTypeName("RequirePinAfterBackground");
		pref.setValue("" + getmPin());
		return pref;
	}
	// END Required PIN After Background
	
	//////////////////////////

	// BEGIN Device Message Retention

	public void setMessageRetentionTimeToPreferences(String time) {
		// The time string is kept in memory for upload and also written as-is to local preferences
		// under "MessageDownloadTimeLimit".
		setmMessageRetentionTime(time);
		setMessageRetentionUpdateRequired(true);
		mPrefMgr.updateClientSettingsPreferences(null, "MessageDownloadTimeLimit", time);
	}

	public int getMsgRetentionFromPreferences() {
		
		// Two different defaults apply: DEFAULT_TIME_LIMIT_VALUE when nothing is stored, and the
		// second timeValues entry when the stored string does not parse as an integer.
		int msgRetentionFromPREF = DownloadMessagesController.timeValues[1];
		
		try {
			msgRetentionFromPREF = Integer.parseInt(mPrefMgr.getClientSettingsPreferences(null).getString("MessageDownloadTimeLimit", "" + DownloadMessagesController.DEFAULT_TIME_LIMIT_VALUE));
		} catch(NumberFormatException e) {
			VSTLogger.e(TAG, "::getMsgRetentionFromPreferences() failed to retrieve Device Message Retention", e);
			msgRetentionFromPREF = DownloadMessagesController.timeValues[1];
		}
		
		return msgRetentionFromPREF;
	}
	public String getmMessageRetentionTime() {
		return mMessageRetentionTime;
	}

	public void setmMessageRetentionTime(String mMessageRetentionTime) {
		this.mMessageRetentionTime = mMessageRetentionTime;
	}
	
	public boolean isMessageRetentionUpdateRequired() {
		return isMessageRetentionUpdateRequired;
	}

	public void setMessageRetentionUpdateRequired(boolean isMessageRetentionUpdateRequired) {
		this.isMessageRetentionUpdateRequired = isMessageRetentionUpdateRequired;
	}
	
	public void startMessageRetentionLoader(VSTFragmentActivity activity) {
		get().setMessageRetentionUpdateRequired(true);
		
		final boolean isConnected = ConnectionDetector.isConnectingToInternet(activity);    
		if (isConnected) {
			Preferances messageRetentionPref = createMessageRetentionPreference();
			new SettingsLoader(activity, messageRetentionPref, 0, false, null, mMessageRetentionHandler, null);
		}
	}
	
	private Preferances createMessageRetentionPreference() {
		Preferances pref = new Preferances();
		// The value sent is the in-memory retention string, so whatever format the caller passed
		// to setMessageRetentionTimeToPreferences goes to the server unchanged.
		pref.setCategoryTypeId(6);
		pref.setCategoryTypeName("MessagingCategory");
		pref.setPreferenceTypeId(12);
		pref.setPreferenceTypeName("MessageDownloadTimeLimit");
		pref.setValue(getmMessageRetentionTime());
		return pref;
	}
	
	// END Device Message Retention

	//////////////////////////
	
	// BEGIN Vibration and Ringtone Settings
	
	public int getmNormalRingToneIndex() {
		return mNormalRingToneIndex;
	}

	public void setmNormalRingToneIndex(int mNormalRingToneIndex) {
		this.mNormalRingToneIndex = mNormalRingToneIndex;
	}

	public int getmNormalVibrationIndex() {
		return mNormalVibrationIndex;
	}

	public void setmNormalVibrationIndex(int mNormalVibrationIndex) {
		this.mNormalVibrationIndex = mNormalVibrationIndex;
	}

	public int getmHighRingToneIndex() {
		return mHighRingToneIndex;
	}

	public void setmHighRingToneIndex(int mHighRingToneIndex) {
		this.mHighRingToneIndex = mHighRingToneIndex;
	}

	public int getmHighVibrationIndex() {
		return mHighVibrationIndex;
	}

	public void setmHighVibrationIndex(int mHighVibrationIndex) {
		this.mHighVibrationIndex = mHighVibrationIndex;
	}

	public boolean isHighPriority() {
		return isHighPriority;
	}

	public void setHighPriority(boolean isHighPriority) {
		this.isHighPriority = isHighPriority;
	}

	public boolean isHighVibrationUpdateRequired() {
		return isHighVibrationUpdateRequired;
	}

	public void setHighVibrationUpdateRequired(boolean isHighVibrationUpdateRequired) {
		this.isHighVibrationUpdateRequired = isHighVibrationUpdateRequired;
	}

	public boolean isNormalVibrationUpdateRequired() {
		return isNormalVibrationUpdateRequired;
	}

	public void setNormalVibrationUpdateRequired(boolean isNormalVibrationUpdateRequired) {
		this.isNormalVibrationUpdateRequired = isNormalVibrationUpdateRequired;
	}

	public boolean isHighRingToneUpdateRequired() {
		return isHighRingToneUpdateRequired;
	}

	public void setHighRingToneUpdateRequired(boolean isHighRingToneUpdateRequired) {
		this.isHighRingToneUpdateRequired = isHighRingToneUpdateRequired;
	}

	public boolean isNormalRingToneUpdateRequired() {
		return isNormalRingToneUpdateRequired;
	}

	public void setNormalRingToneUpdateRequired(boolean isNormalRingToneUpdateRequired) {
		this.isNormalRingToneUpdateRequired = isNormalRingToneUpdateRequired;
	}
	
	public void setRingTone(int selectedSoundId) {
		// The isHighPriority flag picks the target: for example, with it set, selecting sound 3
		// stores 3 in the high index, raises the high ringtone flag and saves "3" under
		// "HighPriorityPushNotificationSound".
		if(isHighPriority()) {
			setmHighRingToneIndex(selectedSoundId);
			setHighRingToneUpdateRequired(true);
			mPrefMgr.updateClientSettingsPreferences(null, "HighPriorityPushNotificationSound", "" + getmHighRingToneIndex());
		} else {
			setmNormalRingToneIndex(selectedSoundId);
			setNormalRingToneUpdateRequired(true);
			mPrefMgr.updateClientSettingsPreferences(null, "PushNotificationSound", "" + getmNormalRingToneIndex());
		}
	}
	
	public void setVibration(int selectedVibrationId) {
		// Same routing as setRingTone, writing to the high or normal vibration index, flag and
		// preference key.
		if(isHighPriority()) {
			setmHighVibrationIndex(selectedVibrationId);
			setHighVibrationUpdateRequired(true);
			mPrefMgr.updateClientSettingsPreferences(null, "HighPriorityVibrationNotificationSound", "" + getmHighVibrationIndex());
		} else {
			setmNormalVibrationIndex(selectedVibrationId);
			setNormalVibrationUpdateRequired(true);
			mPrefMgr.updateClientSettingsPreferences(null, "VibrationNotificationSound", "" + getmNormalVibrationIndex());
		}
	}
	
	public int getNormalRingtoneFromPref() {
		// The stored value is the index written by setRingTone, so the parsed number is returned
		// as an index, not looked up in ringtoneValues.
		int ringtoneIndex = 0;
		
		try {
			ringtoneIndex = Integer.parseInt(mPrefMgr.getClientSettingsPreferences(null).getString("PushNotificationSound", "" + TonesVibrationsMgr.ringtoneValues[0]));
		} catch(NumberFormatException e) {
			// On a parse failure the fallback is the ringtoneValues entry at the current in-memory
			// index, rather than that index itself.
			ringtoneIndex = TonesVibrationsMgr.ringtoneValues[getmNormalRingToneIndex()];
			VSTLogger.e(TAG, "::getNormalRingtoneFromPref() failed to retrieve normal ringtone.", e);
			VSTLogger.e(TAG, "::getNormalRingtoneFromPref() Setting default normal ringtone=" + ringtoneIndex);
		}
		
		return ringtoneIndex; 
	}
	
	public int getHighRingtoneFromPref() {
		int ringtoneIndex = 0;
		
		try {
			// When nothing is stored, the default is the string of ringtoneValues[0].
			ringtoneIndex = Integer.parseInt(mPrefMgr.getClientSettingsPreferences(null).getString("HighPriorityPushNotificationSound", "" + TonesVibrationsMgr.ringtoneValues[0]));
		} catch(NumberFormatException e) {
			ringtoneIndex = TonesVibrationsMgr.ringtoneValues[getmHighRingToneIndex()];
			VSTLogger.e(TAG, "::getHighRingtoneFromPref() failed to retrieve high ringtone.", e);
			VSTLogger.i(TAG, "::getHighRingtoneFromPref() Setting default high ringtone=" + ringtoneIndex);
		}
		
		return ringtoneIndex; 
	}
	
	public int getNormalVibrationFromPref() {
		int normalVibrationVal;
		
		try {
			// When nothing is stored, the default is the string of vibrationValues[1], matching
			// the starting vibration index of 1.
			normalVibrationVal = Integer.parseInt(mPrefMgr.getClientSettingsPreferences(null).getString("VibrationNotificationSound", "" + TonesVibrationsMgr.vibrationValues[1]));
		} catch(NumberFormatException e) {
			VSTLogger.e(TAG, "::getNormalVibrationFromPref() failed to retrieve normal vibration.", e);
			// The fallback reads vibrationValues at the current in-memory index; during
			// construction that index is still 1, giving vibrationValues[1].
			normalVibrationVal = TonesVibrationsMgr.vibrationValues[getmNormalVibrationIndex()];
		}
		
		return normalVibrationVal;
	}
	
	public int getHighVibrationFromPref() {
		int highVibrationVal;
		
		try {
			highVibrationVal = Integer.parseInt(mPrefMgr.getClientSettingsPreferences(null).getString("HighPriorityVibrationNotificationSound", "" + TonesVibrationsMgr.vibrationValues[1]));
		} catch(NumberFormatException e) {
			VSTLogger.e(TAG, "::getHighVibrationFromPref() failed to retrieve high vibration.", e);
			// Same fallback as the normal reader, but indexed by the high vibration index.
			highVibrationVal = TonesVibrationsMgr.vibrationValues[getmHighVibrationIndex()];
		}
		
		return highVibrationVal;
	}
	
	public void startNormalRingtoneLoader(VSTFragmentActivity activity) {
		// Raised before the connection check so the change survives being offline;
		// mNormalToneHandler clears it on a JSONObject reply.
		setNormalRingToneUpdateRequired(true);
		
		final boolean isConnected = ConnectionDetector.isConnectingToInternet(activity);    
		if (isConnected) {
			Preferances normalToneMode = createRingtonePreference(false);
			new SettingsLoader(activity, normalToneMode, 0, false, null, mNormalToneHandler, null);
		}
	}
	
	public void startHighRingtoneLoader(VSTFragmentActivity activity) {
		// Same pending-flag rule as the normal ringtone loader, cleared by mHighToneHandler.
		setHighRingToneUpdateRequired(true);
		
		final boolean isConnected = ConnectionDetector.isConnectingToInternet(activity);    
		if (isConnected) {
			Preferances highToneMode = createRingtonePreference(true);
			new SettingsLoader(activity, highToneMode, 0, false, null, mHighToneHandler, null);
		}
	}
	
	public void startNormalVibrationLoader(VSTFragmentActivity activity) {
		// Same pending-flag rule, cleared by mNormalVibrationHandler.
		setNormalVibrationUpdateRequired(true);
		
		final boolean isConnected = ConnectionDetector.isConnectingToInternet(activity);    
		if (isConnected) {
			Preferances normalVibrationMode = createVibrationPreference(false);
			new SettingsLoader(activity, normalVibrationMode, 0, false, null, mNormalVibrationHandler, null);
		}
	}
	
	public void startHighVibrationLoader(VSTFragmentActivity activity) {
		// Same pending-flag rule, cleared by mHighVibrationHandler.
		setHighVibrationUpdateRequired(true);
		
		final boolean isConnected = ConnectionDetector.isConnectingToInternet(activity);    
		if (isConnected) {
			Preferances highVibrationMode = createVibrationPreference(true);
			new SettingsLoader(activity, highVibrationMode, 0, false, null, mHighVibrationHandler, null);
		}
	}
	
	public String getSelectedToneName(boolean isHighPriority) {
		// Reads the stored value again rather than the in-memory index; it must be a valid
		// position in the names array, since it is used directly to index it.
		String[] ringtones = TonesVibrationsMgr.get().getNotificationSoundNames();

		if(isHighPriority) {
			int highRingtone = get().getHighRingtoneFromPref();
			return ringtones[highRingtone];
		} else {
			int normalRingtone = get().getNormalRingtoneFromPref();
			return ringtones[normalRingtone];
		}
	}
	
	private Preferances createRingtonePreference(boolean isHighPriority) {
		Preferances pref = new Preferances();
		
		if(isHighPriority) {
			// Both branches share category 4 and "NotificationSound" and differ only in the
			// preference id, name and which in-memory index becomes the value.
			pref.setCategoryTypeId(4);
			pref.setCategoryTypeName("NotificationSound");
			pref.setPreferenceTypeId(13);
			pref.setPreferenceTypeName("HighPriorityPushNotificationSound");
			pref.setValue("" + getmHighRingToneIndex());
		} else {
			pref.setCategoryTypeId(4);
			pref.setCategoryTypeName("NotificationSound");
			pref.setPreferenceTypeId(9);
			pref.setPreferenceTypeName("PushNotificationSound");
			pref.setValue("" + getmNormalRingToneIndex());
		}
		
		return pref;
	}
	
	private Preferances createVibrationPreference(boolean isHighPriority) {
		Preferances pref = new Preferances();
		
		if(isHighPriority) {
			// Same layout as the ringtone records, using the vibration ids, names and indexes.
			pref.setCategoryTypeId(4);
			pref.setCategoryTypeName("NotificationSound");
			pref.setPreferenceTypeId(15);
			pref.setPreferenceTypeName("HighPriorityVibrationNotificationSound");
			pref.setValue("" + getmHighVibrationIndex());
		} else {
			pref.setCategoryTypeId(4);
			pref.setCategoryTypeName("NotificationSound");
			pref.setPreferenceTypeId(14);
			pref.setPreferenceTypeName("VibrationNotificationSound");
			pref.setValue("" + getmNormalVibrationIndex());
		}
		
		return pref;
	}
	
	// END Vibration and Ringtone Settings
	
	public void updateOfflineClientSettings(VSTFragmentActivity activity) {
		// Each raised flag is handled on its own, and the loaders re-raise their flags before
		// checking the connection, so calling this while offline leaves everything pending for a
		// later call.
		if(isPinUpdateRequired()) {
			VSTLogger.i(TAG, "::updateOfflineClientSettings() updating offline Required PIN After Background to server");
			startRequiredPinLoader(activity);
		}
		
		if(isMessageRetentionUpdateRequired()) {
			VSTLogger.i(TAG, "::updateOfflineClientSettings() updating offline Device Message Retention to server");
			startMessageRetentionLoader(activity);
		}
		
		if(isNormalRingToneUpdateRequired()) {
			VSTLogger.i(TAG, "::updateOfflineClientSettings() updating offline Normal Ringtone to server");
			startNormalRingtoneLoader(activity);
		}
		
		if(isHighRingToneUpdateRequired()) {
			VSTLogger.i(TAG, "::updateOfflineClientSettings() updating offline High Ringtone to server");
			startHighRingtoneLoader(activity);
		}
		
		if(isNormalVibrationUpdateRequired()) {
			VSTLogger.i(TAG, "::updateOfflineClientSettings() updating offline Normal Vibration to server");
			startNormalVibrationLoader(activity);
		}
		
		if(isHighVibrationUpdateRequired()) {
			VSTLogger.i(TAG, "::updateOfflineClientSettings() updating offline High Vibration to server");
			startHighVibrationLoader(activity);
		}
	}
	
	private void updateRequiredPinAfterBackground(List<Preferances> prefList) {
		
		// A null or empty list leaves the current PIN time untouched.
		if(prefList == null || prefList.size() <= 0) {
			return;
		}
		
		for(Preferances pref : prefList) {
			String prefTypeName = pref.getPreferenceTypeName();
			// Only the first entry with this name is applied, because the loop breaks after it
			// whether parsing worked or not.
			if(prefTypeName.equals("RequirePinAfterBackground")) {
				try {
					int pinTimeLimit = Integer.parseInt(pref.getValue());
					// The parsed value is applied both to the PIN controller and to this instance
					// so the two stay in step.
					AppPINController.get().setPinTimelimit(pinTimeLimit);
					SettingsController.get().setmPin(pinTimeLimit);
					VSTLogger.i(TAG, "::updateRequiredPinAfterBackground() Required Pin After Background=" + pinTimeLimit
							+ " has been received from server.");
				} catch(NumberFormatException e) {
					VSTLogger.e(TAG, "::updateRequiredPinAfterBackground() failed to retrieve Required Pin After Background="
									+ pref.getValue() + " from server.");
					// A non-numeric server value is replaced by the controller's default in both
					// places, so the app never keeps a half-applied PIN time.
					AppPINController.get().setPinTimelimit(AppPINController.DEFAULT_PIN_TIME_LIMIT_VALUE);
					SettingsController.get().setmPin(AppPINController.DEFAULT_PIN_TIME_LIMIT_VALUE);
					VSTLogger.i(TAG, "::updateRequiredPinAfterBackground() default value="
									+ AppPINController.DEFAULT_PIN_TIME_LIMIT_VALUE + " has been set for Required Pin After Background.");
				}
				
				break;
			}
		}
	}
	
	// Client Settings
	/**
	 * Fetch User Client settings from server and save to local preferences.
	 */
	public void getClientSettingsFromServer(VSTFragmentActivity activity) {
		// Connectivity is checked without the activity, which is used here only in the failure
		// log.
		final boolean isConnected = ConnectionDetector.isConnectingToInternet(null);    
		if (isConnected) { 
			
			@SuppressWarnings("unused")
			DLoader loader =	new DLoader(
					UtilityClass.getAppContext(), 
					JSONServiceURL.getUserPreferences(mPrefMgr.getLoggedInUserStaffId(null)),
					null, 
					1,
					"User_Preferences", mHandler);
			// This is logged right after the loader is constructed, whether or not a reply has
			// arrived yet.
			VSTLogger.i(TAG, "Client Settings API call completed.");
		} else {
			VSTLogger.i(TAG, "Client Settings API call failed. activity=" + activity);
		}
	}
	
	// END Client Settings
}
