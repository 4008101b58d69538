/*
 * Holds the chosen server environment in static fields and builds request addresses from it.
 * setServer(ctx, index) maps an environment constant to CUR_ENV and three base addresses. It also
 * saves the index under Server_Index in the RULES preferences and broadcasts URL_CHANGE_INTENT.
 * setServer(ctx) restores the saved index, defaulting to PRODUCTION, but only while BASE_URL is
 * still empty. Most builders append a path to BASE_URL as it stands when called, so before any
 * setServer call they return a bare path. The help, getting-started and support-status getters
 * switch on CUR_ENV unless SUPPORT_MSG_URL is non-empty.
 */
package com.telderio.json;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.telderio.logs.VSTLogger;
import com.telderio.util.UtilityClass;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class JSONServiceURL{

	public static final String TAG=JSONServiceURL.class.getSimpleName();
	/**
	 * Stays empty until setServer runs. setServer(ctx) treats an empty value as meaning no server
	 * has been chosen yet.
	 */
	public static String BASE_URL = "";

	public static  String BASE_URL_WEB ="";
	public static  String BASE_URL_HELP ="";

	/**
	 * Action of the broadcast sent by setServer. Its data Uri carries the new BASE_URL.
	 */
	public static final String URL_CHANGE_INTENT =JSONServiceURL.class.getName() + ".CHANGE";

	/**
	 * Starts at PRODUCTION. Only setServer changes it, and its default branch leaves it as it was.
	 */
	private static int CUR_ENV = JSONServiceURL.PRODUCTION;

	public static int getCurEnvindex(){
		return CUR_ENV;
	}

	/**
	 * These indices are what setServer saves under Server_Index, so changing a value remaps
	 * selections that were saved earlier.
	 */
	public static final int DEV = 0;
	public static final int TEST = 1;
	public static final int PRODUCTION = 2;
	public static final int STAGING = 3;
	public static final int LOAD = 4;
	public static final int DEV_INDIA = 5;
	public static final int DEV_VST = 6;
	public static final int PRODUCTION_COPY = 7;
	public static final int BLR_VST = 8;


	public static String getUserGuideCurEnvURL(){

		// With the server setting (Utils.setSelectedServer sets SUPPORT_MSG_URL with it), the help address is used in every environment.
		if (SUPPORT_MSG_URL.length() > 0) {
			return BASE_URL_HELP;
		}
		// Reached only when SUPPORT_MSG_URL is empty. Each environment maps to a fixed address,
		// and any other index gets the production help address.
		String url="";
		switch (JSONServiceURL.CUR_ENV)
		{
		case DEV:
			url="https://dev-help.example";
			break;
		case TEST:
			url="https://test-help.example";
			break;
		case PRODUCTION:
			url="https://prod-help.example";
			break;
		case STAGING:
			url="https://stage-help.example";
			break;
		case LOAD:
			url="https://load-api.example";
			break;
		case DEV_INDIA:
			url="http://172.30.17.246:8090";
			break;
		case DEV_VST:
			url="http://172.30.22.70:8081";
			break;
		case PRODUCTION_COPY:
			url="https://test2-help.example";
			break;
		case BLR_VST:
			url="http://172.30.164.49:8081";
			break;
		default:
			url="https://prod-help.example";
			break;
		}

		return url;
	}

	/** When set (Utils.setSelectedServer), the support status is read from here in every environment. */
	public static String SUPPORT_MSG_URL = "";

	public static String getSupportMsgCurEnvURL(){

		// Unlike the two help getters, which return BASE_URL_HELP, this returns SUPPORT_MSG_URL
		// itself.
		if (SUPPORT_MSG_URL.length() > 0) {
			return SUPPORT_MSG_URL;
		}
		String url="";
		switch (JSONServiceURL.CUR_ENV)
		{
			case DEV:
				url="https://s3.amazonaws.com/status-bucket.example/dev/status.json";
				break;
			case TEST:
				url="https://s3.amazonaws.com/status-bucket.example/test/status.json";
				break;
			case PRODUCTION:
				url="https://s3.amazonaws.com/status-bucket.example/status.json";
				break;
			case STAGING:
				url="https://s3.amazonaws.com/status-bucket.example/stage/status.json";
				break;
			case LOAD:
				url="https://s3.amazonaws.com/status-bucket.example/load/status.json";
				break;
			case DEV_INDIA:
				url="http://172.30.17.246:8090";
				break;
			case DEV_VST:
				url="http://172.30.22.70:8081";
				break;
			case PRODUCTION_COPY:
				url="https://test2-help.example";
				break;
			case BLR_VST:
				url="http://172.30.164.49:8081";
				break;
			default:
				url="https://prod-help.example";
				break;
		}

		return url;
	}

	public static String getGetStartedCurEnvURL(){

		// With the server setting (Utils.setSelectedServer sets SUPPORT_MSG_URL with it), the help address is used in every environment.
		if (SUPPORT_MSG_URL.length() > 0) {
			return BASE_URL_HELP;
		}
		// Uses the same table as getUserGuideCurEnvURL, so the two getters return the same address
		// for every environment.
		String url="";
		switch (JSONServiceURL.CUR_ENV)
		{
		case DEV:
			url="https://dev-help.example";
			break;
		case TEST:
			url="https://test-help.example";
			break;
		case PRODUCTION:
			url="https://prod-help.example";
			break;
		case STAGING:
			url="https://stage-help.example";
			break;
		case LOAD:
			url="https://load-api.example";
			break;
		case DEV_INDIA:
			url="http://172.30.17.246:8090";
			break;
		case DEV_VST:
			url="http://172.30.22.70:8081";
			break;
		case PRODUCTION_COPY:
			url="https://test2-help.example";
			break;
		case BLR_VST:
			url="http://172.30.164.49:8081";
			break;
		default:
			url="https://prod-help.example";
			break;
		}

		return url;
	}


	public static void setServer(final Context ctx){
		// Skipped once any server is set, so a selection made earlier in this process is not
		// replaced by the saved one.
		if(BASE_URL.isEmpty()) {
			SharedPreferences pref = UtilityClass.getAppContext().getSharedPreferences("RULES", 0); // 0 - for private mode
			setServer(ctx, pref.getInt("Server_Index", PRODUCTION));
		}
	}

	@SuppressWarnings("unused")
	public static void setServer(final Context ctx, final int urlIndex){
		// The saved index and the broadcast below happen after the switch, so receivers of the
		// broadcast see the new BASE_URL.
		switch (urlIndex) {
		case DEV:
			CUR_ENV = DEV;
			BASE_URL = "https://dev-api.example";

			BASE_URL_WEB="https://dev-web.example";
			BASE_URL_HELP="https://dev-help.example";
			break;

		case TEST:
			CUR_ENV = TEST;
			BASE_URL = "https://test-api.example";

			BASE_URL_WEB="https://test-web.example";
			BASE_URL_HELP="https://test-help.example";
			break;

		case PRODUCTION:
			CUR_ENV = PRODUCTION;
			BASE_URL = "https://prod-api.example";

			BASE_URL_WEB="https://prod-web.example";
			BASE_URL_HELP="https://prod-help.example";
			break;

		case STAGING:
			CUR_ENV = STAGING;
			BASE_URL = "https://stage-api.example";

			BASE_URL_WEB="https://stage-web.example";
			BASE_URL_HELP="https://stage-help.example";
			break;

		case LOAD:
			CUR_ENV = LOAD;
			BASE_URL = "https://load-api.example";

			BASE_URL_WEB="https://load-web.example";
			BASE_URL_HELP="https://dev-help.example";
			break;
		case DEV_INDIA:
			CUR_ENV = DEV_INDIA;
			BASE_URL = "http://172.30.17.246:8090";

			BASE_URL_WEB="http://172.30.17.246:8090";
			BASE_URL_HELP="http://172.30.17.246:8090";
			break;
		case DEV_VST:
			CUR_ENV = DEV_VST;
			BASE_URL = "http://172.30.22.70:8081";
			BASE_URL_WEB="http://172.30.22.70:8081";
			BASE_URL_HELP="http://172.30.22.70:8081";
			break;
		case PRODUCTION_COPY:
			CUR_ENV = PRODUCTION_COPY;
			BASE_URL = "https://test2-api.example";
			BASE_URL_WEB="https://test2-web.example";
			BASE_URL_HELP="https://test2-help.example";
			break;
		case BLR_VST:
			CUR_ENV = BLR_VST;
			BASE_URL = "http://172.30.164.49:8081";
			BASE_URL_WEB="http://172.30.164.49:8081";
			BASE_URL_HELP="http://172.30.164.49:8081";
			break;
		default:
			// An unknown index sets all three addresses to this one value but leaves CUR_ENV
			// unchanged. The unknown index is still saved. For example, index 9 is stored, and
			// setServer(ctx) later lands here again.
			BASE_URL = "http://172.30.17.246:8090";

			BASE_URL_WEB=BASE_URL;
			BASE_URL_HELP=BASE_URL;

			break;
		}

		//save server in rules file
		if (ctx != null){
			// Reads preferences through UtilityClass.getAppContext, not through ctx. A null ctx
			// skips both saving and the broadcast, so the selection then lasts only until the
			// process ends.
			SharedPreferences pref = UtilityClass.getAppContext().getSharedPreferences("RULES", 0); // 0 - for private mode
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("Server_Index", urlIndex);
			editor.apply();
			ctx.sendBroadcast(new Intent(URL_CHANGE_INTENT, Uri.parse(BASE_URL)));
		}
	}

	public static String LoginPinURL(String username, StringBuilder pin) {
		String encodeduser = null;
		try {
			// Only the username is encoded. The pin is appended as its StringBuilder text. An
			// encoding failure returns "".
			encodeduser = URLEncoder.encode(username, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}

		return BASE_URL + "/security/authenticate?username=" + encodeduser
				+ "&pin=" + pin;
	}
	public static String getAddContactURL(String favoritesId){
		// getAddContactURL, getRemoveContactURL and getAddRemoveFavoriteContactURL all build the
		// same /v3/contact/{id}.json path.
		return BASE_URL +"/v3/contact/" + favoritesId + ".json";
	}

	public static String getRemoveContactURL(String favoritesId){
		return BASE_URL +"/v3/contact/" + favoritesId + ".json";
	}

	public static String getAddRemoveFavoriteContactURL(String contactId){

		return BASE_URL +"/v3/contact/" +contactId +".json";
	}

	public static String getAddRemoveFavoriteGroupURL(String groupId){
		return BASE_URL +"/v3/contact/group/" +groupId +".json";
	}

	public static String getFavoritiesURL(){
		return BASE_URL +"/v3/contacts.json";
	}

	public static String getOrganizationDetailURL(String orgId){
		return BASE_URL +"/v3/organization/group/" +orgId +".json";
	}

	public static String getContactDetailURL(String contactId){
		return BASE_URL +"/v3/directory/" + contactId +"/detail.json";
	}

	public static String getCallWithExternalUserUrl(String externalUserId) {
		return BASE_URL + "/user/voice/initiate/external/" + externalUserId + ".json";
	}

	public static String getCallWithLinkedExternalUserUrl(int linkedExternalUserId) {
		return BASE_URL + "/user/voice/initiate/external-linked/" +linkedExternalUserId + ".json";
	}

	public static String getCallWithOfficeNumber(String franchisePhoneNumber) {
		return BASE_URL + "/user/voice/initiate/external-OP/" +franchisePhoneNumber + ".json";
	}

	public static String getReadURL()
	{
		return BASE_URL + "/st/read/uid.json?api=2";
	}

	public static String getDeliveredURL()
	{
		return BASE_URL + "/st/delivered/uid.json?api=2";
	}

	public static String getMessageSummeriesURL(String listId){
		return BASE_URL +"/v3/messagelist/"+listId;
	}

	public static String getVoiceMessageDetailsURL(String messageId, String messageKey){
		return BASE_URL +"/message/"+messageId+".json";
	}

	public static String deleteVoiceMessageURL(String messageId, String messageKey){
		// messageKey here fills the user segment of the path, and messageId names the message.
		return BASE_URL +"/user/"+messageKey+"/message/"+messageId+".json";
	}

	public static String getVoiceTokenURL(String userId) {
		return BASE_URL + "/user/" + userId + "/voice/token.json";
	}
	// Securetext delete URL
	public static String getDeleteURL()
	{
		return BASE_URL + "/st/delete/uid.json";
	}
	public static String getDeleteThreadByIdUrl(String threadid) {
		return BASE_URL + "/secure-text/thread/"
				+ threadid
				+ "/deletebyid.json";
	}
	public static String getFCMTokenUploadServiceUrl() {
		return BASE_URL + "/user/deviceToken.json";
	}

	public static String ProfileURL(String username) {
		try {
			// On an encoding failure the error is logged through VSTLogger and "" is returned.
			username=URLEncoder.encode(username, "UTF-8");
			return BASE_URL + "/user/" + username + ".json";

		}
		catch (UnsupportedEncodingException e){
			String exception=" error while encoding update profile url :"+username;
			VSTLogger.e(TAG,exception,e);
			return "";
		}
	}

	public static String getSpecialitiesURL(){
		return BASE_URL +"/lookup/specialties.json";
	}

	public static String getSubSpecialitiesURL(int specialityId){
		return BASE_URL +"/lookup/specialties/"+specialityId+".json";
	}

	public static String getLangugesURL(){
		return BASE_URL +"/lookup/languages.json";
	}

	public static String getLocation(String physicianId) {
		String userName=null;
		try {
			userName = URLEncoder.encode(physicianId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return BASE_URL + "/physician/" + userName + "/location.json";
	}

	public static String getPharmacyDetail(String pharmacyId) {
		return BASE_URL + "/pharmacy/" + pharmacyId + ".json";
	}
	public static String getHospitalDetail(String hospitalId) {
		return BASE_URL + "/hospital/" + hospitalId + ".json";
	}
	public static String getAdvanceSearch(String searchFor, String query) {
		try {
			// searchFor is lowercased and only the query is encoded. Example: ("Pharmacy", "a b")
			// gives BASE_URL + "/search/advance/pharmacy.json?q=a+b", since URLEncoder turns a
			// space into '+'.
			return BASE_URL + "/search/advance/" + searchFor.toLowerCase() + ".json?q=" + URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String statusUpdate(){
		return BASE_URL + "/v3/user/status.json";
	}

	public static String getSingleSecureTextUrl(String uid, String folderType) {
		return  BASE_URL + "/" + "secure-text.json?api=2&uid="+ uid +"&type="+folderType;
	}

	public static String getSecureTextAttachmentUpload() {
		return BASE_URL + "/file/attachment.json";
	}

	public static String getSecureTextAttachment(String attachmentId) {
		// A null or empty id returns "" rather than a path ending in a slash.
		if(!TextUtils.isEmpty(attachmentId)) {
			return BASE_URL + "/file/attachment/" + attachmentId;
		} else {
			return "";
		}
	}

	public static String deleteSecureTextAttachment(String attachmentId) {
		return BASE_URL + "/file/attachment.json?file=" + attachmentId;
	}

	public static String callRoutingDashboard() {
		return  BASE_URL + "/v3/user/status/rules.json?default=false";
	}
	public static String getForwardingNumbers(String userid) {
		return  BASE_URL + "/user/"+userid+"/numbers/forwarding.json";
	}
	public static String setForwardingNumbers(String userid, String statusType, String numberID) {
		// Both values go into the query as given, without encoding.
		return  BASE_URL + "/user/"+userid+"/numbers/forwarding/default.json?statusTypeID="+statusType+"&forwardingNumberID="+numberID;
	}
	public static String addForwardingNumbers(String userId) {
		return  BASE_URL + "/user/"+userId+"/numbers/forwarding.json";
	}
	public static String deleteForwardingNumbers(String id,String number) {
		return  BASE_URL + "/user/"+id+"/numbers/forwarding/"+number+".json";
	}
	public static String deleteTokan() {
		return  BASE_URL + "/user/deviceToken.json";
	}
	public static String callHealthCheckService() {
		return BASE_URL + "/health/check.json";
	}
	public static String changeSecurityQuestion(String userId) {
		return  BASE_URL + "/user/"+userId+"/questions.json";
	}

	public static String resetpin(String userId) {

		return  BASE_URL + "/security/pin/reset/"+userId+".json";
	}

	public static String securityAnswer() {
		return  BASE_URL + "/security/pin/validatereset.json";
	}

	public static String resetwithNewPin() {
		return  BASE_URL + "/v3/user/pin/change.json";
	}
	public static String onUpgrade(String uid) {
		// The host is fixed and does not depend on the chosen environment. The uid is wrapped in
		// single quotes inside the query.
		return  "http://upgrade.example/upgrade?staffId='"+uid+"'";
	}

	public static String SettingEmailCommunication(String userId,String flag) {
		// SettingEmailCommunication and setReceiveEmailCommunication build the same preference
		// path.
		return BASE_URL + "/user/"+userId+"/preference.json";
	}

	public static String setReceiveEmailCommunication(String userId) {
		return BASE_URL + "/user/"+userId+"/preference.json";
	}

	public static String getchangePin() {
		return  BASE_URL + "/user/pin/change.json";
	}
	public static String getDirectoryContexts() {
		return  BASE_URL + "/v3/directory/contexts.json";
	}

	public static String getUserDirectoryMembers(String sdt, int groupId,int firstResult, int maxResult){
		String url= BASE_URL + "/v3/directory/contexts/members";
		StringBuilder dtSdtStr = new StringBuilder();
		// sdt is added only when it has non-blank text, and it is URL-encoded. If encoding fails,
		// the error is logged and the builder stays empty.
		if(sdt!=null && !( sdt.trim()).equalsIgnoreCase("")) {
			try {
				dtSdtStr.append("?sdt=" + URLEncoder.encode(sdt, "UTF-8"));
			}catch(UnsupportedEncodingException e){
				String exception=" exception while encoding date in directory members API ";
				VSTLogger.e(TAG,exception,e);
				e.printStackTrace();
			}
		}
		// The first parameter must start with '?' and later ones with '&', so the separator
		// depends on whether sdt was added. A groupId of -1 leaves out gid.
		if(dtSdtStr.length()>0) {
			if (groupId == -1)
				dtSdtStr.append("&firstResult=" + firstResult + "&maxResults=" + maxResult);
			else
				dtSdtStr.append("&gid=" + groupId + "&firstResult=" + firstResult + "&maxResults=" + maxResult);
		}
		else{
			// Example: sdt null, groupId 5, firstResult 0, maxResult 50 gives
			// ".../members?gid=5&firstResult=0&maxResults=50".
			if (groupId == -1)
				dtSdtStr.append("?firstResult=" + firstResult + "&maxResults=" + maxResult);
			else
				dtSdtStr.append("?gid=" + groupId + "&firstResult=" + firstResult + "&maxResults=" + maxResult);
		}
		url=url+dtSdtStr.toString();
		return url;
	}
	public static String getUserPreferences(String userId) {
		// This preference path has no .json suffix, unlike the two preference builders above.
		return BASE_URL + "/user/"+userId+"/preference";
	}
}
