package com.telderio.ui.managers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.LoginPinSettingActivity;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.loaders.DeleteConversationTask;
import com.telderio.logs.VSTLogger;
import com.telderio.securetext.SecureTextChatActivity;
import com.telderio.service.CometDService;
import com.telderio.ui.common.DLoader;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.helpers.DJSONParser;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.helpers.VSTDBHelper;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.UserContactDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles notifications and persistence of received secure text messages.
 **/
public class VSTNotificationMgr{
	
	private static final String TAG = "VSTNotificationMgr";
	private Intent secTxtIntent;
	private long notifyTime;
	private static VSTNotificationMgr instance;
	private String from = "";
	private String senderId = "";
	private JSONObject msgObj;
	private String curActivityThreadId = "";
	private MessageReceiver msgReceiver;
	private boolean isCometDRunning;
	private boolean msgReceivedInDocBeat;
	private CometDService cometD;
	private IAction directoryDetailsHandler;
	private Set<String> mSecureTextsSet = new HashSet<>();


	/**
	 * 
	 * @return VSTNotificationMgr
	 */
	public static synchronized VSTNotificationMgr get(){
		// Created lazily on first use, and one instance is shared by all callers.
		if (instance == null) {
			instance = new VSTNotificationMgr();
		}
		return instance;
	}

	private VSTNotificationMgr() {
	}
	
