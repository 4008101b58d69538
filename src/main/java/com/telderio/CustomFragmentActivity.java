/*
 * Turns incoming secure text broadcasts into stored messages, delivery acknowledgements and
 * message notifications while the activity is started. onStart registers a MessageReceiver for
 * "ACTION_MESSAGE_RECEIVED", and onStop and onDestroy remove it. Each broadcast's JSON is parsed
 * into a SecureText and either marks an existing message delivered or inserts a new one. It then
 * upserts the sender contacts, starts a DeliveryMsgTask to report delivery to the server, builds a
 * notification and may start a contact-detail loader. The fields text, database and parser are set
 * by the receiver and later read by the notification builder, the task and the loader callbacks,
 * so those paths depend on at least one broadcast having been handled.
 */
package com.telderio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.json.JSONHelper;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.securetext.SecureTextActivityNotification;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.Utils;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextContactInfo;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class extends VSTFragmentActivity and handles incoming secure text
 * messages for Custom Fragment Activity.
 */
public class CustomFragmentActivity extends VSTFragmentActivity {
	/**
	 * Log tag for this class's log lines and the prefix of its VSTLogger messages.
	 */
	private static String TAG = "MainActivity";
    
	/**
	 * Created in onCreate. It closes the activity, and it is protected so subclasses can attach it
	 * to their own views.
	 */
	protected View.OnClickListener closeScreenListener;
	
	/**
	 * Re-read from the "USER_DETAIL" preferences each time a notification is built.
	 */
	private SharedPreferences userDetailPrefs;
	
	/** Value user selected sound for notification. */
	private String selectedNotification;
	
	/**
	 * Null until the first broadcast assigns it from DBHelper.getDatabaseObj(). storeStaffMap,
	 * DeliveryMsgTask and secureMessageNotification all dereference it.
	 */
	private DBHelper database;
	
	/**
	 * The most recently parsed message. Each broadcast replaces it, and secureMessageNotification
	 * and the loader callback read it.
	 */
	private SecureText text;

	/**
	 * Recreated on every broadcast. DeliveryMsgTask reuses it to parse the server's delivery
	 * reply.
	 */
	private JSONParse parser;
	
