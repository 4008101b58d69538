package com.telderio.json;

import android.os.Bundle;
import android.text.TextUtils;

import com.telderio.callrouting.ContactNumberBean;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.logs.VSTLogger;
import com.telderio.settings.PinResponseBean;
import com.telderio.ui.common.OrganizationsGroupsList;
import com.telderio.ui.helpers.DJSONParser;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.util.Utils;
import com.telderio.wrapper.AdvanceHospital_PharmacySearch;
import com.telderio.wrapper.AdvancePhysicianSearchList;
import com.telderio.wrapper.CallRouterDashboard;
import com.telderio.wrapper.CallRouterNumber;
import com.telderio.wrapper.ContactAddresses;
import com.telderio.wrapper.ContactRequest;
import com.telderio.wrapper.ExternalUserInfo;
import com.telderio.wrapper.ForwardingNumber;
import com.telderio.wrapper.HospitalDetails;
import com.telderio.wrapper.LanguageDetail;
import com.telderio.wrapper.Languages;
import com.telderio.wrapper.LoginPinResponse;
import com.telderio.wrapper.OrganizationRule;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.OrginationalGroupStaff;
import com.telderio.wrapper.PharmacyDetails;
import com.telderio.wrapper.Preferances;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextAttachments;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.SecureTextDetail;
import com.telderio.wrapper.SetStatus;
import com.telderio.wrapper.Specialities;
import com.telderio.wrapper.Specialties;
import com.telderio.wrapper.StaffGroupMember;
import com.telderio.wrapper.StaffSubGroupList;
import com.telderio.wrapper.StatusDirectoryDetail;
import com.telderio.wrapper.User;
import com.telderio.wrapper.UserContactDetail;
import com.telderio.wrapper.VoiceMessage;
import com.telderio.wrapper.VoiceMessageFromTo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class parse the general JSON content.
 * 
 * Name        : JSONParse.java
 * Description : This object class is responsible for parse & create the JSON String.
 *
 * This Class Is Used For Handling The JSON Parsing According To Specific Requirements..
 * 
 * Converts the server's secure-text JSON into SecureText and related wrapper objects; nothing here
 * touches the network or storage.
 */
public class JSONParse {

	/**
	 * Log tag used by Login, uploadAttachmentImage, getPreferencesCategory, getUserProfile and
	 * setStatus. Other methods pass literal tags or the simple class name to VSTLogger, so log
	 * filters on this tag do not see them.
	 */
	public static final String TAG = "JSONParse";

	
	/**
	 * Builds a LoginPinResponse from the reply's "response" object. Null input gives null. Any
	 * other input gives a response object, even when parsing fails partway, because the
	 * JSONException is caught and the half-filled object is returned. The token, user and
	 * organizational groups are read only when the status equals "ok" ignoring case; for any other
	 * status only the network token and status are set.
	 */
	public LoginPinResponse Login(JSONObject jLoginResponseData) {

		LoginPinResponse loginResponse = new LoginPinResponse();
		JSONObject jDataObject;

		if (null == jLoginResponseData) {
			return null;
		}

		try {

			User userDetail = new User();
			// getJSONObject throws when "response" is missing, which jumps to the catch and
			// returns the LoginPinResponse with none of its fields set.
			jDataObject = jLoginResponseData.getJSONObject("response");

			if (jDataObject.has("networkNumber")) {
				loginResponse.setNetworkToken(jDataObject
						.getString("networkNumber"));

			} else {
				// A missing network number is stored as the four-letter text "null", not as a Java
				// null, so code reading the token must compare against that text.
				loginResponse.setNetworkToken("null");
			}

			loginResponse.setStatus(jDataObject
					.getString("status"));

			// The status is read a second time to pick the branch: "OK", "Ok" and "ok" all enter
			// it, while any other value, including an empty string, skips token and user parsing.
			if (jDataObject.getString("status")
					.equalsIgnoreCase("ok")) {

				String token = jDataObject
						.getString("token");
				String tokenExpiration = jDataObject
						.getString("tokenExpiration");

				loginResponse.setToken(token);
				loginResponse.setTokenExpiration(tokenExpiration);

				// The token and its expiration are written through VSTPrefMgr here, before the
				// "user" object is read. If "user" or a required user field is missing, the catch
				// runs but the stored token stays written.
				VSTPrefMgr.setToken(token);
				VSTPrefMgr.setTokenExpiration(tokenExpiration);

				JSONObject jUserObject = jDataObject.getJSONObject("user");

				// The network number is read from the response, not from the user object
				if (jDataObject.has("networkNumber")) {
					userDetail
							.setNetworkNumber(jDataObject
									.getString("networkNumber"));
				} else {
					userDetail.setNetworkNumber("null");
				}

				// firstName, lastName, staffDiscrim, staffId, userId, photoAvailable and imageURI
				// are read without has() checks. A missing one throws, so setUser below never runs
				// and the response carries a token but no user.
				userDetail.setFirstName(jUserObject
						.getString("firstName"));
				userDetail.setLastName(jUserObject
						.getString("lastName"));

				// Credentials are optional and default to an empty string, unlike the required
				// name and id fields around them.
				if (jUserObject.has("credentials")) {
					userDetail.setCredentials(jUserObject
							.getString("credentials"));
				} else {
					userDetail.setCredentials("");
				}

				userDetail.setStaffDiscrim(jUserObject
						.getString("staffDiscrim"));
				userDetail.setStaffId(jUserObject
						.getString("staffId"));
				userDetail.setUserId(jUserObject
						.getString("userId"));
				userDetail
						.setPhotoAvailable(jUserObject
								.getString("photoAvailable"));
				userDetail.setImageURI(jUserObject
						.getString("imageURI"));

				if (jUserObject
						.has("organizationalGroups")) {
					JSONArray jArray = jUserObject
							.getJSONArray("organizationalGroups");

					// The cast holds because parseOrganizationalGroups builds its result as an
					// ArrayList whenever it returns a list. For an empty array it returns null,
					// which the check below treats as having no groups.
					@SuppressWarnings("unchecked")
					ArrayList<OrganizationalGroup> arrObj = (ArrayList<OrganizationalGroup>) parseOrganizationalGroups(jArray);

					// The group list and its size are set only for a non-empty list, so a user in
					// no groups keeps LoginPinResponse's defaults for both.
					if (null != arrObj && arrObj.size() > 0) {
						loginResponse.setOrgGroup(arrObj);
						loginResponse.setOgrGroupSize(arrObj.size());
					}
				}
				loginResponse.setUser(userDetail);

			}
		} catch (JSONException e) {

			e.printStackTrace();
			VSTLogger.e(TAG, "Error in authentication", e);
		}

		return loginResponse;
	}



