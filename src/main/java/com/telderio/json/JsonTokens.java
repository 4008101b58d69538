/*
 * Defines only static String constants and four int codes, with no methods and no instance state,
 * so other code reads each value straight from the class. Many constants share one text: seven
 * fields hold "firstName" and six hold "status", for example. Names with the same text give the
 * same value, but editing one leaves its twins untouched. Java copies the value of each static
 * final String set from a literal into every class that reads it at build time, so changing one
 * needs those classes rebuilt. The fields without final are read at run time, and any code may
 * reassign them; every later reader then sees the new text.
 */
package com.telderio.json;

/**
 * The class is public and has the implicit public constructor, but an instance carries nothing
 * because every member is static, so callers refer to the class name directly.
 */
public class JsonTokens {

	// For GET_USER_PREFERENCES
	public static final String GET_USER_PREFERENCES = "User_Preferences";
	/**
	 * The request-tag values here do not share one casing style: GET_USER_PREFERENCES above holds
	 * "User_Preferences" and ADV_SEARCH holds "Adv_search", while most others are lower case with
	 * underscores. String equals is case-sensitive, so "adv_search" would not match ADV_SEARCH.
	 */
	public static final String GET_LOCATION = "get_location";
	public static final String GET_SINGLE_SECURE_TEXT = "get_singlesecuretext";
	public static final String GET_ALL_SECURETEXT = "get_all_securetext";
	public static final String LOGIN_PIN = "login";
	public static final String ADV_SEARCH = "Adv_search";
	public static final String LOCAL_SEARCH = "local_search";
	public static final String PLACE = "place";
	public static final String PLACENAME = "placeName";
	/**
	 * ID holds "id" and _ID holds "_id", two different texts. The text "id" is also held by
	 * ORG_ID, ORGSTAFFMEMBER_ID, COVERINGPHY_ID, CURRENT_PLACE_ID, CALL_ID and
	 * VOICEMESSAGE_FROMTO_ID, so any of those names yields the same key.
	 */
	public static final String ID = "id";
	public static final String _ID = "_id";
	public static final String NAME = "name";
	public static final String PREFERANCES = "preferences";
	public static final String PREFERANCE_ID = "preferenceId";
	/**
	 * VALUE and VAA_TOKEN_NUMBER both hold "value", so reading either name gives one and the same
	 * key.
	 */
	public static final String VALUE = "value";
	public static final String PREFERANCE_TYPEID = "preferenceTypeId";
	public static final String PREFERANCE_TYPENAME = "preferenceTypeName";
	public static final String RESPONSE = "response";
	public static final String VOICE_NUMBER = "voiceNumber";
	public static final String GET_PHONE_NUMBER = "get_phone_number";
	public static final String GET_SPECILITY = "get_specility";
	/**
	 * UPDATE_PROFILE holds "get_updateProfile", with a "get_" prefix that its identifier does not
	 * show; code comparing against it must use that full text.
	 */
	public static final String UPDATE_PROFILE = "get_updateProfile";

	// For VoiceMessage
	public static final String VOICE_TABLE = "VoiceMessage";
	/**
	 * VOICE_ID holds "voiceMessageId", while VOICEMESSAGE_ID further down holds "messageId"; a
	 * lookup with one text does not find a value stored under the other.
	 */
	public static final String VOICE_ID = "voiceMessageId";
	/**
	 * The VOICEMESSAGE_FROM_ and VOICEMESSAGE_TO_ values carry a "from_" or "to_" prefix, for
	 * example "from_id" and "to_id". The VOICEMESSAGE_FROMTO_ set further down holds the
	 * unprefixed "id", "name", "contactType" and "contactAddress" for either party. Only the
	 * prefixed set gives sender and recipient distinct texts.
	 */
	public static final String VOICEMESSAGE_FROM = "from";
	public static final String VOICEMESSAGE_FROM_ID = "from_id";
	public static final String VOICEMESSAGE_FROM_NAME = "from_name";
	public static final String VOICEMESSAGE_FROM_TYPE = "from_contactType";
	public static final String VOICEMESSAGE_FROM_ADDRESS = "from_contactAddress";
	public static final String VOICEMESSAGE_TO = "to";
	public static final String VOICEMESSAGE_TO_ID = "to_id";
	public static final String VOICEMESSAGE_TO_NAME = "to_name";
	public static final String VOICEMESSAGE_TO_TYPE = "to_contactType";
	public static final String VOICEMESSAGE_TO_ADDRESS = "to_contactAddress";
	
	/**
	 * VOICEMESSAGE_TYPE and SECURETEXT_MESSAGETYPE both hold "messageType".
	 */
	public static final String VOICEMESSAGE_TYPE = "messageType";
	public static final String VOICEMESSAGE_SUMMARY = "messageSummaries";
	public static final String VOICEMAIL_MESSAGE_SUMMARY = "voicemailMessage";
	public static final String READ_VOICEMAIL = "readVoiceMail";

	/**
	 * OPEN_HOURS ("open24Hours") and IS_HOURS ("is24Hours") are separate texts, and a value stored
	 * under one is not found under the other.
	 */
	public static final String OPEN_HOURS = "open24Hours";
	public static final String IS_HOURS = "is24Hours";

	/**
	 * These four attachment constants are not final, so any code may reassign them.
	 * ATTACHMENT_FILE_NAME holds "filename" in lower case, while SECURE_TEXTS_ATTACHMENT_FILE
	 * holds "fileName". The two differ only by case, so they do not match each other.
	 */
	public static String ATTACHMENT_FILE_NAME = "filename";
	public static String ATTACHMENT_ORIGINAL_FILE_NAME = "originalFilename";
	public static String ATTACHMENT_MESSEAGE_GUID = "messageGUID";
	public static String ATTACHMENT_SERVER_FILE_NAME = "serverFileName";