	/**
	 * A new instance is made on every onStart, so the unregister calls in onStop and onDestroy
	 * remove the same instance that was registered.
	 */
	private MessageReceiver receiverSecureText;
	private IntentFilter filter;
	/**
	 * One ID for both initLoader and destroyLoader, so at most one contact-detail loader exists at
	 * a time.
	 */
	private int LOADER = 7889460;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		closeScreenListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		};
    	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The action string must match the one the sender of the local broadcast uses. Otherwise
		// onReceive never runs.
		filter = new IntentFilter( "ACTION_MESSAGE_RECEIVED");
		receiverSecureText = new MessageReceiver();
    	LocalBroadcastManager.getInstance(this).registerReceiver(receiverSecureText, filter);
	}	
	
	@Override
	public void onBackPressed() {
		// Records the leave time before super.onBackPressed() may finish the activity.
		Utils.saveTimeOnStop(CustomFragmentActivity.this);
		super.onBackPressed();
	}
	
	@Override
	protected void onStop() {
		Utils.saveTimeOnStop(CustomFragmentActivity.this);
		// An IllegalArgumentException from unregistering is caught and printed so that
		// super.onStop() still runs.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverSecureText);
		}catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// This runs even though onStop normally unregistered the receiver already. The same
			// catch keeps a failed second unregister from stopping destruction.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverSecureText);
		}catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds notification for secure text message.
	 * 
	 * @param text
	 *            instance of {@link SecureText}
	 */
	@SuppressWarnings("static-access")
	private void secureMessageNotification(SecureText text) {
		// Only undelivered messages get a notification: delivered is null, empty, or the literal
		// text "null" in any case.
		if(text.getDelivered() == null || text.getDelivered().equalsIgnoreCase("null") || text.getDelivered().length() == 0){
			String groupCustomName;
			String custommsgforgroup;
			Context context = getApplicationContext();
			userDetailPrefs = context.getSharedPreferences("USER_DETAIL", 4);
			// If no sound is stored, selectedNotification keeps its value from the previous call,
			// which starts as null.
			if (userDetailPrefs.contains("NOTIFICATION_SOUND")) {
				selectedNotification = userDetailPrefs.getString(
						"NOTIFICATION_SOUND", "");
			}
			// The three branches differ only in how the title and the contact name are found. The
			// intent, pending intent and sound handling are the same in each.
			if(text.getMessageType().equalsIgnoreCase("group")){
				// The group ID is everything after the first colon of the field text's recipient.
				// For example, "group:42" gives "42". If there is no colon, indexOf returns -1 and
				// substring(0) keeps the whole string.
				int index = this.text.getTo().indexOf(":");
				String gId = this.text.getTo().substring(index + 1,
						this.text.getTo().length());
				OrganizationalGroup groupObj = database.getOrganizationGroup(gId);
				SecureTextContactInfo contactObj = database.getStaffMapDetails(this.text.getFrom());
				NotificationManager mNotificationManager;
				Notification.Builder builder;
				Notification myNotification;
				// The title names the group and the body names the sender, found by the sender's
				// staff ID in the local StaffMap.
				custommsgforgroup = "Message from "+groupObj.getGroupName();
				groupCustomName = contactObj.getFirstName()+" "+contactObj.getLastName();
				mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				// Tapping opens SecureTextActivityNotification with the other party as STAFF_ID.
				// CLEAR_TOP with SINGLE_TOP reuses an existing instance instead of stacking a new
				// one.
				Intent notificationIntent = new Intent(this, SecureTextActivityNotification.class);
				notificationIntent.putExtra("STAFF_ID", this.text.getOtherParty());

				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);

				// Request code 0 is used in every branch, so FLAG_UPDATE_CURRENT makes later
				// messages overwrite the extras of the same pending intent. ONE_SHOT lets it fire
				// only once.
				PendingIntent contentIntent = PendingIntent.getActivity(
						context.getApplicationContext(),
						0,
						notificationIntent,
						PendingIntent.FLAG_ONE_SHOT
								| PendingIntent.FLAG_UPDATE_CURRENT
								| PendingIntent.FLAG_MUTABLE);

				builder = new Notification.Builder(context)
				.setContentTitle(custommsgforgroup)
				.setContentText(groupCustomName)
				.setSmallIcon(R.drawable.ic_vst)
				.setContentIntent(contentIntent).setAutoCancel(true);

				myNotification = builder.build();
				myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				// Notification set sound
				if (selectedNotification == null
						|| selectedNotification.equalsIgnoreCase("")) {
					// With no chosen sound the system default is used. Otherwise the stored choice
					// is turned into a URI through Utils.getSelectedSound.
					myNotification.defaults |= Notification.DEFAULT_SOUND;
				} else {
					Uri uri = Uri.parse(Utils.getSelectedSound(
							context,
							selectedNotification));
					myNotification.sound = uri;
				}
				Log.i(TAG, "Notification shown to group");
			}else if(text.getMessageType().equalsIgnoreCase("multi")){
				// For "multi" messages the contact is looked up by sender (getFrom), and the title
				// is the generic "Message from: ".
				SecureTextContactInfo contactObj = database.getStaffMapDetails(this.text.getFrom());
				groupCustomName = contactObj.getFirstName()+" "+contactObj.getLastName();
				NotificationManager mNotificationManager;
				Notification.Builder builder;
				Notification myNotification;
				mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				Intent notificationIntent = new Intent(this, SecureTextActivityNotification.class);
				notificationIntent.putExtra("STAFF_ID", this.text.getOtherParty());

				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);

				PendingIntent contentIntent = PendingIntent.getActivity(
						context.getApplicationContext(),
						0,
						notificationIntent,
						PendingIntent.FLAG_ONE_SHOT
								| PendingIntent.FLAG_UPDATE_CURRENT
								| PendingIntent.FLAG_MUTABLE);

				builder = new Notification.Builder(context)
				.setContentTitle("Message from: ")
				.setContentText(groupCustomName)
				.setSmallIcon(R.drawable.ic_vst)
				.setContentIntent(contentIntent).setAutoCancel(true);

				myNotification = builder.build();
				myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				// Notification set sound
				if (selectedNotification == null
						|| selectedNotification.equalsIgnoreCase("")) {
					myNotification.defaults |= Notification.DEFAULT_SOUND;
				} else {
					Uri uri = Uri.parse(Utils.getSelectedSound(
							context,
							selectedNotification));
					myNotification.sound = uri;
				}
				Log.i(TAG, "Notification shown to multi");
			}else{
				// Any other message type is treated as one-to-one, so the contact is looked up by
				// the other party rather than the sender.
				SecureTextContactInfo contactObj = database.getStaffMapDetails(this.text.getOtherParty());
				groupCustomName = contactObj.getFirstName()+" "+contactObj.getLastName();
				NotificationManager mNotificationManager;
				Notification.Builder builder;
				Notification myNotification;
				mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				Intent notificationIntent = new Intent(this, SecureTextActivityNotification.class);
				notificationIntent.putExtra("STAFF_ID", this.text.getOtherParty());

				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);

				PendingIntent contentIntent = PendingIntent.getActivity(
						context.getApplicationContext(),
						0,
						notificationIntent,
						PendingIntent.FLAG_ONE_SHOT
								| PendingIntent.FLAG_UPDATE_CURRENT
								| PendingIntent.FLAG_MUTABLE);

				builder = new Notification.Builder(context)
				.setContentTitle("Message from: ")
				.setContentText(groupCustomName)
				.setSmallIcon(R.drawable.ic_vst)
				.setContentIntent(contentIntent).setAutoCancel(true);

				myNotification = builder.build();
				myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				// Notification set sound
				if (selectedNotification == null
						|| selectedNotification.equalsIgnoreCase("")) {
					myNotification.defaults |= Notification.DEFAULT_SOUND;
				} else {
					Uri uri = Uri.parse(Utils.getSelectedSound(
							context,
							selectedNotification));
					myNotification.sound = uri;
				}
				Log.i(TAG, "Notification shown to invdividual");
			}
		}
	}
	
	/**
	 * Method to check whether staffid present in staffmap table, if so update
	 * it, if not insert to table.
	 * 
	 * @param secureText
	 *            instance of {@link SecureText} object
	 * @return boolean value for storing staffmap.
	 */
	public boolean storeStaffMap(SecureText secureText) {
		// Upserts every contact in the message's staff map into the StaffMap table. It returns
		// true on every path, including a null message or an empty map.
		ContentValues staffMap;
		if (secureText != null) {
			// getStaffMap() must return a non-null list. An empty list skips all database work.
			if (!secureText.getStaffMap().isEmpty()) {
				List<SecureTextContactInfo> contactList = secureText.getStaffMap();
				SecureTextContactInfo staffMapqry = null;
				for (int i = 0; i < contactList.size(); i++) {
					staffMapqry = contactList.get(i);
					VSTLogger.i("StaffMap", TAG + "::storeStaffMap() id=" + staffMapqry.getStaffId() + " Name="
							+ staffMapqry.getFirstName() + " "
							+ staffMapqry.getLastName() + " statusTypeName="
							+ staffMapqry.getStatusTypeName() + " statusMsg="
							+ staffMapqry.getStatusMsg());
					// check staff id present in staff Map
					if (database.checkStaffId(staffMapqry.getStaffId(),
							"StaffMap",
							"staffId")) {

						String[] staffid = { staffMapqry.getStaffId() };
						staffMap = DBQueries.insertStaffMap(staffMapqry);
						database.dbCreateUpdateBind(staffMap,
								"StaffMap",
								"staffId=?", staffid);
					} else {
						staffMap = DBQueries.insertStaffMap(staffMapqry);
						database.dbCreateInsertBind(staffMap,
								"StaffMap");
					}
				}
				return true;
				
			}
		}
		return true;
				
	}
	
	/**
	 * Listen to the new incoming message.
	 */
	private class MessageReceiver extends BroadcastReceiver {
    	/**
    	 * Kept as a field so the block after the parsing try can read the message parsed in this
    	 * call.
    	 */
    	SecureText secureText;
        @Override
        public void onReceive(Context context, Intent intent) {
        	// If the "messageData" extra is missing or is not JSON, jsonObj stays null and action
        	// stays "". The null object is still passed to the parser below.
        	String jsonData = intent.getStringExtra("messageData");
            String action = "";
            JSONObject jsonObj = null;
            try{
            	jsonObj = new JSONObject(jsonData);
            	action = jsonObj.getString("action");
            }catch (JSONException e) {
				VSTLogger.i(this.getClass().getSimpleName(), e.getMessage());
			}catch (Exception e) {
				VSTLogger.i(this.getClass().getSimpleName(), e.getMessage());
			}
        	// text is reset to an empty SecureText before parsing. It is replaced only when
        	// parsing returns a message.
        	parser = new JSONParse();
			text = new SecureText(); 
			try {
				//parse secure text object
				secureText = parser.getSecureTextData(jsonObj);
				// A null parse result ends handling. No database write, notification or loader
				// follows.
				if(secureText == null){
					return;
				}else{
					text = secureText;
				}
				database = DBHelper.getDatabaseObj();
				// A uniqueId already in the database means this broadcast is a status update for a
				// known message, not a new message.
				boolean checkSecureIdPresentFlag = database.checkSecureIdPresentStatus(secureText);
				if (checkSecureIdPresentFlag) {
					// update status of message in database to
					// delivered
					DBQueries.updateTableRowD(database, secureText);
					// The server is told about delivery only when the database now reports the
					// message as delivered.
					if (Boolean.valueOf(database
							.checkDeliveryStatus(secureText
									.getUniqueId()))) {
						if (ConnectionDetector
								.isConnectingToInternet(CustomFragmentActivity.this)) {
							// The one-element list is stored under "UNID", the key DeliveryMsgTask
							// reads.
							ArrayList<String> connectionUniqueIDS = new ArrayList<String>();
							connectionUniqueIDS
									.add(secureText.getUniqueId());
							Bundle bundle = new Bundle();
							bundle.putStringArrayList(
									"UNID",
									connectionUniqueIDS);
							new DeliveryMsgTask()
									.execute(bundle);
						} else {
							// Without a connection the user is asked to check Wi-Fi, and no
							// acknowledgement is queued here.
							Utils.alertForWIFISettings(
									getString(R.string.alert_WIFIdisabled_title),
									getString(R.string.alert_WIFIdisabled_msg),
									CustomFragmentActivity.this);
						}
					}
					storeStaffMap(secureText);
				} else {
					// New message: it is stored with an empty attachment path list and the "SEND"
					// label.
					ArrayList<String> pathname_list = new ArrayList<String>();

					ContentValues contentValues = DBQueries
							.insertSecureTextQueryWithAttchment(
									secureText, pathname_list,
									"SEND");
					// Makes sure the database tables exist before the insert into "secureTexts".
					Utils.checkDb_CreateTable(DBHelper.getInstance().openDatabase(), database,false);
					database.dbCreateInsertBind(
							contentValues,
							"secureTexts");
					Log.d("VSTMSGDBIN", " CustomFragmentActivity:MessageReceiver:onReceive()");
					storeStaffMap(secureText);
					if (ConnectionDetector
							.isConnectingToInternet(CustomFragmentActivity.this)) {
						ArrayList<String> connectionUniqueIDS = new ArrayList<String>();
						connectionUniqueIDS.add(secureText
								.getUniqueId());
						Bundle bundle = new Bundle();
						bundle.putStringArrayList(
								"UNID",
								connectionUniqueIDS);
						new DeliveryMsgTask().execute(bundle);
					} else {
						Utils.alertForWIFISettings(
								getString(R.string.alert_WIFIdisabled_title),
								getString(R.string.alert_WIFIdisabled_msg),
								CustomFragmentActivity.this);
					}
					storeStaffMap(secureText);
				}
            }catch (JSONException e) {
            	VSTLogger.i(TAG, "::"
    					+ "MessageReceiver::onReceive()", e);
			}
			
            //If message type is not "1" then fetch details
            if(secureText != null && !secureText.getType().equalsIgnoreCase("1")){
            	// fetch contact details from server
				Bundle bundle = new Bundle();
				// ACTION and ID go to onCreateLoader. ACTION later decides whether onLoadFinished
				// builds a notification.
				bundle.putString("ACTION",	action);
				bundle.putString("ID", this.secureText.getOwner());
				if(text != null){
					// Other parties that start with "email" or "sms" get no notification.
					if(!text.getOtherParty().startsWith("email") && !text.getOtherParty().startsWith("sms")){
						secureMessageNotification(text);
					}
				}
				if (ConnectionDetector.isConnectingToInternet(CustomFragmentActivity.this)) {
					// Contact details are fetched only when the owner is a single staff ID.
					// initLoader returns an existing loader with the same ID instead of creating
					// one, which is why onLoadFinished destroys it.
					if(StringUtils.isSingleStaffId(secureText.getOwner())){
						// => Checking cloud for contact details of individual
						VSTLogger.i(TAG, "::" + "onReceive()"
								+ " Fetching contact details for StaffId="
								+ this.secureText.getOwner());
						getSupportLoaderManager().initLoader(LOADER, bundle, getContactDetailLoaderforNotification);
					}
				}else {
					Utils.alertForWIFISettings(
							getString(R.string.alert_WIFIdisabled_title),
							getString(R.string.alert_WIFIdisabled_msg),
							CustomFragmentActivity.this);
				}
            }
        }
	}
	
	/**
	 * Async Task instance of {@link DeliveryMsgTask} for marking messages
	 * as delivered.
	 * 
	 */
	private class DeliveryMsgTask extends AsyncTask<Bundle, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Bundle... params) {

			// Builds a body of the form {"uniqueIds":[...]} from the "UNID" list in the first
			// Bundle.
			JSONObject deliveryobj = new JSONObject();
			JSONArray uniqueIDSArray = new JSONArray();
			
			Bundle bundle = params[0];
			ArrayList<String> connectionUniqueIDS = bundle
					.getStringArrayList("UNID");
			for (int i = 0; i < connectionUniqueIDS.size(); i++) {
				uniqueIDSArray
						.put(connectionUniqueIDS.get(i).toString());

			}

			try {
				deliveryobj
						.put("uniqueIds", uniqueIDSArray);
			} catch (JSONException e) {
				VSTLogger.i(this.getClass().getSimpleName(), e.getMessage());
			}
			try {
				JSONHelper jsonAccess = new JSONHelper(CustomFragmentActivity.this);
				// The body is sent to the delivered URL through JSONHelper.matchContacts with mode
				// 2, and the reply text is parsed as a JSON object.
				String deliveryJSONObject =	jsonAccess.matchContacts(JSONServiceURL.getDeliveredURL(),deliveryobj, 2);

				JSONObject jsonDeliveryObject = new JSONObject(deliveryJSONObject);
				// A "TIMEOUT" or "FILE_NOT_FOUND" key in the reply is returned as the result
				// string, and nothing is updated.
				if(jsonDeliveryObject.has("TIMEOUT")){
					return "TIMEOUT";
				}
				if(jsonDeliveryObject.has("FILE_NOT_FOUND")){
					return "FILE_NOT_FOUND";
				}else{
					JSONArray jsonarry = jsonDeliveryObject.getJSONArray("secureTexts");
					for(int j = 0; j < jsonarry.length(); j++){
						JSONObject deliveryObject = jsonarry.getJSONObject(j);
						// Each entry of the reply's "secureTexts" array is parsed with the parser
						// field. Its read and delivered status is written back through an SQL
						// string from DBQueries.
						SecureText secureObj = parser.getSecureTextDetail(deliveryObject);
						String ContentValues = DBQueries.updateDeliverReadStatus(secureObj.getUniqueId(), secureObj.getRead(), secureObj.getDelivered());
						database.dbCreateInsert(ContentValues);
					}
				}
				return "success";
			} catch (JSONException e) {
				VSTLogger.i(this.getClass().getSimpleName(), e.getMessage());
			} catch (IOException e) {
				VSTLogger.i(this.getClass().getSimpleName(), e.getMessage());
			} catch (URISyntaxException e) {
				VSTLogger.i(this.getClass().getSimpleName(), e.getMessage());
			}
			
			// Reached only when one of the caught exceptions occurred.
			return null;
		}
	}
	
	/**
	 * Fetches a staff member's contact details from the server and then may rebuild the
	 * notification for the current text.
	 */
	private LoaderManager.LoaderCallbacks<JSONObject> getContactDetailLoaderforNotification = new LoaderManager.LoaderCallbacks<JSONObject>() {
		String action;
		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
			// The action is kept in a field so onLoadFinished can read it. That call gets no
			// Bundle.
			action = args.getString("ACTION");
			VSTLogger.i(TAG, "::" + "onCreateLoader()" + " Fetching contact details for StaffId="+ args.getString("ID"));
			return new JSONLoader(CustomFragmentActivity.this,
			JSONServiceURL.getContactDetailURL(args.getString("ID")), null,
			1, "get_contact");
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
			// Destroying the loader first lets the next initLoader with the same ID start a fresh
			// request with new arguments.
			getSupportLoaderManager().destroyLoader(LOADER);
			if (data != null) {
				// Only "NEW" or "SCHEDULED" actions produce a notification here. The loaded JSON
				// is checked only for null.
				if (action != null && (action.equalsIgnoreCase("NEW") || action.equalsIgnoreCase("SCHEDULED"))) {
					String otherPartyName = "";
					if(text != null){
						otherPartyName = text.getOtherParty();
						if(otherPartyName != null){
							if(!otherPartyName.startsWith("email") && !otherPartyName.startsWith("sms")){
								secureMessageNotification(text);
							}
						}
					}
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> loader) {
		}
	};
	
}