	/**
	 * Reads the "specialties" array under "response" into a map keyed by each specialty id as
	 * text, then returns the map passed through Utils.sortByValues. A repeated id replaces the
	 * earlier entry. A JSONException partway is printed, and the entries read so far are still
	 * passed to sortByValues; only null input gives null.
	 */
	public HashMap<String, Specialities> getSpecialities(
			JSONObject jSpecialityResponse) {
		JSONObject jsonSpecialities;
		Specialities specialities;
		HashMap<String, Specialities> specialitiesList;
		JSONArray jsonArray;

		if (null == jSpecialityResponse) {
			return null;
		}

		specialitiesList = new HashMap<String, Specialities>();

		try {
			jsonSpecialities = jSpecialityResponse
					.getJSONObject("response");
			jsonArray = jsonSpecialities
					.getJSONArray("specialties");

			// specialtyId must be an integer: getInt throws for text that does not parse as a
			// number, which ends the loop with the earlier entries kept.
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonSpecialities = new JSONObject();
				specialities = new Specialities();
				jsonSpecialities = jsonArray.getJSONObject(i);

				specialities.setSpecialtyId(jsonSpecialities
						.getInt("specialtyId"));
				specialities.setSpecialtyName(jsonSpecialities
						.getString("specialtyName"));

				// The key is the id turned into a string. Example: {"specialtyId": 12,
				// "specialtyName": "Cardiology"} is stored under the key "12".
				specialitiesList.put("" + jsonSpecialities
						.getInt("specialtyId"),
						specialities);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return Utils.sortByValues(specialitiesList);

	}

	/**
	 * Maps the top-level "pharmacy" object to PharmacyDetails. There is no "response" wrapper and
	 * no status check here. Null input gives null. A missing required key stops parsing at that
	 * field, and the partly filled object is still returned.
	 */
	public PharmacyDetails getPharmacyDetail(JSONObject jPharmacyResponse) {
		JSONObject jsonPharmacy;
		PharmacyDetails pharmacyDetails;

		if (null == jPharmacyResponse) {
			return null;
		}

		pharmacyDetails = new PharmacyDetails();

		try {
			jsonPharmacy = jPharmacyResponse
					.getJSONObject("pharmacy");

			pharmacyDetails.setCity(jsonPharmacy
					.getString("city"));

			// Comment and fax are optional and default to an empty string; every other field below
			// except street2's value is required.
			if (jsonPharmacy.has("comment")) {
				pharmacyDetails.setComment(jsonPharmacy
						.getString("comment"));
			} else {
				pharmacyDetails.setComment("");
			}
			if (jsonPharmacy.has("fax")) {
				pharmacyDetails.setFax(jsonPharmacy
						.getString("fax"));
			} else {
				pharmacyDetails.setFax("");
			}
			// Only the text "false", in any case, maps to "NO"; "true", a number or any other text
			// maps to "YES". getString turns a JSON boolean into its text, so both false and
			// "false" give "NO".
			if (jsonPharmacy.getString("is24Hours")
					.equalsIgnoreCase("false")) {
				pharmacyDetails.setIs24Hours("NO");
			} else {
				pharmacyDetails.setIs24Hours("YES");
			}

			pharmacyDetails.setLatitude(jsonPharmacy
					.getString("latitude"));
			pharmacyDetails.setLongitude(jsonPharmacy
					.getString("longitude"));
			// open24Hours follows the same rule as is24Hours: only "false" in any case gives "NO".
			if (jsonPharmacy.getString("open24Hours")
					.equalsIgnoreCase("false")) {
				pharmacyDetails.setOpen24Hours("NO");
			} else {
				pharmacyDetails.setOpen24Hours("YES");
			}

			pharmacyDetails.setPhone(jsonPharmacy
					.getString("phone"));
			pharmacyDetails.setPlaceDiscrim(jsonPharmacy
					.getString("placeDiscrim"));
			pharmacyDetails.setPlaceId(jsonPharmacy
					.getString("placeId"));
			pharmacyDetails.setPlaceName(jsonPharmacy
					.getString("placeName"));
			pharmacyDetails.setRadiusMeters(jsonPharmacy
					.getString("radiusMeters"));
			pharmacyDetails.setState(jsonPharmacy
					.getString("state"));
			pharmacyDetails.setStreet1(jsonPharmacy
					.getString("street1"));
			// street2 must be present. A JSON null reads as the text "null" and is replaced by an
			// empty string; any other value, including an empty string, is kept as is.
			if (!jsonPharmacy.getString("street2")
					.equalsIgnoreCase("null")) {
				pharmacyDetails.setStreet2(jsonPharmacy
						.getString("street2"));
			} else {
				pharmacyDetails.setStreet2("");
			}

			pharmacyDetails.setZip(jsonPharmacy
					.getString("zip"));

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return pharmacyDetails;
	}

	/**
	 * Fills HospitalDetails from response.hospital, but only when "response" exists, its status
	 * field equals "OK" ignoring case, and a "hospital" object is present; otherwise an empty
	 * HospitalDetails is returned. Most fields default to an empty string when absent. street2,
	 * website and zip have no has() guard, so a missing one stops parsing there. Null input gives
	 * null.
	 */
	public HospitalDetails getHospitalDetail(JSONObject jobject) {
		JSONObject jsonHospital;
		HospitalDetails hospitalDetails;

		if (null == jobject) {
			return null;
		}

		hospitalDetails = new HospitalDetails();
		try {
			if (jobject.has("response")) {

				jsonHospital = jobject.getJSONObject("response");
				// The status key comes from JsonTokens.USERSTATUS. If it is missing, getString
				// throws and the empty details are returned.
				if (jsonHospital.getString(JsonTokens.USERSTATUS)
						.equalsIgnoreCase("OK")) {

					if (jsonHospital.has("hospital")) {

						// The same variable is pointed at the inner hospital object, since the
						// outer response is no longer needed after the status check.
						jsonHospital = jsonHospital
								.getJSONObject("hospital");

						if (jsonHospital
								.has("city")) {
							hospitalDetails.setCity(jsonHospital
									.getString("city"));
						} else {
							hospitalDetails.setCity("");
						}
						if (jsonHospital
								.has("comment")) {
							hospitalDetails
									.setComment(jsonHospital
											.getString("comment"));
						} else {
							hospitalDetails.setComment("");
						}
						if (jsonHospital
								.has("currentBedStatus")) {
							hospitalDetails
									.setCurrentBedStatus(jsonHospital
											.getString("currentBedStatus"));
						} else {
							hospitalDetails.setCurrentBedStatus("");
						}
						if (jsonHospital
								.has("currentErWaitTime")) {
							hospitalDetails
									.setCurrentErWaitTime(jsonHospital
											.getString("currentErWaitTime"));
						} else {
							hospitalDetails.setCurrentErWaitTime("");
						}
						if (jsonHospital
								.has("fax")) {
							hospitalDetails.setFax(jsonHospital
									.getString("fax"));
						} else {
							hospitalDetails.setFax("");
						}
						if (jsonHospital
								.has("hospitalType")) {
							hospitalDetails
									.setHospitalType(jsonHospital
											.getString("hospitalType"));
						} else {
							hospitalDetails.setHospitalType("");
						}
						if (jsonHospital
								.has("latitude")) {
							hospitalDetails
									.setLatitude(jsonHospital
											.getString("latitude"));
						} else {
							hospitalDetails.setLatitude("");
						}
						if (jsonHospital
								.has("longitude")) {
							hospitalDetails
									.setLongitude(jsonHospital
											.getString("longitude"));
						} else {
							hospitalDetails.setLongitude("");
						}

						// Phone is set only when present; when absent, no empty-string default is
						// written and HospitalDetails keeps its own default.
						if (jsonHospital
								.has("phone")) {
							hospitalDetails
									.setPhone(jsonHospital
											.getString("phone"));
						}
						if (jsonHospital
								.has("placeDiscrim")) {
							hospitalDetails
									.setPlaceDiscrim(jsonHospital
											.getString("placeDiscrim"));
						} else {
							hospitalDetails.setPlaceDiscrim("");
						}
						if (jsonHospital
								.has("placeId")) {
							hospitalDetails
									.setPlaceId(jsonHospital
											.getString("placeId"));
						} else {
							hospitalDetails.setPlaceId("");
						}
						if (jsonHospital
								.has("placeName")) {
							hospitalDetails
									.setPlaceName(jsonHospital
											.getString("placeName"));
						} else {
							hospitalDetails.setPlaceName("");
						}
						if (jsonHospital
								.has("radiusMeters")) {
							hospitalDetails
									.setRadiusMeters(jsonHospital
											.getString("radiusMeters"));
						} else {
							hospitalDetails.setRadiusMeters("");
						}
						if (jsonHospital.has("state")) {
							hospitalDetails.setState(jsonHospital
									.getString("state"));
						} else {
							hospitalDetails.setState("");
						}
						if (jsonHospital
								.has("street1")) {
							hospitalDetails.setStreet1(jsonHospital
									.getString("street1"));
						} else {
							hospitalDetails.setStreet1("");
						}

						// A JSON null street2 reads as the text "null" and becomes an empty
						// string. A missing street2 throws before website and zip are read.
						if (!jsonHospital
								.getString("street2")
								.equalsIgnoreCase("null")) {
							hospitalDetails
									.setStreet2(jsonHospital
											.getString("street2"));
						} else {
							hospitalDetails.setStreet2("");
						}
						// Website is read with the key from JsonTokens.WEBSITE. A missing website
						// or zip throws after all earlier fields were set, so the caller gets the
						// object without these two.
						hospitalDetails.setWebsite(jsonHospital
								.getString(JsonTokens.WEBSITE));
						hospitalDetails.setZip(jsonHospital
								.getString("zip"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return hospitalDetails;
	}

	/**
	 * Reads the attachment object found under JsonTokens.ATTACHMENT_FILE_NAME in the upload reply
	 * and copies its message GUID, original file name and server file name into a new
	 * SecureTextAttachments. Null input gives null. A reply without that object gives an
	 * attachment with no fields set.
	 */
	public SecureTextAttachments uploadAttachmentImage(JSONObject jResponse) {

		SecureTextAttachments secureTextAttachments = null;

		if (null == jResponse)
			return null;

		secureTextAttachments = new SecureTextAttachments();
		JSONObject jDataObject;

		try {

			if (jResponse.has(JsonTokens.ATTACHMENT_FILE_NAME)) {

				jDataObject = jResponse
						.getJSONObject(JsonTokens.ATTACHMENT_FILE_NAME);

				if (jDataObject.has(JsonTokens.ATTACHMENT_MESSEAGE_GUID)) {
					String guid = jDataObject
							.getString(JsonTokens.ATTACHMENT_MESSEAGE_GUID);
					// contains is a substring test, so a JSON null read as the text "null" leaves
					// the field unset, and so would any value that merely contains those four
					// letters.
					if (!guid.contains("null")) {
						secureTextAttachments.setMessageGUID(guid);
					}
				}

				if (jDataObject.has(JsonTokens.ATTACHMENT_ORIGINAL_FILE_NAME)) {
					String orgFileName = jDataObject
							.getString(JsonTokens.ATTACHMENT_ORIGINAL_FILE_NAME);
					// Same substring rule as the GUID: any original file name containing "null"
					// leaves the field unset.
					if (!orgFileName.contains("null")) {
						secureTextAttachments.setOriginalFilename(orgFileName);
					}
				}

				if (jDataObject.has(JsonTokens.ATTACHMENT_SERVER_FILE_NAME)) {
					String serverFileName = jDataObject
							.getString(JsonTokens.ATTACHMENT_SERVER_FILE_NAME);
					// Same rule again for the server-side file name.
					if (!serverFileName.contains("null")) {
						secureTextAttachments.setServerFileName(serverFileName);
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			VSTLogger.e(TAG, "::uploadAttachmentImage", e);
		}
		return secureTextAttachments;
	}

	/**
	 * Turns response.languages into a list in array order. Null input gives null. A missing key or
	 * a bad element is logged, and the list built so far is returned, so a partial or empty list
	 * is possible.
	 */
	public List<Languages> getLanguages(JSONObject jobject) {
		Languages languages = null;
		List<Languages> languagesList = null;
		JSONObject jLanguageResponse;
		JSONArray jsonArray;

		if (null == jobject) {
			return null;
		}

		languagesList = new ArrayList<Languages>();

		try {

			jLanguageResponse = jobject
					.getJSONObject("response");

			jsonArray = jLanguageResponse
					.getJSONArray("languages");

			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					jLanguageResponse = new JSONObject();
					jLanguageResponse = jsonArray.getJSONObject(i);
					languages = new Languages();
					// languageId must be an integer for getInt, and languageName must be present.
					// Either failing ends the loop, keeping earlier languages.
					languages.setLanguageId(jLanguageResponse
							.getInt("languageId"));
					languages.setLanguageName(jLanguageResponse
							.getString("languageName"));
					languagesList.add(languages);
				}
			}
		} catch (JSONException e) {
			VSTLogger.e(getClass().getSimpleName(),
					" getLanuguages()", e);
		}

		return languagesList;
	}

	/**
	 * Reads the top-level "preferences" array into Preferances objects in array order. All six
	 * keys are required per element, and both type ids must be integers. Null input gives null;
	 * after an error the list built so far is returned.
	 */
	public List<Preferances> getPreferencesCategory(JSONObject jobject) {
		List<Preferances> preferancesList = null;
		Preferances preferance = null;
		JSONArray jArray;
		JSONObject jObject;
		if (null == jobject) {
			return null;
		}

		preferancesList = new ArrayList<Preferances>();
		try {
			jArray = jobject.getJSONArray("preferences");

			if (jArray.length() > 0) {
				for (int i = 0; i < jArray.length(); i++) {
					jObject = jArray.getJSONObject(i);
					preferance = new Preferances();
					preferance.setCategoryTypeId(jObject
							.getInt("categoryTypeId"));
					preferance.setCategoryTypeName(jObject
							.getString("categoryTypeName"));
					preferance.setComment(jObject
							.getString("comment"));
					preferance.setPreferenceTypeId(jObject
							.getInt("preferenceTypeId"));

					preferance.setPreferenceTypeName(jObject
							.getString("preferenceTypeName"));
					preferance.setValue(jObject
							.getString("value"));

					// For the two push-notification sound preferences, a value of "-1" is
					// rewritten to "0" before storing; every other preference keeps its value.
					// Example: {"preferenceTypeName": "PushNotificationSound", "value": "-1"} is
					// stored with value "0", while the same value on any other type name stays
					// "-1".
					if( (preferance.getPreferenceTypeName().equalsIgnoreCase("HighPriorityPushNotificationSound") || 
							preferance.getPreferenceTypeName().equalsIgnoreCase("PushNotificationSound")) 
								&& preferance.getValue().equalsIgnoreCase("-1")){
						preferance.setValue("0");
					}
					preferancesList.add(preferance);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			VSTLogger.e(TAG, "::getPreferancesCategory()", e);
		}
		return preferancesList;
	}

	/**
	 * Returns response.status as text. The result is an empty string when "response" or "status"
	 * is missing or parsing fails, and null only for null input, so callers can tell a missing
	 * reply from a missing status.
	 */
	public String getUserProfile(JSONObject jProfileResponse) {
		String status = "";

		if (null == jProfileResponse) {
			return null;
		}

		try {
			JSONObject jResponse;
			if (jProfileResponse.has("response")) {
				jResponse = jProfileResponse
						.getJSONObject("response");
				if (jResponse.has("status")) {
					status = jResponse.getString("status");
				}

			}
		} catch (JSONException e) {
			VSTLogger.e(TAG, "error while parsing update profile response", e);
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Returns location.place.placeName with three different outcomes: null when "location" or
	 * "place" is missing or parsing fails, an empty string when the place has no name, and the
	 * name otherwise.
	 */
	public String getLocation(JSONObject jOrgLocation) {
		if (null == jOrgLocation) {
			return null;
		}

		String placeName = null;

		JSONObject jLocation;
		JSONObject jPlace;

		try {
			if (jOrgLocation.has("location")) {
				jLocation = jOrgLocation.getJSONObject("location");
				if (jLocation.has("place")) {
					jPlace = jLocation.getJSONObject("place");
					if (jPlace.has("placeName")) {
						placeName = jPlace.getString("placeName");
					} else {
						placeName = "";
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return placeName;
	}

	/**
	 * Only reads JSON: builds a StatusDirectoryDetail from the JsonTokens.DIRECTORY_DETAIL object,
	 * taking its type and the status message, name and integer type id of its "status" object.
	 * Null input gives null. On a JSONException the detail is returned with whatever was set so
	 * far.
	 */
	public StatusDirectoryDetail setStatus(final JSONObject jobject) {
		StatusDirectoryDetail statusDetail;
		SetStatus setStatus;
		JSONObject jDirectoryDetails;
		JSONObject jStatus;

		if (null == jobject) {
			return null;
		}

		statusDetail = new StatusDirectoryDetail();
		setStatus = new SetStatus();

		try {

			jDirectoryDetails = jobject
					.getJSONObject(JsonTokens.DIRECTORY_DETAIL);

			// Type is set before the status is parsed, so a reply with a bad status still yields a
			// detail carrying its type.
			statusDetail.setType(jDirectoryDetails.getString("type"));

			jStatus = jDirectoryDetails.getJSONObject("status");

			setStatus.setStatusMessage(jStatus
					.getString("statusMessage"));
			setStatus.setStatusName(jStatus
					.getString(JsonTokens.STATUSNAME));
			// The status type id must be an integer. SetStatus is attached only after all three
			// status fields parse, so a failure here leaves the detail without any status object.
			setStatus.setStatusTypeId(jStatus
					.getInt(JsonTokens.STATUSTYPEID));
			statusDetail.setStatus(setStatus);
		} catch (JSONException e) {
			VSTLogger.e(TAG, "::setStatus()", e);
		}

		return statusDetail;
	}

	/**
	 * Parses a voicemail summary listing into VoiceMessage objects. It returns an empty list,
	 * never null: for null input, for a reply without "status", and for a status other than "ok"
	 * ignoring case. Every scalar field defaults to an empty string. The "from" and "to" parties
	 * are set only when those objects exist, so callers must check them for null.
	 */
	public List<VoiceMessage> getMessageList(JSONObject object) {

		List<VoiceMessage> voiceMessageList = new ArrayList<VoiceMessage>();

		if (null == object) {
			return voiceMessageList;
		}

		JSONArray jArray;
		JSONObject jObject;

		// A reply without any "status" key skips parsing entirely and returns the empty list, the
		// same as a failed status.
		if (object.has("status")) {
			try {
				if (!object.getString("status").equalsIgnoreCase(
						"ok")) {
					return voiceMessageList;
				}

				jArray = object.getJSONArray("messageSummaries");

				// A JSONException on any element ends the loop; messages added before it stay in
				// the returned list.
				for (int i = 0; i < jArray.length(); i++) {
					VoiceMessage voiceMessage = new VoiceMessage();
					jObject = jArray.getJSONObject(i);

					if (jObject.has("messageId")) {
						voiceMessage.setVoiceMessageId(jObject
								.getString("messageId"));
					} else {
						voiceMessage.setVoiceMessageId("");
					}

					if (jObject.has("sentDate")) {
						voiceMessage.setVoiceSentDate(jObject
								.getString("sentDate"));
					} else {
						voiceMessage.setVoiceSentDate("");
					}

					if (jObject.has("content")) {
						voiceMessage.setVoiceContent(jObject
								.getString("content"));
					} else {
						voiceMessage.setVoiceContent("");
					}

					if (jObject.has("priority")) {
						voiceMessage.setVoicePriority(jObject
								.getString("priority"));
					} else {
						voiceMessage.setVoicePriority("");
					}
					if (jObject.has("messageType")) {
						voiceMessage.setVoiceMessageType(jObject
								.getString("messageType"));
					} else {
						voiceMessage.setVoiceMessageType("");
					}

					if (jObject.has("opened")) {
						voiceMessage.setVoiceOpened(jObject
								.getString("opened"));
					} else {
						voiceMessage.setVoiceOpened("");
					}

					// The sender uses VoiceMessageFromTo with name, id, contact address and
					// contact type, each defaulting to an empty string when absent.
					if (jObject.has("from")) {
						JSONObject jFrom = jObject.getJSONObject("from");
						VoiceMessageFromTo voiceMessageFrom = new VoiceMessageFromTo();

						if (jFrom.has("name")) {
							voiceMessageFrom.setFromToName(jFrom
									.getString("name"));
						} else {
							voiceMessageFrom.setFromToName("");
						}
						if (jFrom.has("id")) {
							voiceMessageFrom.setFromToId(jFrom
									.getString("id"));
						} else {
							voiceMessageFrom.setFromToId("");
						}
						if (jFrom.has("contactAddress")) {
							voiceMessageFrom.setFromToContactAddress(jFrom
									.getString("contactAddress"));
						} else {
							voiceMessageFrom.setFromToContactAddress("");
						}

						if (jFrom.has("contactType")) {
							voiceMessageFrom.setFromToContactType(jFrom
									.getString("contactType"));
						} else {
							voiceMessageFrom.setFromToContactType("");
						}

						voiceMessage.setVoiceMessageFrom(voiceMessageFrom);
					}

					// The recipient is built the same way as the sender, from the "to" object.
					if (jObject.has("to")) {
						JSONObject jTo = jObject.getJSONObject("to");
						VoiceMessageFromTo fromTo = new VoiceMessageFromTo();

						if (jTo.has("name")) {
							fromTo.setFromToName(jTo
									.getString("name"));
						} else {
							fromTo.setFromToName("");
						}
						if (jTo.has("id")) {
							fromTo.setFromToId(jTo.getString("id"));
						} else {
							fromTo.setFromToId("");
						}
						if (jTo.has("contactAddress")) {
							fromTo.setFromToContactAddress(jTo
									.getString("contactAddress"));
						} else {
							fromTo.setFromToContactAddress("");
						}

						if (jTo.has("contactType")) {
							fromTo.setFromToContactType(jTo
									.getString("contactType"));
						} else {
							fromTo.setFromToContactType("");
						}

						voiceMessage.setVoiceMessageTo(fromTo);
					}

					if (jObject.has("audioDuration")) {
						voiceMessage.setVoiceAudioDuration(jObject
								.getString("audioDuration"));
					} else {
						voiceMessage.setVoiceAudioDuration("");
					}
					if (jObject.has("read")) {
						voiceMessage.setVoiceRead(jObject
								.getString("read"));
					} else {
						voiceMessage.setVoiceRead("");
					}
					voiceMessageList.add(voiceMessage);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return voiceMessageList;

	}

    /***
     * This method is responsible for parsing the details of a voice message from a JSON response
     * @param voiceResponse as a JSON object
     * @return VoiceMessage
     */
    public VoiceMessage getDetailVoiceMessage(JSONObject voiceResponse) {
        // Reads response.voicemailMessage. Unlike the list parser, it takes the sent date from
        // "dateSent" and also reads cc and scheduledDelivery. Any JSONException, including a
        // missing response or voicemailMessage, returns null rather than a partial message.
        VoiceMessage voiceMessages;
        JSONObject voiceReqBody = voiceResponse;

        if (voiceReqBody == null) {
            return null;
        }

        try {
            JSONObject responseObject = voiceResponse.getJSONObject("response");
            JSONObject voiceMessagesConf = responseObject.getJSONObject("voicemailMessage");
            voiceMessages = new VoiceMessage();

            // Each scalar field defaults to an empty string, so a returned message never carries
            // null text for these fields.
            if (voiceMessagesConf.has("messageId")) {
                voiceMessages.setVoiceMessageId(voiceMessagesConf.getString("messageId"));
            } else {
                voiceMessages.setVoiceMessageId("");
            }

            if (voiceMessagesConf.has("dateSent")) {
                voiceMessages.setVoiceSentDate(voiceMessagesConf.getString("dateSent"));
            } else {
                voiceMessages.setVoiceSentDate("");
            }
            if (voiceMessagesConf.has("content")) {
                voiceMessages.setVoiceContent(voiceMessagesConf.getString("content"));
            } else {
                voiceMessages.setVoiceContent("");
            }
            if (voiceMessagesConf.has("priority")) {
                voiceMessages.setVoicePriority(voiceMessagesConf.getString("priority"));
            } else {
                voiceMessages.setVoicePriority("");
            }
            if (voiceMessagesConf.has("messageType")) {
                voiceMessages.setVoiceMessageType(voiceMessagesConf.getString("messageType"));
            } else {
                voiceMessages.setVoiceMessageType("");
            }
            if (voiceMessagesConf.has("cc")) {
                voiceMessages.setVoiceCc(voiceMessagesConf.getString("cc"));
            } else {
                voiceMessages.setVoiceCc("");
            }
            if (voiceMessagesConf.has("scheduledDelivery")) {
                voiceMessages.setVoiceScheduledDelivery(voiceMessagesConf.getString("scheduledDelivery"));
            } else {
                voiceMessages.setVoiceScheduledDelivery("");
            }

            if (voiceMessagesConf.has("audioDuration")) {
                voiceMessages.setVoiceAudioDuration(voiceMessagesConf.getString("audioDuration"));
            } else {
                voiceMessages.setVoiceAudioDuration("");
            }

            if (voiceMessagesConf.has("read")) {
                voiceMessages.setVoiceRead(voiceMessagesConf.getString("read"));
            } else {
                voiceMessages.setVoiceRead("");
            }

            // MessageDetailScreen reads the read state as "opened" and stores it in the row.
            if (voiceMessagesConf.has("opened")) {
                voiceMessages.setVoiceOpened(voiceMessagesConf.getString("opened"));
            } else {
                voiceMessages.setVoiceOpened("");
            }

            // The "audio" object is looked up on the top-level reply, not inside voicemailMessage.
            // When present, its duration replaces the audioDuration read above, and an audio
            // object without a duration resets that field to an empty string.
            if (voiceReqBody.has("audio")) {
                JSONObject audioObj = voiceReqBody.getJSONObject("audio");

                if (audioObj.has("duration")) {
                    voiceMessages.setVoiceAudioDuration(audioObj.getString("duration"));
                } else {
                    voiceMessages.setVoiceAudioDuration("");
                }

                if (audioObj.has("format")) {
                    voiceMessages.setVoiceAudio_Format(audioObj.getString("format"));
                } else {
                    voiceMessages.setVoiceAudio_Format("");
                }

                if (audioObj.has("soundClipId")) {
                    voiceMessages.setVoiceAudio_soundClipID(audioObj.getString("soundClipId"));
                } else {
                    voiceMessages.setVoiceAudio_soundClipID("");
                }

            }

            // The sender is set only when "from" exists; each of its four fields defaults to an
            // empty string.
            if (voiceMessagesConf.has("from")) {

                JSONObject fromObult = voiceMessagesConf.getJSONObject("from");
                VoiceMessageFromTo fromTo = new VoiceMessageFromTo();

                if (fromObult.has("name")) {
                    fromTo.setFromToName(fromObult.getString("name"));
                } else {
                    fromTo.setFromToName("");
                }
                if (fromObult.has("id")) {
                    fromTo.setFromToId(fromObult.getString("id"));
                } else {
                    fromTo.setFromToId("");
                }
                if (fromObult.has("contactAddress")) {
                    fromTo.setFromToContactAddress(fromObult.getString("contactAddress"));
                } else {
                    fromTo.setFromToContactAddress("");
                }
                if (fromObult.has("contactType")) {
                    fromTo.setFromToContactType(fromObult.getString("contactType"));
                } else {
                    fromTo.setFromToContactType("");
                }
                voiceMessages.setVoiceMessageFrom(fromTo);
            }

            // The recipient is set only when "to" exists; it is built exactly like the sender.
            if (voiceMessagesConf.has("to")) {

                JSONObject toOb = voiceMessagesConf.getJSONObject("to");
                VoiceMessageFromTo fromTo1 = new VoiceMessageFromTo();

                if (toOb.has("name")) {
                    fromTo1.setFromToName(toOb.getString("name"));
                } else {
                    fromTo1.setFromToName("");
                }

                if (toOb.has("id")) {
                    fromTo1.setFromToId(toOb.getString("id"));
                } else {
                    fromTo1.setFromToId("");
                }
                if (toOb.has("contactAddress")) {
                    fromTo1.setFromToContactAddress(toOb.getString("contactAddress"));
                } else {
                    fromTo1.setFromToContactAddress("");
                }
                if (toOb.has("contactType")) {
                    fromTo1.setFromToContactType(toOb.getString("contactType"));
                } else {
                    fromTo1.setFromToContactType("");
                }
                voiceMessages.setVoiceMessageTo(fromTo1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return voiceMessages;
    }

    /***
     * This method is to get list of contacts from a JSON object
     * @param jsonString as a JSON object
     * @return list of general search contacts
     */
    public List<SearchResponseGeneral> getGeneralSearch(JSONObject jsonString) {
        // Builds one SearchResponseGeneral per element of searchResults.results, in order. Null
        // input gives null. A missing searchResults or results key also gives null, because the
        // list is created only after both are read. An error inside the loop returns the entries
        // built so far. Unlike singleContact, no status fields are read.
        SearchResponseGeneral responseGeneral;
        List<SearchResponseGeneral> generalList = null;
        JSONArray availArr = null;
        if (jsonString == null) {
            return null;
        }
        try {
            JSONObject mainJson = jsonString.getJSONObject("searchResults");
            availArr = mainJson.getJSONArray("results");
            // The list is sized to the array length up front; only fully parsed elements are
            // added, so the size can be smaller after an error.
            generalList = new ArrayList<SearchResponseGeneral>(
                    availArr.length());
            for (int f = 0; f < availArr.length(); f++) {
                responseGeneral = new SearchResponseGeneral();

                // Each getJSONObject(f) call looks up the same element again. A non-object element
                // throws and ends the loop. Absent keys become empty strings, so list rows never
                // hold null text.
                if (availArr.getJSONObject(f).has("id")) {
                    responseGeneral.setId(availArr.getJSONObject(f).getString("id"));
                } else {
                    responseGeneral.setId("");
                }

                if (availArr.getJSONObject(f).has("uniqueId")) {
                    responseGeneral.setUniqueId(availArr.getJSONObject(f).getString("uniqueId"));
                } else {
                    responseGeneral.setUniqueId("");
                }
                if (availArr.getJSONObject(f).has("name")) {
                    responseGeneral.setName(availArr.getJSONObject(f).getString("name"));
                } else {
                    responseGeneral.setName("");
                }
                if (availArr.getJSONObject(f).has("firstName")) {
                    responseGeneral.setFirstName(availArr.getJSONObject(f).getString("firstName"));
                } else {
                    responseGeneral.setFirstName("");
                }
                if (availArr.getJSONObject(f).has("lastName")) {
                    responseGeneral.setLastName(availArr.getJSONObject(f).getString("lastName"));
                } else {
                    responseGeneral.setLastName("");
                }
                // The specialty name, AMA code and fax below use a local that starts empty and is
                // replaced only when the key is present, giving the same empty default as the
                // if/else pattern.
                String specilityName = "";
                if (availArr.getJSONObject(f).has("specialtyName")) {
                    specilityName = availArr.getJSONObject(f).getString("specialtyName");
                }
                responseGeneral.setSpecilityName(specilityName);

                if (availArr.getJSONObject(f).has("phone")) {
                    responseGeneral.setPhNumber(availArr.getJSONObject(f).getString("phone"));
                } else {
                    responseGeneral.setPhNumber("");
                }

                String specilityAmaCode = "";

                if (availArr.getJSONObject(f).has("specialtyAmaCode")) {
                    specilityAmaCode = availArr.getJSONObject(f).getString("specialtyAmaCode");
                }
                responseGeneral.setSpecialtyAmaCode(specilityAmaCode);

                String faxNum = "";

                if (availArr.getJSONObject(f).has("fax")) {
                    faxNum = availArr.getJSONObject(f).getString("fax");
                }
                responseGeneral.setFaxNumber(faxNum);

                // A thumbnail is kept only when StringUtils.isNotEmpty accepts it; a missing key
                // or a rejected value both give an empty string.
                if (availArr.getJSONObject(f).has("thumbnailImageURI")) {

                    String thumbImage = availArr.getJSONObject(f).getString("thumbnailImageURI");
                    if (StringUtils.isNotEmpty(thumbImage)) {
                        responseGeneral.setThumbnailImageURI(thumbImage);
                    } else
                        responseGeneral.setThumbnailImageURI("");
                } else {
                    responseGeneral.setThumbnailImageURI("");
                }

                // Credentials are read but not kept for search results
                if (availArr.getJSONObject(f).has("credentials")) {
                    String credentials = availArr.getJSONObject(f).getString("credentials");
                }

                responseGeneral.setCredentials("");
                // Type uses the same empty default, since absent keys never leave a field unset
                // here.
                String type = "";

                if (availArr.getJSONObject(f).has("type")) {
                    type = availArr.getJSONObject(f).getString("type");
                }
                responseGeneral.setType(type);

                if (availArr.getJSONObject(f).has("locationDateTime")) {
                    responseGeneral.setLocationDateTime(availArr.getJSONObject(f).getString("locationDateTime"));
                } else {
                    responseGeneral.setLocationDateTime("");
                }

                generalList.add(responseGeneral);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return generalList;
        }

        return generalList;
    }

    /***
     * This method is to parse the Single Contact
     * @param jsonString
     * @return  SingleContact
     */
    public SearchResponseGeneral singleContact(JSONObject jsonString) {
        // Maps the top-level "contact" object to one SearchResponseGeneral. It uses the same field
        // rules as a general search row, but also keeps credentials, status message and status
        // type name. Null input gives null. A missing "contact" or a bad field returns the object
        // filled so far, never null.
        SearchResponseGeneral responseGeneral = new SearchResponseGeneral();
        if (jsonString == null) {
            return null;
        }
        JSONObject jsonObject1;
        try {
            jsonObject1 = jsonString.getJSONObject("contact");

            if (jsonObject1.has("id")) {
                responseGeneral.setId(jsonObject1.getString("id"));
            } else {
                responseGeneral.setId("");
            }

            if (jsonObject1.has("uniqueId")) {
                responseGeneral.setUniqueId(jsonObject1.getString("uniqueId"));
            } else {
                responseGeneral.setUniqueId("");
            }
            if (jsonObject1.has("name")) {
                responseGeneral.setName(jsonObject1.getString("name"));
            } else {
                responseGeneral.setName("");
            }
            if (jsonObject1.has("firstName")) {
                responseGeneral.setFirstName(jsonObject1.getString("firstName"));
            } else {
                responseGeneral.setFirstName("");
            }
            if (jsonObject1.has("lastName")) {
                responseGeneral.setLastName(jsonObject1.getString("lastName"));
            } else {
                responseGeneral.setLastName("");
            }
            String specilityName = "";
            if (jsonObject1.has("specialtyName")) {
                specilityName = jsonObject1.getString("specialtyName");
            }
            responseGeneral.setSpecilityName(specilityName);

            if (jsonObject1.has("phone")) {
                responseGeneral.setPhNumber(jsonObject1.getString("phone"));
            } else {
                responseGeneral.setPhNumber("");
            }

            String specilityAmaCode = "";
            if (jsonObject1.has("specialtyAmaCode")) {
                specilityAmaCode = jsonObject1.getString("specialtyAmaCode");
            }
            responseGeneral.setSpecialtyAmaCode(specilityAmaCode);

            String faxNum = "";
            if (jsonObject1.has("fax")) {
                faxNum = jsonObject1.getString("fax");
            }
            responseGeneral.setFaxNumber(faxNum);

            // Only a thumbnail accepted by StringUtils.isNotEmpty is kept; otherwise the field is
            // an empty string.
            if (jsonObject1.has("thumbnailImageURI")) {
                String thumbImage = jsonObject1.getString("thumbnailImageURI");
                if (StringUtils.isNotEmpty(thumbImage)) {
                    responseGeneral.setThumbnailImageURI(thumbImage);
                } else {
                    responseGeneral.setThumbnailImageURI("");
                }

            } else {
                responseGeneral.setThumbnailImageURI("");
            }

            if (jsonObject1.has("credentials")) {
                responseGeneral.setCredentials(jsonObject1.getString("credentials"));
            } else {
                responseGeneral.setCredentials("");
            }

            if (jsonObject1.has("type")) {
                responseGeneral.setType(jsonObject1.getString("type"));
            } else {
                responseGeneral.setType("");
            }

            if (jsonObject1.has("locationDateTime")) {
                responseGeneral.setLocationDateTime(jsonObject1.getString("locationDateTime"));
            } else {
                responseGeneral.setLocationDateTime("");
            }

            // The status message and status type name are read only by this single-contact parser
            // and the match parsers, not by getGeneralSearch.
            if (jsonObject1.has("statusMessage")) {
                responseGeneral.setStatusMsg(jsonObject1.getString("statusMessage"));
            } else {
                responseGeneral.setStatusMsg("");
            }

            if (jsonObject1.has("statusTypeName")) {
                responseGeneral.setStatusTypeName(jsonObject1.getString("statusTypeName"));
            } else {
                responseGeneral.setStatusTypeName("");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return responseGeneral;
        }
        return responseGeneral;
    }

    /***
     * This method is to parse the Match contact list from a JSON object
     * @param jsonString
     * @return  Match contact list
     */

    public List<SearchResponseGeneral> getMatchContactList(JSONObject jsonString) {
        // Parses phoneMatchResults, where each element pairs a "searchResult" contact with the
        // "searchRequest" that produced it. Null input gives null, and so does a reply without
        // phoneMatchResults. An element without searchResult throws and ends the loop, returning
        // the matches built so far.
        SearchResponseGeneral responseGeneral;
        List<SearchResponseGeneral> contactsList = null;
        JSONArray matchArr = null;
        if (jsonString == null) {
            return null;
        }
        JSONObject jsObj;
        try {
            matchArr = jsonString.getJSONArray("phoneMatchResults");
            contactsList = new ArrayList<SearchResponseGeneral>(matchArr.length());

            for (int i = 0; i < matchArr.length(); i++) {

                // searchResult is required per element; its absence throws here, before the row is
                // created, so that element is not added.
                jsObj = matchArr.getJSONObject(i).getJSONObject("searchResult");
                responseGeneral = new SearchResponseGeneral();
                if (jsObj.has("id")) {
                    responseGeneral.setId(jsObj.getString("id"));
                } else {
                    responseGeneral.setId("");
                }

                if (jsObj.has("firstName")) {
                    responseGeneral.setFirstName(jsObj.getString("firstName"));
                } else {
                    responseGeneral.setFirstName("");
                }

                if (jsObj.has("lastName")) {
                    responseGeneral.setLastName(jsObj.getString("lastName"));
                } else {
                    responseGeneral.setLastName("");
                }

                if (jsObj.has("phone")) {
                    responseGeneral.setPhNumber(jsObj.getString("phone"));
                } else {
                    responseGeneral.setPhNumber("");
                }

                // A missing status type name, or one StringUtils.isNotEmpty rejects, becomes
                // "Available", so every match shows a status.
                if (jsObj.has("statusTypeName")) {
                    String status = jsObj.getString("statusTypeName");
                    if (StringUtils.isNotEmpty(status)) {
                        responseGeneral.setStatusTypeName(status);
                    } else {
                        responseGeneral.setStatusTypeName("Available");
                    }
                } else {
                    responseGeneral.setStatusTypeName("Available");
                }

                if (jsObj.has("uniqueId")) {
                    responseGeneral.setUniqueId(jsObj.getString("uniqueId"));
                } else {
                    responseGeneral.setUniqueId("");
                }

                if (jsObj.has("name")) {
                    responseGeneral.setName(jsObj.getString("name"));
                } else {
                    responseGeneral.setName("");
                }

                if (jsObj.has("specialtyName")) {
                    responseGeneral.setSpecilityName(jsObj.getString("specialtyName"));
                } else {
                    responseGeneral.setSpecilityName("");
                }

                if (jsObj.has("specialtyAmaCode")) {
                    responseGeneral.setSpecialtyAmaCode(jsObj.getString("specialtyAmaCode"));
                } else {
                    responseGeneral.setSpecialtyAmaCode("");
                }

                if (jsObj.has("fax")) {
                    responseGeneral.setFaxNumber(jsObj.getString("fax"));
                } else {
                    responseGeneral.setFaxNumber("");
                }

                if (jsObj.has("thumbnailImageURI")) {
                    String thumbnailImage = jsObj.getString("thumbnailImageURI");
                    // Any thumbnail containing "null", such as a JSON null read as text, is
                    // replaced by an empty string; other values are kept.
                    if (thumbnailImage != null && !thumbnailImage.contains("null")) {
                        responseGeneral.setThumbnailImageURI(thumbnailImage);
                    } else {
                        responseGeneral.setThumbnailImageURI("");
                    }

                } else {
                    responseGeneral.setThumbnailImageURI("");
                }

                if (jsObj.has("credentials")) {
                    responseGeneral.setCredentials(jsObj.getString("credentials"));
                } else {
                    responseGeneral.setCredentials("");
                }

                if (jsObj.has("type")) {
                    responseGeneral.setType(jsObj.getString("type"));
                } else {
                    responseGeneral.setType("");
                }

                if (jsObj.has("locationDateTime")) {
                    responseGeneral.setLocationDateTime(jsObj.getString("locationDateTime"));
                } else {
                    responseGeneral.setLocationDateTime("");
                }

                // The request that produced the match is attached only when present. Each of its
                // four fields defaults to an empty string, and without it the row's contact
                // request stays unset.
                if (matchArr.getJSONObject(i).has("searchRequest")) {
                    JSONObject contactRequest = matchArr.getJSONObject(i).getJSONObject("searchRequest");
                    ContactRequest contactReq = new ContactRequest();
                    if (contactRequest.has("firstName")) {
                        contactReq.setContactFirstName(contactRequest.getString("firstName"));
                    } else {
                        contactReq.setContactFirstName("");
                    }
                    if (contactRequest.has("lastName")) {
                        contactReq.setContactLastName(contactRequest.getString("lastName"));
                    } else {
                        contactReq.setContactLastName("");
                    }
                    if (contactRequest.has("phoneNumber")) {
                        contactReq.setContactphoneNumber(contactRequest.getString("phoneNumber"));
                    } else {
                        contactReq.setContactphoneNumber("");
                    }
                    if (contactRequest.has("type")) {
                        contactReq.setContactType(contactRequest.getString("type"));
                    } else {
                        contactReq.setContactType("");
                    }
                    responseGeneral.setContactRequest(contactReq);
                }

                contactsList.add(responseGeneral);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            return contactsList;
        }

        return contactsList;

    }

	/**
	 * Parses the same element shape as getMatchContactList, but takes the match array directly
	 * instead of a reply object. Null gives null. An error stops the loop, is printed, and the
	 * list so far is returned.
	 */
	public List<SearchResponseGeneral> getMatchContactListOnly(JSONArray searchMatchesJSONArray) {

		if (searchMatchesJSONArray == null) {
			return null;
		}

		List<SearchResponseGeneral> list = null;
		SearchResponseGeneral match_Materical = null;
		JSONObject jsonObject = null;
		JSONObject temp_object = null;
		JSONObject getSearchRequestObject = null;

		try {
			list = new ArrayList<SearchResponseGeneral>(searchMatchesJSONArray.length());

			for (int i = 0; i < searchMatchesJSONArray.length(); ++i) {

				jsonObject = searchMatchesJSONArray.getJSONObject(i);

				// searchResult is required per element; a missing one throws and ends the whole
				// parse with earlier matches kept.
				temp_object = jsonObject.getJSONObject("searchResult");
				match_Materical = new SearchResponseGeneral();

				// Place All The Information Into An Array/List
				if (temp_object.has("id")) {
					match_Materical.setId(temp_object.getString("id"));
				} else {
					match_Materical.setId("");
				}

				if (temp_object.has("firstName")) {
					match_Materical.setFirstName(temp_object.getString("firstName"));
				} else {
					match_Materical.setFirstName("");
				}

				if (temp_object.has("lastName")) {
					match_Materical.setLastName(temp_object.getString("lastName"));
				} else {
					match_Materical.setLastName("");
				}

				if (temp_object.has("phone")) {
					match_Materical.setPhNumber(temp_object.getString("phone"));
				} else {
					match_Materical.setPhNumber("");
				}

				if (temp_object.has("statusTypeName")) {

					String status_type_name = temp_object.getString("statusTypeName");
					// A JSON null status reads as the text "null" and becomes "Available", as does
					// "NULL"; an empty string is kept as an empty status.
					if (status_type_name == null || status_type_name.equalsIgnoreCase("null")) {
						match_Materical.setStatusTypeName("Available");
					} else {

						match_Materical.setStatusTypeName(status_type_name);

					}

				} else {
					match_Materical.setStatusTypeName("Available");
				}

				if (temp_object.has("uniqueId")) {
					match_Materical.setUniqueId(temp_object.getString("uniqueId"));
				} else {
					match_Materical.setUniqueId("");
				}

				if (temp_object.has("name")) {
					match_Materical.setName(temp_object.getString("name"));
				} else {
					match_Materical.setName("");
				}

				if (temp_object.has("specialtyName")) {
					match_Materical.setSpecilityName(temp_object.getString("specialtyName"));
				} else {
					match_Materical.setSpecilityName("");
				}

				if (temp_object.has("specialtyAmaCode")) {
					match_Materical.setSpecialtyAmaCode(temp_object.getString("specialtyAmaCode"));
				} else {
					match_Materical.setSpecialtyAmaCode("");
				}

				if (temp_object.has("fax")) {
					match_Materical.setFaxNumber(temp_object.getString("fax"));
				} else {
					match_Materical.setFaxNumber("");
				}

				if (temp_object.has("thumbnailImageURI")) {

					String image = temp_object.getString("thumbnailImageURI");
					// A thumbnail containing "null" becomes an empty string, matching
					// getMatchContactList.
					if (image != null && !image.contains("null")) {
						match_Materical.setThumbnailImageURI(image);

					} else {
						match_Materical.setThumbnailImageURI("");
					}

				} else {
					match_Materical.setThumbnailImageURI("");
				}

				if (temp_object.has("credentials")) {
					match_Materical.setCredentials(temp_object.getString("credentials"));
				} else {
					match_Materical.setCredentials("");
				}

				if (temp_object.has("type")) {
					match_Materical.setType(temp_object.getString("type"));
				} else {
					match_Materical.setType("");
				}

				if (temp_object.has("locationDateTime")) {
					match_Materical.setLocationDateTime(temp_object.getString("locationDateTime"));
				} else {
					match_Materical.setLocationDateTime("");
				}

				// The search request is re-read from the array element. It is attached only when
				// present, with each field defaulting to an empty string.
				if (searchMatchesJSONArray.getJSONObject(i).has("searchRequest")) {

					getSearchRequestObject = searchMatchesJSONArray.getJSONObject(i).getJSONObject("searchRequest");

					ContactRequest mContactRequest = new ContactRequest();
					if (getSearchRequestObject.has("firstName")) {

						mContactRequest.setContactFirstName(getSearchRequestObject.getString("firstName"));
					} else {

						mContactRequest.setContactFirstName("");
					}

					if (getSearchRequestObject.has("lastName")) {

						mContactRequest.setContactLastName(getSearchRequestObject.getString("lastName"));
					} else {

						mContactRequest.setContactLastName("");
					}

					if (getSearchRequestObject.has("phoneNumber")) {

						mContactRequest.setContactphoneNumber(getSearchRequestObject.getString("phoneNumber"));
					} else {

						mContactRequest.setContactphoneNumber("");
					}

					if (getSearchRequestObject.has("type")) {

						mContactRequest.setContactType(getSearchRequestObject.getString("type"));

					} else {

						mContactRequest.setContactType("");
					}

					match_Materical.setContactRequest(mContactRequest);

				}

				list.add(match_Materical);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}


	/**
	 * Reads searchResults.results into AdvancePhysicianSearchList rows with coordinates, status,
	 * specialty and docbeatNumber; all absent keys default to empty strings. Null input gives
	 * null, and so does a searchResults object without "results". A missing searchResults throws
	 * into the catch, which also returns null because the list was not yet created. Later errors
	 * return a partial list.
	 */
	public List<AdvancePhysicianSearchList> getAdvancePhysicianSearchList(JSONObject responseObject) {

		if (responseObject == null) {
			return null;
		}

		List<AdvancePhysicianSearchList> list = null;
		AdvancePhysicianSearchList searchList_Materical = null;
		JSONObject jsonObject = null;
		JSONArray resultsJSONArray = null;

		try {

			jsonObject = responseObject.getJSONObject("searchResults");

			// An explicit has() check here returns null directly instead of relying on the catch.
			if (!jsonObject.has("results")) {
				return null;
			}

			resultsJSONArray = jsonObject.getJSONArray("results");

			list = new ArrayList<AdvancePhysicianSearchList>(resultsJSONArray.length());

			for (int i = 0; i < resultsJSONArray.length(); ++i) {
				searchList_Materical = new AdvancePhysicianSearchList();

				if (resultsJSONArray.getJSONObject(i).has("id")) {
					searchList_Materical.setId(resultsJSONArray.getJSONObject(i).getString("id"));
				} else {
					searchList_Materical.setId("");
				}

				if (resultsJSONArray.getJSONObject(i).has("uniqueId")) {
					searchList_Materical.setUniqueId(resultsJSONArray.getJSONObject(i).getString("uniqueId"));
				} else {
					searchList_Materical.setUniqueId("");
				}

				if (resultsJSONArray.getJSONObject(i).has("name")) {
					searchList_Materical.setName(resultsJSONArray.getJSONObject(i).getString("name"));
				} else {
					searchList_Materical.setName("");
				}

				if (resultsJSONArray.getJSONObject(i).has("latitude")) {
					searchList_Materical.setLatitude(resultsJSONArray.getJSONObject(i).getString("latitude"));
				} else {
					searchList_Materical.setLatitude("");
				}

				if (resultsJSONArray.getJSONObject(i).has("longitude")) {
					searchList_Materical.setLongitude(resultsJSONArray.getJSONObject(i).getString("longitude"));
				} else {
					searchList_Materical.setLongitude("");
				}

				if (resultsJSONArray.getJSONObject(i).has("firstName")) {
					searchList_Materical.setFirstName(resultsJSONArray.getJSONObject(i).getString("firstName"));
				} else {
					searchList_Materical.setFirstName("");
				}

				if (resultsJSONArray.getJSONObject(i).has("lastName")) {
					searchList_Materical.setLastName(resultsJSONArray.getJSONObject(i).getString("lastName"));
				} else {
					searchList_Materical.setLastName("");
				}

				if (resultsJSONArray.getJSONObject(i).has("statusTypeName")) {
					searchList_Materical.setStatusTypeName(resultsJSONArray.getJSONObject(i).getString("statusTypeName"));
				} else {
					searchList_Materical.setStatusTypeName("");
				}

				if (resultsJSONArray.getJSONObject(i).has("specialtyName")) {
					searchList_Materical.setSpecialtyName(resultsJSONArray.getJSONObject(i).getString("specialtyName"));
				} else {
					searchList_Materical.setSpecialtyName("");
				}

				if (resultsJSONArray.getJSONObject(i).has("phone")) {
					searchList_Materical.setPhone(resultsJSONArray.getJSONObject(i).getString("phone"));
				} else {
					searchList_Materical.setPhone("");
				}

				if (resultsJSONArray.getJSONObject(i).has("specialtyAmaCode")) {
					searchList_Materical.setSpecialtyAmaCode(resultsJSONArray.getJSONObject(i).getString("specialtyAmaCode"));
				} else {
					searchList_Materical.setSpecialtyAmaCode("");
				}

				// Thumbnails containing "null" become an empty string, as in the match parsers.
				if (resultsJSONArray.getJSONObject(i).has("thumbnailImageURI")) {

					String image = resultsJSONArray.getJSONObject(i).getString("thumbnailImageURI");
					if (image != null && !image.contains("null")) {
						searchList_Materical.setThumbnailImageURI(image);

					} else {
						searchList_Materical.setThumbnailImageURI("");
					}

				} else {
					searchList_Materical.setThumbnailImageURI("");
				}

				if (resultsJSONArray.getJSONObject(i).has("type")) {
					searchList_Materical.setType(resultsJSONArray.getJSONObject(i).getString("type"));
				} else {
					searchList_Materical.setType("");
				}

				if (resultsJSONArray.getJSONObject(i).has("locationDateTime")) {
					searchList_Materical.setLocationDateTime(resultsJSONArray.getJSONObject(i).getString("locationDateTime"));
				} else {
					searchList_Materical.setLocationDateTime("");
				}

				// docbeatNumber is read only by this physician search, by group members, by
				// covering physicians and by parseContact.
				if (resultsJSONArray.getJSONObject(i).has("docbeatNumber")) {
					searchList_Materical.setDocbeatNumber(resultsJSONArray.getJSONObject(i).getString("docbeatNumber"));
				} else {
					searchList_Materical.setDocbeatNumber("");
				}

				list.add(searchList_Materical);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Serves both pharmacy and hospital searches. It reads response.pharmacies when that key
	 * exists and otherwise response.hospitals, so a reply holding both yields only pharmacies.
	 * Null input gives null, and so does a reply with neither array, through the catch. An error
	 * in the loop returns the rows built so far.
	 */
	public List<AdvanceHospital_PharmacySearch> getHospital_Pharmacy_List(JSONObject responseObject) {

		if (responseObject == null) {
			return null;
		}

		List<AdvanceHospital_PharmacySearch> list = null;
		AdvanceHospital_PharmacySearch p_h_searchList = null;

		JSONObject temp_object = null;
		JSONArray resultsJSONArray = null;

		try {

			temp_object = responseObject.getJSONObject("response");

			// The presence of "pharmacies" picks the array; the caller cannot tell from the result
			// which kind was parsed, except through each row's type field.
			if (temp_object.has("pharmacies")) {
				resultsJSONArray = temp_object.getJSONArray("pharmacies");
			} else {
				resultsJSONArray = temp_object.getJSONArray("hospitals");
			}

			list = new ArrayList<AdvanceHospital_PharmacySearch>(resultsJSONArray.length());

			for (int i = 0; i < resultsJSONArray.length(); ++i) {
				p_h_searchList = new AdvanceHospital_PharmacySearch();

				if (resultsJSONArray.getJSONObject(i).has("id")) {
					p_h_searchList.setId(resultsJSONArray.getJSONObject(i).getString("id"));
				} else {
					p_h_searchList.setId("");
				}

				if (resultsJSONArray.getJSONObject(i).has("uniqueId")) {
					p_h_searchList.setUniqueId(resultsJSONArray.getJSONObject(i).getString("uniqueId"));
				} else {
					p_h_searchList.setUniqueId("");
				}

				if (resultsJSONArray.getJSONObject(i).has("name")) {
					p_h_searchList.setName(resultsJSONArray.getJSONObject(i).getString("name"));
				} else {
					p_h_searchList.setName("");
				}

				// phone

				if (resultsJSONArray.getJSONObject(i).has("phone")) {
					p_h_searchList.setPhone(resultsJSONArray.getJSONObject(i).getString("phone"));
				} else {
					p_h_searchList.setPhone("");
				}

				if (resultsJSONArray.getJSONObject(i).has("latitude")) {
					p_h_searchList.setLatitude(resultsJSONArray.getJSONObject(i).getString("latitude"));
				} else {
					p_h_searchList.setLatitude("");
				}

				if (resultsJSONArray.getJSONObject(i).has("longitude")) {
					p_h_searchList.setLongitude(resultsJSONArray.getJSONObject(i).getString("longitude"));
				} else {
					p_h_searchList.setLongitude("");
				}

				if (resultsJSONArray.getJSONObject(i).has("state")) {
					p_h_searchList.setState(resultsJSONArray.getJSONObject(i).getString("state"));
				} else {
					p_h_searchList.setState("");
				}

				if (resultsJSONArray.getJSONObject(i).has("city")) {
					p_h_searchList.setCity(resultsJSONArray.getJSONObject(i).getString("city"));
				} else {
					p_h_searchList.setCity("");
				}

				if (resultsJSONArray.getJSONObject(i).has("type")) {
					p_h_searchList.setType(resultsJSONArray.getJSONObject(i).getString("type"));
				} else {
					p_h_searchList.setType("");
				}

				if (resultsJSONArray.getJSONObject(i).has("locationDateTime")) {
					p_h_searchList.setLocationDateTime(resultsJSONArray.getJSONObject(i).getString("locationDateTime"));
				} else {
					p_h_searchList.setLocationDateTime("");
				}

				// zip

				if (resultsJSONArray.getJSONObject(i).has("zip")) {
					p_h_searchList.setZip(resultsJSONArray.getJSONObject(i).getString("zip"));
				} else {
					p_h_searchList.setZip("");
				}

				// fax

				if (resultsJSONArray.getJSONObject(i).has("fax")) {
					p_h_searchList.setFax(resultsJSONArray.getJSONObject(i).getString("fax"));
				} else {
					p_h_searchList.setFax("");
				}
				// address

				if (resultsJSONArray.getJSONObject(i).has("address1")) {
					// The wrapper's single address field takes address1 only.
					p_h_searchList.setAddress(resultsJSONArray.getJSONObject(i).getString("address1"));
				} else {
					p_h_searchList.setAddress("");
				}

				list.add(p_h_searchList);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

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
		// Never returns null: null input or a missing organizationalGroup key gives an empty
		// OrginationalGroupStaff. The group's id, icon path, name and showIcon flag are copied
		// when present, then its subgroups and members become lists. A JSONException, such as a
		// member without an organizationIdNames array, stops parsing and returns what was set, so
		// later members and the member list itself may be missing.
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
					// The subgroup list is set in every case except a present but empty array,
					// which leaves the field at the wrapper's default; an absent key gives an
					// empty list.
					if (containerJsonMap.has("subgroups")) {
						JSONArray array = containerJsonMap
								.getJSONArray("subgroups");
						if (array != null && array.length() > 0) {
							ArrayList<StaffSubGroupList> contactList = new ArrayList<StaffSubGroupList>(
									array.length());
							JSONObject jsonFlagObject = null;
							// Subgroup fields are copied only when present, with no empty-string
							// defaults, so absent ones stay at StaffSubGroupList's defaults.
							for (int i = 0; i < array.length(); i++) {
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
							// Member fields follow the same present-only rule. The member list is
							// set only after the loop finishes, so a failure on any member leaves
							// the group with no members at all.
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

								// imageURI wins over JsonTokens.THUMBNAIL_URI: the thumbnail is
								// read only when imageURI is absent. So an imageURI holding the
								// text "null" leaves no image, even if a thumbnail exists.
								if (jsonFlagObject.has("imageURI")) {
									String thumbNailUrl = jsonFlagObject
											.getString("imageURI");
									if (thumbNailUrl != null
											&& !thumbNailUrl.contains("null")) {
										member.setImageUri(thumbNailUrl);
									}
								} else if (jsonFlagObject
										.has(JsonTokens.THUMBNAIL_URI)) {
									String thumbNailUrl = jsonFlagObject
											.getString(JsonTokens.THUMBNAIL_URI);
									// The thumbnail fallback only rejects an empty string; unlike
									// imageURI it does not filter values containing "null".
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
								// organizationIdNames is read without a has() check, so every
								// member must carry the array; a missing one throws and ends the
								// whole parse.
								JSONArray organizationIdNamesArray = jsonFlagObject
										.getJSONArray("organizationIdNames");
								String organizationName = "";
								// Group names are joined with a comma after each. Example: groups
								// named A and B build "A,B,", which the trim below turns into
								// "A,B"; entries without groupName add nothing.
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
								// len > 1 keeps a lone "," unchanged. That string arises only when
								// a single group has an empty groupName; a member with no groups
								// gets an empty string.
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
		// Builds the contact list for one message: first the recipient from
		// JsonTokens.SECURETEXT_TO, then the sender from JsonTokens.SECURETEXT_FROM, each resolved
		// against the staff map in the sync response. An email or sms address, and the multi or
		// group address itself, becomes a contact made from the address alone. A multi or group
		// address then adds one contact per staff map entry. Any other address is looked up as a
		// staff map key. A null bundle gives an empty list.
		ArrayList<SecureTextContactInfo> staffMapObjectList = new ArrayList<SecureTextContactInfo>();
		SecureTextContactInfo mapObject;

		if (bundleObject != null) {
			try {

				if (bundleObject.has(JsonTokens.SECURETEXT_TO)) {
					// The checks are startsWith tests on the raw address, so the kind prefix must
					// be the leading text; "email", "sms", "multi" and "group" are checked in that
					// order.
					if (bundleObject.getString(JsonTokens.SECURETEXT_TO)
							.startsWith("email")
							|| bundleObject.getString(JsonTokens.SECURETEXT_TO)
									.startsWith("sms")) {
						// setFirstMapObject with a null object builds the contact from the address
						// text alone, taking the part after the colon as its first name.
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
							Iterator<String> it = staffObject.keys();
							while (it.hasNext())
							{
								try {
									JSONObject singleMembJson;
									String keyIs = it.next();
									// Group keys hold a plain string value, not an object, so they
									// become contacts directly: the key is the id and the value,
									// without its first six characters, is the name. A value
									// shorter than six characters throws inside the per-key try
									// and that key is skipped.
									if ((keyIs != null)
											&& (keyIs.startsWith("group"))) {
										mapObject = new SecureTextContactInfo();
										mapObject.setId(keyIs);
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
							// A single recipient is added only when its address is a staff map
							// key; otherwise the recipient side adds nothing to the list.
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

				// The sender is handled after the recipient, so recipient contacts always come
				// first in the returned list.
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
								// Unlike the recipient loop, this loop reads every key as an
								// object outside the per-entry try. A group key with a string
								// value throws a JSONException to the outer catch, which returns
								// the list without the remaining entries. When both sides are
								// multi or group, staff entries appear twice.
								while (it.hasNext()) {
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
									// A single sender is added only when its address is a staff
									// map key; a failure here is logged and skips just the sender.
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

	public SecureTextDetail getSecureText(JSONObject obj) {
		// Parses a paged secure-text reply: the owner staff id from the top level, then the paging
		// fields and item array from the JsonTokens.SECURETEXT object. Null input gives null. Each
		// item becomes a SecureText whose staff map is built by getStaffMap against the whole
		// reply. Items with neither message text nor attachments are dropped, and the first
		// failing item ends parsing without setting any list.
		SecureTextDetail secureTextDetail = new SecureTextDetail();
		if (obj == null) {
			return null;
		}
		JSONArray newMsgArr = null;
		int newMsgCount = 0;
		JSONObject secureTxtJSON = null;
		try {
			if (obj.has(JsonTokens.OWNERSTAFFID)) {
				secureTextDetail.setOwnerStaffId(obj
						.getString(JsonTokens.OWNERSTAFFID));
			}
			// A missing SECURETEXT object throws into the catch below, which returns the detail
			// with only the owner staff id set.
			secureTxtJSON = obj.getJSONObject(JsonTokens.SECURETEXT);
			if (secureTxtJSON.has(JsonTokens.SECURETEXT_FIRSTRESULT)) {
				secureTextDetail.setFirstResult(secureTxtJSON
						.getString(JsonTokens.SECURETEXT_FIRSTRESULT));
			}
			if (secureTxtJSON.has(JsonTokens.SECURETEXT_TOTALITEM)) {
				secureTextDetail.setTotalItems(secureTxtJSON
						.getString(JsonTokens.SECURETEXT_TOTALITEM));
			}
			if (secureTxtJSON.has(JsonTokens.SECURETEXT_MAXRESULT)) {
				secureTextDetail.setMaxResults(secureTxtJSON
						.getString(JsonTokens.SECURETEXT_MAXRESULT));
			}
			// Without an item array the detail is returned with paging fields but no message list,
			// so callers must check for a null list.
			if (secureTxtJSON.has(JsonTokens.SECURETEXT_ITEMARRAY)) {
				newMsgArr = secureTxtJSON
						.getJSONArray(JsonTokens.SECURETEXT_ITEMARRAY);
			} else {
				return secureTextDetail;
			}
		} catch (Exception ex) {
			VSTLogger.e("JSONParser::getSecureText()-8 ",
					ex.getMessage());
			return secureTextDetail;
		}
		try {
			if (newMsgArr == null) {
				return secureTextDetail;
			}
			ArrayList<SecureText> arrayListST = new ArrayList<SecureText>(
					newMsgArr.length());
			SecureText secureTxt = null;
			newMsgCount = newMsgArr.length();
			// Utils.TOTAL_MSG_WRITE is read here only for the log line; this method does not
			// change it.
			VSTLogger.i("JSONParse",
					"::getSecureText() TOTAL_MSG_WRITE=" + Utils.TOTAL_MSG_WRITE
							+ " newMsgList=" + newMsgCount);
			for (int i = 0; i < newMsgCount; i++) {

				try {
					JSONObject newMsgJSON = newMsgArr.getJSONObject(i);
					secureTxt = new SecureText();

					// Each item is wrapped under the key "text", the shape getSecureTextList also
					// passes on, before it is given to DJSONParser.get().getMCR.
					JSONObject jObject = new JSONObject();
					jObject.put("text", newMsgJSON);
					secureTxt
					.setMcr(DJSONParser.get().getMCR(jObject));

					if (newMsgJSON.has(JsonTokens.SECURETEXT_TO)) {
						secureTxt.setTo(newMsgJSON
								.getString(JsonTokens.SECURETEXT_TO));
					}

					if (newMsgJSON.has(JsonTokens.SECURETEXT_FROM)) {
						secureTxt.setFrom(newMsgJSON
								.getString(JsonTokens.SECURETEXT_FROM));
					}

					// getStaffMap receives the item as its bundle and the full reply as its sync
					// response, so the staff map is taken from the reply's top level and shared by
					// all items.
					secureTxt.setStaffMap(getStaffMap(newMsgJSON,
							obj));

					if (newMsgJSON.has(JsonTokens.SECURETEXT_EXPIRATIONSPAN)) {
						secureTxt.setExpirationSpan(newMsgJSON
								.getString(JsonTokens.SECURETEXT_EXPIRATIONSPAN));
					}
					if (newMsgJSON.has(JsonTokens.SECURETEXT_FROMDELETED)) {
						secureTxt
								.setFromDeleted(newMsgJSON
										.getString(JsonTokens.SECURETEXT_FROMDELETED));
					}
					if (newMsgJSON.has(JsonTokens.SECURETEXT_MESSAGETYPE)) {
						secureTxt.setMessageType(newMsgJSON
								.getString(JsonTokens.SECURETEXT_MESSAGETYPE));
					}
					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_DELIVERED)) {
						secureTxt.setDelivered(newMsgJSON
								.getString(JsonTokens.SECURETEXT_DELIVERED));
					}
					if (newMsgJSON.has(JsonTokens.SECURETEXT_EXPIRATION)) {
						secureTxt.setExpiration(newMsgJSON
								.getString(JsonTokens.SECURETEXT_EXPIRATION));
					}
					if (newMsgJSON.has(JsonTokens.SECURETEXT_FROM)) {
						secureTxt.setFrom(newMsgJSON
								.getString(JsonTokens.SECURETEXT_FROM));
					}
					if (newMsgJSON.has(JsonTokens.SECURETEXT_TYPE)) {
						secureTxt.setType(newMsgJSON
								.getString(JsonTokens.SECURETEXT_TYPE));
					}
					
					
					if (newMsgJSON.has(JsonTokens.SECURETEXT_OWNERID)) {
						secureTxt
								.setSecureTextOwnerId(newMsgJSON
										.getString(JsonTokens.SECURETEXT_OWNERID));
					}
					if (newMsgJSON.has(JsonTokens.SECURETEXT_UNIQUEID)) {
						secureTxt.setUniqueId(newMsgJSON
								.getString(JsonTokens.SECURETEXT_UNIQUEID));
					}

					if (newMsgJSON.has(JsonTokens.SECURETEXT_MESSAGE)) {
						secureTxt.setMessage(newMsgJSON
								.getString(JsonTokens.SECURETEXT_MESSAGE));
					}

					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_THREAD_SUBJECT)) {
						secureTxt
								.setThreadSubject(newMsgJSON
										.getString(JsonTokens.SECURETEXT_THREAD_SUBJECT));
					}

					// getString returns the value's text, and TextUtils.isEmpty treats an empty
					// string as empty, so the stored scheduled value is never null.
					if (newMsgJSON.has(JsonTokens.SECURETEXT_SCHEDULED)) {
						String  scheduled = newMsgJSON.getString(JsonTokens.SECURETEXT_SCHEDULED);
						if(TextUtils.isEmpty(scheduled))
							scheduled = "";
						secureTxt.setScheduled(scheduled);
					}

					if (newMsgJSON.has(JsonTokens.SECURETEXT_SENT)) {
						secureTxt.setSent(newMsgJSON
								.getString(JsonTokens.SECURETEXT_SENT));
					}
					
					if (newMsgJSON.has(JsonTokens.SECURETEXT_ID)) {
						secureTxt.setSecureTextId(newMsgJSON
								.getString(JsonTokens.SECURETEXT_ID));
					}
					
					if (newMsgJSON.has(JsonTokens.SECURE_TEXT_THREAD_ID)) {
						secureTxt.setThreadId(newMsgJSON
								.getString(JsonTokens.SECURE_TEXT_THREAD_ID));
					}
					
					if (newMsgJSON.has(JsonTokens.SECURETEXT_SOURCE)) {
						secureTxt.setSource(newMsgJSON
								.getString(JsonTokens.SECURETEXT_SOURCE));
					}
					
					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_UPDATED)) {
						secureTxt.setUpdated(newMsgJSON
								.getString(JsonTokens.SECURETEXT_UPDATED));
					}

					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_CREATED)) {
						secureTxt.setCreated(newMsgJSON
								.getString(JsonTokens.SECURETEXT_CREATED));
					}
					
					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_PRIORITY)) {
						secureTxt.setPriority(newMsgJSON
								.getString(JsonTokens.SECURETEXT_PRIORITY));
					}

					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_TODELETED)) {
						secureTxt.setToDeleted(newMsgJSON
								.getString(JsonTokens.SECURETEXT_TODELETED));
					}

					if (newMsgJSON.has(JsonTokens.SECURETEXT_OWNER)) {
						secureTxt.setOwner(newMsgJSON
								.getString(JsonTokens.SECURETEXT_OWNER));
					}

					if (newMsgJSON.has(JsonTokens.SECURETEXT_READ)) {
						secureTxt.setRead(newMsgJSON
								.getString(JsonTokens.SECURETEXT_READ));
					}

					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_NOTIFIED)) {
						secureTxt.setNotified(newMsgJSON
								.getString(JsonTokens.SECURETEXT_NOTIFIED));
					}
					
					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_OTHERPARTY)) {
						secureTxt.setOtherParty(newMsgJSON
								.getString(JsonTokens.SECURETEXT_OTHERPARTY));
					}

					// Metadata
					if (newMsgJSON.has(JsonTokens.SECURETEXT_METADATA)) {

						JSONObject metaJSON = newMsgJSON
								.getJSONObject(JsonTokens.SECURETEXT_METADATA);
						if (metaJSON
								.has(JsonTokens.SECURE_TEXT_TERMINATED)) {
							secureTxt
									.setTerminated(metaJSON
											.getString(JsonTokens.SECURE_TEXT_TERMINATED));
						}
						if (metaJSON.has(JsonTokens.SECURETEXT_FWDTO)) {
							secureTxt.setForwardedTo(metaJSON
									.getString(JsonTokens.SECURETEXT_FWDTO));
						}

						if (metaJSON.has(JsonTokens.SECURETEXT_FWDFROM)) {
							secureTxt.setForwardedFrom(metaJSON
									.getString(JsonTokens.SECURETEXT_FWDFROM));
						}

						if (metaJSON
								.has(JsonTokens.SECURETEXT_LATITUDE)) {
							secureTxt
									.setMetaDataLatitude(metaJSON
											.getString(JsonTokens.SECURETEXT_LATITUDE));
						}

						if (metaJSON
								.has(JsonTokens.SECURETEXT_LONGITUDE)) {
							secureTxt
									.setMetaDataLongitude(metaJSON
											.getString(JsonTokens.SECURETEXT_LONGITUDE));
						}
					}
					// Attachment
					if (newMsgJSON
							.has(JsonTokens.SECURETEXT_ATTACHMENTS_ARR)) {
						JSONArray jsonArray = newMsgJSON
								.getJSONArray(JsonTokens.SECURETEXT_ATTACHMENTS_ARR);
						// An empty attachments array leaves the attachment field untouched, while
						// an absent key sets it to an empty list.
						if (jsonArray != null && jsonArray.length() > 0) {
							ArrayList<SecureTextAttachments> arrayListST2 = new ArrayList<SecureTextAttachments>(
									jsonArray.length());
							SecureTextAttachments secureTxtAttach2 = null;
							int aLength = jsonArray.length();
							for (int j = 0; j < aLength; j++) {

								secureTxtAttach2 = new SecureTextAttachments();
								// A failure on one attachment sets its filename to an empty string
								// and keeps it in the list, so attachment counts match the array.
								try {
									if (jsonArray.getJSONObject(j)
											.has(JsonTokens.SECURETEXT_FILENAME)) {
										secureTxtAttach2
												.setFilename(jsonArray
														.getJSONObject(j)
														.getString(
																JsonTokens.SECURETEXT_FILENAME));
									} else {
										secureTxtAttach2.setFilename("");
									}
								} catch (Exception ex) {
									secureTxtAttach2.setFilename("");
									VSTLogger
											.e(
													"JSONParser::getSecureText()-7 ",
													ex.getMessage());
								}

								arrayListST2.add(secureTxtAttach2);
							}
							secureTxt.setSecureTxtAttachment(arrayListST2);

						}
					} else {
						secureTxt.setSecureTxtAttachment(new ArrayList<SecureTextAttachments>(0));
					}

					// The reply id is read with a literal key, not a JsonTokens constant.
					if(newMsgJSON.has("secureTextReplyId")) {
					    String replyId = newMsgJSON.getString("secureTextReplyId");
					    secureTxt.setSecureTextReplyId(replyId);
                    }
					// An item is kept when StringUtils.isNotEmpty accepts its message, or when it
					// has a non-empty attachment list. Example: an empty message with one
					// attachment is kept; an empty message with no attachments key gets an empty
					// list and is dropped.
					if (StringUtils.isNotEmpty(secureTxt.getMessage())
							|| (secureTxt.getSecureTxtAttachment() != null
									&& !secureTxt.getSecureTxtAttachment().isEmpty())) {
						arrayListST.add(secureTxt);
					}

				} catch (Exception iex) {
					// A failing message stops the parse; no message list is set
					VSTLogger.e("JSONParser::getSecureText()-8 ",
							iex.getMessage());
					return secureTextDetail;
				}
			}
			// The list is set only after every item succeeded; a failing item returns earlier, so
			// the detail then holds no messages at all.
			secureTextDetail.setSecureTxt(arrayListST);
		} catch (Exception ex) {
			VSTLogger.e("JSONParser::getSecureText()-8 ",
					ex.getMessage());
		}
		return secureTextDetail;
	}

	
	/**
	 * This method set the json value to SecureTextContactInfo object and return it.
	 * @param obj SecureTextContactInfo root json object
	 * @param key SecureTextContactInfo mapkey
	 * @return the filled SecureTextContactInfo object
	 */
	private SecureTextContactInfo setFirstMapObject(JSONObject obj, String key) throws JSONException {
		// Builds one SecureTextContactInfo. With a null object it uses only the key: for keys
		// starting with email, sms, group or multi, the key becomes the staff id and the text
		// after the first colon becomes the first name; any other key, or a null key, gives an
		// empty contact. With an object, it copies the staff map fields, defaults the staff id to
		// "0" and builds the contact addresses. JSONExceptions go to the caller.
		SecureTextContactInfo contactInfo = null;
		JSONArray jArray = null;
		ArrayList<ContactAddresses> array;
		if(obj == null){
			contactInfo = new SecureTextContactInfo();
			if(key!=null){
				if(key.startsWith("email")){
					contactInfo.setStaffId(key);
					// indexOf returns -1 when there is no colon, so +1 gives 0 and the whole key
					// becomes the name. Example: "sms:123" gives first name "123"; "sms123" gives
					// "sms123".
					String name = key.substring(key.indexOf(":")+1,key.length());
					contactInfo.setFirstName(name);
					
				}else if(key.startsWith("sms")){
					String name = key.substring(key.indexOf(":")+1,key.length());
					contactInfo.setStaffId(key);
					contactInfo.setFirstName(name);
					
				}
				else if(key.startsWith("group")){
					String name = key.substring(key.indexOf(":")+1,key.length());
					contactInfo.setStaffId(key);
					contactInfo.setFirstName(name);
					
				}
				else if(key.startsWith("multi")){
				
					String name = key.substring(key.indexOf(":")+1,key.length());
					contactInfo.setStaffId(key);
					contactInfo.setFirstName(name);
					
				}
			}
			return contactInfo;
		}
		contactInfo = new SecureTextContactInfo();
		if(obj.has(JsonTokens.STAFFMAP_MIDDLENAME)){
			contactInfo.setMiddleName(obj.getString(JsonTokens.STAFFMAP_MIDDLENAME));
		}
		if(obj.has(JsonTokens.STAFFMAP_PUBLICKEY)){
			contactInfo.setPublicKey(obj.getString(JsonTokens.STAFFMAP_PUBLICKEY));
		}
		if(obj.has(JsonTokens.STAFFMAP_LASTNAME)){
			contactInfo.setLastName(obj.getString(JsonTokens.STAFFMAP_LASTNAME));
		}
		if(obj.has(JsonTokens.STAFFMAP_STAFFID)){
			contactInfo.setStaffId(obj.getString(JsonTokens.STAFFMAP_STAFFID));
		}else{
			// A staff entry without a staff id gets "0", so the id is never null for object-based
			// contacts.
			contactInfo.setStaffId("0");
		}
		if(obj.has(JsonTokens.STAFFMAP_NICKNAME)){
			contactInfo.setNickname(obj.getString(JsonTokens.STAFFMAP_NICKNAME));
		}
		if(obj.has(JsonTokens.STAFFMAP_MAIDENNAME)){
			contactInfo.setMaidenName(obj.getString(JsonTokens.STAFFMAP_MAIDENNAME));
		}
		if(obj.has(JsonTokens.STAFFMAP_TITLE)){
			contactInfo.setTitle(obj.getString(JsonTokens.STAFFMAP_TITLE));
		}
		if(obj.has(JsonTokens.STAFFMAP_PHOTOAVIL)){
			// getBoolean accepts a JSON boolean or the text "true" or "false"; any other value
			// throws to the caller.
			contactInfo.setPhotoAvailable(obj.getBoolean(JsonTokens.STAFFMAP_PHOTOAVIL));
		}
		if(obj.has(JsonTokens.STAFFMAP_PROFILEID)){
			contactInfo.setProfileId(obj.getString(JsonTokens.STAFFMAP_PROFILEID));
		}
		if(obj.has(JsonTokens.STAFFMAP_USERNAME)){
			contactInfo.setUserName(obj.getString(JsonTokens.STAFFMAP_USERNAME));
		}
		if(obj.has(JsonTokens.STAFFMAP_CREDENTIALS)){
			contactInfo.setCredentials(obj.getString(JsonTokens.STAFFMAP_CREDENTIALS));
		}
		// The image comes from the imageURI key when present, otherwise from thumbnailImageURI. A
		// value StringUtils.isNotEmpty rejects leaves the image unset, and the thumbnail is not
		// tried in that case.
		if(obj.has(JsonTokens.STAFFMAP_IMAGEURI)){
			String uri = obj.getString("imageURI");
			if(StringUtils.isNotEmpty(uri))
			contactInfo.setImageURI(uri);
		}else if(obj.has("thumbnailImageURI")){
			String uri = obj.getString("thumbnailImageURI");
			if(StringUtils.isNotEmpty(uri))
			contactInfo.setImageURI(uri);
		}
		if(obj.has(JsonTokens.STAFFMAP_FIRSTNAME)){
			contactInfo.setFirstName(obj.getString(JsonTokens.STAFFMAP_FIRSTNAME));
		}
		if(obj.has(JsonTokens.STAFFMAP_STAFFDESCRIM)){
			contactInfo.setStaffDiscrim(obj.getString(JsonTokens.STAFFMAP_STAFFDESCRIM));
		}
		
		// A present contact address array always gives a list, empty for an empty array; an absent
		// key leaves the contacts unset.
		if(obj.has(JsonTokens.STAFFMAP_CONTACTADDRESS)){
			
			jArray = obj.getJSONArray(JsonTokens.STAFFMAP_CONTACTADDRESS);
			if(jArray.length()>0){
				array = new ArrayList<ContactAddresses>(jArray.length());
				for (int i = 0; i < jArray.length(); i++) {
					ContactAddresses addresses = new ContactAddresses();
					JSONObject jObj = jArray.getJSONObject(i);
					if(jObj.has(JsonTokens.STAFFMAP_CONTACTADDRESS_ISPREFERRED)){
						addresses.setIsPreferred(jObj.getString(JsonTokens.STAFFMAP_CONTACTADDRESS_ISPREFERRED));
					}
					if(jObj.has(JsonTokens.STAFFMAP_CONTACTADDRESS_CONTACTSTRING)){
						addresses.setContactString(jObj.getString(JsonTokens.STAFFMAP_CONTACTADDRESS_CONTACTSTRING));
					}
					if(jObj.has(JsonTokens.STAFFMAP_CONTACTADDRESS_ID)){
						// The address id is read with getLong and the contact type id with getInt,
						// so a non-numeric value throws to the caller and the whole contact is
						// lost.
						addresses.setContactAddressId(jObj.getLong(JsonTokens.STAFFMAP_CONTACTADDRESS_ID));
					}
					if(jObj.has(JsonTokens.STAFFMAP_CONTACTADDRESS_CONTACTTYPENAME)){
						addresses.setContactTypeName(jObj.getString(JsonTokens.STAFFMAP_CONTACTADDRESS_CONTACTTYPENAME));
					}
					if(jObj.has(JsonTokens.STAFFMAP_CONTACTADDRESS_CONTACTTYPEID)){
						addresses.setContactTypeId(jObj.getInt(JsonTokens.STAFFMAP_CONTACTADDRESS_CONTACTTYPEID));
					}
					array.add(addresses);
				}
				contactInfo.setContacts(array);
		 }else{
		 	contactInfo.setContacts(new ArrayList<ContactAddresses>());
		 }
		}
		
		return contactInfo;
	}

	public UserContactDetail getContactDetailList(JSONObject response) {
		// Parses a directory detail reply into UserContactDetail. It covers the user flags,
		// forwarding number, covering physician and user status, then the nested directory and
		// contact objects: office, languages, specialties, groups, external accounts, profile text
		// and current location. Null input gives null, and so does a reply without
		// JsonTokens.DIRECTORY_DETAIL. A JSONException is logged and the object filled so far is
		// returned, so later sections can be missing.
		UserContactDetail userContactDetail = new UserContactDetail();

		if (null == response)
			return null;

		// directory detail
		if (response != null && response.has(JsonTokens.DIRECTORY_DETAIL)) {
			try {
				JSONObject directoryDetail = response
						.getJSONObject(JsonTokens.DIRECTORY_DETAIL);
				if (directoryDetail.has(JsonTokens.DOCBEATUSER))
					userContactDetail.setDocBeatUser(directoryDetail.getString(JsonTokens.DOCBEATUSER));


				if(directoryDetail.has(JsonTokens.USERTYPE))
				{
					userContactDetail.setType(directoryDetail.getString(JsonTokens.USERTYPE));
				}
				// forwarding number
				if (directoryDetail.has(JsonTokens.FORWORDNUMBER)) {
					ForwardingNumber fwdNum = new ForwardingNumber();
					JSONObject FWDNum = directoryDetail
							.getJSONObject(JsonTokens.FORWORDNUMBER);
					if (FWDNum.has(JsonTokens.FORWORDNUMBER_EXTN))
						fwdNum.setExtension(FWDNum
								.getString(JsonTokens.FORWORDNUMBER_EXTN));
					if (FWDNum.has(JsonTokens.FORWORDNUMBER_ID))
						fwdNum.setForwardingNumberId(FWDNum
								.getString(JsonTokens.FORWORDNUMBER_ID));
					if (FWDNum.has(JsonTokens.FORWORDNUMBER_NUMBER))
						fwdNum.setNumber(FWDNum.getString(JsonTokens.FORWORDNUMBER_NUMBER));
					if (FWDNum.has(JsonTokens.FORWORDNUMBER_STATUS))
						fwdNum.setStatus(FWDNum.getString(JsonTokens.FORWORDNUMBER_STATUS));
					if (FWDNum.has(JsonTokens.FORWORDNUMBER_PRIORITY))
						fwdNum.setPriority(FWDNum
								.getString(JsonTokens.FORWORDNUMBER_PRIORITY));
					if (FWDNum.has(JsonTokens.FORWORDNUMBER_NAME))
						fwdNum.setName(FWDNum.getString(JsonTokens.FORWORDNUMBER_NAME));

					userContactDetail.setFwdNum(fwdNum);
				}
				if (directoryDetail.has(JsonTokens.NETWORKNUMBER))
					userContactDetail
							.setNetworkNumber(directoryDetail
									.getString(JsonTokens.NETWORKNUMBER));
				// When both the directory detail and the contact object hold a primary email, the
				// contact's value is read later and replaces this one.
				if (directoryDetail.has(JsonTokens.PRIMARYEMAIL))
					userContactDetail.setPrimaryEmail(directoryDetail
							.getString(JsonTokens.PRIMARYEMAIL));

				// covering physician
				if (directoryDetail.has(JsonTokens.COVERINGPHY)) {
					// A covering physician given as JSON null reads as the text "null" and is
					// skipped; any other non-object value makes getJSONObject throw and ends the
					// parse.
					if (!directoryDetail.getString(JsonTokens.COVERINGPHY).equalsIgnoreCase("null")) {
						JSONObject coveringPhy = directoryDetail
								.getJSONObject(JsonTokens.COVERINGPHY);
						if (coveringPhy.has(JsonTokens.COVERINGPHY_ID))
							userContactDetail.setCpId(coveringPhy
									.getString(JsonTokens.COVERINGPHY_ID));
						if (coveringPhy.has(JsonTokens.COVERINGPHY_LASTNAME))
							userContactDetail.setCpLastName(coveringPhy
									.getString(JsonTokens.COVERINGPHY_LASTNAME));
						if (coveringPhy.has(JsonTokens.COVERINGPHY_ZIP))
							userContactDetail.setCpZip(coveringPhy
									.getString(JsonTokens.COVERINGPHY_ZIP));
						if (coveringPhy.has(JsonTokens.COVERINGPHY_STATE))
							userContactDetail.setCpState(coveringPhy
									.getString(JsonTokens.COVERINGPHY_STATE));
						if (coveringPhy.has(JsonTokens.COVERINGPHY_ADDRESS1))
							userContactDetail.setCpAddress1(coveringPhy
									.getString(JsonTokens.COVERINGPHY_ADDRESS1));
						if (coveringPhy.has("statusMessage"))
							userContactDetail.setCpStatusMessage(coveringPhy
									.getString("statusMessage"));
						if (coveringPhy.has(JsonTokens.COVERINGPHY_CITY))
							userContactDetail.setCpCity(coveringPhy
									.getString(JsonTokens.COVERINGPHY_CITY));
						if (coveringPhy.has(JsonTokens.COVERINGPHY_LONGITUDE))
							userContactDetail.setCpLongitude(coveringPhy
									.getString(JsonTokens.COVERINGPHY_LONGITUDE));
						if (coveringPhy.has(JsonTokens.COVERINGPHY_LATITUDE))
							userContactDetail.setCpLatitude(coveringPhy
									.getString(JsonTokens.COVERINGPHY_LATITUDE));
						if (coveringPhy.has(JsonTokens.COVERINGPHY_PHONE))
							userContactDetail.setCpPhone(coveringPhy
									.getString(JsonTokens.COVERINGPHY_PHONE));
						if (coveringPhy.has(JsonTokens.COVERINGPHY_SPECILITYAMACODE))
							userContactDetail
									.setCpSpecialityAlmaCode(coveringPhy
											.getString(JsonTokens.COVERINGPHY_SPECILITYAMACODE));
						if (coveringPhy.has(JsonTokens.COVERINGPHY_NAME))
							userContactDetail.setCpName(coveringPhy
									.getString(JsonTokens.COVERINGPHY_NAME));
						if (coveringPhy.has(JsonTokens.COVERINGPHY_THUMBURL)) {
							String thumbURI = coveringPhy
									.getString(JsonTokens.COVERINGPHY_THUMBURL);
							// A covering physician thumbnail containing "null" is skipped, so the
							// field keeps its default.
							if (thumbURI != null && !thumbURI.contains("null")) {
								userContactDetail
										.setCpThumbnailImageURI(thumbURI);
							}
						}
						if (coveringPhy.has(JsonTokens.COVERINGPHY_FIRSTNAME))
							userContactDetail.setCpFirstName(coveringPhy
									.getString(JsonTokens.COVERINGPHY_FIRSTNAME));
						if (coveringPhy.has(JsonTokens.COVERINGPHY_TYPE))
							userContactDetail.setCpType(coveringPhy
									.getString(JsonTokens.COVERINGPHY_TYPE));
						if (coveringPhy.has(JsonTokens.COVERINGPHY_DOCBEATNUMBER))
							userContactDetail
									.setCpDocbeatNumber(coveringPhy
											.getString(JsonTokens.COVERINGPHY_DOCBEATNUMBER));
						if (coveringPhy.has(JsonTokens.COVERINGPHY_STATUSTYPENAME))
							userContactDetail
									.setCpStatusTypeName(coveringPhy
											.getString(JsonTokens.COVERINGPHY_STATUSTYPENAME));
						if (coveringPhy.has(JsonTokens.COVERINGPHY_LOCATIONDATETIME))
							userContactDetail
									.setCpLocationDateTime(coveringPhy
											.getString(JsonTokens.COVERINGPHY_LOCATIONDATETIME));
						if (coveringPhy.has(JsonTokens.COVERINGPHY_SPECILITYNAME))
							userContactDetail
									.setCpSpecialtyName(coveringPhy
											.getString(JsonTokens.COVERINGPHY_SPECILITYNAME));
						if (coveringPhy.has(JsonTokens.COVERINGPHY_UNIQUEID))
							userContactDetail
									.setCpUniqueId(coveringPhy
											.getString(JsonTokens.COVERINGPHY_UNIQUEID));

					}
				}
				// The user status object is required to be an object when present. Its three
				// fields are optional, and its type id is kept as text here.
				if (directoryDetail.has(JsonTokens.USERSTATUS)) {
					JSONObject userStatus = directoryDetail
							.getJSONObject(JsonTokens.USERSTATUS);
					if (userStatus.has(JsonTokens.STATUSNAME))
						userContactDetail.setStatusName(userStatus
								.getString(JsonTokens.STATUSNAME));
					if (userStatus.has(JsonTokens.STATUSTYPEID))
						userContactDetail.setStatusTypeId(userStatus
								.getString(JsonTokens.STATUSTYPEID));
					if (userStatus.has("statusMessage"))
						userContactDetail.setStatusMessage(userStatus
								.getString("statusMessage"));
				}
				// Directory
				JSONObject directoryobject = directoryDetail
						.getJSONObject(JsonTokens.DIRECTORY);
				// The directory object read just above is required: without it getJSONObject
				// throws, and everything from here on, contact data included, is left unset.
				if (directoryobject.has(JsonTokens.DIRECTORY_PUBLICKEY))
					userContactDetail.setDirectoryPublicKey(directoryobject
							.getString(JsonTokens.DIRECTORY_PUBLICKEY));
				if (directoryobject.has(JsonTokens.DIRECTORY_TYPE))
					userContactDetail.setDirectoryType(directoryobject
							.getString(JsonTokens.DIRECTORY_TYPE));
				if(directoryobject.has(JsonTokens.DIRECTORY_LICENCE)){
					JSONArray mDirectoryLicense = directoryobject.getJSONArray(JsonTokens.DIRECTORY_LICENCE);
					if(mDirectoryLicense.length()>0)
						userContactDetail.setDirectoryLicenses(new ArrayList<>(mDirectoryLicense.length()));
				}
				// contact
				JSONObject contact = directoryobject.getJSONObject(JsonTokens.CONTACT);
				// fax number
				if (contact.has(JsonTokens.FAXNUMBER))
					userContactDetail.setFaxNumber(contact
							.getString(JsonTokens.FAXNUMBER));
				// pager number
				if (contact.has(JsonTokens.PAGERNUMBER))
					userContactDetail.setPagerNumber(contact
							.getString(JsonTokens.PAGERNUMBER));
				// office number
				if (contact.has(JsonTokens.OFFICENUMBER))
					userContactDetail.setOfficeNumber(contact
							.getString(JsonTokens.OFFICENUMBER));
				// other phone1
				if (contact.has(JsonTokens.OTHERPHONE1))
					userContactDetail.setOtherPhone1(contact
							.getString(JsonTokens.OTHERPHONE1));
				// other phone2
				if (contact.has(JsonTokens.OTHERPHONE2))
					userContactDetail.setOtherPhone2(contact
							.getString(JsonTokens.OTHERPHONE2));
				// home number
				if (contact.has(JsonTokens.HOMEPHONE))
					userContactDetail.setHomePhone(contact
							.getString(JsonTokens.HOMEPHONE));
				// cell number
				if (contact.has(JsonTokens.CELLNUMBER))
					userContactDetail.setCellNumber(contact
							.getString(JsonTokens.CELLNUMBER));
				// primary email
				if (contact.has(JsonTokens.PRIMARYEMAIL))
					userContactDetail.setPrimaryEmail(contact
							.getString(JsonTokens.PRIMARYEMAIL));
				// secondary email
				if (contact.has(JsonTokens.SECONDARYEMAIL))
					userContactDetail.setSecondaryEmail(contact
							.getString(JsonTokens.SECONDARYEMAIL));
				// secondary office
				if (contact.has(JsonTokens.SECONDARYOFFICE))
					userContactDetail.setSecondaryOffice(contact
							.getString(JsonTokens.SECONDARYOFFICE));
				// primary office
				if (contact.has(JsonTokens.PRIMARY_OFFICE)) {
					// A primary office given as JSON null reads as the text "null" and is skipped.
					// Otherwise each office field is copied only when present.
					if (!contact.getString(JsonTokens.PRIMARY_OFFICE).equalsIgnoreCase("null")) {
						JSONObject primaryoffice = contact
								.getJSONObject(JsonTokens.PRIMARY_OFFICE);
						if (primaryoffice.has(JsonTokens.OFFICE_ZIP))
							userContactDetail.setOffzip(primaryoffice
									.getString(JsonTokens.OFFICE_ZIP));
						if (primaryoffice.has(JsonTokens.OFFICE_STREET))
							userContactDetail.setOffstreet(primaryoffice
									.getString(JsonTokens.OFFICE_STREET));
						// street 2
						if (primaryoffice.has(JsonTokens.OFFICE_STREET_2))
							userContactDetail.setOffstreet_2(primaryoffice
									.getString(JsonTokens.OFFICE_STREET_2));
						// phone
						if (primaryoffice.has(JsonTokens.OFFICE_PHONE))
							userContactDetail.setOffphone(primaryoffice
									.getString(JsonTokens.OFFICE_PHONE));
						// longitude
						if (primaryoffice.has(JsonTokens.OFFICE_LONGITUDE))
							userContactDetail.setOfflongitude(primaryoffice
									.getString(JsonTokens.OFFICE_LONGITUDE));
						// latitude
						if (primaryoffice.has(JsonTokens.OFFICE_LATITUDE))
							userContactDetail.setOfflatitude(primaryoffice
									.getString(JsonTokens.OFFICE_LATITUDE));
						// fax
						if (primaryoffice.has(JsonTokens.OFFICE_FAX))
							userContactDetail.setOfffax(primaryoffice
									.getString(JsonTokens.OFFICE_FAX));
						// name
						if (primaryoffice.has(JsonTokens.OFFICE_NAME))
							userContactDetail.setOffname(primaryoffice
									.getString(JsonTokens.OFFICE_NAME));
						// state
						if (primaryoffice.has(JsonTokens.OFFICE_STATE))
							userContactDetail.setOffstate(primaryoffice
									.getString(JsonTokens.OFFICE_STATE));
						// offRadious
						if (primaryoffice.has(JsonTokens.OFFICE_RADIOUS))
							userContactDetail.setOffradius(primaryoffice
									.getString(JsonTokens.OFFICE_RADIOUS));
						// place discrim
						if (primaryoffice.has(JsonTokens.OFFICE_PLACEDREAM))
							userContactDetail
									.setOffplaceDiscrim(primaryoffice
											.getString(JsonTokens.OFFICE_PLACEDREAM));
						// offCity
						if (primaryoffice.has(JsonTokens.OFFICE_CITY))
							userContactDetail.setOffcity(primaryoffice
									.getString(JsonTokens.OFFICE_CITY));
					}
				}
				// language list
				if (directoryobject.has("languages")) {
					// An absent languages key sets the list to null. An empty array leaves the
					// field at its default. Each entry needs both languageName and languageId, or
					// the parse stops.
					JSONArray languages = directoryobject
							.getJSONArray("languages");
					if (languages != null && languages.length() > 0) {
						List<LanguageDetail> languageList = new ArrayList<LanguageDetail>(
								languages.length());
						for (int len = 0; len < languages.length(); len++) {
							LanguageDetail detail = new LanguageDetail();
							detail.setLanguageName(languages.getJSONObject(len)
										.getString("languageName"));
							
								detail.setLanguageId(languages.getJSONObject(len)
										.getString("languageId"));
							
							
							languageList.add(detail);
						}
						userContactDetail.setLanguages(languageList);
					}
				} else
					userContactDetail.setLanguages(null);

				// specialties
				if (directoryobject.has(JsonTokens.SPECIALTIES_ARR)) {
					// An absent specialties key sets the list to null, while an empty array gives
					// an empty list. Each specialty field is optional and kept as text.
					JSONArray specialties = directoryobject
							.getJSONArray(JsonTokens.SPECIALTIES_ARR);
					List<Specialties> specialtiesList = new ArrayList<Specialties>(
							specialties.length());
					for (int len = 0; len < specialties.length(); len++) {
						Specialties specialtiesObj = new Specialties();
						if (specialties.getJSONObject(len).has("specialtyId"))
							specialtiesObj
									.setSpecialtyId(specialties.getJSONObject(
											len).getString("specialtyId"));
						if (specialties.getJSONObject(len).has(
								"specialtyName"))
							specialtiesObj.setSpecialtyName(specialties
									.getJSONObject(len).getString(
											"specialtyName"));
						if (specialties.getJSONObject(len).has(
								"specialties"))
							specialtiesObj.setSpecialties(specialties
									.getJSONObject(len).getString(
											"specialties"));
						if (specialties.getJSONObject(len).has(
								"amaCode"))
							specialtiesObj.setAmaCode(specialties
									.getJSONObject(len).getString(
											"amaCode"));

						specialtiesList.add(specialtiesObj);
					}
					userContactDetail.setSpecialties(specialtiesList);
				} else
					userContactDetail.setSpecialties(null);

				// organizational groups
				if (directoryobject.has("organizationalGroups")) {
					// parseOrganizationalGroups returns null for an empty array, so both an absent
					// key and an empty array leave the groups null.
					userContactDetail
							.setOrganizationalGroups(parseOrganizationalGroups(directoryobject
									.getJSONArray("organizationalGroups")));

				} else
					userContactDetail.setOrganizationalGroups(null);

				// external user info
				if (directoryobject.has("externalUserInfos")) {
					// External accounts are set only when the key exists; parseExternalUserInfo
					// then always returns a list, possibly empty.
					userContactDetail
							.setExternalUserInfoList(parseExternalUserInfo(directoryobject));
				}
	
				if (directoryobject.has(JsonTokens.NPID))
					userContactDetail.setNpid(directoryobject
							.getString(JsonTokens.NPID));
				if (directoryobject.has("jobTitle"))
					userContactDetail.setJobTitle(""
							+ directoryobject.getString("jobTitle"));
				if (directoryobject.has("title"))
					userContactDetail.setTitle((directoryobject
							.getString("title")));
				
				if (directoryobject.has(JsonTokens.DESCRIPTION))
					userContactDetail.setDescription((directoryobject
							.getString(JsonTokens.DESCRIPTION)));
				if (directoryobject.has(JsonTokens.INTERNSHIP))
					userContactDetail.setInternship((directoryobject
							.getString(JsonTokens.INTERNSHIP)));
				if (directoryobject.has(JsonTokens.TRAINING))
					userContactDetail.setTraining((directoryobject
							.getString(JsonTokens.TRAINING)));
				if (directoryobject.has("credentials"))
					userContactDetail
							.setCredentials((directoryobject
									.getString("credentials")));
				if (directoryobject.has(JsonTokens.FIRSTNAME))
					userContactDetail
							.setFirstName((directoryobject
									.getString(JsonTokens.FIRSTNAME)));
				if (directoryobject.has(JsonTokens.STAFFDISCRIM))
					userContactDetail.setStaffDiscrim((directoryobject
							.getString(JsonTokens.STAFFDISCRIM)));
				if (directoryobject.has(JsonTokens.TYPEFORDISPLAY))
					userContactDetail.setTypeForDisplay((directoryobject
							.getString(JsonTokens.TYPEFORDISPLAY)));
				if (directoryobject.has(JsonTokens.MIDDLENAME))
					userContactDetail
							.setMiddleName((directoryobject
									.getString(JsonTokens.MIDDLENAME)));
				if (directoryobject.has(JsonTokens.FELLOWSHIP))
					userContactDetail.setFellowship((directoryobject
							.getString(JsonTokens.FELLOWSHIP)));
				if (directoryobject.has(JsonTokens.LASTNAME))
					userContactDetail
							.setLastName((directoryobject.getString(JsonTokens.LASTNAME)));
				if (directoryobject.has(JsonTokens.STAFFID))
					userContactDetail.setStaffId((directoryobject
							.getString(JsonTokens.STAFFID)));
				if (directoryobject.has(JsonTokens.INFOVERIFIED))
					userContactDetail.setInfoVerified((directoryobject
							.getString(JsonTokens.INFOVERIFIED)));
				if (directoryobject.has(JsonTokens.WEBSITE))
					userContactDetail.setWebsite((directoryobject
							.getString(JsonTokens.WEBSITE)));
				if (directoryobject.has(JsonTokens.NICKNAME))
					userContactDetail.setNickname((directoryobject
							.getString(JsonTokens.NICKNAME)));
				if (directoryobject.has(JsonTokens.RESIDENCY))
					userContactDetail.setResidency((directoryobject
							.getString(JsonTokens.RESIDENCY)));
				if (directoryobject.has(JsonTokens.BOARDCERTIFICATION))
					userContactDetail
							.setBoardCertification((directoryobject
									.getString(JsonTokens.BOARDCERTIFICATION)));
				if (directoryobject.has(JsonTokens.MAIDENNAME))
					userContactDetail.setMaidenName((directoryobject
							.getString(JsonTokens.MAIDENNAME)));
				if (directoryobject.has(JsonTokens.MEDICALSCHOOL))
					userContactDetail.setMedicalSchool((directoryobject
							.getString(JsonTokens.MEDICALSCHOOL)));
							
				// The thumbnail and full image are stored only when StringUtils.isNotEmpty accepts
				// them; otherwise the fields keep their defaults.
				if (directoryobject.has(JsonTokens.THUMBNAIL_URI)) {
					String thumbURI = directoryobject
							.getString(JsonTokens.THUMBNAIL_URI);
					if (StringUtils.isNotEmpty(thumbURI))
						userContactDetail.setThumbnailImageURI(thumbURI);
				}

				if (directoryobject.has(JsonTokens.IMAGE_URI)) {
					String imageURI = directoryobject.getString(JsonTokens.IMAGE_URI);
					if (StringUtils.isNotEmpty(imageURI))
						userContactDetail.setImageURI(imageURI);
				}

				if (directoryobject.has(JsonTokens.PRACTICE_DESCRIPTION))
					userContactDetail
							.setPracticeDescription((directoryobject
									.getString(JsonTokens.PRACTICE_DESCRIPTION)));
				// Any text other than "true" in any case sets anonymous to false. Example: "TRUE"
				// gives true and "no" gives false, while an empty value leaves the flag unchanged.
				if (directoryobject.has("anonymous")) {
					String isAnonymous = directoryobject
							.getString("anonymous").toString();
					if (StringUtils.isNotEmpty(isAnonymous))
						userContactDetail.setAnonymousUser(isAnonymous
								.equalsIgnoreCase("true") ? true : false);
				}
				if (directoryobject.has(JsonTokens.CURRENT_LOCATION)) {

					JSONObject current_location = directoryobject
							.getJSONObject(JsonTokens.CURRENT_LOCATION);
					if (current_location.has(JsonTokens.CURRENT_LOCATIONID))
						userContactDetail.setCurrLocationId(current_location
								.getString(JsonTokens.CURRENT_LOCATIONID));
					// longitude
					if (current_location.has(JsonTokens.CURRENT_LONGITUDE))
						userContactDetail.setCurrLongitude(current_location
								.getString(JsonTokens.CURRENT_LONGITUDE));
					// latitude
					if (current_location.has(JsonTokens.CURRENT_LATITUDE))
						userContactDetail.setCurrLatitude(current_location
								.getString(JsonTokens.CURRENT_LATITUDE));
					// update
					if (current_location.has(JsonTokens.CURRENT_UPDATE))
						userContactDetail.setCurrUpdate(current_location
								.getString(JsonTokens.CURRENT_UPDATE));
					// The place object is required once a current location exists; without it the
					// parse stops after the location's own fields.
					JSONObject place = current_location
							.getJSONObject("place");
					// placeid
					if (place.has(JsonTokens.CURRENT_PLACE_ID))
						userContactDetail.setCurrPlaceID(place
								.getString(JsonTokens.CURRENT_PLACE_ID));

					// radious
					if (place.has(JsonTokens.CURRENT_PLACE_RADIOUS))
						userContactDetail.setCurrPlaceRadious(place
								.getString(JsonTokens.CURRENT_PLACE_RADIOUS));

					if (place.has(JsonTokens.CURRENT_LONGITUDE))
						userContactDetail.setCurrPlaceLongitude(place
								.getString(JsonTokens.CURRENT_LONGITUDE));

					if (place.has(JsonTokens.CURRENT_LATITUDE))
						userContactDetail.setCurrPlaceLatitude(place
								.getString(JsonTokens.CURRENT_LATITUDE));

					if (place.has(JsonTokens.CURRENT_PLACE_COUNT))
						userContactDetail.setCurrPlaceCount(place
								.getString(JsonTokens.CURRENT_PLACE_COUNT));

					if (place.has(JsonTokens.CURRENT_PLACE_NAME))
						userContactDetail.setCurrPlaceName(place
								.getString(JsonTokens.CURRENT_PLACE_NAME));

				}

			} catch (JSONException e) {
				e.printStackTrace();
				VSTLogger.e("JSONParse",
						"::getContactDetailList() error while parsing contact details ",
						e);
			}
			// Returned after any JSONException too, so callers get a possibly partial detail; the
			// null below is reached only without a directory detail.
			return userContactDetail;
		}
		return null;
	}

    /**
     * Returns null for a null or empty array, otherwise a list in array order. An element that is
     * not a JSONObject, or that fails to parse, is logged and skipped, so the list can be shorter
     * than the array.
     */
    public List<OrganizationalGroup> parseOrganizationalGroups(JSONArray organizationalGroups) {
        List<OrganizationalGroup> result = null;
        if (organizationalGroups != null && organizationalGroups.length() > 0) {
            result = new ArrayList<>(organizationalGroups.length());
            for (int i = 0; i < organizationalGroups.length(); i++) {
                try {
                    result.add(parseOrganizationGroup((JSONObject) organizationalGroups.get(i)));
                } catch (Exception e) {
                    VSTLogger.e("JSONParse","::parseOrganizationalGroups()",e);
                }
            }
        }
        return result;
    }

    //------------------------------------------------
    //SecureText Related Methods
    //------------------------------------------------
    public Vector<SecureText> getSecureTextList(JSONObject secureTextInJsonObject) throws JSONException {
        // Accepts three reply shapes and returns a Vector of SecureText: a "secureTexts" array, a
        // single "text" object, or a single "textLite" object, checked in that order. Each element
        // is rewrapped under "text" or "textLite" and passed to getSecureTextData, so the wrapper
        // it receives holds only the message, without any staff map or groups from the reply.
        // Returns null for null input or when no key matches. JSONExceptions propagate.
        if(secureTextInJsonObject==null) {
            return null;
        }
        Vector<SecureText> vSecureText = new Vector<SecureText>();
        JSONArray jsonSecureTextUnderTextArray;

        if(secureTextInJsonObject.has("secureTexts")) {
            jsonSecureTextUnderTextArray = secureTextInJsonObject.getJSONArray("secureTexts");

            for (int i = 0; i < jsonSecureTextUnderTextArray.length(); i++) {
                JSONObject jsonSecureTextUnderText = new JSONObject();
                // The "text" wrapper gives getSecureTextData the shape it looks for; a
                // "secureTexts" array is never passed on as is.
                jsonSecureTextUnderText.putOpt("text", jsonSecureTextUnderTextArray.getJSONObject(i));
                vSecureText.add(getSecureTextData(jsonSecureTextUnderText));
            }
        }else if(secureTextInJsonObject.has("text")) {
            // A single object is put into a one-element array so the same loop can serve it.
            jsonSecureTextUnderTextArray = new JSONArray().put(secureTextInJsonObject.getJSONObject("text"));

            for (int i = 0; i < jsonSecureTextUnderTextArray.length(); i++) {
                JSONObject jsonSecureTextUnderText = new JSONObject();
                jsonSecureTextUnderText.putOpt("text", jsonSecureTextUnderTextArray.getJSONObject(i));
                vSecureText.add(getSecureTextData(jsonSecureTextUnderText));
            }
        }else if(secureTextInJsonObject.has("textLite")) {
            jsonSecureTextUnderTextArray = new JSONArray().put(secureTextInJsonObject.getJSONObject("textLite"));

            for (int i = 0; i < jsonSecureTextUnderTextArray.length(); i++) {
                JSONObject jsonSecureTextUnderText = new JSONObject();
                // textLite objects keep their own key in the wrapper, so getSecureTextData's
                // textLite branch reads them.
                jsonSecureTextUnderText.putOpt("textLite", jsonSecureTextUnderTextArray.getJSONObject(i));
                vSecureText.add(getSecureTextData(jsonSecureTextUnderText));
            }
        }else {
            return null;
        }



        return vSecureText;
    }
    /**
     * Builds one SecureText from a wrapper whose message sits under "secureTexts" (first element
     * only), "text" or "textLite"; a wrapper with none of them gives null. The staff map and
     * organizational groups are read from the wrapper, not from the message. Type, owner id and id
     * are read with getInt or getLong and stored as text, so a non-numeric value throws to the
     * caller.
     */
    public SecureText getSecureTextData(JSONObject secureTextObject) throws JSONException{
        if(secureTextObject==null){
            return null;
        }
        SecureText secureText = new SecureText();
        JSONObject secureTextInJsonObject = null;
        JSONObject jsonMetaDataObject = null;

        if(secureTextObject.has("secureTexts")) {
            // Only element 0 of a "secureTexts" array is read; an empty array throws a
            // JSONException.
            secureTextInJsonObject = secureTextObject.getJSONArray("secureTexts").getJSONObject(0);
        }else if(secureTextObject.has("text")) {
            secureTextInJsonObject = secureTextObject.getJSONObject("text");
        }else if(secureTextObject.has("textLite")) {
            secureTextInJsonObject = secureTextObject.getJSONObject("textLite");
        }else {
            return null;
        }

        //SET MCR FOR EVERY SECURETEXT

        secureText.setMcr(DJSONParser.get().getMCR(secureTextObject));

        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_THREAD_SUBJECT)) {
            secureText.setThreadSubject(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_THREAD_SUBJECT));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_MESSAGE)) {
            secureText.setMessage(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_MESSAGE));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_THREAD_SUBJECT)) {
            secureText.setThreadSubject(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_THREAD_SUBJECT));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_PRIORITY)) {
            secureText.setPriority(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_PRIORITY));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_TYPE)) {
            // getInt accepts a JSON number or numeric text. Example: 2 and "2" both give "2",
            // while "two" throws and the message is lost.
            secureText.setType(""+secureTextInJsonObject.getInt(JsonTokens.SECURETEXT_TYPE));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_OWNER)) {
            secureText.setOwner(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_OWNER));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_EXPIRATION)) {
            secureText.setExpiration(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_EXPIRATION));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_EXPIRATIONSPAN)) {
            secureText.setExpirationSpan(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_EXPIRATIONSPAN));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_MESSAGETYPE)) {
            secureText.setMessageType(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_MESSAGETYPE));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_SOURCE)) {
            secureText.setSource(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_SOURCE));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_FROM)) {
            secureText.setFrom(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_FROM));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_TO)) {
            secureText.setTo(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_TO));
        }

        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_CREATED)) {
            secureText.setCreated(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_CREATED));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_UPDATED)) {
            secureText.setUpdated(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_UPDATED));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_OWNERID)) {
            // Owner id and id are converted through getLong, so "007" would be stored as "7".
            secureText.setSecureTextOwnerId(""+secureTextInJsonObject.getLong(JsonTokens.SECURETEXT_OWNERID));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_ID)) {
            secureText.setSecureTextId(""+secureTextInJsonObject.getLong(JsonTokens.SECURETEXT_ID));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURE_TEXT_THREAD_ID)) {
            secureText.setThreadId(secureTextInJsonObject.getString(JsonTokens.SECURE_TEXT_THREAD_ID));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_UNIQUEID)) {
            secureText.setUniqueId(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_UNIQUEID));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_SENT)) {
            secureText.setSent(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_SENT));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_SCHEDULED)) {
            String scheduleDate = secureTextInJsonObject.getString(JsonTokens.SECURETEXT_SCHEDULED);
            if(TextUtils.isEmpty(scheduleDate)){
                scheduleDate = "";
            }
            secureText.setScheduled(scheduleDate);
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_NOTIFIED)) {
            secureText.setNotified(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_NOTIFIED));
        }
        //SET THE OTHER PARTY
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_OTHERPARTY)) {
            secureText.setOtherParty(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_OTHERPARTY));
        }else if(secureTextInJsonObject.has("other")) {
            secureText.setOtherParty(secureTextInJsonObject.getString("other"));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_DELIVERED)) {
            secureText.setDelivered(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_DELIVERED));
        }
        // A missing read flag is stored as the four-letter text "null", not a Java null.
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_READ)) {
            secureText.setRead(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_READ));
        }else {
        	secureText.setRead("null");
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_TODELETED)) {
            secureText.setToDeleted(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_TODELETED));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_FROMDELETED)) {
            secureText.setFromDeleted(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_FROMDELETED));
        }

        //JSON for attachments
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_ATTACHMENTS_ARR)) {
            JSONArray jSecureTxtAttachArray = secureTextInJsonObject.getJSONArray(JsonTokens.SECURETEXT_ATTACHMENTS_ARR);
            // An attachments key holding an empty array leaves the attachment list unset, while an
            // absent key sets it to an empty list explicitly.
            if(jSecureTxtAttachArray != null && jSecureTxtAttachArray.length() > 0) {
                ArrayList<SecureTextAttachments> secureTextAttList = new ArrayList<SecureTextAttachments>(jSecureTxtAttachArray.length());
                for (int i = 0; i < jSecureTxtAttachArray.length(); i++) {
                    SecureTextAttachments secTextAttachments = new SecureTextAttachments();
                    JSONObject jSecureTxtAttach = jSecureTxtAttachArray.getJSONObject(i);
                    // Filename is read without a has() check, so an attachment lacking it throws
                    // and the whole message fails.
                    secTextAttachments.setFilename(jSecureTxtAttach.getString(JsonTokens.SECURETEXT_FILENAME));
                    secureTextAttList.add(secTextAttachments);
                }
                secureText.setSecureTxtAttachment(secureTextAttList);
            }
        }else {
            secureText.setSecureTxtAttachment(new ArrayList<SecureTextAttachments>(0));
        }

        //JSON for STaff Info
        ArrayList<SecureTextContactInfo> staffArray = new ArrayList<SecureTextContactInfo>();
        JSONObject jStaffObj = null;

        // isNull rejects a key holding JSON null, so a null staff map falls through to the "staff"
        // key instead of throwing.
        if(secureTextObject.has(JsonTokens.STAFFMAP) && !secureTextObject.isNull(JsonTokens.STAFFMAP)) {
            jStaffObj = secureTextObject.getJSONObject(JsonTokens.STAFFMAP);
        }else if(secureTextObject.has("staff") && !secureTextObject.isNull("staff")) {
            jStaffObj = secureTextObject.getJSONObject("staff");
        }

        if (jStaffObj != null) {
            Iterator<String> itKey = jStaffObj.keys();
            SecureTextContactInfo secureTextContactInfo;
            String id;
            while (itKey.hasNext()) {

                try {
                    id = itKey.next();
                    if (!jStaffObj.has(id)) {
                        continue;
                    }

                    // group keys carry the staff id after the colon
                    if (id.startsWith("group")) {
                        secureTextContactInfo = new SecureTextContactInfo();
                        int startPos = id.indexOf(":") + 1;
                        int endPos = id.length();
                        String str = id.substring(startPos, endPos);
                        secureTextContactInfo.setStaffId(str);
                        secureTextContactInfo.setFirstName(jStaffObj.getString(id));
                        secureTextContactInfo.setType("Group");
                    } else {
                        secureTextContactInfo = setFirstMapObject(jStaffObj.getJSONObject(id), "");
                    }
                    staffArray.add(secureTextContactInfo);
                }
                catch (Exception e) {
                    VSTLogger.e("JSONParse","::getSecureTextData()-3460",e);
                }

            }

            secureText.setStaffMap(staffArray);
        }

        // The groups come from the wrapper. parseOrganizationalGroups returns null for an empty
        // array, so that case stores null.
        if (secureTextObject.has("organizationalGroups")) {
            JSONArray organizationalGroups = secureTextObject.getJSONArray("organizationalGroups");
            List<OrganizationalGroup> groupList=new ArrayList<>(organizationalGroups.length());
            secureText.setOrganizataionGroupList(parseOrganizationalGroups(organizationalGroups));
        }
        //METADATA Section
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_METADATA)) {
            jsonMetaDataObject = secureTextInJsonObject.getJSONObject(JsonTokens.SECURETEXT_METADATA);
            if(jsonMetaDataObject.has("latitude")) {
                secureText.setMetaDataLatitude(jsonMetaDataObject.getString("latitude"));
            }
            if(jsonMetaDataObject.has("longitude")) {
                secureText.setMetaDataLongitude(jsonMetaDataObject.getString("longitude"));
            }
            // The terminated flag is stored as the metadata's text; getString never returns null,
            // so the stored value is what the server sent.
            if (jsonMetaDataObject.has(JsonTokens.SECURE_TEXT_TERMINATED)) {
                String isTerminated=jsonMetaDataObject.getString(JsonTokens.SECURE_TEXT_TERMINATED);
                isTerminated=isTerminated!=null?jsonMetaDataObject.getString(JsonTokens.SECURE_TEXT_TERMINATED):"false";
                secureText.setTerminated(isTerminated);
            }
        }
        // Setting the staff list again here means a message without any staff object still ends
        // with an empty, non-null staff list.
        secureText.setStaffMap(staffArray);

        if(secureTextInJsonObject.has("secureTextReplyId")) {
            secureText.setSecureTextReplyId(secureTextInJsonObject.getString("secureTextReplyId"));
        }

        return secureText;
    }

    /**
     * A stricter, narrower form of getSecureTextData. A wrapper with neither "secureTexts" nor
     * "text" is read as "textLite" and throws if that is missing. Thread subject and message are
     * required. Owner id and id default to "0". Read, otherParty and attachments get no defaults,
     * and staff map, groups and metadata are not read at all.
     */
    public SecureText getSecureTextDataOffline(JSONObject secureTextObject) throws JSONException{
        if(secureTextObject==null){
            return null;
        }
        SecureText secureText = new SecureText();
        JSONObject secureTextInJsonObject;

        if(secureTextObject.has("secureTexts")) {
            secureTextInJsonObject = secureTextObject.getJSONArray("secureTexts").getJSONObject(0);
        }else if(secureTextObject.has("text")) {
            secureTextInJsonObject = secureTextObject.getJSONObject("text");
        }else {
            secureTextInJsonObject = secureTextObject.getJSONObject("textLite");
        }

        //SET MCR FOR EVERY SECURETEXT
        secureText.setMcr(DJSONParser.get().getMCR(secureTextObject));

        // Thread subject and message have no has() checks, so a message lacking either throws to
        // the caller.
        secureText.setThreadSubject(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_THREAD_SUBJECT));
        secureText.setMessage(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_MESSAGE));
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_PRIORITY)) {
            secureText.setPriority(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_PRIORITY));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_TYPE)) {
        	secureText.setType(""+secureTextInJsonObject.getInt(JsonTokens.SECURETEXT_TYPE));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_OWNER)) {
        	secureText.setOwner(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_OWNER));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_EXPIRATION)) {
        	secureText.setExpiration(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_EXPIRATION));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_EXPIRATIONSPAN)) {
        	secureText.setExpirationSpan(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_EXPIRATIONSPAN));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_SOURCE)) {
        	secureText.setSource(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_SOURCE));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_FROM)) {
        	secureText.setFrom(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_FROM));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_TO)) {
        	secureText.setTo(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_TO));
        }

        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_CREATED)) {
        	secureText.setCreated(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_CREATED));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_UPDATED)) {
        	secureText.setUpdated(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_UPDATED));
        }
        // Owner id and id default to "0" here, while getSecureTextData leaves them unset.
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_OWNERID)) {
        	secureText.setSecureTextOwnerId(""+secureTextInJsonObject.getLong(JsonTokens.SECURETEXT_OWNERID));
        }else {
        	secureText.setSecureTextOwnerId("0");
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_ID)) {
        	secureText.setSecureTextId(""+secureTextInJsonObject.getLong(JsonTokens.SECURETEXT_ID));
        }else {
        	secureText.setSecureTextId("0");
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURE_TEXT_THREAD_ID)) {
        	secureText.setThreadId(secureTextInJsonObject.getString(JsonTokens.SECURE_TEXT_THREAD_ID));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_UNIQUEID)) {
        	secureText.setUniqueId(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_UNIQUEID));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_SENT)) {
        	secureText.setSent(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_SENT));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_SCHEDULED)) {
            String scheduleDate = secureTextInJsonObject.getString(JsonTokens.SECURETEXT_SCHEDULED);
            if(TextUtils.isEmpty(scheduleDate)){
                scheduleDate = "";
            }
            secureText.setScheduled(scheduleDate);
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_NOTIFIED)) {
        	secureText.setNotified(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_NOTIFIED));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_DELIVERED)) {
        	secureText.setDelivered(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_DELIVERED));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_READ)) {
        	secureText.setRead(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_READ));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_TODELETED)) {
        	secureText.setToDeleted(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_TODELETED));
        }
        if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_FROMDELETED)) {
        	secureText.setFromDeleted(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_FROMDELETED));
        }
		//SET THE OTHER PARTY
		if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_OTHERPARTY)) {
			secureText.setOtherParty(secureTextInJsonObject.getString(JsonTokens.SECURETEXT_OTHERPARTY));
		}
        
		//JSON for attachments
		if(secureTextInJsonObject.has(JsonTokens.SECURETEXT_ATTACHMENTS_ARR)) {
		    JSONArray jSecureTxtAttachArray = secureTextInJsonObject.getJSONArray(JsonTokens.SECURETEXT_ATTACHMENTS_ARR);
		    // Both an empty attachment array and an absent key leave the attachment list unset
		    // here.
		    if(jSecureTxtAttachArray != null && jSecureTxtAttachArray.length() > 0) {
                ArrayList<SecureTextAttachments> secureTextAttList = new ArrayList<SecureTextAttachments>(jSecureTxtAttachArray.length());
                for (int i = 0; i < jSecureTxtAttachArray.length(); i++) {
		            SecureTextAttachments secTextAttachments = new SecureTextAttachments();
		            JSONObject jSecureTxtAttach = jSecureTxtAttachArray.getJSONObject(i);
		            secTextAttachments.setFilename(jSecureTxtAttach.getString(JsonTokens.SECURETEXT_FILENAME));
		            secureTextAttList.add(secTextAttachments);
		        }
		        secureText.setSecureTxtAttachment(secureTextAttList);
		    }
		}
		
		if(secureTextInJsonObject.has("secureTextReplyId")) {
			secureText.setSecureTextReplyId(secureTextInJsonObject.getString("secureTextReplyId"));
		}
        
        return secureText;
    }

    /**
     * Reads the message under JsonTokens.SINGLE_SECURE_TEXT and keeps every field as text, with no
     * getInt or getLong, so numeric ids keep their JSON text form. Null input gives null. A
     * missing message object or a bad field is printed, and the partly filled SecureText is
     * returned.
     */
    public SecureText getSingleSecureText(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        SecureText secureTextbean = new SecureText();
        try {
            JSONObject securetxtObj = jsonObject
                    .getJSONObject(JsonTokens.SINGLE_SECURE_TEXT);
            if (securetxtObj.has(JsonTokens.SECURETEXT_TO)) {
                String to = securetxtObj.getString(JsonTokens.SECURETEXT_TO);
                secureTextbean.setTo(to);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_FROMDELETED)) {
                String fromDeleted = securetxtObj
                        .getString(JsonTokens.SECURETEXT_FROMDELETED);
                secureTextbean.setFromDeleted(fromDeleted);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_DELIVERED)) {
                String delivered = securetxtObj
                        .getString(JsonTokens.SECURETEXT_DELIVERED);
                secureTextbean.setDelivered(delivered);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_EXPIRATION)) {
                String expiration = securetxtObj
                        .getString(JsonTokens.SECURETEXT_EXPIRATION);
                secureTextbean.setExpiration(expiration);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_EXPIRATIONSPAN)) {
                String expirationSpan = securetxtObj
                        .getString(JsonTokens.SECURETEXT_EXPIRATIONSPAN);
                secureTextbean.setExpirationSpan(expirationSpan);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_FROM)) {
                String from = securetxtObj.getString(JsonTokens.SECURETEXT_FROM);
                secureTextbean.setFrom(from);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_TYPE)) {
                String type = securetxtObj.getString(JsonTokens.SECURETEXT_TYPE);
                secureTextbean.setType(type);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_OWNERID)) {
                String ownerId = securetxtObj.getString(JsonTokens.SECURETEXT_OWNERID);
                secureTextbean.setSecureTextOwnerId(ownerId);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_UNIQUEID)) {
                String uniqueId = securetxtObj.getString(JsonTokens.SECURETEXT_UNIQUEID);
                secureTextbean.setUniqueId(uniqueId);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_THREAD_SUBJECT)) {
                String threadSubject = securetxtObj.getString(JsonTokens.SECURETEXT_THREAD_SUBJECT);
                secureTextbean.setThreadSubject(threadSubject);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_MESSAGE)) {
                String message = securetxtObj.getString(JsonTokens.SECURETEXT_MESSAGE);
                secureTextbean.setMessage(message);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_SCHEDULED)) {
                String scheduled = securetxtObj.getString(JsonTokens.SECURETEXT_SCHEDULED);
                if (TextUtils.isEmpty(scheduled))
                    scheduled = "";
                secureTextbean.setScheduled(scheduled);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_SENT)) {
                String sent = securetxtObj.getString(JsonTokens.SECURETEXT_SENT);
                secureTextbean.setSent(sent);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_ID)) {
                String secureTxtId = securetxtObj.getString(JsonTokens.SECURETEXT_ID);
                secureTextbean.setSecureTextId(secureTxtId);
            }
            if (securetxtObj.has(JsonTokens.SECURE_TEXT_THREAD_ID)) {
                String threadId = securetxtObj.getString(JsonTokens.SECURE_TEXT_THREAD_ID);
                secureTextbean.setThreadId(threadId);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_SOURCE)) {
                String source = securetxtObj.getString(JsonTokens.SECURETEXT_SOURCE);
                secureTextbean.setSource(source);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_UPDATED)) {
                String updated = securetxtObj.getString(JsonTokens.SECURETEXT_UPDATED);
                secureTextbean.setUpdated(updated);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_CREATED)) {
                String created = securetxtObj.getString(JsonTokens.SECURETEXT_CREATED);
                secureTextbean.setCreated(created);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_PRIORITY)) {
                String securetextPriority = securetxtObj
                        .getString(JsonTokens.SECURETEXT_PRIORITY);
                secureTextbean.setPriority(securetextPriority);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_TODELETED)) {
                String toDeleted = securetxtObj
                        .getString(JsonTokens.SECURETEXT_TODELETED);
                secureTextbean.setToDeleted(toDeleted);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_OWNER)) {
                String owner = securetxtObj.getString(JsonTokens.SECURETEXT_OWNER);
                secureTextbean.setOwner(owner);
            }
            // A missing read flag is stored as the text "null", matching getSecureTextData.
            if (securetxtObj.has(JsonTokens.SECURETEXT_READ)) {
                String read = securetxtObj.getString(JsonTokens.SECURETEXT_READ);
                secureTextbean.setRead(read);
            } else {
                secureTextbean.setRead("null");
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_NOTIFIED)) {
                String notified = securetxtObj.getString(JsonTokens.SECURETEXT_NOTIFIED);
                secureTextbean.setNotified(notified);
            }

            if (securetxtObj.has(JsonTokens.SECURETEXT_ATTACHMENTS_ARR)) {
                JSONArray secuTxtattachArr = securetxtObj.getJSONArray(JsonTokens.SECURETEXT_ATTACHMENTS_ARR);
                // An empty attachment array sets an empty list here, as getSecureTextDetail does
                // for the same input. When the key is absent, neither setter runs.
                if (secuTxtattachArr != null && secuTxtattachArr.length() > 0) {
                    ArrayList<SecureTextAttachments> secureTxtAttachList = new ArrayList<SecureTextAttachments>(secuTxtattachArr.length());
                    SecureTextAttachments secureTxt = null;
                    for (int j = 0; j < secuTxtattachArr.length(); j++) {
                        secureTxt = new SecureTextAttachments();
                        // An attachment failure is caught per entry and sets an empty filename, so
                        // the attachment still counts.
                        try {
                            if (secuTxtattachArr.getJSONObject(j).has(JsonTokens.SECURETEXT_FILENAME))
                                secureTxt.setFilename(secuTxtattachArr.getJSONObject(j).getString(JsonTokens.SECURETEXT_FILENAME));
                            else
                                secureTxt.setFilename("");
                        } catch (Exception e) {
                            e.printStackTrace();
                            secureTxt.setFilename("");
                        }
                        secureTxtAttachList.add(secureTxt);
                    }
                    secureTextbean.setSecureTxtAttachment(secureTxtAttachList);
                } else
                    secureTextbean.setSecureTxtAttachment(new ArrayList<SecureTextAttachments>(0));
            }

            if (securetxtObj.has(JsonTokens.SECURETEXT_OTHERPARTY)) {
                String otherParty = securetxtObj.getString(JsonTokens.SECURETEXT_OTHERPARTY);
                secureTextbean.setOtherParty(otherParty);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_METADATA)) {
                // The metadata is read as text and parsed again. This accepts a nested object,
                // which getString turns into JSON text, as well as a string holding JSON. Other
                // text throws a JSONException, caught below.
                JSONObject jsonObj = new JSONObject(securetxtObj.getString(JsonTokens.SECURETEXT_METADATA));
                if (jsonObj.has("latitude")) {
                    secureTextbean.setMetaDataLatitude(jsonObj.getString("latitude"));
                }
                if (jsonObj.has("longitude")) {
                    secureTextbean.setMetaDataLongitude(jsonObj.getString("longitude"));
                }
            }

            if (securetxtObj.has("secureTextReplyId")) {
                String secureTextReplyId = securetxtObj.getString("secureTextReplyId");
                secureTextbean.setSecureTextReplyId(secureTextReplyId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return secureTextbean;
    }

    /**
     * Reads the passed object itself as the message, with the same field rules as
     * getSingleSecureText, rather than looking under a wrapper key. Null input gives null; a bad
     * field is logged and the partly filled SecureText is returned.
     */
    public SecureText getSecureTextDetail(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        SecureText secureTextbean = new SecureText();
        try {
            JSONObject securetxtObj = jsonObject;
            if (securetxtObj.has(JsonTokens.SECURETEXT_TO)) {
                String to = securetxtObj.getString(JsonTokens.SECURETEXT_TO);
                secureTextbean.setTo(to);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_FROMDELETED)) {
                String fromDeleted = securetxtObj.getString(JsonTokens.SECURETEXT_FROMDELETED);
                secureTextbean.setFromDeleted(fromDeleted);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_DELIVERED)) {
                String delivered = securetxtObj.getString(JsonTokens.SECURETEXT_DELIVERED);
                secureTextbean.setDelivered(delivered);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_EXPIRATION)) {
                String expiration = securetxtObj.getString(JsonTokens.SECURETEXT_EXPIRATION);
                secureTextbean.setExpiration(expiration);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_EXPIRATIONSPAN)) {
                String expirationSpan = securetxtObj.getString(JsonTokens.SECURETEXT_EXPIRATIONSPAN);
                secureTextbean.setExpirationSpan(expirationSpan);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_EXPIRATIONSPAN)) {
                String expirationSpan = securetxtObj.getString(JsonTokens.SECURETEXT_EXPIRATIONSPAN);
                secureTextbean.setExpirationSpan(expirationSpan);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_FROM)) {
                String from = securetxtObj.getString(JsonTokens.SECURETEXT_FROM);
                secureTextbean.setFrom(from);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_TYPE)) {
                String type = securetxtObj.getString(JsonTokens.SECURETEXT_TYPE);
                secureTextbean.setType(type);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_OWNERID)) {
                String ownerId = securetxtObj.getString(JsonTokens.SECURETEXT_OWNERID);
                secureTextbean.setSecureTextOwnerId(ownerId);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_UNIQUEID)) {
                String uniqueId = securetxtObj.getString(JsonTokens.SECURETEXT_UNIQUEID);
                secureTextbean.setUniqueId(uniqueId);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_THREAD_SUBJECT)) {
                String threadSubject = securetxtObj.getString(JsonTokens.SECURETEXT_THREAD_SUBJECT);
                secureTextbean.setThreadSubject(threadSubject);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_MESSAGE)) {
                String message = securetxtObj.getString(JsonTokens.SECURETEXT_MESSAGE);
                secureTextbean.setMessage(message);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_SCHEDULED)) {
                String scheduled = securetxtObj.getString(JsonTokens.SECURETEXT_SCHEDULED);
                if (TextUtils.isEmpty(scheduled))
                    scheduled = "";
                secureTextbean.setScheduled(scheduled);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_SENT)) {
                String sent = securetxtObj.getString(JsonTokens.SECURETEXT_SENT);
                secureTextbean.setSent(sent);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_ID)) {
                String secureTxtId = securetxtObj.getString(JsonTokens.SECURETEXT_ID);
                secureTextbean.setSecureTextId(secureTxtId);
            }
            if (securetxtObj.has(JsonTokens.SECURE_TEXT_THREAD_ID)) {
                String threadId = securetxtObj.getString(JsonTokens.SECURE_TEXT_THREAD_ID);
                secureTextbean.setThreadId(threadId);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_SOURCE)) {
                String source = securetxtObj.getString(JsonTokens.SECURETEXT_SOURCE);
                secureTextbean.setSource(source);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_UPDATED)) {
                String updated = securetxtObj.getString(JsonTokens.SECURETEXT_UPDATED);
                secureTextbean.setUpdated(updated);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_CREATED)) {
                String created = securetxtObj.getString(JsonTokens.SECURETEXT_CREATED);
                secureTextbean.setCreated(created);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_PRIORITY)) {
                String securetextPriority = securetxtObj.getString(JsonTokens.SECURETEXT_PRIORITY);
                secureTextbean.setPriority(securetextPriority);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_TODELETED)) {
                String toDeleted = securetxtObj.getString(JsonTokens.SECURETEXT_TODELETED);
                secureTextbean.setToDeleted(toDeleted);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_OWNER)) {
                String owner = securetxtObj.getString(JsonTokens.SECURETEXT_OWNER);
                secureTextbean.setOwner(owner);
            }
            // A missing read flag becomes the text "null", as in the other secure-text parsers.
            if (securetxtObj.has(JsonTokens.SECURETEXT_READ)) {
                String read = securetxtObj.getString(JsonTokens.SECURETEXT_READ);
                secureTextbean.setRead(read);
            } else {
                secureTextbean.setRead("null");
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_NOTIFIED)) {
                String notified = securetxtObj.getString(JsonTokens.SECURETEXT_NOTIFIED);
                secureTextbean.setNotified(notified);
            }

            if (securetxtObj.has(JsonTokens.SECURETEXT_ATTACHMENTS_ARR)) {
                JSONArray secuTxtattachArr = securetxtObj.getJSONArray(JsonTokens.SECURETEXT_ATTACHMENTS_ARR);
                if (secuTxtattachArr != null && secuTxtattachArr.length() > 0) {
                    ArrayList<SecureTextAttachments> secureTxtAttachList = new ArrayList<SecureTextAttachments>(secuTxtattachArr.length());
                    SecureTextAttachments secureTxt = null;
                    for (int j = 0; j < secuTxtattachArr.length(); j++) {
                        secureTxt = new SecureTextAttachments();
                        try {
                            // An attachment without a filename keeps SecureTextAttachments'
                            // default filename here, instead of the empty string the other parsers
                            // set.
                            if (secuTxtattachArr.getJSONObject(j).has(JsonTokens.SECURETEXT_FILENAME))
                                secureTxt.setFilename(secuTxtattachArr.getJSONObject(j).getString(JsonTokens.SECURETEXT_FILENAME));
                        } catch (Exception e) {
                            VSTLogger.e(this.getClass().getSimpleName(), " getSecureTextDetail() ",
                                    e);
                        }
                        secureTxtAttachList.add(secureTxt);
                    }
                    secureTextbean.setSecureTxtAttachment(secureTxtAttachList);
                } else
                    secureTextbean.setSecureTxtAttachment(new ArrayList<SecureTextAttachments>(0));
            }

            if (securetxtObj.has(JsonTokens.SECURETEXT_OTHERPARTY)) {
                String otherParty = securetxtObj.getString(JsonTokens.SECURETEXT_OTHERPARTY);
                secureTextbean.setOtherParty(otherParty);
            }
            if (securetxtObj.has(JsonTokens.SECURETEXT_METADATA)) {
                JSONObject jsonObj = new JSONObject(securetxtObj.getString(JsonTokens.SECURETEXT_METADATA));
                if (jsonObj.has("latitude")) {
                    secureTextbean.setMetaDataLatitude(jsonObj.getString("latitude"));
                }
                if (jsonObj.has("longitude")) {
                    secureTextbean.setMetaDataLongitude(jsonObj.getString("longitude"));
                }
            }

            if (securetxtObj.has("secureTextReplyId")) {
                String secureTextReplyId = securetxtObj.getString("secureTextReplyId");
                secureTextbean.setSecureTextReplyId(secureTextReplyId);
            }
        } catch (JSONException e) {
            VSTLogger.e(this.getClass().getSimpleName(), " getSecureTextDetail() ",
                    e);
        }

        return secureTextbean;
    }

    /**
     * Turns the "rules" array into CallRouterDashboard rows, each with a status and a number. Null
     * input gives null, and a reply without rules gives an empty list. A failure inside a row is
     * printed and the row is still added, so a row whose number fails to parse has a status and
     * expiration but no number.
     */
    public List<CallRouterDashboard> callRouterDashBoard(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        List<CallRouterDashboard> callrouteList = new ArrayList<CallRouterDashboard>();
        try {
            if (jsonObject.has("rules")) {
                JSONArray securetxtObj = jsonObject.getJSONArray("rules");
                for (int i = 0; i < securetxtObj.length(); i++) {
                    CallRouterDashboard callRouter = new CallRouterDashboard();
                    SetStatus setStatus = new SetStatus();
                    JSONObject status;
                    CallRouterNumber router = new CallRouterNumber();
                    JSONObject number;
                    JSONObject jsonObj = securetxtObj.getJSONObject(i);
                    try {
                        if (securetxtObj.getJSONObject(i).has("status")) {
                            status = jsonObj.getJSONObject("status");
                            setStatus.setStatusName(status.getString("statusTypeName"));
                            // statusTypeId is parsed from text with Integer.parseInt. A
                            // non-numeric value throws inside the row's try before setStatus runs,
                            // so that row is added with no status at all.
                            setStatus.setStatusTypeId(Integer.parseInt(status.getString("statusTypeId")));
                        } else {
                            // A rule without a status gets an empty name and type id 0.
                            setStatus.setStatusName("");
                            setStatus.setStatusTypeId(0);
                        }
                        callRouter.setStatus(setStatus);
                        if (securetxtObj.getJSONObject(i).has("expiration")) {
                            callRouter.setExpiration(securetxtObj.getJSONObject(i).getString("expiration"));
                        }

                        if (securetxtObj.getJSONObject(i).has("number")) {
                            number = jsonObj.getJSONObject("number");
                            if (number.has("extension")) {
                                router.setExtension(number.getString("extension"));
                            }
                            // Id, name, priority, status and number are required once a number
                            // object exists; only the extension is optional.
                            router.setId(number.getString("id"));
                            router.setName(number.getString("name"));
                            router.setPriority(number.getString("priority"));
                            router.setStatus(number.getString("status"));
                            router.setNumber(number.getString("number"));
                        }
                        callRouter.setNumber(router);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callrouteList.add(callRouter);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            VSTLogger.e("JSONParse", e.getMessage());
        }

        return callrouteList;
    }

    /**
     * Reads response.status and response.numbers into a ContactNumberBean. Any JSONException,
     * including a missing "response", returns null rather than a partial bean. Numbers is null
     * when the key is absent and a list otherwise, with every number field optional.
     */
    public ContactNumberBean getContactNumberList(JSONObject jsonObject) {

        ContactNumberBean contactBean = new ContactNumberBean();

        try {
            JSONObject response = jsonObject.getJSONObject("response");
            if (response.has("status")) {
                contactBean.setStatus(response.getString("status"));
            } else {
                contactBean.setStatus("");
            }
            if (response.has("numbers")) {
                JSONArray numbers = response.getJSONArray("numbers");
                ArrayList<CallRouterNumber> callRouterNumberList = new ArrayList<CallRouterNumber>();
                CallRouterNumber callRouterNumber;
                JSONObject obj = null;
                for (int i = 0; i < numbers.length(); i++) {
                    callRouterNumber = new CallRouterNumber();
                    obj = numbers.getJSONObject(i);
                    if (obj.has("extension")) {
                        callRouterNumber.setExtension(obj.getString("extension"));
                    }
                    if (obj.has("id")) {
                        callRouterNumber.setId(obj.getString("id"));
                    }
                    if (obj.has("number")) {
                        callRouterNumber.setNumber(obj.getString("number"));
                    }
                    if (obj.has("status")) {
                        callRouterNumber.setStatus(obj.getString("status"));
                    }
                    if (obj.has("priority")) {
                        callRouterNumber.setPriority(obj.getString("priority"));
                    }

                    if (obj.has("name")) {
                        callRouterNumber.setName(obj.getString("name"));
                    }
                    callRouterNumberList.add(callRouterNumber);
                }
                contactBean.setNumbers(callRouterNumberList);
            } else {
                contactBean.setNumbers(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            VSTLogger.e("JSONParse", "::getContactNumberList" + e.getMessage());
            return null;
        }
        return contactBean;
    }

    /**
     * Reads response.status and the first entry of response.questions as text. A JSONException
     * returns null, which also covers an empty questions array, because getString(0) then throws.
     */
    public PinResponseBean getPinResponse(JSONObject jsonObject) {
        PinResponseBean pinBean = new PinResponseBean();
        JSONObject resp;
        try {
            resp = jsonObject.getJSONObject("response");
            if (resp.has("status")) {
                pinBean.setStatus(resp.getString("status"));
            }
            if (resp.has("questions")) {
                JSONArray question = resp.getJSONArray("questions");
                pinBean.setQuestions(question.getString(0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return pinBean;
    }

    /**
     * Returns null when organizationalGroups is absent or empty, otherwise the list built by
     * parseDirectoryContexts. A JSONException is logged, and whatever was last assigned is
     * returned.
     */
    public List<OrganizationalGroup> getUserDirectoryContextResponse(JSONObject jsonObject) {
        String TAG = "JSONParse";
        List<OrganizationalGroup> item = null;
        try {
            if (!jsonObject.has("organizationalGroups"))
                return item;
            JSONArray jsonArray = jsonObject.getJSONArray("organizationalGroups");
            if (jsonArray != null && jsonArray.length() > 0) {
                // stays an empty list if parsing the groups fails
                item = new ArrayList<OrganizationalGroup>(jsonArray.length());
                item = parseDirectoryContexts(jsonArray);
            }
        } catch (JSONException e) {
            VSTLogger.e(TAG, "::getUserDirectoryContextResponse()", e);
        }
        return item;

    }

    /**
     * Parses each element of "items" with parseContact, in order. It always returns a list: a
     * missing items key gives an empty list, and a failure keeps the entries parsed before it.
     */
    public List<SearchResponseGeneral> getUserDirectoryMembersResponse(JSONObject jsonObject) {
        SearchResponseGeneral item = null;
        List<SearchResponseGeneral> lstContactDetails = new ArrayList<>();

        jsonObject.has("firstResult");
        jsonObject.has("maxResults");
        jsonObject.has("totalItems");

        if (jsonObject.has("items")) {
            JSONArray jsonArray;
            try {
                jsonArray = jsonObject.getJSONArray("items");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        item = parseContact((JSONObject) jsonArray.get(i));
                        lstContactDetails.add(item);
                    }
                }
            } catch (JSONException e) {
                VSTLogger.e("JSONParse", "::getUserDirectoryMembersResponse", e);
            }
        }
        return lstContactDetails;
    }

    /**
     * Reads organizationIdNames into an OrganizationsGroupsList through addData with groupId,
     * groupName and groupType, all three required per entry. Any exception stops the loop but
     * keeps earlier entries, and the returned object is never null.
     */
    public static OrganizationsGroupsList parseOrganizations(JSONObject response) {
        OrganizationsGroupsList orgsList = new OrganizationsGroupsList();
        if (response.has("organizationIdNames")) {
            try {
                JSONArray arrayOrganizations = response.getJSONArray("organizationIdNames");
                if (arrayOrganizations != null) {
                    for (int i = 0; i < arrayOrganizations.length(); i++) {
                        JSONObject organization = arrayOrganizations.getJSONObject(i);
                        orgsList.addData(organization.getString("groupId"),
                                organization.getString("groupName"), organization
                                        .getString("groupType"));
                    }
                }
            } catch (Exception e) {
                VSTLogger.e("JSONParser::parseOrganizations", e.getMessage());
            }
        }
        return orgsList;
    }

	/**
	 * Copies only the keys that are present, so absent fields keep SearchResponseGeneral's
	 * defaults instead of becoming empty strings as in getGeneralSearch. Organizations are always
	 * set, possibly to an empty list. A null object gives an empty SearchResponseGeneral.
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
			// Thumbnail and image URIs containing "null" are skipped and keep their defaults.
			if (jsonObject.has(JsonTokens.THUMBNAIL_URI)) {
				String val = jsonObject.getString(JsonTokens.THUMBNAIL_URI);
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

			// External accounts are parsed only when the key exists; otherwise the list stays at
			// its default.
			if (jsonObject.has("externalUserInfos")) {
				responseObj.setExternalUserInfoList(parseExternalUserInfo(jsonObject));
			}

		} // end of resultobject

		return responseObj;
	}

	/**
	 * Returns null for a null or empty array, otherwise a list in array order. A failing or
	 * non-object element is printed and skipped, so the list can be shorter than the array.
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
	 * Fills an OrganizationalGroup with defaults for every field. groupId defaults to "".
	 * groupName falls back from groupName to name to "". grantedGroupId defaults to "0".
	 * directoryIds are converted by Utils.convertJsonArrayToStringArray, or set to null when
	 * absent. Null input gives null.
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

	/**
	 * Unlike parseDirectoryContext, a missing groupId is left unset here. This method also reads
	 * the type, attributes, image, office and voice numbers, rules and parent group. Null input
	 * gives null, and JSONExceptions go to the caller.
	 */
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

		if (sObj.has("groupType")) {
			String val = sObj.getString("groupType");
			// A group type containing "null" becomes "0", as does a missing one, so the type is
			// always set.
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
		
		if (sObj.has(JsonTokens.IMAGE_URI)) 
		{
			String val = sObj.getString(JsonTokens.IMAGE_URI);
			// An image containing "null" becomes an empty string; a missing image key leaves the
			// field unset.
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
		// Rules are parsed only when present; parseOrganizationRules returns null for an empty
		// array, so both cases can leave the rules null.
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
			// A parent group id containing "null", or a missing one, becomes "0".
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
	 * Keeps only rules that carry ruleType, and ruleValue defaults to "". Returns null for a null
	 * or empty array, so an array of rules without types gives an empty list rather than null. An
	 * element that is not an object throws a ClassCastException.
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
	 * Decides whether another page of directory members is needed, from firstResult, maxResults
	 * and totalItems, which default to 0, 500 and 0. When items remain, it returns a Bundle asking
	 * for the next page. Otherwise, and on a JSONException, it returns null. After the last page
	 * it records the fetch time under "Directory_Members" through VSTPrefMgr and the top activity.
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

			// Example: firstResult 0, maxResults 500, totalItems 1200 asks for 500; then 500 plus
			// 500 is 1000, still below 1200, so it asks for 1000; then 1500 is not below 1200, so
			// it stops.
			if((firstResult+maxResults)<totalItems)
			{
				bundle.putString("START_DATE","");
				bundle.putInt("GROUP_ID",-1);
				bundle.putInt("FIRST_RESULT",(firstResult + maxResults));
				// The next page always asks for 500 items, whatever maxResults the reply reported.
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
		// getJSONObject throws to the caller when textLite is present but not an object; an owner
		// id that is a number is returned as its text.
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
	 * Reads jObj.externalUserInfos into ExternalUserInfo entries, with every field optional.
	 * externalUserInfoId and groupId go through Integer.parseInt, whose NumberFormatException is
	 * not a JSONException and so is not caught here. Always returns a list, empty for null input
	 * or a missing key. A JSONException keeps the entries added before it.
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
							// A non-object element makes this cast throw a ClassCastException,
							// which the JSONException catch below does not handle.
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
