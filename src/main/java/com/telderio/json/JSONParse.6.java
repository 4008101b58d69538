package com.telderio.json;

import com.telderio.logs.VSTLogger;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.wrapper.ForwardingNumber;
import com.telderio.wrapper.LanguageDetail;
import com.telderio.wrapper.Specialties;
import com.telderio.wrapper.UserContactDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParse {

	/**
	 * Builds a UserContactDetail from a response holding a DIRECTORY_DETAIL object. Returns null
	 * when the response is null or has no such key, so callers cannot tell these two cases apart.
	 * Otherwise it always returns an object, even if parsing stopped partway.
	 */
	public UserContactDetail getContactDetailList(JSONObject response) {
		UserContactDetail userContactDetail = new UserContactDetail();

		if (null == response)
			return null;

		// directory detail
		if (response != null && response.has(JsonTokens.DIRECTORY_DETAIL)) {
			try {
				JSONObject directoryDetail = response
						.getJSONObject(JsonTokens.DIRECTORY_DETAIL);
				// Every directory-detail field is optional and guarded by has(). A present key
				// with a non-string value is read through getString.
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
				// A PRIMARYEMAIL under the contact object is read later and overwrites this value
				// when both are present.
				if (directoryDetail.has(JsonTokens.PRIMARYEMAIL))
					userContactDetail.setPrimaryEmail(directoryDetail
							.getString(JsonTokens.PRIMARYEMAIL));

				// covering physician
				if (directoryDetail.has(JsonTokens.COVERINGPHY)) {
					// A covering physician given as a JSON null reads as the text "null". Calling
					// getJSONObject on it would throw and abandon the rest of the parse, so such a
					// value leaves every covering-physician field unset instead. The match ignores
					// case.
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
						// The literal "statusMessage" key is shared with the user-status block.
						// Here it fills the covering physician's message, not the user's own.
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
							// The check is a substring match, not an equality test. Any
							// covering-physician thumbnail whose text contains "null" anywhere is
							// not stored.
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
				// When present, the user status must be an object. There is no "null" guard here
				// as there is for the covering physician.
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
				// The directory object above is fetched without a has() check, and so is the
				// contact object below. If either is missing, the exception skips every remaining
				// field, including languages, specialties and current location.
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
					// Same guard as for the covering physician. A primary office whose string form
					// is "null" leaves all office fields unset rather than aborting the parse.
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
					JSONArray languages = directoryobject
							.getJSONArray("languages");
					// Three outcomes here. A missing "languages" key sets languages to null. An
					// empty array leaves the field untouched. A non-empty array sets a list with
					// one entry per element, in array order.
					if (languages != null && languages.length() > 0) {
						List<LanguageDetail> languageList = new ArrayList<LanguageDetail>(
								languages.length());
						for (int len = 0; len < languages.length(); len++) {
							LanguageDetail detail = new LanguageDetail();
							// Unlike the other fields, languageName and languageId are read
							// without has(). An element lacking either one throws and ends the
							// whole parse at this point.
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
					JSONArray specialties = directoryobject
							.getJSONArray(JsonTokens.SPECIALTIES_ARR);
					// Unlike languages, an empty specialties array still sets an empty list, not
					// null. Only a missing key gives null.
					List<Specialties> specialtiesList = new ArrayList<Specialties>(
							specialties.length());
					for (int len = 0; len < specialties.length(); len++) {
						Specialties specialtiesObj = new Specialties();
						// Each specialty key is optional. A missing key leaves that property unset
						// on its Specialties entry but still adds the entry.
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
					userContactDetail
							.setOrganizationalGroups(parseOrganizationalGroups(directoryobject
									.getJSONArray("organizationalGroups")));

				} else
					userContactDetail.setOrganizationalGroups(null);

				// external user info
				if (directoryobject.has("externalUserInfos")) {
					// The whole directory object is passed here, not the "externalUserInfos"
					// array. When the key is absent, the field is left untouched rather than set
					// to null.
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
							
				if (directoryobject.has(JsonTokens.THUMBNAIL_URI)) {
					String thumbURI = directoryobject
							.getString(JsonTokens.THUMBNAIL_URI);
					// Empty or null thumbnail text is not stored, so the field keeps its default.
					if (StringUtils.isNotEmpty(thumbURI))
						userContactDetail.setThumbnailImageURI(thumbURI);
				}

				if (directoryobject.has(JsonTokens.IMAGE_URI)) {
					String imageURI = directoryobject.getString(JsonTokens.IMAGE_URI);
					// Same rule as the thumbnail. Only a non-empty image URI is stored.
					if (StringUtils.isNotEmpty(imageURI))
						userContactDetail.setImageURI(imageURI);
				}

				if (directoryobject.has(JsonTokens.PRACTICE_DESCRIPTION))
					userContactDetail
							.setPracticeDescription((directoryobject
									.getString(JsonTokens.PRACTICE_DESCRIPTION)));
				// The flag is set only when the text is non-empty. Any casing of "true" gives
				// true, for example "TRUE" gives true, and every other value such as "yes" or "1"
				// gives false.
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
					// Once a current location exists, "place" is required. If it is missing, the
					// location id, coordinates and update time set above are kept, but no place
					// field is set.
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

					// The place reuses the CURRENT_LONGITUDE and CURRENT_LATITUDE keys, yet stores
					// them in separate place fields. Renaming either token changes both lookups.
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
				// The error is only logged here and never rethrown. Callers get no signal that the
				// returned detail is incomplete.
				e.printStackTrace();
				VSTLogger.e("JSONParse",
						"::getContactDetailList() error while parsing contact details ",
						e);
			}
			// After a JSONException, whatever was set before the failing key is kept, and every
			// later field stays at its default. Field order therefore decides what survives a
			// malformed response, so moving a block moves it into or out of the part that can be
			// lost.
			return userContactDetail;
		}
		return null;
	}
}
