package com.telderio.json;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.logs.VSTLogger;
import com.telderio.util.Utils;
import com.telderio.wrapper.HospitalDetails;
import com.telderio.wrapper.Languages;
import com.telderio.wrapper.LoginPinResponse;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.PharmacyDetails;
import com.telderio.wrapper.Preferances;
import com.telderio.wrapper.SecureTextAttachments;
import com.telderio.wrapper.SetStatus;
import com.telderio.wrapper.Specialities;
import com.telderio.wrapper.StatusDirectoryDetail;
import com.telderio.wrapper.User;
import com.telderio.wrapper.VoiceMessage;
import com.telderio.wrapper.VoiceMessageFromTo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class parse the general JSON content.
 * 
 */

public class JSONParse {

	/**
	 * Every parser here returns null only for null input, except getMessageList. A JSONException
	 * is caught and logged, and whatever was filled in before the failing key is returned.
	 */
	public static final String TAG = "JSONParse";

	
	/**
	 * Builds the login result from the "response" object. The token and user are filled in only
	 * when status is "ok" in any case. For any other status, only the network token and status are
	 * set.
	 */
	public LoginPinResponse Login(JSONObject jLoginResponseData) {

		LoginPinResponse loginResponse = new LoginPinResponse();
		JSONObject jDataObject;

		if (null == jLoginResponseData) {
			return null;
		}

		try {

			User userDetail = new User();
			jDataObject = jLoginResponseData.getJSONObject("response");

			if (jDataObject.has("networkNumber")) {
				loginResponse.setNetworkToken(jDataObject
						.getString("networkNumber"));

			} else {
				// When networkNumber is absent, the text "null" is stored rather than a null
				// reference, so callers compare against that string.
				loginResponse.setNetworkToken("null");
			}

			// Status is stored before it is checked, so a rejected login still reports the
			// server's status to the caller.
			loginResponse.setStatus(jDataObject
					.getString("status"));

			if (jDataObject.getString("status")
					.equalsIgnoreCase("ok")) {

				String token = jDataObject
						.getString("token");
				String tokenExpiration = jDataObject
						.getString("tokenExpiration");

				loginResponse.setToken(token);
				loginResponse.setTokenExpiration(tokenExpiration);

				// The token is saved to preferences before the user object is read. If a required
				// user key such as firstName or staffId is missing, the saved token stays in
				// preferences but setUser is never reached.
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

				userDetail.setFirstName(jUserObject
						.getString("firstName"));
				userDetail.setLastName(jUserObject
						.getString("lastName"));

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

					// The cast assumes parseOrganizationalGroups returns an ArrayList; any other
					// List type fails here with a ClassCastException, which the JSONException
					// handler does not catch.
					@SuppressWarnings("unchecked")
					ArrayList<OrganizationalGroup> arrObj = (ArrayList<OrganizationalGroup>) parseOrganizationalGroups(jArray);

					// An empty or null group list leaves the org group and its size unset rather
					// than set to empty and zero.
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
	 * Returns specialities keyed by their id as text, for example 12 becomes "12". A repeated
	 * specialtyId overwrites the earlier entry. After a parse failure, the entries read so far are
	 * still sorted and returned.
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

			for (int i = 0; i < jsonArray.length(); i++) {
				jsonSpecialities = new JSONObject();
				specialities = new Specialities();
				jsonSpecialities = jsonArray.getJSONObject(i);

				specialities.setSpecialtyId(jsonSpecialities
						.getInt("specialtyId"));
				specialities.setSpecialtyName(jsonSpecialities
						.getString("specialtyName"));

				specialitiesList.put("" + jsonSpecialities
						.getInt("specialtyId"),
						specialities);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		HashMap<String, Specialities> hmp = (HashMap<String, Specialities>) Utils
				.sortByValues(specialitiesList);

		return hmp;

	}

	/**
	 * city, is24Hours, latitude, longitude, open24Hours, phone, placeDiscrim, placeId, placeName,
	 * radiusMeters, state, street1, street2 and zip are required. A missing one stops parsing and
	 * returns the object partly filled. Only comment and fax default to "".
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
			// Only the text "false", in any case, maps to "NO". Any other value, including "true"
			// or an unexpected string, maps to "YES". open24Hours below follows the same rule.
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
			// A street2 equal to the text "null", in any case, is stored as "".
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
	 * Returns an empty HospitalDetails, not null, when "response" is absent, status is not "OK",
	 * or "hospital" is absent. Callers cannot tell these cases from a hospital with blank fields.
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
				if (jsonHospital.getString(JsonTokens.USERSTATUS)
						.equalsIgnoreCase("OK")) {

					if (jsonHospital.has("hospital")) {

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

						// Unlike the other optional keys, a missing phone is left at the object's
						// default and not set to "".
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

						// street2, website and zip are read without a has() check. A missing one
						// throws and leaves the fields above already set.
						if (!jsonHospital
								.getString("street2")
								.equalsIgnoreCase("null")) {
							hospitalDetails
									.setStreet2(jsonHospital
											.getString("street2"));
						} else {
							hospitalDetails.setStreet2("");
						}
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
	 * Copies the message GUID, original file name and server file name from the attachment object.
	 * Any value that contains the text "null" anywhere, even inside a longer name, is left unset.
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
					if (!guid.contains("null")) {
						secureTextAttachments.setMessageGUID(guid);
					}
				}

				if (jDataObject.has(JsonTokens.ATTACHMENT_ORIGINAL_FILE_NAME)) {
					String orgFileName = jDataObject
							.getString(JsonTokens.ATTACHMENT_ORIGINAL_FILE_NAME);
					if (!orgFileName.contains("null")) {
						secureTextAttachments.setOriginalFilename(orgFileName);
					}
				}

				if (jDataObject.has(JsonTokens.ATTACHMENT_SERVER_FILE_NAME)) {
					String serverFileName = jDataObject
							.getString(JsonTokens.ATTACHMENT_SERVER_FILE_NAME);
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
	 * Returns an empty list when the array is empty. On a parse failure, it returns the languages
	 * read before the bad entry.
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
	 * Reads "preferences" straight from the given object, not from a "response" wrapper as the
	 * other parsers do.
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

					// A value of -1 for the two push notification sound preferences is stored as
					// "0". Every other preference keeps -1 as sent.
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
	 * Returns the status text of a profile update. Returns "" when "response" or "status" is
	 * absent or parsing fails, and null only for null input.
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
	 * Returns null when "location" or "place" is absent, and "" when the place has no placeName,
	 * so callers can tell a missing place from an unnamed one.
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
	 * Returns a StatusDirectoryDetail even when parsing fails. The type may then be set while the
	 * status is not.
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

			statusDetail.setType(jDirectoryDetails.getString("type"));

			jStatus = jDirectoryDetails.getJSONObject("status");

			setStatus.setStatusMessage(jStatus
					.getString("statusMessage"));
			setStatus.setStatusName(jStatus
					.getString(JsonTokens.STATUSNAME));
			setStatus.setStatusTypeId(jStatus
					.getInt(JsonTokens.STATUSTYPEID));
			// The status is attached only after statusMessage, the status name and the type id
			// have all parsed, so it is never partly filled.
			statusDetail.setStatus(setStatus);
		} catch (JSONException e) {
			VSTLogger.e(TAG, "::setStatus()", e);
		}

		return statusDetail;
	}

	/**
	 * Never returns null. A null input, a missing "status" key, or a status other than "ok" all
	 * give an empty list.
	 */
	public List<VoiceMessage> getMessageList(JSONObject object) {

		List<VoiceMessage> voiceMessageList = new ArrayList<VoiceMessage>();

		if (null == object) {
			return voiceMessageList;
		}

		JSONArray jArray;
		JSONObject jObject;

		if (object.has("status")) {
			try {
				if (!object.getString("status").equalsIgnoreCase(
						"ok")) {
					return voiceMessageList;
				}

				jArray = object.getJSONArray("messageSummaries");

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

					// When "from" is absent the sender is left unset, not set to an empty
					// VoiceMessageFromTo. "to" below behaves the same way.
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
				// The messages parsed before the failing entry stay in the returned list.
				e.printStackTrace();
			}
		}
		return voiceMessageList;

	}
}