	/**
	 * LOCAL_DATE_TIME holds "locationDateTime", the same text as ORGSTAFFMEMBER_LOCATIONDATETIME
	 * and COVERINGPHY_LOCATIONDATETIME.
	 */
	public static final String LOCATION = "location";
	public static final String LOCAL_DATE_TIME = "locationDateTime";
	/**
	 * DESCRIPTION is not final, unlike most of its neighbours, so it can be reassigned at run
	 * time. It differs from PRACTICE_DESCRIPTION ("practiceDescription").
	 */
	public static String DESCRIPTION = "description";
	public static final String TYPE = "type";
	public static final String PHONE_NUMBER = "phone";
	public static final String STATUS = "status";
	public static final String STATUS_MESSAGE = "statusMessage";
	/**
	 * "latitude" is held by LATITUDE, OFFICE_LATITUDE, CURRENT_LATITUDE, SECURETEXT_LATITUDE,
	 * PH_LATITUDE and COVERINGPHY_LATITUDE. PRIMARYOFFICE_LAT holds the distinct
	 * "primaryOfficeLat".
	 */
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static String LOCATION_PLACE_NAME = "locationPlaceName";
	public static final String NETWORK_NUMBER = "networkNumber";
	public static final String DOCBEAT_NUMBER = "docbeatNumber";
	public static final String LAST_NAME = "lastName";
	public static final String FIRST_NAME = "firstName";
	public static final String UNIQUE_ID = "uniqueId";
	/**
	 * DIRECTORY_TYPE_DETAIL holds "directory_Type" with a capital T, while DIRECTORYDETAIL_TYPE
	 * holds "directoryDetail_type". Case is part of each value.
	 */
	public static final String DIRECTORY_TYPE_DETAIL = "directory_Type";
	public static final String DIRECTORY_SEARCH = "directory_search";
	public static final String DIRECTORY_CREDENTIALS = "directory_credentials";
	public static final String THUMB_URL = "thumbnailImageURI";
	public static final String HOSPITAL = "hospital";
	public static final String PHARMACY = "pharmacy";
	public static final String HOSPITAL_TYPE = "hospitalType";
	/**
	 * DIRECTORY_PUBLIC_KEY holds the prefixed "directory_publicKey". DIRECTORY_PUBLICKEY,
	 * STAFFMAP_PUBLICKEY and STAFF_MAP_PUBLIC_KEY all hold the bare "publicKey".
	 */
	public static final String DIRECTORY_PUBLIC_KEY = "directory_publicKey";
	public static final String CREDENTIALS = "credentials";
	public static final String TITLE = "title";
	public static final String JOB_TITLE = "jobTitle";
	public static final String SPECIAL_AMA_CODE = "specialtyAmaCode";
	/**
	 * The USER_ constants repeat texts already held above: USER_FIRSTNAME matches FIRST_NAME,
	 * USER_LASTNAME matches LAST_NAME, and USER_NETWORK_NUMBER matches NETWORK_NUMBER.
	 */
	public static final String USER = "user";
	public static final String USER_ID = "userId";
	public static final String USER_FIRSTNAME = "firstName";
	public static final String USER_LASTNAME = "lastName";
	public static final String USER_NETWORK_NUMBER = "networkNumber";
	public static final String OK = "ok";
	public static final String STATUS_TYPE_NAME = "statusTypeName";
	public static final String GROUPID = "groupId";
	public static final String GROUPNAME = "groupName";
	public static final String GROUPSHOWICON = "showIcon";
	public static final String GROUPIMAGEURL = "imageURI";
	public static final String IMAGE_URL = "imageURL";
	public static final String GROUPTYPE = "groupType";
	public static final String CONTACTS = "contacts";
	/**
	 * The values of the constants named with _TABLE do not follow one case style. Most are
	 * PascalCase like "OrganizationGroup" and "AllContact", but SECURE_TEXTS_TABLE holds
	 * "secureTexts" and DIRECTORY_GROUPS_TABLE holds "DIRECTORY_GROUPS". Each must be used exactly
	 * as written.
	 */
	public static final String ORGANIZATION_GROUP_TABLE = "OrganizationGroup";
	public static final String ORGANIZATION_SUB_GROUP_TABLE = "OrganizationSubGroup";
	public static final String ORGANIZATION_SUB_GROUP_ID = "OrganizationSubGroup_Id";
	/**
	 * ORGANIZATION_GROUP_ID, _NAME, _SHOWICON and _TYPE hold the same texts as GROUPID, GROUPNAME,
	 * GROUPSHOWICON and GROUPTYPE. ORGANIZATION_ATTRIBUTES holds "group_attributes", which differs
	 * from the "attributes" in ATTRIBUTES and GRP_ATTRIBUTES.
	 */
	public static final String ORGANIZATION_GROUP_ID = "groupId";
	public static final String ORGANIZATION_GROUP_NAME = "groupName";
	public static final String ORGANIZATION_GROUP_SHOWICON = "showIcon";
	public static final String ORGANIZATION_GROUP_TYPE = "groupType";
	public static final String ORGANIZATION_ATTRIBUTES = "group_attributes";
	public static final String ALL_CONTACT_TABLE = "AllContact";
	public static final String MATCH_TABLE = "MatchContact";
	/**
	 * Three close but distinct texts sit in this class: SECURE_TEXTS_TABLE "secureTexts",
	 * SINGLE_SECURE_TEXT "secureText" and SECURETEXT "texts".
	 */
	public static final String SECURE_TEXTS_TABLE = "secureTexts";
	public static final String SECURE_TEXTS_FromName = "fromName";
	public static final String SECURE_TEXTS_ToName = "toName";
	public static final String SECURE_TEXTS_ATTACHMENT_FILE = "fileName";
	public static final String SECURE_TEXTS_ATTACHMENT_IMAGE = "image";
	public static final String SECURE_TEXTS_ATTACHMENT_TABLE = "secureTextsAttachment";
	public static final String ORGANIZATIONS = "organizations";
	public static final String ORG_SUBGROUP = "subgroups";
	public static final String ORG_MEMBERS = "members";
	/**
	 * SPECIALTIES is not final and shares "specialties" with SPECIALTIES_ARR and the final
	 * SPECIALITIES. Reassigning SPECIALTIES at run time changes neither of the others.
	 */
	public static String SPECIALTIES = "specialties";
	public static final String ORG_ICONPATH = "iconPath";
	public static final String ORG_SHOWICON = "showIcon";
	public static final String ORG_ID = "id";
	public static final String ORG_NAME = "name";
	public static final String ORG_GROUP = "organizationalGroup";
	/**
	 * ORG_GROUPS is final and ORGGRP is not; both start as "organizationalGroups". A run-time
	 * reassignment of ORGGRP leaves ORG_GROUPS and the copies inlined elsewhere unchanged.
	 */
	public static final String ORG_GROUPS = "organizationalGroups";
	public static final String STAFF_ID = "staffId";
	public static String ORGGRP = "organizationalGroups";
	/**
	 * STAFFMAP holds "staffMap" and STAFF_MAP_TABLE holds "StaffMap"; they differ only in the
	 * first letter, so they are not equal strings.
	 */
	public static String STAFFMAP = "staffMap";
	public static final String ORGANIZATION_NAMES = "organizationNames";

