/*
 * Serializes preference records into JSON of the form {"preferences": [...]}. The list method
 * walks the records in order and hands each one to the single-record method, which picks a builder
 * by an exact, case-sensitive match on the record's type name. Each builder writes a fixed type
 * id, type name, category id and category name, and copies only the value and comment from the
 * record. JSON errors are logged rather than thrown, so the list method always returns an object.
 */
package com.telderio.util;

import com.telderio.logs.VSTLogger;
import com.telderio.wrapper.Preferances;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesUtil {
	private static final String TAG = PreferencesUtil.class.getSimpleName();
	
	public static JSONObject createJsonFromPreferences(List<Preferances> preferanceList) {
		JSONObject preferencesJSONObj = new JSONObject();
		try {
			// A null or empty list leaves the result as an empty object with no "preferences" key.
			if (null != preferanceList && !preferanceList.isEmpty()) {
				JSONArray preferencesJSONArray = new JSONArray();
				for (int index = 0; index < preferanceList.size(); index++) {
					Preferances preferances = preferanceList.get(index);
					// Records with an unrecognized type name come back as null here and are passed
					// to put unchanged.
					JSONObject preferanceObject = PreferencesUtil.createJsonFromPreferences(preferances);
					preferencesJSONArray.put(preferanceObject);
				}
				preferencesJSONObj.put("preferences", preferencesJSONArray);
			}
		}
		catch(JSONException exception){
			VSTLogger.e(TAG, "::createJsonFromPreferences()", exception);
		}
		return preferencesJSONObj;
	}
	
	/**
	 * Maps the type name to its builder; for example a record named "MessageDownloadTimeLimit"
	 * becomes preferenceTypeId 12 in category 6 "MessagingCategory". The four sound and vibration
	 * names all share category 4 "NotificationSound" with ids 9, 13, 14 and 15.
	 */
	public static JSONObject createJsonFromPreferences(Preferances preferance) {
		if (null != preferance) {
			String preferenceTypeName = preferance.getPreferenceTypeName();
			if ("PushNotificationSound".equals(preferenceTypeName)) {
				return createNormalRingtoneJsonFromPreferences(preferance);
			}
			else if ("HighPriorityPushNotificationSound".equals(preferenceTypeName)) {
				return createHighPriorityRingtoneJsonFromPreferences(preferance);
			}
			else if ("VibrationNotificationSound".equals(preferenceTypeName)) {
				return createNormalVibrationJsonFromPreferences(preferance);
			}
			else if ("HighPriorityVibrationNotificationSound".equals(preferenceTypeName)) {
				return createHighPriorityVibrationJsonFromPreferences(preferance);
			}
			else if ("MessageDownloadTimeLimit".equals(preferenceTypeName)) {
				return createMsgDwnldTimeJsonFromPreferences(preferance);
			}
			else if ("RequirePinAfterBackground".equals(preferenceTypeName)) {
				return createPinJsonFromPreferences(preferance);
			}
		}
		// Reached for a null record or for any name outside the six handled ones, including names
		// that differ only in case.
		return null;
	}
	
	/**
	 * Builds the security-category entry (type 16, category 7); the record's own type name is not
	 * read, and the literal is written instead.
	 */
	private static JSONObject createPinJsonFromPreferences(Preferances preferance) {
		JSONObject pinJSONObj = new JSONObject();
		try {
			pinJSONObj.put("preferenceTypeId", 16);
			pinJSONObj.put("preferenceTypeName", "RequirePinAfterBackground");
			pinJSONObj.put("categoryTypeId", 7);
			pinJSONObj.put("categoryTypeName", "SecurityCategory");
			// Only value and comment come from the record, so changing the fixed ids here changes
			// what every RequirePinAfterBackground record reports.
			pinJSONObj.put("value", preferance.getValue());
			pinJSONObj.put("comment", preferance.getComment());
		}
		catch (JSONException exception) {
			// A failed put is logged and the partly filled object is still returned, never null.
			VSTLogger.e(TAG, "::createPinJsonFromPreferences()", exception);
		}
		return pinJSONObj;
	}
	
	/**
	 * Same shape as the PIN builder, with type 12 in messaging category 6.
	 */
	private static JSONObject createMsgDwnldTimeJsonFromPreferences(Preferances preferance) {
		JSONObject msgDwnldTimeJSONObj = new JSONObject();
		try {
			msgDwnldTimeJSONObj.put("preferenceTypeId", 12);
			msgDwnldTimeJSONObj.put("preferenceTypeName", "MessageDownloadTimeLimit");
			msgDwnldTimeJSONObj.put("categoryTypeId", 6);
			msgDwnldTimeJSONObj.put("categoryTypeName", "MessagingCategory");
			msgDwnldTimeJSONObj.put("value", preferance.getValue());
			msgDwnldTimeJSONObj.put("comment", preferance.getComment());
		}
		catch (JSONException exception) {
			VSTLogger.e(TAG, "::createMsgDwnldTimeJsonFromPreferences()", exception);
		}
		return msgDwnldTimeJSONObj;
	}
	
	/**
	 * Normal vibration entry: type 14, notification category 4.
	 */
	private static JSONObject createNormalVibrationJsonFromPreferences(Preferances preferance) {
		JSONObject normalNotificationVibrationJSONObj = new JSONObject();
		try {
			normalNotificationVibrationJSONObj.put("preferenceTypeId", 14);
			normalNotificationVibrationJSONObj.put("preferenceTypeName",
					"VibrationNotificationSound");
			normalNotificationVibrationJSONObj.put("categoryTypeId", 4);
			normalNotificationVibrationJSONObj.put("categoryTypeName", "NotificationSound");
			normalNotificationVibrationJSONObj.put("value", preferance.getValue());
			normalNotificationVibrationJSONObj.put("comment", preferance.getComment());
		}
		catch (JSONException exception) {
			VSTLogger.e(TAG, "::createNormalVibrationJsonFromPreferences()", exception);
		}
		return normalNotificationVibrationJSONObj;
	}
	
	/**
	 * Normal push sound entry: type 9, category 4, matching the dispatcher's
	 * "PushNotificationSound" branch.
	 */
	private static JSONObject createNormalRingtoneJsonFromPreferences(Preferances preferance) {
		JSONObject normalNotificationRingtoneJSONObj = new JSONObject();
		try {
			normalNotificationRingtoneJSONObj.put("preferenceTypeId", 9);
			normalNotificationRingtoneJSONObj.put("preferenceTypeName",
					"PushNotificationSound");
			normalNotificationRingtoneJSONObj.put("categoryTypeId", 4);
			normalNotificationRingtoneJSONObj.put("categoryTypeName", "NotificationSound");
			normalNotificationRingtoneJSONObj.put("value", preferance.getValue());
			normalNotificationRingtoneJSONObj.put("comment", preferance.getComment());
		}
		catch (JSONException exception) {
			VSTLogger.e(TAG, "::createNormalRingtoneJsonFromPreferences()", exception);
		}
		return normalNotificationRingtoneJSONObj;
	}
	
	/**
	 * High-priority vibration entry: type 15, category 4.
	 */
	private static JSONObject createHighPriorityVibrationJsonFromPreferences(Preferances preferance) {
		JSONObject highPriorityNotificationVibrationJSONObj = new JSONObject();
		try {
			highPriorityNotificationVibrationJSONObj.put("preferenceTypeId", 15);
			highPriorityNotificationVibrationJSONObj.put("preferenceTypeName",
					"HighPriorityVibrationNotificationSound");
			highPriorityNotificationVibrationJSONObj.put("categoryTypeId", 4);
			highPriorityNotificationVibrationJSONObj.put("categoryTypeName", "NotificationSound");
			highPriorityNotificationVibrationJSONObj.put("value", preferance.getValue());
			highPriorityNotificationVibrationJSONObj.put("comment", preferance.getComment());
		}
		catch (JSONException exception) {
			VSTLogger.e(TAG, "::createHighPriorityVibrationJsonFromPreferences()", exception);
		}
		return highPriorityNotificationVibrationJSONObj;
	}
	
	/**
	 * High-priority push sound entry: type 13, category 4; its id is not consecutive with the
	 * normal sound's 9.
	 */
	private static JSONObject createHighPriorityRingtoneJsonFromPreferences(Preferances preferance) {
		JSONObject highPriorityNotificationRingtoneJSONObj = new JSONObject();
		try {
			highPriorityNotificationRingtoneJSONObj.put("preferenceTypeId", 13);
			highPriorityNotificationRingtoneJSONObj.put("preferenceTypeName",
					"HighPriorityPushNotificationSound");
			highPriorityNotificationRingtoneJSONObj.put("categoryTypeId", 4);
			highPriorityNotificationRingtoneJSONObj.put("categoryTypeName", "NotificationSound");
			highPriorityNotificationRingtoneJSONObj.put("value", preferance.getValue());
			highPriorityNotificationRingtoneJSONObj.put("comment", preferance.getComment());
		}
		catch (JSONException exception) {
			VSTLogger.e(TAG, "::createHighPriorityRingtoneJsonFromPreferences()", exception);
		}
		return highPriorityNotificationRingtoneJSONObj;
	}
}
