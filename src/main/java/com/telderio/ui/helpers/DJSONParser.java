/*
 * Reads fields out of server JSON responses and secure-text message payloads through one lazily
 * created shared instance. Most methods take a JSONObject or raw JSON string and walk a fixed key
 * path such as text.message or organizationalGroups[].directoryIds. They catch JSONException
 * themselves and return a default ("", 0, false, or an empty or partly filled Vector) instead of
 * throwing. A few go further: getSender falls back to contacts looked up through DBHelper, getMCR
 * can clear the pending MCR item held by VSTDataTransporter, and getDirectoryMemberIds sleeps on
 * the calling thread while parsing.
 */
package com.telderio.ui.helpers;

import com.telderio.json.JSONParse;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.util.DAddToContactsTask;
import com.telderio.util.DBHelper;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextContactInfo;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DJSONParser {
	/**
	 * Created by get() on its first call and returned by every later call; the class keeps no
	 * other state.
	 */
	private static DJSONParser instance;
	private static final String TAG = "DJSONParser"; 

	/**
	 * Indexes into the three-element array returned by parseSupportMsg.
	 */
	public static final int UP_MSG = 0;
	public static final int DOWN_MSG = 1;
	public static final int URL = 2;

	private DJSONParser() {

	}

	public static DJSONParser get() {
		if (instance == null) {
			instance = new DJSONParser();
		}
		return instance;
	}

	/**
	 * Returns service.message, android[1].message and service.url at indexes UP_MSG, DOWN_MSG and
	 * URL. Each slot starts as "", and a parse failure stops filling at that point. For example, a
	 * response without an "android" array still returns the service message and URL, with DOWN_MSG
	 * left empty.
	 */
	public String[] parseSupportMsg(String response) {

		String[] appMsg = { "", "", "" };
		JSONObject json;

		try {
			json = new JSONObject(response);
			JSONObject services = json.getJSONObject("service");

			appMsg[UP_MSG] = services.getString("message");
			appMsg[URL] = services.getString("url");

			JSONArray downline = json.getJSONArray("android");
			appMsg[DOWN_MSG] = downline.getJSONObject(1).getString("message");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return appMsg;
	}

	/**
	 * Returns receivedObject[objectName][key] as a string, or "" if either level is missing.
	 */
	public String getJSONObjectData(JSONObject receivedObject, String objectName, String key) {
		String tmp = "";
		try {
			tmp = receivedObject.getJSONObject(objectName).getString(key);
		} catch (JSONException e) {
			VSTLogger.i(getClass().getSimpleName(), e.getMessage());
		}
		return tmp;
	}

	/**
	 * Returns a two-element array of display name and sender id for text.from. It looks the id up
	 * first among the keys of the payload's "staff" object, then in stored contacts, then in the
	 * staff map. If none match, both elements stay null, so callers must handle null entries.
	 */
	public String[] getSender(JSONObject receivedObject) {

		String from = "";
		boolean found = false;
		String[] name = new String[2];
		try {

			from = receivedObject.getJSONObject("text").getString("from");
			JSONObject staff = receivedObject.getJSONObject("staff");
			Iterator<String> keys = staff.keys();
			Vector<String> staffIds = new Vector<String>();
			while (keys.hasNext()) {
				staffIds.add(keys.next());
			}

			for (int i = 0; i < staffIds.size(); i++) {
				if (from.equals(staffIds.elementAt(i))) {
					JSONObject obj = staff.getJSONObject(from);
					name[0] = obj.getString("firstName") + " " + obj.getString("lastName");
					name[1] = from;
					found = true;
					break;
				}
			}
		} catch (JSONException e) {
		}

		// The database lookups run only when the payload did not name the sender. They are skipped
		// when from is empty or contains "null", for example when text.from was missing and from
		// stayed "".
		if (!found && (from != null && !from.contains("null")) && (from.length() > 0)) {
			SearchResponseGeneral people = DBHelper.getInstance().getContactDetail(from);
			if (people != null) {
				name[0] = people.getFirstName() + " " + people.getLastName();
				name[1] = from;
			} else {
				SecureTextContactInfo staffMapDetails = DBHelper.getInstance().getStaffMapDetails(from);

				if (staffMapDetails != null) {
					name[0] = staffMapDetails.getFirstName() + " " + staffMapDetails.getLastName();
					name[1] = from;
				}
			}
		}
		return name;
	}

	/**
	 * Treats both "NEW" and "SCHEDULED" actions, ignoring case, as new messages; a missing action
	 * yields "" and so false.
	 */
	public boolean isNewMsg(JSONObject response) {
		String action = "";
		try {
			action = response.getString("action");
		} catch (JSONException e) {
			VSTLogger.i(getClass().getSimpleName(), e.getMessage());
		}
		return action.equalsIgnoreCase("NEW") || action.equalsIgnoreCase("SCHEDULED");
	}

	/**
	 * Parses job and compares its top-level action with the given one, ignoring case. Invalid JSON
	 * or a missing action compares "" against it, so only an empty action argument matches then.
	 */
	public boolean hasMsgAction(String job, String action) {
		String msgAction = "";
		try {
			JSONObject json = new JSONObject(job);
			msgAction = json.getString("action");
		} catch (JSONException e) {
			VSTLogger.i(getClass().getSimpleName(), e.getMessage());
		}
		return msgAction.equalsIgnoreCase(action);
	}

	/**
	 * Builds a one-line logging summary: message id, sender id, action, thread id and a short
	 * slice of the text.
	 */
	public String getMsgData(JSONObject json) {

		StringBuilder sb = new StringBuilder();

		String msgTxt = getMsgText(json);

		String msg = "";
		if (msgTxt != null) {
			// Texts longer than three characters contribute only their first three characters in
			// reverse order; for example, "hello" gives "leh". Shorter texts are appended whole.
			if (msgTxt.length() > 3) {
				for (int i = 2; i >= 0; i--) {
					msg += msgTxt.charAt(i);
				}
			} else {
				msg = msgTxt;
			}
		} else {
			msg = "NMT";
		}

		// Calls getSender, so building this summary can query DBHelper when the sender is not in
		// the payload.
		sb.append("  MsgId=" + getMsgId(json))
				.append(" SenderId=" + getSender(json)[1]).append(" " + getMsgAction(json))
				.append(" " + getSecureMsgThreadId(json)).append(msg);

		return sb.toString();

	}

	public String getMsgAction(JSONObject json) {
		String action = "";
		try {
			action = json.getString("action");
		} catch (JSONException e) {
			VSTLogger.i(getClass().getSimpleName(), e.getMessage());
		}

		return action;
	}

	/**
	 * The default of 2 makes a payload with no text.type count as incoming, as does an explicit
	 * type 2. Any other type is outgoing.
	 */
	public boolean isIncomming(JSONObject oneDirJSonObject) {
		int type = 2;
		try {
			type = oneDirJSonObject.getJSONObject("text").getInt("type");
		} catch (JSONException e) {
			VSTLogger.i(getClass().getSimpleName(), e.getMessage());
		}
		return (type == 2);
	}

	public String getMsgText(JSONObject received) {
		String msgTxt = "";
		try {
			msgTxt = received.getJSONObject("text").getString("message");
		} catch (JSONException e) {
			VSTLogger.i(getClass().getSimpleName(), e.getMessage());
		}
		return msgTxt;
	}

	/**
	 * Returns 0 when text.secureTextId is absent or not numeric.
	 */
	public int getMsgId(JSONObject json) {
		int msgId = 0;
		try {
			msgId = json.getJSONObject("text").getInt("secureTextId");
		} catch (JSONException e) {
			VSTLogger.i(getClass().getSimpleName(), e.getMessage());
		}
		return msgId;
	}

	/**
	 * Returns "" when job is not valid JSON; otherwise delegates to the JSONObject overload.
	 */
	public String getSecureMsgThreadId(String job) {

		try {
			JSONObject receivedObject = new JSONObject(job);
			return getSecureMsgThreadId(receivedObject);
		} catch (JSONException e) {
			VSTLogger.i(getClass().getSimpleName(), e.getMessage());
			return "";
		}
	}

	/**
	 * Prefers text.threadID. Only when that lookup throws does it read textLite.threadID, and it
	 * returns "" if neither exists.
	 */
	public String getSecureMsgThreadId(JSONObject response) {

		String threadId = "";
		try {
			threadId = response.getJSONObject("text").getString("threadID");
		} catch (JSONException e) {
			// Fall back to the "textLite" object
			try {
				if (response.has("textLite")) {
					JSONObject textLite = response.getJSONObject("textLite");
					if (textLite.has("threadID")) {
						threadId = textLite.getString("threadID");
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			VSTLogger.i(getClass().getSimpleName(), e.getMessage());
		}

		return threadId;
	}

	public String getSecureMsgId(String job) {

		try {
			JSONObject receivedObject = new JSONObject(job);
			return getSecureMsgId(receivedObject);
		} catch (JSONException e) {
			VSTLogger.i(getClass().getSimpleName(), e.getMessage());
			return "";
		}
	}

	/**
	 * Uses the same fallback as getSecureMsgThreadId: text.secureTextId first, then
	 * textLite.secureTextId, else "". Unlike getMsgId, this returns the id as a string.
	 */
	public String getSecureMsgId(JSONObject response) {

		String secureTextId = "";
		try {
			secureTextId = response.getJSONObject("text").getString("secureTextId");
		} catch (JSONException e) {
			// Fall back to the "textLite" object
			try {
				if (response.has("textLite")) {
					JSONObject textLite = response.getJSONObject("textLite");
					if (textLite.has("secureTextId")) {
						secureTextId = textLite.getString("secureTextId");
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			VSTLogger.i(getClass().getSimpleName(), e.getMessage());
		}

		return secureTextId;
	}

	/**
	 * Reads response.user.pinIsTemporary; any missing level yields false.
	 */
	public boolean getTmpPIN(JSONObject jsonServerAuthResponse) {
		boolean tmpPin = false;
		try {
			tmpPin = jsonServerAuthResponse.getJSONObject("response").getJSONObject("user").getBoolean("pinIsTemporary");
		} catch (JSONException e) {
			VSTLogger.i(getClass().getSimpleName(), e.getMessage());
		}
		return tmpPin;
	}

	/**
	 * Converts each element of texts.items with JSONParse.getSecureTextData. Any Exception ends
	 * the loop, so the returned Vector holds only the texts converted before the first failure.
	 */
	public Vector<SecureText> getAllSecureTexts(JSONObject response) {

		Vector<SecureText> objListData = new Vector<SecureText>();
		JSONParse jp = new JSONParse();
		try {

			JSONObject getAllSecureTexts = response.getJSONObject("texts");

			JSONArray secureTexts = getAllSecureTexts.getJSONArray("items");

			for (int iPos = 0; iPos < secureTexts.length(); iPos++) {

				JSONObject tmp = secureTexts.getJSONObject(iPos);
				objListData.add(jp.getSecureTextData(tmp));
			}
		} catch (Exception e) {
			VSTLogger.i(getClass().getSimpleName(), e.getMessage());
		}
		return objListData;
	}

	/**
	 * Flattens directoryIds from every organizational group into one list, in order and keeping
	 * duplicates. A group missing directoryIds ends parsing and leaves the ids collected so far.
	 */
	public Vector<String> getDirectoryIds(JSONObject response) {

		Vector<String> lstOfDirIds = new Vector<String>();
		try {

			JSONArray jOrgGrps = response.getJSONArray("organizationalGroups");

			for (int iPos = 0; iPos < jOrgGrps.length(); iPos++) {

				JSONObject jOrgGrpItem = jOrgGrps.getJSONObject(iPos);
				JSONArray jDirIds = jOrgGrpItem.getJSONArray("directoryIds");

				for (int jPos = 0; jPos < jDirIds.length(); jPos++) {
					lstOfDirIds.add(jDirIds.getString(jPos));
				}
			}
		} catch (JSONException e) {
			VSTLogger.i("DJSonParser::getDirectoryIds()", e.getMessage());
		}

		return lstOfDirIds;
	}

	public Vector<String> getDirectoryMemberIds(JSONObject response) {

		Vector<String> lstOfDirMemIds = new Vector<String>();
		try {

			if (response.has("items")) {
				JSONArray jMemIds = response.getJSONArray("items");
				for (int jPos = 0; jPos < jMemIds.length(); jPos++) {
					// Pause briefly every 30 items
					if (jPos % DAddToContactsTask.CHUNK == 0) {
						// The pause also happens at index 0, so even one item waits 400 ms. For
						// 100 items it happens at 0, 30, 60 and 90, about 1.6 s in total. The
						// calling thread is blocked. An interrupt restores the thread's interrupt
						// status and returns the partial list.
						Thread.sleep(DAddToContactsTask.SLEEP_TIME);
					}
					// An item without an id throws JSONException, which ends the loop and returns
					// the ids read before it.
					lstOfDirMemIds.add(jMemIds.getJSONObject(jPos).getString("id"));
				}
			}

		} catch (JSONException e) {
			VSTLogger.i("DJSonParser::getDirectoryIds()", e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lstOfDirMemIds;
	}

	/**
	 * Collects organizationalGroup.members[].id in order; the list is empty if the group or
	 * members key is missing.
	 */
	public Vector<String> getGroupMemberIds(JSONObject response) {

		Vector<String> lstOfDirMemIds = new Vector<String>();
		try {
			JSONObject jOrgGroups = response.getJSONObject("organizationalGroup");
			JSONArray jMemIds = jOrgGroups.getJSONArray("members");
			for (int jPos = 0; jPos < jMemIds.length(); jPos++) {
				lstOfDirMemIds.add(jMemIds.getJSONObject(jPos).getString("id"));
			}

		} catch (JSONException e) {
			VSTLogger.i("DJSonParser::getDirectoryIds()", e.getMessage());
		}

		return lstOfDirMemIds;
	}

	/**
	 * Returns the groupId of each group whose first allowGroupText rule has ruleValue false.
	 * Groups without such a rule, or where it is true, are left out. A rule lacking ruleType
	 * throws, ending the whole scan with a partial list.
	 */
	public Vector<String> notAllowGroupText(JSONObject response) {
		Vector<String> lstOfGroups = new Vector<String>();
		try {
			JSONArray jOrgGrps = response.getJSONArray("organizationalGroups");

			for (int iPos = 0; iPos < jOrgGrps.length(); iPos++) {
				JSONArray jRuleArray = jOrgGrps.getJSONObject(iPos).getJSONArray("rules");
				int ruleArrayLength = jRuleArray.length();
				for (int ruleCount = 0; ruleCount < ruleArrayLength; ruleCount++) {
					JSONObject jObj = jRuleArray.getJSONObject(ruleCount);
					if (jObj.get("ruleType").equals("allowGroupText")) {
						Boolean ruleValue = jObj.getBoolean("ruleValue");
						if (!ruleValue) {
							lstOfGroups.add(jOrgGrps.getJSONObject(iPos).getString("groupId"));
						}
						// Only the first allowGroupText rule of a group is considered; later ones
						// are ignored.
						break;
					} else {
						continue;
					}
				}
			}
		} catch (JSONException e) {
			VSTLogger.i("DJSonParser::allowGroupText()", e.getMessage());
		}
		return lstOfGroups;
	}

	/**
	 * If text.metadata.responseChoices exists, returns each choice's response and onPremMCRId,
	 * each followed by the VSTHelper.MCR_RESPONSE or MCR_ID marker. For choices A/1 and B/2, the
	 * result is A, MCR_RESPONSE, 1, MCR_ID, B, MCR_RESPONSE, 2, MCR_ID concatenated. Otherwise, or
	 * after a parse error, the result comes from getMCRResponse.
	 */
	public String getMCR(JSONObject job) {

		if (job.has("text")) {
			try {
				JSONObject jText = job.getJSONObject("text");
				if (jText.has("metadata")) {
					JSONObject jMetaData = jText.getJSONObject("metadata");
					if(jMetaData.has("responseChoices")){
						JSONArray jResponseChoices = jMetaData.getJSONArray("responseChoices");
						if (jResponseChoices != null) {
							StringBuilder sBuildMCRData = new StringBuilder();
							for (int iPos = 0; iPos < jResponseChoices.length(); iPos++) {
								JSONObject mcr = jResponseChoices.getJSONObject(iPos);
								sBuildMCRData.append(mcr.getString("response"))
								.append(VSTHelper.MCR_RESPONSE).append(mcr.getString("onPremMCRId"))
								.append(VSTHelper.MCR_ID);
							}
							return sBuildMCRData.toString();
						}
					}
				}
			} catch (JSONException e) {
				VSTLogger.e(TAG, "::getMCR()", e);
			}
		}

		return getMCRResponse(job);
    }

	/**
	 * Returns "MCR_RESPONSE" only when text.metadata has responseChoiceId and VSTDataTransporter
	 * holds an MCR item, and then clears that item. A second call on the same payload therefore
	 * returns "".
	 */
	private String getMCRResponse(JSONObject job){
		boolean isMCRContainsSenderAck = false;
		if(job.has("text")) {
			try {
				JSONObject jText = job.getJSONObject("text");
				if (jText.has("metadata")) {
					JSONObject metadata =jText.getJSONObject("metadata");
					if(metadata.has("responseChoiceId")){
						if(null != VSTDataTransporter.get().getMCRItem()){
							VSTDataTransporter.get().setMCRItem(null);
							isMCRContainsSenderAck= true;
						}
					}
				}
			} catch (JSONException e) {
				VSTLogger.e("DJSONParser::isMCR()", e.getMessage());
			}
		}
		return isMCRContainsSenderAck == true ? "MCR_RESPONSE" :"";
	}

	/**
	 * Lists directoryDetail.groupContacts[].groupId in order. Missing keys give an empty list, and
	 * a bad element stops parsing with the ids read so far.
	 */
	public Vector<String> getGroupFavorities(JSONObject response) {
		Vector<String> lstOfGroups = new Vector<String>();
		if (response.has("directoryDetail")) {
			try {
				JSONObject jDir = response.getJSONObject("directoryDetail");
				if (jDir.has("groupContacts")) {
					JSONArray jFavGroups = jDir.getJSONArray("groupContacts");

					for (int iPos = 0; iPos < jFavGroups.length(); iPos++) {
						JSONObject jObj = jFavGroups.getJSONObject(iPos);
						String strgrpId = jObj.getString("groupId");
						lstOfGroups.add(strgrpId);
					}
				}
			} catch (JSONException e) {
				VSTLogger.e(getClass().getSimpleName(), e.getMessage());
			}
		}
		return lstOfGroups;
	}

	/**
	 * Lists contacts[].id; a null response or one without contacts gives an empty list.
	 */
	public Vector<String> getFavorities(JSONObject response) {
		Vector<String> lstOfContacts = new Vector<String>();
		if ((response != null) && response.has("contacts")) {
			try {
				JSONArray jContacts = response.getJSONArray("contacts");
				if (jContacts != null) {
					for (int contactCount = 0; contactCount < jContacts.length(); contactCount++) {
						String strFavId = jContacts.getJSONObject(contactCount).getString("id");
						lstOfContacts.add(strFavId);
					}
				}
			} catch (JSONException e) {
				VSTLogger.e(getClass().getSimpleName(), e.getMessage());
			}
		}
		return lstOfContacts;
	}

	/**
	 * True only when text.deleted is a string longer than ten characters that does not contain
	 * "null". A null or unparseable job, a missing field or a short value gives false.
	 */
	public boolean hasMsgDeletedDate(String job) {
		if (job != null) {
			try {
				JSONObject response = new JSONObject(job);
				if (response.has("text")) {
					JSONObject jText = response.getJSONObject("text");
					if (jText != null) {
						if (jText.has("deleted")) {
							String dateStr = jText.getString("deleted");
							if ((dateStr != null) && !dateStr.contains("null") && (dateStr.length() > 10))
								return true;
						}
					}
				}
			} catch (JSONException e) {
				VSTLogger.i(getClass().getSimpleName(), e.getMessage());
			}
		}

		return false;
	}

	/**
	 * Reads the top-level totalItems count; returns 0 if response is null, lacks it, or it is not
	 * numeric.
	 */
	public int getTotalContacts(JSONObject response) {
		int contactsCount = 0;
		if ((response != null) && response.has("totalItems"))
			try {
				contactsCount = response.getInt("totalItems");
			} catch (JSONException e) {
				VSTLogger.e(TAG, "::getTotalContacts()", e);
			}
		return contactsCount;
	}

	/**
	 * Reads searchResults.totalCount instead of a top-level field, with the same 0 default.
	 */
	public int getTotalContactsCount(JSONObject response){
		int totoalContactsCount = 0;
		if ((response != null) && response.has("searchResults"))
			try {
				JSONObject jSearchResults = response.getJSONObject("searchResults");
				if((jSearchResults != null) && jSearchResults.has("totalCount")){
					totoalContactsCount = jSearchResults.getInt("totalCount");
				}
			} catch (JSONException e) {
				VSTLogger.e(TAG, "::getTotalContacts()", e);
			} catch (NumberFormatException e) {
				VSTLogger.e(TAG, "::getTotalContacts() NFE", e);
			}
		return totoalContactsCount;
	}

	/**
	 * Builds a group with type "group" and its id prefixed by "group:", so groupId "12" becomes
	 * "group:12". Fields are set in order, and any exception leaves the remaining ones unset while
	 * still returning the object. For example, a missing imageURI leaves only the image URL unset.
	 */
	public OrganizationalGroup parseOrgGroup(JSONObject jOrgGroup) {
 	 OrganizationalGroup organizationalGroup = new OrganizationalGroup();
		  try {
		   organizationalGroup.setGroupType("group");
    organizationalGroup.setGroupId("group:"+jOrgGroup.getString("groupId"));
    organizationalGroup.setGroupName(jOrgGroup.getString("groupName"));
    organizationalGroup.setGroupImageUrl(jOrgGroup.getString("imageURI"));
   } catch (Exception e) {
   }
   return organizationalGroup;
 }
}