	public static final String DIRECTORY_GROUPS_TABLE = "DIRECTORY_GROUPS";

	/**
	 * GRANTED_GROUP_ID is not final, so its value can be changed at run time, unlike the EUI_
	 * constants that follow.
	 */
	public static String GRANTED_GROUP_ID = "grantedGroupId";
	/**
	 * Several EUI_ texts match constants elsewhere. EUI_VOICE_NUMBER matches VOICE_NUMBER,
	 * EUI_GROUP_ID and EUI_GROUP_NAME match GROUPID and GROUPNAME, EUI_CREATED matches
	 * SECURETEXT_CREATED, and EUI_UPDATED matches SECURETEXT_UPDATED and CURRENT_UPDATE.
	 */
	public static final String EXTERNAL_USER_INFO_TABLE = "ExternalUserInfo";
	public static final String EUI_CREATED = "created";
	public static final String EUI_UPDATED = "updated";
	public static final String EUI_MESSAGING_STATE = "messagingState";
	public static final String EUI_EXTERNAL_USER_INFO_ID = "externalUserInfoId";
	public static final String EUI_MESSAGING_STATE_UPDATED = "messagingStateUpdated";
	public static final String EUI_ON_PREM_TEXT_USER_STATE = "onPremTextUserState";
	public static final String EUI_VOICE_NUMBER = "voiceNumber";
	public static final String EUI_VOICE_STATE = "voiceState";
	public static final String EUI_VOICE_STATE_UPDATED = "voiceStateUpdated";
	public static final String EUI_GROUP_ID = "groupId";
	public static final String EUI_EXTERNAL_USER_INFOS = "externalUserInfos";
	/**
	 * The value is the plain "externalUserId", with no trailing characters. A lookup with this
	 * constant matches only a key spelled exactly that way.
	 */
	public static final String EUI_EXTERNAL_USER_ID = "externalUserId";
	public static final String EUI_GROUP_NAME = "groupName";

	/**
	 * Four distinct int codes in the order PUT 0, GET 1, POST 2, DELETE 3. For example, a caller
	 * passing 2 selects POST, not PUT or DELETE. As compile-time constants they can serve as
	 * switch case labels. Renumbering them changes what any stored or compared int means.
	 */
	public static final int PUT_METHOD = 0;
	public static final int GET_METHOD = 1;
	public static final int POST_METHOD = 2;
	public static final int DELETE_METHOD = 3;

	// for DIRECTORY
	public static final String DIRECTORY_TITLE = "directory_title";
	/**
	 * DIRECTORY_CONTEXT_TABLE, like DIRECTORY_GROUPS_TABLE, holds an upper-case value with an
	 * underscore, unlike most other table values.
	 */
	public static final String DIRECTORY_CONTEXT_TABLE = "DIRECTORY_CONTEXT";

	// for Organization
	public static final String ORG_ID_NAME = "organizationIdNames";
	/**
	 * ORGANIZATION_PARENT_GROUP_ID is final, while PARENT_GROUP_ID further down is not; both hold
	 * "parentGroupId".
	 */
	public static final String ORGANIZATION_PARENT_GROUP_ID = "parentGroupId";
	public static final String DIRECTORY_IDS = "directoryIds";
	public static final String ASSOCIATED_IDS = "associatedGroupIds";

