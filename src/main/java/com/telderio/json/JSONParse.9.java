package com.telderio.json;

import android.os.Bundle;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.util.Utils;
import com.telderio.wrapper.ExternalUserInfo;
import com.telderio.wrapper.OrganizationRule;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParse {

	/**
	 * A null input yields an empty response object, not null. Absent keys leave their fields
	 * unset.
	 */
	public SearchResponseGeneral parseContact(JSONObject jsonObject) throws JSONException 
	{

		SearchResponseGeneral responseObj = new SearchResponseGeneral();

		if(jsonObject != null) 
		{

			responseObj.setOrganizations(parseOrganizations(jsonObject));

			if (jsonObject.has("name")) {
				responseObj.setName(jsonObject.getString("name"));
			}
			if (jsonObject.has("firstName")) {
				responseObj.setFirstName(jsonObject.getString("firstName"));
			}
			if (jsonObject.has("lastName")) {
				responseObj.setLastName(jsonObject.getString("lastName"));
			}
			if (jsonObject.has("type")) {
				responseObj.setType(jsonObject.getString("type"));
			}
			if (jsonObject.has("id")) {
				responseObj.setId(jsonObject.getString("id"));
			}
			if (jsonObject.has("uniqueId")) {
				responseObj.setUniqueId(jsonObject.getString("uniqueId"));
			}
			if (jsonObject.has("phone")) {
				responseObj.setPhNumber(jsonObject.getString("phone"));
			}
			if (jsonObject.has("docbeatNumber")) {
				responseObj.setDocBeatNumber(jsonObject.getString("docbeatNumber"));
			}
			if (jsonObject.has(JsonTokens.THUMBNAIL_URI)) {
				String val = jsonObject.getString(JsonTokens.THUMBNAIL_URI);
				// Any value containing the text "null" anywhere is skipped, not only an exact
				// "null", so the thumbnail stays unset.
				if (val != null && !val.contains("null")) {
					responseObj.setThumbnailImageURI(val);
				}
			}
			if (jsonObject.has("jobTitle")) {
				responseObj.setJobTitle(jsonObject.getString("jobTitle"));
			}
			if (jsonObject.has("locationDateTime")) {
				responseObj.setLocationDateTime(jsonObject.getString("locationDateTime"));
			}
			if (jsonObject.has("statusTypeName")) {
				responseObj.setStatusTypeName(jsonObject.getString("statusTypeName"));
			}
			if (jsonObject.has(JsonTokens.IMAGE_URI)) {
				String val = jsonObject.getString(JsonTokens.IMAGE_URI);
				if (val != null && !val.contains("null")) {
					responseObj.setImageURI(val);
				}
			}
			if (jsonObject.has("statusMessage")) {
				responseObj.setStatusMsg(jsonObject.getString("statusMessage"));
			}
			if (jsonObject.has("credentials")) {
				responseObj.setCredentials(jsonObject.getString("credentials"));
			}
			if (jsonObject.has("specialtyName")) {
				responseObj.setSpecilityName(jsonObject.getString("specialtyName"));
			}
			if (jsonObject.has("fax")) {
				responseObj.setFaxNumber(jsonObject.getString("fax"));
			}
			if (jsonObject.has("specialtyAmaCode")) {
				responseObj.setSpecialtyAmaCode(jsonObject.getString("specialtyAmaCode"));
			}
			if (jsonObject.has(JsonTokens.IS_CONTACT)) {
				responseObj.setIsContact(jsonObject.getString(JsonTokens.IS_CONTACT));
			}

			if (jsonObject.has("externalUserInfos")) {
				// The whole object is passed in, because parseExternalUserInfo looks up
				// "externalUserInfos" itself.
				responseObj.setExternalUserInfoList(parseExternalUserInfo(jsonObject));
			}

		} // end of resultobject

		return responseObj;
	}

	/**
	 * Returns null, not an empty list, for a null or empty array.
	 */
	public List<OrganizationalGroup> parseDirectoryContexts(JSONArray jsonArrayObjects) throws JSONException 
	{
		List<OrganizationalGroup> orgAffilList = null;
		if(jsonArrayObjects != null && jsonArrayObjects.length()>0) 
		{
			orgAffilList = new ArrayList<OrganizationalGroup>(jsonArrayObjects.length());
			for(int i = 0; i<jsonArrayObjects.length();i++)
			{
				try {
					// An element that fails to parse is printed and skipped, so the list can be
					// shorter than the array. A non-object element is skipped the same way,
					// because the cast failure is caught here too.
					orgAffilList.add(parseDirectoryContext((JSONObject)jsonArrayObjects.get(i)));
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return orgAffilList;
	}

	/**
	 * Returns null for null input. Missing fields get fixed defaults: groupId "", grantedGroupId
	 * "0", directoryIds null.
	 */
	public OrganizationalGroup parseDirectoryContext(JSONObject sObj) throws JSONException
	{
		OrganizationalGroup oaMYAffiliationObject = null;

		if(sObj == null) 
			return oaMYAffiliationObject;

		oaMYAffiliationObject = new OrganizationalGroup();

		if (sObj.has("groupId")) {
			oaMYAffiliationObject.setGroupId(sObj.getString("groupId"));
		}else{
			oaMYAffiliationObject.setGroupId("");
		}
		// "groupName" wins over "name"; an empty name is used when neither key is present.
		if (sObj.has("groupName")) {
			oaMYAffiliationObject.setGroupName(sObj.getString("groupName"));
		}else if (sObj.has("name")) {
			oaMYAffiliationObject.setGroupName(sObj.getString("name"));
		}else{
			oaMYAffiliationObject.setGroupName("");
		}
		
		if (sObj.has(JsonTokens.GRANTED_GROUP_ID)) {
			oaMYAffiliationObject.setGrantedGroupId(sObj.getString(JsonTokens.GRANTED_GROUP_ID));
		}else{
			oaMYAffiliationObject.setGrantedGroupId("0");
		}
		
		if (sObj.has("directoryIds")) {
			oaMYAffiliationObject.setDirectoryIds(Utils.convertJsonArrayToStringArray(sObj.getJSONArray("directoryIds")));
		}else{
			oaMYAffiliationObject.setDirectoryIds(null);
		}	

		return oaMYAffiliationObject;
	}

	public OrganizationalGroup parseOrganizationGroup(JSONObject sObj) throws JSONException 
	{
		OrganizationalGroup oaObject = null;

		if(sObj == null) return oaObject;

		oaObject = new OrganizationalGroup();

		if (sObj.has("groupId")) {
			oaObject.setGroupId(sObj.getString("groupId"));
		}

		if (sObj.has("groupName")) {
			oaObject.setGroupName(sObj.getString("groupName")); 
		}else if (sObj.has("name")) {
			oaObject.setGroupName(sObj.getString("name"));
		}else{
			oaObject.setGroupName("");
		}

		// groupType and parentGroupId fall back to "0" when the key is absent or its value
		// contains "null".
		if (sObj.has("groupType")) {
			String val = sObj.getString("groupType");
			if (val != null && !val.contains("null")) {
				oaObject.setGroupType(sObj.getString("groupType"));
			}
			else {
				oaObject.setGroupType("0");
			}
		}else{
			oaObject.setGroupType("0");
		}	
		
		if (sObj.has("attributes")) {
			oaObject.setAttributes(sObj.getString("attributes"));
		}	
		
		// The image URL becomes "" only when the key is present with a null-like value; when the
		// key is absent it stays unset.
		if (sObj.has(JsonTokens.IMAGE_URI)) 
		{
			String val = sObj.getString(JsonTokens.IMAGE_URI);
			if (val != null && !val.contains("null")) 
			{
				oaObject.setGroupImageUrl(val);
			}
			else
			{
				oaObject.setGroupImageUrl("");
			}
		}
		if (sObj.has(JsonTokens.OFFICENUMBER)) {
			oaObject.setOfficeNumber(sObj.getString(JsonTokens.OFFICENUMBER));
		}
		if (sObj.has("voiceNumber")) {
			oaObject.setVoiceNumber(sObj.getString("voiceNumber"));
		}
		if (sObj.has("rules")) {
			oaObject.setOrg_rules(parseOrganizationRules(sObj.getJSONArray("rules")));
		}else{
			oaObject.setOrg_rules(null);
		}
		if (sObj.has("directoryIds")) {
			oaObject.setDirectoryIds(Utils.convertJsonArrayToStringArray(sObj.getJSONArray("directoryIds")));
		}else{
			oaObject.setDirectoryIds(null);
		}	
		
		if(sObj.has(JsonTokens.PARENT_GROUP_ID)){
			String val = sObj.getString(JsonTokens.PARENT_GROUP_ID);
			if (val != null && !val.contains("null")) {
				oaObject.setParentGroupId(val);
			}else{
				oaObject.setParentGroupId("0");
			}	
		}else{
			oaObject.setParentGroupId("0");
		}

		return oaObject;
	}

	/**
	 * Returns null for a null or empty array. Rules without a ruleType are dropped. A non-object
	 * element throws ClassCastException out of this method.
	 */
	public ArrayList<OrganizationRule> parseOrganizationRules(JSONArray jRules) throws JSONException
	{
		ArrayList<OrganizationRule> org_rules = null;
		if(jRules != null && jRules.length()>0)
		{
			org_rules = new ArrayList<OrganizationRule>(jRules.length());
			for(int i = 0; i<jRules.length();i++)
			{
				JSONObject jRule = (JSONObject)jRules.get(i);
				OrganizationRule rule = new OrganizationRule();

				if(jRule.has("ruleType"))
				{
					rule.setRuleType(jRule.getString("ruleType"));
					if(jRule.has("ruleValue"))
					{
						rule.setRuleValue(jRule.getString("ruleValue"));
					}
					else
					{
						rule.setRuleValue("");
					}
					org_rules.add(rule);
				}
			}
		}
		return org_rules;
	}

	/**
	 * Returns a bundle for the next page request, or null when there is no next page, the input is
	 * null, or a field is not an int. A null return does not tell these cases apart.
	 */
	public Bundle getNextDirectoryContacts(JSONObject jsonResultObject) 
	{
		if(jsonResultObject==null) 
			return null;

		try 
		{
			Bundle bundle = new Bundle();
			int firstResult = 0, totalItems = 0, maxResults = 500;
			if (jsonResultObject.has("firstResult")) 
				firstResult = jsonResultObject.getInt("firstResult");

			if (jsonResultObject.has("maxResults")) 
				maxResults = jsonResultObject.getInt("maxResults");

			if (jsonResultObject.has("totalItems")) 
				totalItems = jsonResultObject.getInt("totalItems");

			// Another page is requested only while the next offset stays below the total. For
			// example, firstResult 0, maxResults 500 and totalItems 1200 give FIRST_RESULT 500,
			// then 1000; at 1000 the sum 1500 is not below 1200, so paging ends.
			if((firstResult+maxResults)<totalItems)
			{
				bundle.putString("START_DATE","");
				bundle.putInt("GROUP_ID",-1);
				bundle.putInt("FIRST_RESULT",(firstResult + maxResults));
				// The page size sent onward is always 500, whatever maxResults the server
				// reported; only the offset uses the reported value.
				bundle.putInt("MAX_RESULTS", 500);
				return bundle;
			}
			else
			{
				// All pages loaded: remember when the directory members were fetched
				new VSTPrefMgr().setApiCallTime(VSTActivityMgr.get().getVSTTopActivity(), 
						"Directory_Members");
			}
		} 
		catch (JSONException e) 
		{
			VSTLogger.e(getClass().getSimpleName(), 
					"::getNextDirectoryContacts getDirectoryMembers: getNextContacts", e);
		}
		return null;
	}

	/* 
	 * Parses a light version of the json response and returns the secure text owner id,
	 * or an empty string when it is absent.
	 */

	public String getSecureTextOwnerIdFromLightJSON(JSONObject jsonObject) throws JSONException{
		// Stays empty when "textLite" or the owner id key is missing.
		String senderID = "";

		if(jsonObject!=null && jsonObject.has("textLite")){
			JSONObject secObj = jsonObject.getJSONObject("textLite");
			if(secObj!=null && secObj.has(JsonTokens.SECURETEXT_OWNERID)){
				senderID = secObj.getString(JsonTokens.SECURETEXT_OWNERID);
			}
		}
		return senderID;
	}
	
	/**
	 * Never returns null. A JSONException stops the loop and returns the entries parsed so far. A
	 * non-numeric id or groupId throws NumberFormatException, which is not caught here.
	 */
	public List<ExternalUserInfo> parseExternalUserInfo(JSONObject jObj) 
	{
		List<ExternalUserInfo> externalUserInfosResultList = new ArrayList<ExternalUserInfo>();
		try {
			if(jObj != null){
				if (jObj.has("externalUserInfos")) {
					JSONArray externalUserInfosArray = jObj.getJSONArray("externalUserInfos");
					if(externalUserInfosArray != null && externalUserInfosArray.length()>0){
						for(int i = 0; i<externalUserInfosArray.length(); i++) {
							ExternalUserInfo externalObj = new ExternalUserInfo();
							JSONObject externalObjects = (JSONObject)externalUserInfosArray.get(i);

							if (externalObjects.has("externalUserInfoId")) {
								externalObj.setExternalUserInfoId(Integer.parseInt(externalObjects.getString("externalUserInfoId")));
							}
							if (externalObjects.has("externalUserId")) {
								externalObj.setExternalUserId(externalObjects.getString("externalUserId"));
							}
							if (externalObjects.has("groupId")) {
								externalObj.setGroupId(Integer.parseInt(externalObjects.getString("groupId")));
							}
							if (externalObjects.has("groupName")) {
								externalObj.setGroupName(externalObjects.getString("groupName"));
							}
							if (externalObjects.has("voiceState")) {
								externalObj.setVoiceState(externalObjects.getString("voiceState"));
							}
							if (externalObjects.has("voiceStateUpdated")) {
								externalObj.setVoiceStateUpdated(externalObjects.getString("voiceStateUpdated"));
							}
							if (externalObjects.has("messagingState")) {
								externalObj.setMessagingState(externalObjects.getString("messagingState"));
							}
							if (externalObjects.has("messagingStateUpdated")) {
								externalObj.setMessagingStateUpdated(externalObjects.getString("messagingStateUpdated"));
							}
							if (externalObjects.has("onPremTextUserState")) {
								externalObj.setOnPremTextUserState(externalObjects.getString("onPremTextUserState"));
							}
							if (externalObjects.has("voiceNumber")) {
								externalObj.setVoiceNumber(externalObjects.getString("voiceNumber"));
							}
							if (externalObjects.has("created")) {
								externalObj.setCreated(externalObjects.getString("created"));
							}
							if (externalObjects.has("updated")) {
								externalObj.setUpdated(externalObjects.getString("updated"));
							}
							externalUserInfosResultList.add(externalObj);
						}
					}
				}
			}
		} catch (JSONException e) {
			VSTLogger.e("JSONParse", "::parseExternalUserInfo() JSON Exception.", e);
		}
		return externalUserInfosResultList;
	}
}