	/**
	 * Sets the from and senderId fields.
	 * @param from
	 * @param senderId
	 */
	public void setData(String from, String senderId){
		this.from = from;
		this.senderId = senderId;
		// Posted to the main looper so newMsgreceived runs on the UI thread whichever thread
		// delivers the message.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				VSTActivityMgr.get().newMsgreceived();
			}
		});
	}
	
	/**
	 * Plays ring tone, vibrates and displays new notification to user, and
	 * saves the message in database when required.
	 *
	 * @param data
	 */
	public synchronized void notifyUser(SecureText data, JSONObject jsonObj){
		boolean isSystemMessage = VSTHelper.get().isSystemGeneratedMessage(data);
		long curTime = System.currentTimeMillis();
		// Tones and sender lookup run only when more than 2000 ms have passed since the previous
		// call. notifyTime is updated on every call, even suppressed ones, so a steady stream
		// keeps them silent. For example, calls at 0, 1500 and 3000 ms alert only at 0, because
		// each later gap is 1500 ms.
		if ((curTime - notifyTime) > 2000) {
			if(!isSystemMessage){
				/* play tones and vibrate to notify message is received. */
				TonesVibrationsMgr.get().generateNotification(data, jsonObj, from);
				/* add sender detail details to database. */
				this.addSenderToDB(UtilityClass.getAppContext(), data);
			}
		}
		notifyTime = curTime;
		boolean isVSTOnTop = VSTActivityMgr.get().isVSTOnTop();
		/**
		 * Flag indicates whether message should be saved in database while app is on top.
		 */
		boolean saveInDatabase = false;
		/* Get top activity instance*/
		Activity curActivity = VSTActivityMgr.get().getVSTTopActivity();
		/* check current activity is instance of login pin setting activity*/
		if(( curActivity instanceof LoginPinSettingActivity) && StartupMgr.get().getMode() == StartupMgr.MODE_NORMAL){
			saveInDatabase = true;
		}
		/* if app is in background save message into database*/
		if(!isVSTOnTop){
			// This saves the field msgObj, not the data argument, so setMsgObj must have been
			// called with the same message beforehand.
			saveToDB(msgObj);
		}else{
			/* 
			 * Message saved in database if login pin setting screen is on foreground.
			 */
			if(isVSTOnTop && saveInDatabase && msgObj != null){
				saveToDB(msgObj);
			}
		}
	}

	/**
	 * Redirects user to SecureText activity.
	 *
	 * @param data
	 * @param index
	 */
	public void checkStaffType(SecureText data, int index, Intent intent){
		boolean displayChatScreen = false;
		Context curContext = VSTActivityMgr.get().getVSTTopActivity();
		/* Fall back to application context if no screen is on top. */
		if (null == curContext) {
			curContext = UtilityClass.getAppContext();
		}
		if(intent != null){
			// A caller-supplied intent is filled with extras but not started. Only a newly built
			// chat intent is launched here, and it is kept for getSecTxtIntent.
			secTxtIntent = intent;
		}else{
			secTxtIntent = new Intent(curContext, SecureTextChatActivity.class);
			displayChatScreen = true;
		}
		if(null!=data){
			secTxtIntent.putExtra("STAFF_ID", data.getOtherParty());
			secTxtIntent.putExtra("INDEX", index);
			secTxtIntent.putExtra("ACTIVITY", "SecureTextActivity");
			secTxtIntent.putExtra("FROM", data.getFrom());
			secTxtIntent.putExtra("TERMINATED", data.isTerminated());
			if(data.getOtherParty().startsWith("sms")){
				UserContactDetail detail = new UserContactDetail();
				detail.setStaffId(data.getOtherParty());
				secTxtIntent.putExtra("THREAD_ID", data.getThreadId());
				secTxtIntent.putExtra("TYPE", "SMS");
			}
			else if(data.getOtherParty().startsWith("email")){
				UserContactDetail detail = new UserContactDetail();
				secTxtIntent.putExtra("THREAD_ID", data.getThreadId());
				detail.setStaffId(data.getOtherParty());
				secTxtIntent.putExtra("TYPE", "EMAIL");
			}
			else if(data.getOtherParty().startsWith("group")){
				UserContactDetail detail = new UserContactDetail();
				detail.setStaffId(data.getOtherParty());
				secTxtIntent.putExtra("THREAD_ID", data.getThreadId());
				secTxtIntent.putExtra("THREAD_SUBJECT", data.getThreadSubject());
				secTxtIntent.putExtra("TYPE", "GROUP");
			}
			else if(data.getOtherParty().startsWith("multi")){
				secTxtIntent.putExtra("THREAD_ID", data.getThreadId());
				secTxtIntent.putExtra("THREAD_SUBJECT", data.getThreadSubject());
				secTxtIntent.putExtra("TYPE", "MULTI");
			}else{
				secTxtIntent.putExtra("THREAD_ID", data.getThreadId());
				secTxtIntent.putExtra("THREAD_SUBJECT", data.getThreadSubject());
				secTxtIntent.putExtra("TYPE", "TEXT");
			}
		}
		VSTLogger.i(TAG, "::checkStaffType() displayChatScreen="+displayChatScreen+" topScreen="+curContext);
		if(displayChatScreen){
			if (!(curContext instanceof Activity)) {
				secTxtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			curContext.startActivity(secTxtIntent);
		}
	}

	/**
	 * The Intent used to open secure text chat screen.
	 *
	 * @return
	 */
	public Intent getSecTxtIntent() {
		return secTxtIntent;
	}

	/**
	 * Sets the intent to null.
	 */
	public void clearSecTextIntent() {
		secTxtIntent = null;
	}

	/**
	 * Checks whether the message is an incoming message.
	 * @return
	 */
	private boolean isIncomming() {
		return DJSONParser.get().isIncomming(msgObj);
	}

	/**
	 *Checks whether the message is a new message.
	 * @return
	 */
	private boolean isNewMsg() {
		return DJSONParser.get().isNewMsg(msgObj);
	}

	/**
	 * This is the json object that represents the received message.
	 * @param jsonMessageObj
	 */
	public void setMsgObj(JSONObject jsonMessageObj) {
		msgObj = jsonMessageObj;
		JSONParse parser = new JSONParse();
		SecureText data;
		try {
			data = parser.getSecureTextData(jsonMessageObj);
			if(data != null && VSTHelper.get().isSystemGeneratedMessage(data)){
				VSTDBHelper.get().addNewUserToConversationInDB(data.getOtherParty(), data.getThreadId());
			}
		} catch (JSONException e) {
			VSTLogger.e(TAG, "::setMsgObj()", e);
		}
	}

	/**
	 * Sets the thread id of the current activity, if user is in a secure text thread.
	 * 
	 * @param threadId
	 */
	public void setCurActivityThreadId(String threadId) {
		curActivityThreadId  = threadId;
	}

	/**
	 * Returns the thread id of the current activity.
	 * 
	 * @return threadId
	 */
	public String getCurActivityThread() {
		return curActivityThreadId;
	}

	/**
	 * Saves/updates the record in database.
	 * @param jsonMessageObj
	 */
	private void saveToDB(JSONObject jsonMessageObj){
		JSONParse parser = new JSONParse();
		SecureText data;
		try {
			data = parser.getSecureTextData(jsonMessageObj);
			if(data == null){
				return;
			}
			DBHelper dbHelper = DBHelper.getDatabaseObj();
			// Known secure text ids are updated in place. New ones are inserted after making sure
			// the table exists, so redelivery does not duplicate rows.
			if (dbHelper.checkSecureIdPresentStatus(data)) {
				DBQueries.updateTableRowD(dbHelper, data);
			}
			else {
				ContentValues values;
				values = DBQueries.insertSecureTextQueryWithAttchment(data, new ArrayList<>(), "SEND");
				Utils.checkDb_CreateTable(DBHelper.getInstance()
						.openDatabase(), dbHelper, false);
				Log.d("VSTMSGDBIN"," MasterMenuScreenActivity :MessageReceiver :onReceive()");
				dbHelper.dbCreateInsertBind(values, "secureTexts");
			}
		} catch (JSONException e) {
			VSTLogger.e(getClass().getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Saves the details of the contact who composes/initiates new message.
	 *
	 * @param data
	 */
	private void addSenderToDB(Context context, SecureText data) {
		if (null != data && null != data.getOtherParty() && data.getOtherParty().length() > 0) {
			if (null == context) {		
				context = UtilityClass.getAppContext();
			}
			/*
			 * Fetch the sender details if they are not available.
			 */
			if(this.isNewUser(context, data.getFrom())){
				VSTLogger.i(TAG, "::addSenderToDB()"+" adding staff:"+data.getFrom()+" to the database.");
				this.fetchDetailsOfStaff(context, data.getFrom());
			}
			Vector<String> senderIds = new Vector<String>();
			String otherParty = data.getOtherParty();
			if(!otherParty.startsWith("sms")&&!otherParty.startsWith("email")){
				/**
				 * Group message--> add only group id and not individual
				 * participant ids. Multi message--> add each part of the id.
				 * Otherwise add the conversation id associated with received message.
				 */
				if(otherParty.startsWith("group:")){
					// Strips the 6-character "group:" prefix, so "group:abc" yields "abc".
					senderIds.add(otherParty.substring(6, otherParty.length()));
				}else if(otherParty.startsWith("multi:")){
					// Splits on "|" while keeping the prefix on the first part, so "multi:a|b"
					// yields "multi:a" and "b". Each part then goes through getId_Sms_Email.
					senderIds = new Vector<String>(Arrays.asList(data.getOtherParty().split("\\|")));
				}else{
					senderIds.add(otherParty);
				}
				for (String mSenderId : senderIds) {
					/* get id if staffId/smsNumber or emailId. */
					String staffId = VSTHelper.get().getId_Sms_Email(mSenderId);
					/**
					 * Fetch the details of the contact who is not added to the list
					 * and whose details are not fetched before.
					 */
					if (this.isNewUser(context, staffId)&& !staffId.equals(data.getFrom())) {
						VSTLogger.i(TAG, "::addSenderToDB() message received from new user.");
						this.fetchDetailsOfStaff(context, staffId);
					}
				}
			}
		}
	}

	/**
	 * Checks whether the details of the contact is available or not.
	 * 
	 * @param context
	 * @param staffId
	 * @return boolean
	 */
	private boolean isNewUser(Context context, String staffId) {
		boolean contactInAllContactTable = true;
		boolean contactInStaffMapTable = true;
		if (StringUtils.isNotEmpty(staffId)) {
			DBHelper dbHelper = DBHelper.getDatabaseObj();
			contactInAllContactTable = dbHelper.checkStaffId(staffId, "AllContact", "id");
			contactInStaffMapTable = dbHelper.checkStaffId(staffId, "StaffMap", "id");
		}
		// A contact counts as new if it is missing from either table. An empty staffId leaves both
		// flags true and is never treated as new.
		return (!contactInAllContactTable || !contactInStaffMapTable);
	}

	/**
	 * Fetches the new contact details.
	 *
	 * @param context
	 * @param staffId
	 */
	private void fetchDetailsOfStaff(Context context, String staffId) {
		Bundle data = new Bundle();
		data.putString("STAFF_ID", senderId);
		// Each call replaces directoryDetailsHandler. The handler is stateless, so an earlier
		// request still saves into StaffMap.
		this.createHandlers();
		/* Fetch the details of the contact. */
		if (!TextUtils.isEmpty(staffId) && null != context && ConnectionDetector.isConnectingToInternet(context)&& 
				StringUtils.isSingleStaffId(staffId)) {
			VSTLogger.i(TAG, "::fetchDetailsOfStaff() fetching contact details for staffId=" + staffId);
			new DLoader(context, JSONServiceURL.getContactDetailURL(staffId), null,
					1, "get_contact", directoryDetailsHandler);
		} else {
			VSTLogger.e(TAG, "::fetchDetailsOfStaff() failed to save details of the contact with staffId="+staffId);
		}
	}

	/**
	 * Creates the handler that saves fetched contact details.
	 */
	public void createHandlers() {
		directoryDetailsHandler = new IAction() {
			@Override
			public void doAction(Object obj) {
				if (null != obj && obj instanceof JSONObject) {
					JSONParse parseData = new JSONParse();
					UserContactDetail data = parseData.getContactDetailList((JSONObject) obj);
					updateStaffMap(data);
					VSTLogger.i(TAG, "::createHandlers() new user details saved.");
				}
			}
		};
	}
	
	/**
	 * Cancels all the pending notifications.
	 */
	public void clearAllNotifications(){
		NotificationManager notifyMgr = (NotificationManager) UtilityClass.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if(null != notifyMgr){
			notifyMgr.cancelAll();
		}
	}
	

	/**
	 * Proceed further in case of system generated message or the notification is a new reply
	 * from other party.
	 *
	 *@param jsonMsgObj
	 *@return boolean
	 */
	public boolean canProceed(JSONObject jsonMsgObj) {
		boolean isSystemMessage = false;
		JSONParse parser = new JSONParse();
		SecureText data = null;
		boolean status = false;
		try {
			data = parser.getSecureTextData(jsonMsgObj);
			if (data == null) {
				return status;
			}
			isSystemMessage = VSTHelper.get().isSystemGeneratedMessage(data);
			boolean isThreadAvailable = VSTDBHelper.get().isThreadExists(data
					.getThreadId());
			// A system message for a thread not yet stored locally is dropped. Any other system
			// message proceeds regardless of sender.
			if (isSystemMessage && !isThreadAvailable) {
				return status;
			}
			String msgAction = DJSONParser.get().getMsgAction(jsonMsgObj);
			// The log is written once per id and action pair. A repeated delivery of the same pair
			// finds it already in the set and is not logged again.
			boolean isAdded = addSecureTextsMap(data.getSecureTextId(), msgAction);
			if (isAdded) {
				StringUtils.writeSecureTextLog(data,jsonMsgObj,null);
			}
		} catch (JSONException e) {
			Log.e(TAG, "::canProceed()", e);
		}

		// If parsing threw, isSystemMessage stays false and the decision falls through to the
		// sender check.
		if (isSystemMessage) {
			return true;
		}
		String[] senderDetails = DJSONParser.get().getSender(jsonMsgObj);
		SharedPreferences sharePreference = UtilityClass.getAppContext()
				.getSharedPreferences("USER_DETAIL",
						Context.MODE_MULTI_PROCESS);
		String staffID = sharePreference.getString("staffId","");
		// A non-system message proceeds only if msgObj is a new incoming message and its sender is
		// missing, is the literal "null", or differs from the stored staffId. This stops the
		// user's own messages from echoing back as notifications.
		senderCheck: {
				String senderStaffId = (senderDetails[1] != null && !senderDetails[1]
						.equalsIgnoreCase("null")) ? senderDetails[1] : null;
				// These checks read the field msgObj, not jsonMsgObj, so setMsgObj must be called
				// with the same message before canProceed.
				if (isNewMsg() && isIncomming()) {
					if (senderStaffId == null) {
						status = true;
						break senderCheck;
					}
					if (!staffID.equals(senderDetails[1])) {
						status = true;
						break senderCheck;
					}
				}
			}
		return status;
	}
	
	/**
	 * Sets the status to true if the comet D service is running.
	 * @param b
	 */
	public void setIsCometDRunning(boolean b) {
		isCometDRunning = b;		
	}
	
	/**
	 * Determines whether CometD is connected or not.
	 * 
	 * @return
	 */
	public boolean isCometDRunning(){
		// The service must be both flagged running and currently connected. A stale flag with a
		// disconnected or missing service returns false.
		if(isCometDRunning){
			if(null != cometD && cometD.isConnected()){
				return true;
			}
		}
		return false;
	}

	/**
	 * Registers a Receiver, to save messages in database.
	 * 
	 * @param masterMenuScreen
	 */
	public void registerMsgReceiver(VSTFragmentActivity masterMenuScreen) {
		// LocalBroadcastManager is a single instance per process, so the earlier receiver is
		// removed even when registered from another activity. This prevents duplicate saves of
		// each broadcast.
		if (msgReceiver != null)
			LocalBroadcastManager.getInstance(masterMenuScreen).unregisterReceiver(msgReceiver);
		this.msgReceiver = new MessageReceiver();
		IntentFilter msgFilter = new IntentFilter(
				"ACTION_MESSAGE_RECEIVED");
		LocalBroadcastManager.getInstance(masterMenuScreen).registerReceiver(msgReceiver,
				msgFilter);
	}

	/**
	 * Returns the "otherparty" associated with change in subject or in any one of the participants.
	 * 
	 * @return
	 */
	public String isSubjectOrUsersChanged() {
		if(null != msgObj && msgObj.has("text")){
			try {
				JSONObject jsonObject = msgObj.getJSONObject("text");
				if((jsonObject.has("source"))){
					String source = jsonObject.getString("source");
					if(null != source && source.equalsIgnoreCase("SYSTEM")){
						JSONObject metaData = jsonObject.getJSONObject("metadata");
						if(null != metaData){
							boolean isSubjectChanged = false;
							boolean isParticipantChanged = false;
							if(metaData.has("subjectChange")){
								isSubjectChanged = metaData.getBoolean("subjectChange");
							}
							if(metaData.has("participantChange")){
								isParticipantChanged = metaData.getBoolean("participantChange");
							}
							if(metaData.has("groupChangedEvent:removed")){
								String str = metaData.get("groupChangedEvent:removed").toString();
								// If both removed and added keys are present, the added entry
								// decides the flag because it is evaluated last.
								isParticipantChanged = !TextUtils.isEmpty(str) && !str.contains("null");
							}
							if(metaData.has("groupChangedEvent:added")){
								String str = metaData.get("groupChangedEvent:added").toString();
								isParticipantChanged = !TextUtils.isEmpty(str) && !str.contains("null");
							}

							if(isSubjectChanged || isParticipantChanged){
								// Only a system message flagging a subject or participant change
								// returns its otherParty. Every other case, including a JSON
								// error, returns null.
								String otherParty = jsonObject.getString("otherParty");
								return otherParty;
							}
						}
					}
				}
			} catch (JSONException e) {
				VSTLogger.e(VSTNotificationMgr.TAG+"::isSubjectOrUsersChanged()", e.getMessage());
			}
		}
		return null;
	}
	
	/**
	 * Returns true,when no notification to be shown.
	 * @return
	 */
	public boolean msgReceivedInDocBeat(){
		// The result is the inverse of the stored flag: true means no notification should be
		// shown.
		return !msgReceivedInDocBeat;
	}
	/**
	 * Indicates whether the message is to be displayed.
	 * 
	 * @param value
	 */
	public void setMsgReceivedInDocBeat(boolean value){
		msgReceivedInDocBeat = value;
	}
	
	/**
	 * Sets the comet D service.
	 * @param service
	 */
	public void setCometDService(CometDService service){
		cometD = service;
	}
	
	/**
	 * Returns the comet D  instance.
	 * @return
	 */
	public CometDService getCometDService(){
		return cometD;
	}
	
	/**
	 * Checks whether the message is deleted from the server, if it does, then
	 * deletes the thread from device database.
	 * 
	 * @param jsonString
	 * @return
	 */
	public boolean isDeleteConversationNotification(String jsonString){
		boolean isDeleteRequest = false;
		String threadId = null;
		if(DJSONParser.get().hasMsgAction(jsonString, "DELETE") || DJSONParser.get().hasMsgDeletedDate(jsonString)){
			try {
				threadId = DJSONParser.get().getSecureMsgThreadId(new JSONObject(jsonString));
				VSTLogger.i(TAG, "::isDeleteConversationNotification() threadId="+threadId);
				// Returns true once deletion has been queued on the thread pool. The thread may
				// still be in the local database when this returns.
				if(StringUtils.isNotEmpty(threadId)){
					/* Delete the conversation. */
					DeleteConversationTask task = new DeleteConversationTask();
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  threadId);
					isDeleteRequest = true;
				}else{
					VSTLogger.e(TAG, "::isDeleteConversationNotification() empty threadId"+threadId+" received.");
				}
			} catch (Exception e){
				VSTLogger.e(TAG, "i::sDeleteConversationNotification()", e);
			}
		}
		return isDeleteRequest;
	}
	
	/**
	 * Creates notification.
	 * 
	 * @param context
	 * @param message
	 * @param noticeTitle
	 * @param iconId
	 * @param pendingIntent
	 * @return Notification
	 */
	public Notification makeNotification(Context context, String message, String noticeTitle, int iconId, PendingIntent pendingIntent) {
		Notification notice = new Notification.Builder(context)
	      .setContentTitle(noticeTitle)
	      .setContentText(message)
	      .setSmallIcon(iconId)
	      .setContentIntent(pendingIntent)
	      .build();
		return notice;
	}
	
	/**
	 * Adds the message id and action to the set of seen secure texts.
	 * @param msgId
	 * @param msgAction
	 * @return true if the entry was not present before
	 */
	private boolean addSecureTextsMap(String msgId, String msgAction) {
		// The key is the id and action concatenated with no separator, so "12" with "3NEW" and
		// "123" with "NEW" share the key "123NEW". The set is never cleared and lives as long as
		// the singleton.
		return mSecureTextsSet.add(msgId+msgAction);
	}
	
	/**
	 * Logs the received secure text with its thread id and secure text id.
	 * 
	 * @param threadId
	 * @param msgId
	 *            json message data
	 */
	public void writeSecureTextMessageLogs(String threadId, String msgId) {
		if (TextUtils.isEmpty(threadId) || TextUtils.isEmpty(msgId)) {
			return;
		}
		VSTLogger.i("", "SecureText received [" + threadId + "] threadID:"+DJSONParser.get().getSecureMsgThreadId(msgId)+"|| secureTextID:"+DJSONParser.get().getSecureMsgId(msgId));
	}
	
	/**
	 * Saves the contact details of the contact.
	 * 
	 * @param contactDetails
	 */
	private void updateStaffMap(UserContactDetail contactDetails){
		/**
		 * Anonymous users are not persisted.
		 */
		if(contactDetails == null || contactDetails.isAnonymousUser()){
			return;
		}
		DBHelper dbHelper = DBHelper.getDatabaseObj();
		// Existence is checked on the staffId column with update or insert, so a repeated fetch
		// never adds a second StaffMap row for one staff id.
		Boolean contactExists = dbHelper.checkStaffId(
				contactDetails.getStaffId(), "StaffMap", "staffId");
		VSTLogger.i(TAG, "::updateStaffMap() staffId="+contactDetails.getStaffId()+" exists="+contactExists);
		if (Boolean.TRUE.equals(contactExists)) {
			String[] selectionArgs = { contactDetails.getStaffId() };
			dbHelper.dbCreateUpdateBind(DBQueries.updateStaffMapProfile(contactDetails),
					"StaffMap", "staffId=?", selectionArgs);
			VSTLogger.i(TAG, "::updateStaffMap() staffId="+contactDetails.getStaffId()+" updated to Staff Map Table.");
		} else {
			dbHelper.dbCreateInsertBind(
					DBQueries.updateStaffMapProfile(contactDetails),
					"StaffMap");
			VSTLogger.i(TAG, "::updateStaffMap() staffId="+contactDetails.getStaffId()+"  inserted to Staff Map Table.");
		}
	}
	/**
	 * 
	 * Receives broadcast messages and saves them in database.
	 *
	 */
	private class MessageReceiver extends BroadcastReceiver {
		SecureText data;
		@Override
		public void onReceive(Context context, final Intent intent) {
			String jsonData = intent.getStringExtra("messageData");
			JSONObject jsonMessageObj;
			try {
				// Invalid JSON leaves a null object, which is handed to the parser. A null
				// SecureText then ends processing without writing.
				jsonMessageObj = new JSONObject(jsonData);
			} catch (JSONException e1) {
				e1.printStackTrace();
				jsonMessageObj = null;
			}
			JSONParse parser = new JSONParse();
			try {
				data = parser.getSecureTextData(jsonMessageObj);
				if(data == null){
					return;
				}
				DBHelper dbHelper = DBHelper.getDatabaseObj();
				if (dbHelper.checkSecureIdPresentStatus(data)) {
					DBQueries.updateTableRowD(dbHelper, data);
				}
				else {
					ContentValues values;
					values = DBQueries.insertSecureTextQueryWithAttchment(data, new ArrayList<String>(), "SEND");
					Utils.checkDb_CreateTable(DBHelper.getInstance()
							.openDatabase(), dbHelper, false);
					Log.d("VSTMSGDBIN"," MasterMenuScreenActivity :MessageReceiver :onReceive()");
					dbHelper.dbCreateInsertBind(values, "secureTexts");
				}
			} catch (JSONException e) {
				VSTLogger.e(getClass().getSimpleName(), e.getMessage());
			}
		}
	}
}