	// For get/post user directory member
	public static final String GET_USER_DIRECTORY_MEMBERS = "get_user_directory_members";
	/**
	 * DIRECTORY_TYPE is one of many names holding "type", alongside TYPE, ORGSTAFFMEMBER_TYPE,
	 * USERTYPE, SECURETEXT_TYPE and COVERINGPHY_TYPE. DIRECTORY_LICENCE holds "licenses", spelled
	 * differently from its identifier.
	 */
	public static String DIRECTORY_TYPE = "type";
	public static String DIRECTORY_LICENCE = "licenses";
	public static String DIRECTORY_PUBLICKEY = "publicKey";
	/**
	 * The ORGSTAFFMEMBER_ values are bare keys identical to general constants such as TITLE,
	 * FIRST_NAME and PHONE_NUMBER, so staff-member and top-level lookups use the same texts.
	 */
	public static final String ORGSTAFFMEMBER_TYPE = "type";
	public static final String ORGSTAFFMEMBER_DOCBEATNUMBER = "docbeatNumber";
	public static final String ORGSTAFFMEMBER_UNIQUEID = "uniqueId";
	public static final String ORGSTAFFMEMBER_TTITLE = "title";
	public static final String ORGSTAFFMEMBER_FIRSTNAME = "firstName";
	public static final String ORGSTAFFMEMBER_LASTNAME = "lastName";
	public static final String ORGSTAFFMEMBER_IMAGEURI = "imageURI";
	public static final String ORGSTAFFMEMBER_ID = "id";
	public static final String ORGSTAFFMEMBER_NAME = "name";
	public static final String ORGSTAFFMEMBER_CREDENTIALS = "credentials";
	public static final String ORGSTAFFMEMBER_PHONE = "phone";
	public static final String ORGSTAFFMEMBER_FAX = "fax";
	public static final String ORGSTAFFMEMBER_LOCATIONDATETIME = "locationDateTime";
	public static final String ORGSTAFFMEMBER_ADDRESS1 = "address1";
	public static final String ORGSTAFFMEMBER_ADDRESS2 = "address2";
	public static final String ORGSTAFFMEMBER_CITY = "city";
	public static final String ORGSTAFFMEMBER_STATE = "state";
	public static final String ORGSTAFFMEMBER_ZIP = "zip";
	/**
	 * ORGSTAFFMEMBER_SPECILITYAMACODE holds "specialtyAmaCode", while SPECIALITY_CODE and AMACODE
	 * hold the shorter "amaCode". The two are different keys.
	 */
	public static final String ORGSTAFFMEMBER_SPECILITYAMACODE = "specialtyAmaCode";
	public static final String ORGSTAFFMEMBER_SPECILITYNAME = "specialtyName";
	public static final String DIRECTORYDETAIL_TYPE = "directoryDetail_type";
	public static String DIRECTORY_DETAIL = "directoryDetail";

