package com.telderio.json;

import com.telderio.logs.VSTLogger;
import com.telderio.wrapper.OrginationalGroupStaff;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.StaffGroupMember;
import com.telderio.wrapper.StaffSubGroupList;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParse {

// ============================================================================
// ====== ### FUNCTIONALITY TO : Get groups
// ### INPUT : GROUP RESPONSE AS JSON OBJECT
// ### OUTPUT : ORGINATIONAL GROUP STAFF OBJECT
// #### ------------------------------------------- ####
	/**
	 * @param jsonObject
	 * @return OrginationalGroupStaff
	 */
	public OrginationalGroupStaff getGroupContactList(JSONObject jsonObject) {
		// The returned object is never null. Null input or a parse error yields an empty or partly
		// filled object, and the caller cannot tell these from a complete one.
		OrginationalGroupStaff groupStaff = new OrginationalGroupStaff();
		if (jsonObject != null) {
			try {
				if (jsonObject.has("organizationalGroup")) {
					JSONObject containerJsonMap = jsonObject
							.getJSONObject("organizationalGroup");
					if (containerJsonMap.has("id")) {
						groupStaff.setGroupId(containerJsonMap
								.getString("id"));
					}
					if (containerJsonMap.has("iconPath")) {
						groupStaff.setGroupIconPath(containerJsonMap
								.getString("iconPath"));
					}
					if (containerJsonMap.has("name")) {
						groupStaff.setGroupName(containerJsonMap
								.getString("name"));
					}

					if (containerJsonMap.has("showIcon")) {
						groupStaff.setShowIcon(containerJsonMap
								.getString("showIcon"));
					}
					if (containerJsonMap.has("subgroups")) {
						JSONArray array = containerJsonMap
								.getJSONArray("subgroups");
						if (array != null && array.length() > 0) {
							ArrayList<StaffSubGroupList> contactList = new ArrayList<StaffSubGroupList>(
									array.length());
							JSONObject jsonFlagObject = null;
							for (int i = 0; i < array.length(); i++) {
								// A non-object element throws here and aborts the rest of the
								// parse, including members.
								jsonFlagObject = array.getJSONObject(i);
								StaffSubGroupList groupList = new StaffSubGroupList();
								if (jsonFlagObject.has("name")) {
									groupList
											.setSubMemberName(jsonFlagObject
													.getString("name"));
								}
								if (jsonFlagObject.has("id")) {
									groupList
											.setSubMemberId(jsonFlagObject
													.getString("id"));
								}
								if (jsonFlagObject
										.has("showIcon")) {
									groupList
											.setSubMemberShowIcon(jsonFlagObject
													.getString("showIcon"));
								}
								if (jsonFlagObject
										.has("iconPath")) {
									groupList
											.setSubMemberIconPath(jsonFlagObject
													.getString("iconPath"));
								}
								contactList.add(groupList);

							}
							groupStaff.setSubGroups(contactList);
						}
					} else
						groupStaff
								.setSubGroups(new ArrayList<StaffSubGroupList>());
					if (containerJsonMap.has("members")) {
						JSONArray membersArray = containerJsonMap
								.getJSONArray("members");
						if (membersArray != null && membersArray.length() > 0) {
							ArrayList<StaffGroupMember> membersList = new ArrayList<StaffGroupMember>(
									membersArray.length());
							for (int j = 0; j < membersArray.length(); j++) {
								StaffGroupMember member = new StaffGroupMember();
								JSONObject jsonFlagObject = membersArray.getJSONObject(j);
								if (jsonFlagObject.has("name")) {
									member.setName(jsonFlagObject
											.getString("name"));
								}
								if (jsonFlagObject.has("state")) {
									member.setState(jsonFlagObject
											.getString("state"));
								}
								if (jsonFlagObject.has("type")) {
									member.setType(jsonFlagObject
											.getString("type"));
								}
								if (jsonFlagObject
										.has("statusMessage")) {
									member.setStatusMessage(jsonFlagObject
											.getString("statusMessage"));
								}
								if (jsonFlagObject.has("title")) {
									member.setTitle(jsonFlagObject
											.getString("title"));
								}
								if (jsonFlagObject.has("credentials")) {
									member.setCredentials(jsonFlagObject
											.getString("credentials"));
								}
								if (jsonFlagObject.has("firstName")) {
									member.setFirstName(jsonFlagObject
											.getString("firstName"));
								}
								if (jsonFlagObject.has("lastName")) {
									member.setLastName(jsonFlagObject
											.getString("lastName"));
								}
								if (jsonFlagObject.has("id")) {
									member.setId(jsonFlagObject
											.getString("id"));
								}

								if (jsonFlagObject.has("imageURI")) {
									String thumbNailUrl = jsonFlagObject
											.getString("imageURI");
									// Any imageURI containing "null" anywhere is ignored. Because
									// this is an if/else, a rejected imageURI still stops the
									// THUMBNAIL_URI fallback from being read.
									if (thumbNailUrl != null
											&& !thumbNailUrl.contains("null")) {
										member.setImageUri(thumbNailUrl);
									}
								} else if (jsonFlagObject
										.has(JsonTokens.THUMBNAIL_URI)) {
									String thumbNailUrl = jsonFlagObject
											.getString(JsonTokens.THUMBNAIL_URI);
									if (thumbNailUrl != null
											&& thumbNailUrl.length() > 0)
										member.setImageUri(thumbNailUrl);
								}

								if (jsonFlagObject.has("uniqueId")) {
									member.setUniqueId(jsonFlagObject
											.getString("uniqueId"));
								}
								if (jsonFlagObject
										.has("specialtyName")) {
									member.setSpecilityName(jsonFlagObject
											.getString("specialtyName"));
								}
								if (jsonFlagObject.has("phone")) {
									member.setPhone(jsonFlagObject
											.getString("phone"));
								}
								if (jsonFlagObject.has("zip")) {
									member.setZip(jsonFlagObject
											.getString("zip"));
								}
								if (jsonFlagObject.has("city")) {
									member.setCity(jsonFlagObject
											.getString("city"));
								}
								if (jsonFlagObject.has("fax")) {
									member.setFax(jsonFlagObject
											.getString("fax"));
								}
								if (jsonFlagObject
										.has("statusTypeName")) {
									member.setStatusTypeName(jsonFlagObject
											.getString("statusTypeName"));
								}
								if (jsonFlagObject
										.has("physicianLocationPlaceName")) {
									member.setPhysicianLocationPlaceName(jsonFlagObject
											.getString("physicianLocationPlaceName"));
								}
								if (jsonFlagObject
										.has("locationDateTime")) {
									member.setLocationDateTime(jsonFlagObject
											.getString("locationDateTime"));
								}
								if (jsonFlagObject.has("address1")) {
									member.setAddress1(jsonFlagObject
											.getString("address1"));
								}
								if (jsonFlagObject.has("address2")) {
									member.setAddress2(jsonFlagObject
											.getString("address2"));
								}
								if (jsonFlagObject
										.has("specialtyAmaCode")) {
									member.setSpecialtyAmaCode(jsonFlagObject
											.getString("specialtyAmaCode"));
								}
								if (jsonFlagObject
										.has("docbeatNumber")) {
									member.setDocbeatNumber(jsonFlagObject
											.getString("docbeatNumber"));
								}
								// getJSONArray throws when "organizationIdNames" is absent, and
								// the outer catch then ends the whole parse: no member list is set
								// at all, while the group fields and subgroups already set stay on
								// the result.
								JSONArray organizationIdNamesArray = jsonFlagObject
										.getJSONArray("organizationIdNames");
								String organizationName = "";
								for (int k = 0; k < organizationIdNamesArray
										.length(); k++) {
									JSONObject orgNameIdObj = organizationIdNamesArray
											.getJSONObject(k);
									if (orgNameIdObj.has("groupName")) {
										organizationName = organizationName
												+ orgNameIdObj
														.getString("groupName");
										organizationName = organizationName
												+ ",";
									}
								}
								// Drop the trailing separator
								int len = organizationName.length();
								// Joining gives a trailing comma, so "A" and "B" build "A,B," and
								// are trimmed to "A,B". With no groupName entries the value stays
								// "", and a lone "," of length one is kept.
								if (len > 1 && organizationName.charAt(len - 1) == ',') {
									organizationName = organizationName.substring(0, len-1);
								}
								member.setParentOrganization(organizationName);
								membersList.add(member);
							}
							groupStaff.setGroupMember(membersList);
						}
					}
				}
			} catch (JSONException e) {
				// The error is only printed, and the partly filled groupStaff is still returned.
				e.printStackTrace();
			}
		}
		return groupStaff;
	}

	// ===========================================================================
	// ===== ### FUNCTIONALITY TO : Parse Staff Map
	// ### INPUT : BUNDLE AND SYNC RESPONSE AS JSON OBJECTS
	// ### OUTPUT : LIST OF SECURE TEXT CONTACT INFO
	// #### ------------------------------------------- ####
	public ArrayList<SecureTextContactInfo> getStaffMap(
			JSONObject bundleObject, JSONObject synceResponse) {
		// Recipient entries always come before sender entries. The list is empty when bundleObject
		// is null and never null itself.
		ArrayList<SecureTextContactInfo> staffMapObjectList = new ArrayList<SecureTextContactInfo>();
		SecureTextContactInfo mapObject;

		if (bundleObject != null) {
			try {

				if (bundleObject.has(JsonTokens.SECURETEXT_TO)) {
					if (bundleObject.getString(JsonTokens.SECURETEXT_TO)
							.startsWith("email")
							|| bundleObject.getString(JsonTokens.SECURETEXT_TO)
									.startsWith("sms")) {
						// email and sms addresses get an entry built from the address string
						// alone, with no staff map lookup.
						staffMapObjectList.add(setFirstMapObject(null,
								bundleObject.getString(JsonTokens.SECURETEXT_TO)));
					} else if (bundleObject
							.getString(JsonTokens.SECURETEXT_TO).startsWith(
									"multi")
							|| bundleObject.getString(JsonTokens.SECURETEXT_TO)
									.startsWith("group")) {
						// First entry for the multi or group recipient itself
						staffMapObjectList.add(setFirstMapObject(null,
								bundleObject.getString(JsonTokens.SECURETEXT_TO)));
						// Then one entry per staff map key
						if (synceResponse.has(JsonTokens.STAFFMAP)) {
							JSONObject staffObject = synceResponse
									.getJSONObject(JsonTokens.STAFFMAP);
							// Entries are added in the order keys() yields them, after the entry
							// for the multi or group recipient itself.
							Iterator<String> it = staffObject.keys();
							while (it.hasNext())
							{
								try {
									JSONObject singleMembJson;
									String keyIs = it.next();
									if ((keyIs != null)
											&& (keyIs.startsWith("group"))) {
										mapObject = new SecureTextContactInfo();
										mapObject.setId(keyIs);
										// Keys starting with "group" map to plain strings, not
										// objects. The name drops the value's first six
										// characters, and a shorter value throws inside the inner
										// try, so only that entry is logged and skipped.
										mapObject.setName(staffObject
												.getString(keyIs).substring(6));

										VSTLogger
												.i(
														"CORONA",
														"getStaffMap() keyId="
																+ keyIs
																+ " string="
																+ staffObject
																		.getString(keyIs));
									} else {
										singleMembJson = staffObject
												.getJSONObject(keyIs);
										mapObject = setFirstMapObject(
												singleMembJson, "");
									}
									staffMapObjectList.add(mapObject);
								} catch (Exception ex) {
									VSTLogger
											.e(
													"JSONParser::getStaffMap()-1",
													ex.getMessage());
								}
							}
						}
					} else {
						// Single recipient
						if (synceResponse.has(JsonTokens.STAFFMAP)) {
							JSONObject staffObject = synceResponse
									.getJSONObject(JsonTokens.STAFFMAP);
							// The staff map is keyed by the full SECURETEXT_TO value. A recipient
							// missing from the map adds nothing.
							if (staffObject
									.has(bundleObject
											.getString(JsonTokens.SECURETEXT_TO))) {
								JSONObject singleMembJson = staffObject
										.getJSONObject(bundleObject
												.getString(JsonTokens.SECURETEXT_TO));
								try {
									mapObject = setFirstMapObject(
											singleMembJson, "");
									staffMapObjectList.add(mapObject);
								} catch (Exception e) {
									VSTLogger
											.e(
													"JSONParser::getStaffMap()-3 ",
													e.getMessage());
								}
							}
						}
					}
				}

				if (bundleObject.has(JsonTokens.SECURETEXT_FROM)) {
					if (bundleObject.getString(JsonTokens.SECURETEXT_FROM)
							.startsWith("email")
							|| bundleObject.getString(JsonTokens.SECURETEXT_FROM)
									.startsWith("sms")) {
						staffMapObjectList.add(setFirstMapObject(null,
								bundleObject.getString(JsonTokens.SECURETEXT_FROM)));
					} else if (bundleObject.getString(
							JsonTokens.SECURETEXT_FROM).startsWith("multi")
							|| bundleObject
									.getString(JsonTokens.SECURETEXT_FROM)
									.startsWith("group")) {
						// First entry for the multi or group sender itself
						staffMapObjectList.add(setFirstMapObject(null,
								bundleObject.getString(JsonTokens.SECURETEXT_FROM)));
						// Then one entry per staff map key
						if (synceResponse.has(JsonTokens.STAFFMAP)) {
							JSONObject staffObject = synceResponse
									.getJSONObject(JsonTokens.STAFFMAP);
							if (staffObject != null) {
								Iterator<String> it = staffObject.keys();
								while (it.hasNext()) {
									// Unlike the recipient loop, every key here is read as an
									// object, outside the inner try. A string value throws a
									// JSONException that reaches the outer catch and returns only
									// the entries collected so far.
									JSONObject singleMembJson = staffObject
											.getJSONObject(it.next());
									try {
										mapObject = setFirstMapObject(
												singleMembJson, "");
										staffMapObjectList.add(mapObject);
									} catch (Exception ex) {
										VSTLogger
												.e(
														"JSONParser::getStaffMap()-4 ",
														ex.getMessage());
									}
								}
							}
						}
					} else {
						// Single sender
						if (synceResponse.has(JsonTokens.STAFFMAP)) {
							JSONObject staffObject = synceResponse
									.getJSONObject(JsonTokens.STAFFMAP);
							if (staffObject != null) {
								try {
									// This key check runs inside the try, so any failure here is
									// logged and skips only the sender entry.
									if (staffObject
											.has(bundleObject
													.getString(JsonTokens.SECURETEXT_FROM))) {
										JSONObject singleMembJson = staffObject
												.getJSONObject(bundleObject
														.getString(JsonTokens.SECURETEXT_FROM));
										mapObject = setFirstMapObject(
												singleMembJson, "");
										staffMapObjectList.add(mapObject);
									}
								} catch (Exception ex) {
									VSTLogger
											.e(
													"JSONParser::getStaffMap()-5 ",
													ex.getMessage());
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				VSTLogger.e("JSONParse", "::getStaffMap()", e);
			}
		}
		return staffMapObjectList;
	}

}