	/**
	 * None of the constants from here through PRACTICE_DESCRIPTION is final. Readers fetch them at
	 * run time rather than having the text inlined, and any code may reassign them.
	 */
	public static String DOCBEATUSER = "docBeatUser";
	public static String STAFFMAP_STAFFID = "staffId";
	public static String STAFFMAP_LASTNAME = "lastName";
	public static String STAFFMAP_FIRSTNAME = "firstName";
	public static String STAFFMAP_USERNAME = "userName";
	public static String STAFFMAP_PROFILEID = "profileId";
	public static String STAFFMAP_PUBLICKEY = "publicKey";
	public static String STAFFMAP_IMAGEURI = "imageURI";
	public static String STAFFMAP_NICKNAME = "nickname";
	public static String STAFFMAP_MIDDLENAME = "middleName";
	public static String STAFFMAP_MAIDENNAME = "maidenName";
	public static String STAFFMAP_TITLE = "title";
	public static String STAFFMAP_CREDENTIALS = "credentials";
	/**
	 * STAFFMAP_STAFFDESCRIM holds "staffDiscrim", as do STAFFDISCRIM, STAFF_MAP_STAFF_DISCRIM and
	 * USER_STAFF_DISCRIM; use the identifiers as spelled.
	 */
	public static String STAFFMAP_STAFFDESCRIM = "staffDiscrim";
	/**
	 * STATUSTYPEID and CALL_STATUSTYPEID share "statusTypeId". STATUSNAME holds "statusName",
	 * which is not the "statusTypeName" held by STATUS_TYPE_NAME and CALL_STATUSTYPENAME.
	 */
	public static String STATUSTYPEID = "statusTypeId";
	public static String STATUSNAME = "statusName";
	public static String STAFFMAP_PHOTOAVIL = "photoAvailable";
	public static String STAFFMAP_CONTACTADDRESS = "contactAddresses";
	public static String STAFFMAP_CONTACTADDRESS_ID = "contactAddressId";
	public static String STAFFMAP_CONTACTADDRESS_CONTACTTYPEID = "contactTypeId";
	public static String STAFFMAP_CONTACTADDRESS_CONTACTTYPENAME = "contactTypeName";
	public static String STAFFMAP_CONTACTADDRESS_ISPREFERRED = "isPreferred";
	public static String STAFFMAP_CONTACTADDRESS_CONTACTSTRING = "contactString";
	public static String TYPEFORDISPLAY = "typeForDisplay";
	public static String INFOVERIFIED = "infoVerified";
	public static String IS_CONTACT = "isContact";
	public static String IMAGE_URI = "imageURI";
	public static String THUMBNAIL_URI = "thumbnailImageURI";
	public static String STAFFID = "staffId";
	public static String STAFFDISCRIM = "staffDiscrim";
	public static String OWNERSTAFFID = "ownerStaffId";
	public static String FIRSTNAME = "firstName";
	public static String MIDDLENAME = "middleName";
	public static String MAIDENNAME = "maidenName";
	public static String NICKNAME = "nickname";
	public static String SALUTATION = "salutation";
	/**
	 * SPELITY_ID (not final) and SPECIALITY_ID (final) both hold "specialtyId".
	 */
	public static String SPELITY_ID = "specialtyId";
	public static String LASTNAME = "lastName";
	public static String MEDICALSCHOOL = "medicalSchool";
	public static String INTERNSHIP = "internship";
	public static String RESIDENCY = "residency";
	public static String FELLOWSHIP = "fellowship";
	public static String BOARDCERTIFICATION = "boardCertification";
	public static String TRAINING = "training";
	public static String LANGUAGEID = "languageId";
	public static String LANGUAGENAME = "languageName";
	public static String NETWORKNUMBER = "networkNumber";
	public static String CELLNUMBER = "cellNumber";
	public static String HOMEPHONE = "homePhone";
	public static String OFFICENUMBER = "officeNumber";
	public static String PAGERNUMBER = "pagerNumber";
	public static String FAXNUMBER = "faxNumber";
	public static String OTHERPHONE1 = "otherPhone1";
	public static String OTHERPHONE2 = "otherPhone2";
	public static String PRIMARYEMAIL = "primaryEmail";
	public static String SECONDARYEMAIL = "secondaryEmail";
	public static String WEBSITE = "website";
	public static String PRACTICE_DESCRIPTION = "practiceDescription";
	/**
	 * COMMENT is final amid the mutable block and shares "comment" with PH_COMMENT.
	 */
	public static final String COMMENT = "comment";
	public static String PRIMARY_OFFICE = "primaryOffice";
	/**
	 * OFFICE_PLACEDREAM holds "placeDiscrim", the same text as PH_PLACE_DISCRIM.
	 */
	public static String OFFICE_PLACEDREAM = "placeDiscrim";
	public static String OFFICE_NAME = "name";
	public static String OFFICE_PHONE = "phone";
	public static String OFFICE_STREET = "street1";
	public static String OFFICE_STREET_2 = "street2";
	public static String OFFICE_CITY = "city";
	public static String OFFICE_STATE = "state";
	public static String OFFICE_ZIP = "zip";
	public static String OFFICE_FAX = "fax";
	/**
	 * Radius-like keys differ in text: OFFICE_RADIOUS holds "radious", CURRENT_PLACE_RADIOUS holds
	 * "radius" and PH_RADIUS_METERS holds "radiusMeters". A lookup matches only the exact text it
	 * is given.
	 */
	public static String OFFICE_RADIOUS = "radious";
	public static String OFFICE_LATITUDE = "latitude";
	public static String OFFICE_LONGITUDE = "longitude";
	public static String SECONDARYOFFICE = "secondaryOffice";
	public static String NPID = "npid";
	public static String SPECIALTIES_ARR = "specialties";
	public static final String SPECIALITIES = "specialties";
	public static final String SPECIALITY_NAME = "specialtyName";
	public static final String SPECIALITY_CODE = "amaCode";
	public static final String SPECIALITY_ID = "specialtyId";
	public static final String ADD_CONTACT = "add_contact";
	public static final String REMOVE_CONTACT = "remove_contact";
	public static final String SPECIALITY_TABLE = "SpecialityDetails";
	public static final String LANGUAGE_TABLE = "LanguageDetails";
	/**
	 * The Id suffix is cased differently from value to value: CONTACT_ID holds "Contact_ID", while
	 * CONTACT_SPECIALITY_ID holds "contactSpeciality_Id".
	 */
	public static final String CONTACT_ID = "Contact_ID";
	public static final String CONTACT_SPECIALITY_ID = "contactSpeciality_Id";
	public static final String CONTACT_LANGUAGE_ID = "contactLanguage_Id";
	public static final String CONTACT_DETAILS_ANONYMOUS = "anonymous";
	/**
	 * The CONTACT_ADDRESSES_ key texts equal the STAFFMAP_CONTACTADDRESS_ ones, for example
	 * "contactString" and "isPreferred".
	 */
	public static final String CONTACT_ADDRESSES_ID = "contactAddressId";
	public static final String CONTACT_ADDRESSES_TABLE = "ContactAddresses";
	public static final String CONTACT_ADDRESSES_CONTACT_STRING = "contactString";
	public static final String CONTACT_ADDRESSES_CONTACT_TYPENAME = "contactTypeName";
	public static final String CONTACT_ADDRESSES_CONTACT_TYPE_ID = "contactTypeId";
	public static final String CONTACT_ADDRESSES_IS_PREFERRED = "isPreferred";
	public static final String CONTACT_ORGANIZATION_GROUP_TABLE = "contactOrganizationGroup";
	public static final String CONTACT_ORGANIZATION_GROUP_ID = "contactOrganizationGroup_Id";
	public static final String CALL_STATUS_NUMBER = "number";
	public static final String CALL_STATUS_NAME = "name";
	public static final String LANGUAGES = "languages";
	public static final String LANGUAGE_ID = "languageId";
	public static final String LANGUAGE_NAME = "languageName";
	/**
	 * MATCH_TYPE holds "Match_type" with a leading capital letter.
	 */
	public static final String MATCH_TYPE = "Match_type";

	public static String PARENT_GROUP_ID = "parentGroupId";
	public static String GRP_ID = "groupId";
	public static String GRP_NAME = "groupName";
	public static String GRP_TYPE = "groupType";
	public static String GRP_ATTRIBUTES = "attributes";
	/**
	 * CONTACT_TYPE_FAVORITE holds lower-case "favorite" while CONTACT_TYPE_EXTERNAL_GROUP holds
	 * PascalCase "ExternalGroup".
	 */
	public static String CONTACT_TYPE_FAVORITE = "favorite";
	public static String CONTACT_TYPE_EXTERNAL_GROUP = "ExternalGroup";
	public static String VAA_TOKEN = "voiceToken";
	public static String VAA_TOKEN_NUMBER = "value";
	public static String VAA_PHONE_NUMBER = "vaaPhoneNumber";
	public static String USERTYPE = "type";
	public static String USERSTATUS = "status";
	public static String ACTION = "action";
	public static final String ADDRESS_ONE = "address1";
	public static final String ADDRESS_TWO = "address2";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String ZIP = "zip";
	/**
	 * COVERINGPHY and COVERINGPHY_PHYSICIAN both hold "coveringPhysician". Each
	 * COVERINGPHY_PHYSICIAN_ value is "coveringPhysician_" plus a bare key from the COVERINGPHY_
	 * group below. For example, COVERINGPHY_PHYSICIAN_ZIP "coveringPhysician_zip" pairs with
	 * COVERINGPHY_ZIP "zip". Only the prefixed set has a status-message entry.
	 */
	public static String COVERINGPHY = "coveringPhysician";
	public static String COVERINGPHY_PHYSICIAN = "coveringPhysician";
	public static String COVERINGPHY_PHYSICIAN_ADDRESS1 = "coveringPhysician_address1";
	public static String COVERINGPHY_PHYSICIAN_CITY = "coveringPhysician_city";
	public static String COVERINGPHY_PHYSICIAN_DOCBEATNUMBER = "coveringPhysician_docbeatNumber";
	public static String COVERINGPHY_PHYSICIAN_FIRSTNAME = "coveringPhysician_firstName";
	public static String COVERINGPHY_PHYSICIAN_ID = "coveringPhysician_id";
	public static String COVERINGPHY_PHYSICIAN_LASTNAME = "coveringPhysician_lastName";
	public static String COVERINGPHY_PHYSICIAN_LATITUDE = "coveringPhysician_latitude";
	public static String COVERINGPHY_PHYSICIAN_LOCATIONDATETIME = "coveringPhysician_locationDateTime";
	public static String COVERINGPHY_PHYSICIAN_LONGITUDE = "coveringPhysician_longitude";
	public static String COVERINGPHY_PHYSICIAN_NAME = "coveringPhysician_name";
	public static String COVERINGPHY_PHYSICIAN_PHONE = "coveringPhysician_phone";
	public static String COVERINGPHY_PHYSICIAN_SPECILITYAMACODE = "coveringPhysician_specialtyAmaCode";
	public static String COVERINGPHY_PHYSICIAN_SPECILITYNAME = "coveringPhysician_specialtyName";
	public static String COVERINGPHY_PHYSICIAN_STATE = "coveringPhysician_state";
	public static String COVERINGPHY_PHYSICIAN_STATUSMESSAGE = "coveringPhysician_statusMessage";
	public static String COVERINGPHY_PHYSICIAN_STATUSTYPENAME = "coveringPhysician_statusTypeName";
	public static String COVERINGPHY_PHYSICIAN_THUMBURL = "coveringPhysician_thumbnailImageURI";
	public static String COVERINGPHY_PHYSICIAN_TYPE = "coveringPhysician_type";
	public static String COVERINGPHY_PHYSICIAN_UNIQUEID = "coveringPhysician_uniqueId";
	public static String COVERINGPHY_PHYSICIAN_ZIP = "coveringPhysician_zip";
	/**
	 * The bare COVERINGPHY_ texts match general constants such as CITY, ZIP and LATITUDE, so they
	 * name the same keys.
	 */
	public static String COVERINGPHY_ADDRESS1 = "address1";
	public static String COVERINGPHY_CITY = "city";
	public static String COVERINGPHY_DOCBEATNUMBER = "docbeatNumber";
	public static String COVERINGPHY_FIRSTNAME = "firstName";
	public static String COVERINGPHY_ID = "id";
	public static String COVERINGPHY_LASTNAME = "lastName";
	public static String COVERINGPHY_LATITUDE = "latitude";
	public static String COVERINGPHY_LOCATIONDATETIME = "locationDateTime";
	public static String COVERINGPHY_LONGITUDE = "longitude";
	public static String COVERINGPHY_NAME = "name";
	public static String COVERINGPHY_PHONE = "phone";
	public static String COVERINGPHY_SPECILITYAMACODE = "specialtyAmaCode";
	public static String COVERINGPHY_SPECILITYNAME = "specialtyName";
	public static String COVERINGPHY_STATE = "state";
	public static String COVERINGPHY_STATUSTYPENAME = "statusTypeName";
	public static String COVERINGPHY_THUMBURL = "thumbnailImageURI";
	public static String COVERINGPHY_TYPE = "type";
	public static String COVERINGPHY_UNIQUEID = "uniqueId";
	public static String COVERINGPHY_ZIP = "zip";
	public static String DIRECTORY = "directory";
	public static String DEFAULT_CONTACT = "defaultContact";
	public static String CONTACT = "contact";
	/**
	 * The flag texts mix styles: "allContact_Flag" and "contact_Flag" have a capital F after an
	 * underscore, while MATCH_CONTACTS holds the lower-case "match_contacts".
	 */
	public static final String ALL_CONTACT_FLAG = "allContact_Flag";
	public static final String MATCH_CONTACTS = "match_contacts";
	public static final String CONTACT_FLAG = "contact_Flag";
	public static String AMACODE = "amaCode";
	/**
	 * CURRENT_PLACE holds "place", the same as PLACE. CURRENT_PLACE_ID and CURRENT_PLACE_NAME
	 * repeat "id" and "name".
	 */
	public static String CURRENT_PLACE = "place";
	public static String CURRENT_PLACE_ID = "id";
	public static String CURRENT_PLACE_NAME = "name";
	public static String CURRENT_PLACE_COUNT = "count";
	public static String CURRENT_PLACE_RADIOUS = "radius";
	public static String CURRENT_LATITUDE = "latitude";
	public static String CURRENT_LONGITUDE = "longitude";
	public static String CURRENT_UPDATE = "updated";
	public static final String CATEGORY_TYPEID = "categoryTypeId";
	public static final String CATEGORY_TYPENAME = "categoryTypeName";
	public static final String CURRENT_BED_STATUS = "currentBedStatus";
	public static final String CURRENT_ER_WAIT_TIME = "currentErWaitTime";
	public static String CURRENT_LOCATIONID = "locationId";
	public static String CURRENT_LOCATION = "currentLocation";
	public static final String ATTRIBUTES = "attributes";
	/**
	 * Every SECURETEXT_ constant here is mutable except SECURETEXT_SECURETEXT_REPLY_ID, which is
	 * final.
	 */
	public static String SECURETEXT = "texts";
	public static String SECURETEXT_TODELETED = "toDeleted";
	public static String SECURETEXT_FROMDELETED = "fromDeleted";
	public static String SECURETEXT_NOTIFIED = "notified";
	public static String SECURETEXT_THREAD_SUBJECT = "threadSubject";
	public static String SECURETEXT_OTHERPARTY = "otherParty";
	public static String SECURETEXT_CREATED = "created";
	public static String SECURETEXT_SENT = "sent";
	public static String SECURETEXT_DELIVERED = "delivered";
	public static String SECURETEXT_UPDATED = "updated";
	public static String SECURETEXT_PRIORITY = "priority";
	public static String SECURETEXT_READ = "read";
	public static String SECURETEXT_EXPIRATION = "expiration";
	public static String SECURETEXT_EXPIRATIONSPAN = "expirationSpan";
	public static String SECURETEXT_SCHEDULED = "scheduled";
	public static String SECURETEXT_FWDTO = "forwardedTo";
	public static String SECURETEXT_FWDFROM = "forwardedFrom";
	/**
	 * SECURETEXT_FROM and SECURETEXT_TO hold the plain "from" and "to", shared with
	 * VOICEMESSAGE_FROM and VOICEMESSAGE_TO. SECURE_TEXT_FROM and SECURE_TEXT_TO hold
	 * "secure_from" and "secure_to".
	 */
	public static String SECURETEXT_FROM = "from";
	public static String SECURETEXT_TO = "to";
	public static String SECURETEXT_LATITUDE = "latitude";
	public static String SECURETEXT_LONGITUDE = "longitude";
	public static String SECURETEXT_ATTACHMENTS_ARR = "attachments";
	public static String SECURETEXT_ID = "secureTextId";
	public static String SECURETEXT_MESSAGETYPE = "messageType";
	public static String SECURETEXT_METADATA = "metadata";
	public static String SECURETEXT_MESSAGE = "message";
	public static String SECURETEXT_OWNERID = "secureTextOwnerId";
	public static String SECURETEXT_OWNER = "owner";
	/**
	 * The values "maxResults", "firstResult", "totalItems" and "items" are separate keys; "items"
	 * is unrelated to the "texts" held by SECURETEXT.
	 */
	public static String SECURETEXT_MAXRESULT = "maxResults";
	public static String SECURETEXT_FIRSTRESULT = "firstResult";
	public static String SECURETEXT_TYPE = "type";
	public static String SECURETEXT_SOURCE = "source";
	/**
	 * SECURETEXT_FILENAME holds "filename" like ATTACHMENT_FILE_NAME, not the "fileName" held by
	 * SECURE_TEXTS_ATTACHMENT_FILE.
	 */
	public static String SECURETEXT_FILENAME = "filename";
	public static String SECURETEXT_UNIQUEID = "uniqueId";
	public static final String SECURETEXT_SECURETEXT_REPLY_ID = "secureTextReplyId";
	public static String SECURETEXT_TOTALITEM = "totalItems";
	public static String SECURETEXT_ITEMARRAY = "items";
	public static String SECURE_TEXT_TO = "secure_to";
	public static String SECURE_TEXT_FROM = "secure_from";
	public static String SECURETEXT_MCR = "MCR";
	public static String SECURE_TEXT_TERMINATED = "terminated";
	/**
	 * SECURE_TEXT_THREAD_ID holds "threadID" with an upper-case ID, so "threadId" would not match.
	 */
	public static String SECURE_TEXT_THREAD_ID = "threadID";
	public static String SINGLE_SECURE_TEXT = "secureText";
	public static String MODE = "offline_mode";
	public static String DISTANCE = "distance";

	// USER API's JsonTokens
	public static final String POST_SECURITY_ANSWER = "post_security_answer";
	public static final String GET_SECURITY_QUESTION = "get_security_question";
	/**
	 * FORWARDING_NUMBER holds the tag "get_forwarding_numbers", a different text from
	 * FORWORDNUMBER's "forwardingNumber".
	 */
	public static final String FORWARDING_NUMBER = "get_forwarding_numbers";
	public static final String GET_CONTACT = "get_contact";
	public static final String GET_USER_DIRECTORY_CONTEXT = "get_user_directory_contexts";

	/**
	 * CALL_STATUS and CALL_NUMBER_STATUS both hold "status". CALL_NUMBER, CALL_STATUS_NUMBER and
	 * FORWORDNUMBER_NUMBER all hold "number".
	 */
	public static final String CALL_EXTENSION = "extension";
	public static final String CALL_ID = "id";
	public static final String CALL_EXPIRATION = "expiration";
	public static final String CALL_STATUS = "status";
	public static final String CALL_NUMBER_STATUS = "status";
	public static final String CALL_NUMBER = "number";
	public static final String CALL_PRIORITY = "priority";
	public static final String CALL_RULES = "rules";
	public static final String CALL_STATUSTYPEID = "statusTypeId";
	public static final String CALL_STATUSTYPENAME = "statusTypeName";
	public static final String FAX = "fax";

	// For forwarding numbers
	public static String FORWORDNUMBER = "forwardingNumber";
	/**
	 * The FORWORDNUMBER_ constants are mutable. Apart from FORWORDNUMBER_ID, their texts ("name",
	 * "number", "extension", "priority", "status") match the final CALL_ constants above.
	 */
	public static String FORWORDNUMBER_ID = "forwardingNumberId";
	public static String FORWORDNUMBER_NAME = "name";
	public static String FORWORDNUMBER_NUMBER = "number";
	public static String FORWORDNUMBER_EXTN = "extension";
	public static String FORWORDNUMBER_PRIORITY = "priority";
	public static String FORWORDNUMBER_STATUS = "status";

	// For StaffMap
	public static final String STAFF_MAP_TABLE = "StaffMap";
	public static final String STAFF_MAP_USERNAME = "userName";
	public static final String STAFF_MAP_PROFILE_ID = "profileId";
	public static final String STAFF_MAP_PUBLIC_KEY = "publicKey";
	public static final String STAFF_MAP_FIRSTNAME = "firstName";
	public static final String STAFF_MAP_LASTNAME = "lastName";
	/**
	 * STAFF_MAP_PRESENCE holds "userPresence", which no other constant here shares.
	 */
	public static final String STAFF_MAP_PRESENCE = "userPresence";
	public static final String STAFF_MAP_IMAGE_URL = "imageURI";
	public static final String STAFF_MAP_STAFF_DISCRIM = "staffDiscrim";
	public static final String USER_IMAGE_URL = "imageURI";
	public static final String USER_PHOTO_AVAILABLE = "photoAvailable";
	public static final String STAFF_MAP_PHOTO_AVAILABLE = "photoAvailable";
	public static final String USER_STATUS = "status";
	public static final String STAFF_MAP_NICK_NAME = "nickname";
	public static final String STAFF_MAP_MIDDLE_NAME = "middleName";
	public static final String STAFF_MAP_MAIDEN_NAME = "maidenName";
	public static final String STAFF_MAP_TITLE = "title";
	public static final String STAFF_MAP_CREDENTIALS = "credentials";

	public static final String USER_STAFFID = "staffId";
	public static final String USER_STAFF_DISCRIM = "staffDiscrim";

	/**
	 * VOICEMESSAGE_SENTDATE "sentDate" and VOICEMESSAGE_DATESENT "dateSent" are two distinct keys
	 * with the words reversed.
	 */
	public static final String VOICEMESSAGE_PRIORITY = "priority";
	public static final String VOICEMESSAGE_SCHEDULEDELIVERY = "scheduledDelivery";
	public static final String VOICEMESSAGE_CONTENT = "content";
	public static final String VOICEMESSAGE_READ = "read";
	public static final String VOICEMESSAGE_SENTDATE = "sentDate";
	public static final String VOICEMESSAGE_ID = "messageId";
	public static final String VOICEMESSAGE_CC = "cc";
	public static final String VOICEMESSAGE_DATESENT = "dateSent";
	public static final String VOICEMESSAGE_OPENED = "opened";
	public static final String VOICEMESSAGE_FROMTO_NAME = "name";
	public static final String VOICEMESSAGE_FROMTO_ID = "id";
	public static final String VOICEMESSAGE_FROMTO_TYPE = "contactType";
	public static final String VOICEMESSAGE_FROMTO_ADDRESS = "contactAddress";
	/**
	 * VOICEMESSAGE_AUDIODURRATION holds "audioDuration", while VOICEMESSAGE_AUDIO_DURATION holds
	 * the bare "duration".
	 */
	public static final String VOICEMESSAGE_AUDIODURRATION = "audioDuration";
	// Media
	public static final String VOICEMESSAGE_AUDIO_DURATION = "duration";
	public static final String VOICEMESSAGE_AUDIO_FORMAT = "format";
	public static final String VOICEMESSAGE_AUDIO_SOUNDCLIPID = "soundClipId";
	// Rules
	public static final String RULES = "rules";
	/**
	 * RULES and CALL_RULES both hold "rules". RULES_TYPE and RULES_VALUES hold "ruleType" and
	 * "ruleValue", singular.
	 */
	public static final String RULES_TYPE = "ruleType";
	public static final String RULES_VALUES = "ruleValue";

	/**
	 * Both PHYSICIAN_ texts join their prefix in camelCase with no separator, for example
	 * "physicianStatusTypeName".
	 */
	public static final String PHYSICIAN_LOCATION_PLACE_NAME = "physicianLocationPlaceName";
	public static final String PHYSICIAN_STATUS_TYPE_NAME = "physicianStatusTypeName";

	// Hospital
	public static final String PH_PLACE_ID = "placeId";
	public static final String PH_PLACE_NAME = "placeName";
	public static final String PH_PLACE_DISCRIM = "placeDiscrim";
	public static final String PH_COMMENT = "comment";
	public static final String PH_PHONE = "phone";
	public static final String PH_STREET1 = "street1";
	public static final String PH_STREET2 = "street2";
	public static final String PH_CITY = "city";
	public static final String PH_FAX = "fax";
	public static final String PH_STATE = "state";
	public static final String PH_ZIP = "zip";
	public static final String PH_LATITUDE = "latitude";
	public static final String PH_LONGITUDE = "longitude";
	/**
	 * PH_RADIUS_METERS holds "radiusMeters", distinct from both OFFICE_RADIOUS and
	 * CURRENT_PLACE_RADIOUS.
	 */
	public static final String PH_RADIUS_METERS = "radiusMeters";

	/**
	 * The PRIMARYOFFICE_ values are "primaryOffice" plus a capitalized suffix with no separator,
	 * for example "primaryOfficeZip". This differs from the underscore used by the
	 * COVERINGPHY_PHYSICIAN_ set. LAT and LON hold the shortened "primaryOfficeLat" and
	 * "primaryOfficeLon".
	 */
	public static final String PRIMARYOFFICE_NAME = "primaryOfficeName";
	public static final String PRIMARYOFFICE_PLACE_DISCRIM = "primaryOfficePlaceDiscrim";
	public static final String PRIMARYOFFICE_STREET = "primaryOfficeStreet1";
	public static final String PRIMARYOFFICE_STREET_2 = "primaryOfficeStreet2";
	public static final String PRIMARYOFFICE_CITY = "primaryOfficeCity";
	public static final String PRIMARYOFFICE_STATE = "primaryOfficeState";
	public static final String PRIMARYOFFICE_ZIP = "primaryOfficeZip";
	public static final String PRIMARYOFFICE_LAT = "primaryOfficeLat";
	public static final String PRIMARYOFFICE_LON = "primaryOfficeLon";

}
