/*
 * Shows one list of voice messages and secure texts for the signed-in staff member, read from the
 * local encrypted database into a MessageCenterAdapter, and keeps it current while the screen
 * exists. On create it either builds the list straight from the database or first pulls message
 * summaries from the server through a loader, stores them, and then runs MessageCenterTask.
 * Incoming secure-text broadcasts go to a background looper thread, which stores them and posts
 * them to CustomHandler on the main thread, and CustomHandler patches the adapter; a
 * delivery-status request is also sent for each new unique id. onRestart merges changes that other
 * screens left in shared preferences and then rebuilds the list from the database. Receivers
 * registered in onCreate are removed in onDestroy, and the message receiver registered in onStart
 * is removed in onStop.
 */
package com.telderio.messagecenter;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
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
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.MasterMenuScreenActivity;
import com.telderio.R;
import com.telderio.adapter.MessageCenterAdapter;
import com.telderio.json.JSONHelper;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.securetext.NewSecureTextMessageActivity;
import com.telderio.securetext.SecureTextChatActivity;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.SizeCallbackForMenu;
import com.telderio.util.Utils;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.UserContactDetail;
import com.telderio.wrapper.VoiceMessage;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends MasterMenuScreenActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private View mainView;
	private ListView list;
	private RelativeLayout relativeOffline;
	private voiceMessageReceiver voiceReceiver;
	IntentFilter voiceMesage;
	/**
	 * Loader ids. The summaries loader keyed by MESSAGE_LOADER is destroyed after each load, so a
	 * later initLoader call with this id creates a new request instead of reusing the finished
	 * one.
	 */
	private int DELIVERED_LOADER =126457921 ;
	private int MESSAGE_LOADER =117536833;
	/**
	 * Request code for MessageDetailScreen; onActivityResult acts only on results carrying this
	 * code.
	 */
	private int DELETEREAD = 1102;
	/**
	 * Value of INDEX in LAST_SECURETEXT_MESSAGE meaning the row is found by staff id through
	 * getPosOfId rather than by a stored position.
	 */
	private int NEW_USER_INDEXER = -2;
	private SQLiteDatabase db;
	private DBHelper database;
	private SecureTextThread secureTextThread;
	private CustomHandler handler;
	private noNetworkConnection noNetwork;
	/**
	 * What code for messages the background thread posts to CustomHandler. It equals ITEM_RECEIVE,
	 * but the two codes go to different handlers and are never mixed.
	 */
	public static final int MESSAGE_RECEIVED = 2;
	private String idd;
	private SizeCallbackForMenu sizemenu;
	/**
	 * Unique id of the last message forwarded by MessageReceiver. Only a repeat of the immediately
	 * preceding id is dropped; an id that returns after a different one is forwarded again.
	 */
	String uniqueid = "";
	private SharedPreferences userDetailPrefs;
	private String owner;
	/**
	 * Written back to the notification preferences after a pending notification message is merged,
	 * so onRestart merges it only once.
	 */
	private static final int NO_NOTIFICATION_INDEXER = -4;
	/**
	 * Static, so it is shared by every instance for the life of the process. Once an update sets
	 * it to 1, later NEW_USER_INDEXER passes in onRestart no longer add a missing row.
	 */
	private static int onceAddUpdate;
	/**
	 * INDEX value in NOTIFICATION_SECURETEXT_MESSAGE meaning a message from a notification waits
	 * to be merged into the list.
	 */
	private int NOTIFICATION_INDEXER = -3;
	/**
	 * ListView adapter for the message list
	 */
	public MessageCenterAdapter adapter;
	private MessageReceiver receiverSecureText;
	static final JSONParse parser = new JSONParse();
	/**
	 * onItemClick reads rows from this list by clicked position, so it is reassigned whenever a
	 * new adapter is built from the database.
	 */
	public List<SecureText> response;
	@SuppressLint({ "InflateParams" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainView = LayoutInflater.from(this).inflate(R.layout.get_specialities,
				null);
		ImageView logo = (ImageView) mainView.findViewById(R.id.viewHeaderButton);
		logo.setVisibility(View.VISIBLE);
		Utils.saveTimeOnStop(this);
		voiceMesage = new IntentFilter("ACTION_MESSAGE_VOICERECEIVED");
		voiceReceiver = new voiceMessageReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(voiceReceiver, voiceMesage);
		sizemenu = new SizeCallbackForMenu(logo);
		setContentView(mainView);
		list = (ListView) mainView.findViewById(android.R.id.list);
		list.setOnItemClickListener(this);
		relativeOffline =(RelativeLayout) mainView.findViewById(R.id.offlineHeader);
		TextView head =(TextView) mainView.findViewById(R.id.txtHeaderName);
		head.setText("Messages");
		ImageView compose =(ImageView) mainView.findViewById(R.id.imageNewSecureMsg);
		compose.setVisibility(View.VISIBLE);
		compose.setOnClickListener(this);
		database = DBHelper.getDatabaseObj();
		try {
			// The database is opened with a password from resources. If opening or table creation
			// fails, the error is only printed and db may stay null.
			db = database.getReadableDatabase(getString(R.string.database_password));
			Utils.checkDb_CreateTable(db, database,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		userDetailPrefs = getSharedPreferences("USER_DETAIL", MODE_MULTI_PROCESS);
		owner = userDetailPrefs.getString("staffId", "");
		Utils.saveTimeOnStop(this);
		// If checkVoiceMessages() returns true, the list is built from local data at once.
		// Otherwise the summaries loader fetches from the server first, and its onLoadFinished
		// starts MessageCenterTask.
		if(database.checkVoiceMessages()){
			new MessageCenterTask().execute(this);
		}else{
			getSupportLoaderManager().initLoader(MESSAGE_LOADER, null,MessageSummeriesLoader);
		}
		if (ConnectionDetector.isConnectingToInternet(this)) {
			relativeOffline.setVisibility(View.GONE);
		} else {
			relativeOffline.setVisibility(View.VISIBLE);
		}
		// Starting the thread before the handler exists is fine here: the thread posts to handler
		// only after receiveSecureTextMessage, which is called by MessageReceiver, which is
		// registered in onStart after onCreate returns.
		secureTextThread = new SecureTextThread(MessageCenterActivity.this);
		secureTextThread.start();
		handler = new CustomHandler(this);
		noNetwork =new noNetworkConnection();
		IntentFilter noNetworkConnection = new IntentFilter("NO_NETWORK");
		LocalBroadcastManager.getInstance(this).registerReceiver(noNetwork,
				noNetworkConnection);
	}
	/**
	 * Fetches voice message summaries for owner and upserts each one into the VoiceMessage table.
	 * The timeout and FILE_NOT_FOUND markers both show the same toast and store nothing, but the
	 * dialog is still dismissed, the loader destroyed and the list reloaded in every case.
	 */
	private LoaderManager.LoaderCallbacks<JSONObject> MessageSummeriesLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {
		ProgressDialog progressDialog;
		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
			// The dialog is created in onCreateLoader and dismissed in onLoadFinished, so each
			// load must reach onLoadFinished or the dialog stays up.
			progressDialog = ProgressDialog.show(MessageCenterActivity.this,"", getString(R.string.please_wait));
			return new JSONLoader(MessageCenterActivity.this,JSONServiceURL.getMessageSummeriesURL(owner), null,1,"voicemailMessage");
		}
		@Override
		public void onLoadFinished(Loader<JSONObject> loader, JSONObject object) {
			if (object != null && object.has("TIMEOUT")) {
				Toast.makeText(MessageCenterActivity.this,getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
			} else if (object != null && object.has("FILE_NOT_FOUND")) {
				Toast.makeText(MessageCenterActivity.this,getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
			}else{
				if(object != null){
					List<VoiceMessage> voiceMessages = parser.getMessageList(object);
					for (int i = 0; i < voiceMessages.size(); i++) {
						VoiceMessage voiceMessage = voiceMessages.get(i);
						Calendar calendar = Calendar.getInstance();
						// The sent date must be a decimal count of milliseconds, or parseLong
						// throws.
						calendar.setTimeInMillis(Long.parseLong(voiceMessage.getVoiceSentDate()));
						// As used here, true takes the insert path and false updates the existing
						// row whose messageId matches.
						boolean result = database.checkVoiceMessage(voiceMessage.getVoiceMessageId());
						if (result == true) {
							ContentValues values = DBQueries.insertVoiceMessage(voiceMessage);
							database.dbCreateInsertBind(values,"VoiceMessage");
						}else{
							SQLiteDatabase db = DBHelper.getInstance().openDatabase();
							ContentValues values = DBQueries.insertVoiceMessage(voiceMessage);
							db.update("VoiceMessage",values, "messageId=?",new String[] {voiceMessage.getVoiceMessageId()});
						}
					}
				}
			}
			progressDialog.dismiss();
			// Destroying the loader here lets voiceMessageReceiver start a fresh fetch later with
			// the same id.
			getSupportLoaderManager().destroyLoader(MESSAGE_LOADER);
			new MessageCenterTask().execute(MessageCenterActivity.this);
		}
		@Override
		public void onLoaderReset(Loader<JSONObject> loader) {
		}
	};
	/**
	 * Loads the message center list from the database and shows it.
	 */
	public class MessageCenterTask extends AsyncTask<Context, Object, Object>{
		private ProgressDialog progressDialogMSG;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialogMSG = ProgressDialog.show(MessageCenterActivity.this,"", MessageCenterActivity.this.getString(R.string.please_wait));
		}
		@Override
		protected Object doInBackground(Context... params) {
			// Runs on a worker thread, so the database read does not block the UI; onPostExecute
			// then builds the adapter on the main thread.
			return database.getMessageCenter();
		}
		@Override
		protected void onPostExecute(Object responseObject) {
			super.onPostExecute(responseObject);
			// Unchecked cast: getMessageCenter() must return a List of SecureText, or the cast
			// fails when setupListViewUi reads the items.
			response = (List<SecureText>) responseObject;
			setupListViewUi(response);
			progressDialogMSG.dismiss();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == DELETEREAD) {
			if (data.hasExtra("DELETE")) {
				// -15 marks a missing POSITION extra, so the row is removed only when the detail
				// screen returned both DELETE and a position.
				int position = data.getIntExtra("POSITION", -15);
				if (position != -15) {
					adapter.removeItem(position);
				}
			}
		}
	}
	/**
	 * Fired by the local NO_NETWORK broadcast. It checks connectivity itself rather than trusting
	 * the broadcast, so the offline banner shows the current state either way.
	 */
	private class noNetworkConnection extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectionDetector.isConnectingToInternet(MessageCenterActivity.this)) {
				relativeOffline.setVisibility(View.GONE);
				relativeOffline.refreshDrawableState();
				relativeOffline.invalidate();
			} else {
				relativeOffline.setVisibility(View.VISIBLE);
				relativeOffline.refreshDrawableState();
				relativeOffline.invalidate();
			}
		}
	};
	@Override
	protected void onRestart() {
		// Another screen stores a row position under POSITION; -50 means nothing to refresh. A
		// missing key reads as 0, so row 0 is refreshed. The value is reset to -50 below, so each
		// change is applied once.
		SharedPreferences voicePref =getSharedPreferences("VOICEMAIL_READ", MODE_PRIVATE);
		int refresh = voicePref.getInt("POSITION", 0);
		if (adapter != null) {
			if (refresh != -50) {
				adapter.onRefreshScreen(refresh);
			}
		}
		SharedPreferences voicePrefe =getSharedPreferences("VOICEMAIL_READ", MODE_MULTI_PROCESS);
		SharedPreferences.Editor editVoice = voicePrefe.edit();
		editVoice.putInt("POSITION", -50);
		editVoice.commit();
		try {
			SharedPreferences lastPrefs =getSharedPreferences("LAST_SECURETEXT_MESSAGE", MODE_PRIVATE);
			SharedPreferences notificationPrf =getSharedPreferences("NOTIFICATION_SECURETEXT_MESSAGE", MODE_PRIVATE);
			int notIn = notificationPrf.getInt("INDEX", -1);
			String message = lastPrefs.getString("MESSAGE", "");
			String from = lastPrefs.getString("STAFF_ID", "");
			String otherParty = lastPrefs.getString("OTHER_PARTY", "");
			String type = lastPrefs.getString("TYPE", "");
			String images = lastPrefs.getString("IMAGE_URL", "");
			String read = lastPrefs.getString("READ", "");
			String created = lastPrefs.getString("CREATED", "");
			int index = lastPrefs.getInt("INDEX", -1);
			// The four checks below split on whether a message is saved and whether INDEX is
			// NEW_USER_INDEXER: update by stored index, remove by stored index, remove by staff
			// id, or update/add by staff id.
			if (message != null && message.length() > 0 && index != NEW_USER_INDEXER) {
				SecureText secureText = new SecureText();
				secureText.setCreated(created);
				secureText.setMessage(message);
				secureText.setRead(read);
				secureText.setOtherParty(otherParty);
				// With no saved image URL, the picture comes from the staff map entry of the other
				// party.
				if (images != null && images.length() > 0) {
					secureText.setImageUrl(images);
				} else {
					secureText.setImageUrl(database.getStaffMapDetails(otherParty).getImageURI());
				}
				adapter.updateAdapter(secureText, index);
			}
			// An empty saved message with a stored index means that conversation was removed
			// elsewhere, so its row is dropped.
			if (message.length() == 0 && index != NEW_USER_INDEXER) {
				adapter.removeAdapter(index);
				adapter.notifyDataSetChanged();
			}
			if (message.length() == 0 && index == NEW_USER_INDEXER) {
				int position = adapter.getPosOfId(from);
				if (position != -1) {
					adapter.removeAdapter(position);
					adapter.notifyDataSetChanged();
				}
			}
			// For a new conversation found by staff id: update the existing row, or add it if
			// absent, unless an earlier update already set onceAddUpdate.
			if (message.length() > 0 && index == NEW_USER_INDEXER) {
				int position = adapter.getPosOfId(from);
				SecureText secureText = new SecureText();
				secureText.setType(type);
				secureText.setTo(from);
				secureText.setOtherParty(otherParty);
				secureText.setCreated(created);
				if (images != null && images.length() > 0) {
					secureText.setImageUrl(images);
				} else {
					secureText.setImageUrl(database.getStaffMapDetails(otherParty).getImageURI());
				}
				secureText.setMessage(message);
				secureText.setRead(read);
				if (position != -1) {
					onceAddUpdate = 1;
					adapter.updateAdapter(secureText, position);
				} else {
					if (onceAddUpdate != 1) {
						adapter.addAdapter(secureText);
					}
				}
			}
			// Merges the message saved from a notification, cancels every notification of the app,
			// then marks it handled with NO_NOTIFICATION_INDEXER.
			if (notIn == NOTIFICATION_INDEXER) {
				String message1 =notificationPrf.getString("MESSAGE", "");
				String from1 =notificationPrf.getString("STAFF_ID", "");
				String type1 =notificationPrf.getString("TYPE", "");
				String images1 =notificationPrf.getString("IMAGE_URL", "");
				String otherParty1 = notificationPrf.getString("OTHER_PARTY","");
				String read1 =notificationPrf.getString("READ", "");
				String created1 =notificationPrf.getString("CREATED", "");
				int position = adapter.getPosOfId(from1);
				SecureText secureText = new SecureText();
				secureText.setType(type1);
				secureText.setTo(from1);
				secureText.setOtherParty(otherParty1);
				secureText.setCreated(created1);
				if (images1 != null && images1.length() > 0) {
					secureText.setImageUrl(images1);
				} else {
					secureText.setImageUrl(database.getStaffMapDetails(otherParty1).getImageURI());
				}
				secureText.setMessage(message1);
				secureText.setRead(read1);
				if (position != -1) {
					adapter.updateAdapter(secureText, position);
				} else {
					adapter.addAdapter(secureText);
				}
				removeNotification();
				SharedPreferences.Editor edtor = notificationPrf.edit();
				edtor.putInt("INDEX", NO_NOTIFICATION_INDEXER);
				edtor.commit();
			}
			// After the merges, the list is rebuilt from the database anyway and replaces the
			// patched adapter. This rebuild shares the try block, so an exception in any earlier
			// step skips it too; super.onRestart still runs.
			response = database.getMessageCenter();
			adapter = new MessageCenterAdapter(this, response,owner);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onRestart();
	}
	private void removeNotification() {
		NotificationManager mNotificationManager =(NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification posted by this app, not only message ones.
		mNotificationManager.cancelAll();
	}
	/**
	 * Builds a new adapter each call, replacing the one the list showed before.
	 */
	public void setupListViewUi(List<SecureText> response) {
		adapter = new MessageCenterAdapter(this, response,owner);
		list.setAdapter(adapter);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		SecureText st = response.get(position);
		// Message type "1" opens the voice detail screen for a result, so a deletion there can
		// remove the row. A missing other party, or the literal text "null", is sent as FROM_ID
		// "null".
		if (st.getMessageType() != null&& st.getMessageType().equalsIgnoreCase("1")) {
			if (st.getOtherParty() != null	&& !st.getOtherParty().equalsIgnoreCase("null")) {
				Intent intent = new Intent(this, MessageDetailScreen.class);
				intent.putExtra("FROM_ID", st.getOtherParty());
				intent.putExtra("VOICE_ID", st.getSecureTextOwnerId());
				intent.putExtra("POSITION", position);
				startActivityForResult(intent, DELETEREAD);
			} else {
				Intent intent = new Intent(this, MessageDetailScreen.class);
				intent.putExtra("FROM_ID", "null");
				intent.putExtra("VOICE_ID", st.getSecureTextOwnerId());
				intent.putExtra("POSITION", position);
				startActivityForResult(intent, DELETEREAD);
			}
		} else {
			checkStaffType(st, position);
		}
	}
	/**
	 * Routes by the prefix of the other party, checked in order: sms, email, group, multi, else a
	 * plain text chat. The multi branch sets no NEW_TASK flag, and both multi and text report
	 * SecureTextActivity as ACTIVITY.
	 */
	public void checkStaffType(SecureText st, int position) {
		if (st.getOtherParty().startsWith("sms")) {
			UserContactDetail contact = new UserContactDetail();
			contact.setStaffId(st.getOtherParty());
			Intent smsTextIntent = new Intent(this,SecureTextChatActivity.class);
			smsTextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			smsTextIntent.putExtra("STAFF_ID", st.getOtherParty() + "");
			smsTextIntent.putExtra("ACTIVITY", "MessageCenterActivity");
			smsTextIntent.putExtra("TYPE", "SMS");
			smsTextIntent.putExtra("INDEX", position);
			startActivity(smsTextIntent);
		} else if (st.getOtherParty().startsWith("email")) {
			UserContactDetail contact = new UserContactDetail();
			contact.setStaffId(st.getOtherParty());
			Intent e = new Intent(this, SecureTextChatActivity.class);
			e.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			e.putExtra("STAFF_ID", st.getOtherParty());
			e.putExtra("ACTIVITY", "MessageCenterActivity");
			e.putExtra("TYPE", "EMAIL");
			e.putExtra("INDEX", position);
			startActivity(e);
		} else if (st.getOtherParty().startsWith("group")) {
			UserContactDetail c = new UserContactDetail();
			c.setStaffId(st.getOtherParty());
			Intent group = new Intent(this, SecureTextChatActivity.class);
			group.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			group.putExtra("STAFF_ID", st.getOtherParty());
			group.putExtra("ACTIVITY", "MessageCenterActivity");
			group.putExtra("TYPE", "GROUP");
			group.putExtra("INDEX", position);
			startActivity(group);
		} else if (st.getOtherParty().startsWith("multi")) {
			Intent multi = new Intent(this, SecureTextChatActivity.class);
			multi.putExtra("STAFF_ID", st.getOtherParty());
			multi.putExtra("ACTIVITY", "SecureTextActivity");
			multi.putExtra("TYPE", "MULTI");
			multi.putExtra("INDEX", position);
			startActivity(multi);
		} else {
			Intent intent = new Intent(this,SecureTextChatActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("STAFF_ID", st.getOtherParty());
			intent.putExtra("TYPE", "TEXT");
			intent.putExtra("ACTIVITY", "SecureTextActivity");
			intent.putExtra("INDEX", position);
			startActivity(intent);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The message receiver lives from onStart to onStop, so live updates arrive only while the
		// screen is started.
		filter = new IntentFilter("ACTION_MESSAGE_RECEIVED");
		receiverSecureText = new MessageReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiverSecureText,filter);
	}
	@Override
	protected void onStop() {
		Utils.saveTimeOnStop(this);
		if (receiverSecureText != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverSecureText);
			receiverSecureText = null;
		}
		super.onStop();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Utils.saveTimeOnStop(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// noNetwork and voiceReceiver were registered in onCreate, so they are removed here, once
		// per instance.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(noNetwork);
		if (voiceReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(voiceReceiver);
			voiceReceiver = null;
		}
		// Quitting the looper ends the thread's run(). This requires run() to have created
		// secureTextSendHandler already.
		secureTextThread.stopLooperThread();
		secureTextThread = null;
	}

	/**
	 * Created on the main thread in onCreate, so handleMessage runs there and can change the list
	 * views. It receives SecureText objects the background thread has already stored.
	 */
	public class CustomHandler extends Handler {
		MessageCenterActivity messageCenterActivity;

		public CustomHandler(MessageCenterActivity messageCenterActivity) {
			this.messageCenterActivity = messageCenterActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MESSAGE_RECEIVED) {
				SecureText mySecureText = (SecureText) msg.obj;
				// Messages whose unique id matches idd, ignoring case, are skipped.
				if (!mySecureText.getUniqueId().equalsIgnoreCase(idd)) {
					String from = mySecureText.getOtherParty();
					// Without an adapter yet, the whole list is read again from the database,
					// which already holds the new message; the list is made visible if it has
					// rows.
					if (adapter == null) {
						response = database.getMessageCenter();
						if(response.size()>0){
							list.setVisibility(View.VISIBLE);
						}
						adapter = new MessageCenterAdapter(
								MessageCenterActivity.this, response,"");
						list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						// Otherwise the row is found by the other party: absent means a new
						// conversation is added, present means that row is updated.
						int position = adapter.getPosOfIdNew(from);
						if (position == -1) {
							adapter.addAdapterNew(mySecureText);
						} else {
							adapter.updateAdapterNew(mySecureText, position);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
	/**
	 * Background looper thread that stores incoming secure texts and then notifies the activity.
	 * Its handler exists only after run() has started, and both receiveSecureTextMessage and
	 * stopLooperThread depend on it.
	 */
	private static class SecureTextThread extends Thread {
		protected static final int ITEM_RECEIVE = 2;

		private MessageCenterActivity messageCenterActivity;

		public SecureTextThread(MessageCenterActivity messageCenterActivity) {
			this.messageCenterActivity = messageCenterActivity;
		}

		private Handler secureTextSendHandler;

		public void stopLooperThread() {
			secureTextSendHandler.getLooper().quit();
		}

		/**
		 * The JSON is parsed on the caller's thread, so malformed input throws JSONException to
		 * the caller and nothing is queued.
		 */
		public void receiveSecureTextMessage(String messageObject)
				throws JSONException {
			Message msg = secureTextSendHandler.obtainMessage();
			JSONObject jsonObject = new JSONObject(messageObject);
			msg.obj = jsonObject;
			msg.what = ITEM_RECEIVE;
			secureTextSendHandler.sendMessage(msg);
		}

		/**
		 * If the unique id is already stored, the row is updated; otherwise an insert with no
		 * attachments and the "SEND" mode is built, a writable database is opened, tables are
		 * checked, and the row is inserted. The staff map is stored in both cases, and failures
		 * there are only printed.
		 */
		private void insertReceivedMessage(SecureText secureText) {
			messageCenterActivity.database = DBHelper.getDatabaseObj();
			boolean matchContacts = messageCenterActivity.database
					.checkSecureIdPresentStatus(secureText);
			if (matchContacts) {
				DBQueries.updateTableRowD(
						messageCenterActivity.database, secureText);
				try {
					storeStaffMap(secureText);
				} catch (Exception e) {

					e.printStackTrace();

				}
			} else {
				ContentValues values = DBQueries.insertSecureTextQueryWithAttchment(secureText,new ArrayList<>(),"SEND");
				messageCenterActivity.db = messageCenterActivity.database.getWritableDatabase(messageCenterActivity.getString(R.string.database_password));
				Utils.checkDb_CreateTable(messageCenterActivity.db,messageCenterActivity.database, false);
				try {
					Log.d("VSTMSGDBIN", " MessageCenterActivity insertReceivedMessage()");
					messageCenterActivity.database.dbCreateInsertBind(values,"secureTexts");
					storeStaffMap(secureText);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}

		/**
		 * Inserts one StaffMap row per entry. It returns true whenever the loop finishes; an empty
		 * staff map inserts nothing.
		 */
		public boolean storeStaffMap(SecureText secureText) {
			for (int i = 0; i < secureText.getStaffMap().size(); i++) {
				ContentValues values = DBQueries.insertStaffMap(secureText.getStaffMap().get(i));
				messageCenterActivity.database.dbCreateInsertBind(values,"StaffMap");
			}
			return true;
		}

		@Override
		public void run() {
			// Looper.prepare must come before the Handler is created, because the no-argument
			// Handler binds to the current thread's looper.
			Looper.prepare();
			this.setPriority(Thread.MIN_PRIORITY);
			secureTextSendHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg != null && msg.what == ITEM_RECEIVE) {

						JSONObject jsonObject = (JSONObject) msg.obj;
						try {
							String action = jsonObject.getString("action");
							SecureText secureText = parser
									.getSecureTextData(jsonObject);

							messageCenterActivity.database = DBHelper
									.getDatabaseObj();

							// Only "NEW" actions are handled. The SecureText is posted to the
							// activity handler even when its id was already stored, so the UI is
							// updated for duplicates too.
							if (action.equalsIgnoreCase("NEW")) {
								boolean isMatchUniqueId = messageCenterActivity.database.checkSecureIdPresentStatus(secureText);

								if (!isMatchUniqueId) {
									insertReceivedMessage(secureText);
								}
								Message sndmsg = messageCenterActivity.handler.obtainMessage();
								sndmsg.obj = secureText;
								sndmsg.what = MESSAGE_RECEIVED;
								messageCenterActivity.handler.sendMessage(sndmsg);
							}
						} catch (JSONException e) {
							// A bad payload is logged and that message is dropped; the looper
							// keeps running for later messages.
							VSTLogger.e(getClass().getSimpleName(), e.getMessage());
						}
					}

				}

			};
			Looper.loop();

		}
	}

	/**
	 * On a local voice-message broadcast, and only when online, the summaries fetch is started. If
	 * a load with MESSAGE_LOADER is still running, initLoader reuses it instead of sending a
	 * second request.
	 */
	private class voiceMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				boolean net = ConnectionDetector
						.isConnectingToInternet(MessageCenterActivity.this);
				if (net) {
					getSupportLoaderManager().initLoader(MESSAGE_LOADER,
							null, MessageSummeriesLoader);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles only "NEW" actions whose type is "2". Each new unique id is sent as the raw string
	 * to the background thread for storage, and a delivery-status request is started with that
	 * single id.
	 */
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String messageReceive = intent.getStringExtra("messageData");
			try {
				JSONObject jsonObject = new JSONObject(messageReceive);
				String action = jsonObject.getString("action");

				if (action.equalsIgnoreCase("NEW")) {
					SecureText secureText = parser
							.getSecureTextData(jsonObject);
					if (secureText.getType().equalsIgnoreCase("2")) {

						if (!TextUtils.equals(secureText.getUniqueId(), uniqueid)) {
							uniqueid = secureText.getUniqueId();
							secureTextThread.receiveSecureTextMessage(messageReceive);
							ArrayList<String> uniqueIdsList = new ArrayList<String>();
							uniqueIdsList.add(uniqueid);
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("UNID", uniqueIdsList);
							new DeliveryMsgTask().execute(bundle);
						}
					}
				}
			} catch (JSONException e) {
				VSTLogger.e(getClass().getSimpleName(), e.getMessage());
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Only the compose button registers this listener, so every click opens the new-message
		// screen.
		startActivity(new Intent(this, NewSecureTextMessageActivity.class));
	}
	
	/**
	 * Posts {"uniqueIds":[...]} built from the UNID list in its Bundle, then writes the returned
	 * read and delivered status for each secure text. Its loader id is destroyed when the load
	 * ends.
	 */
	private LoaderManager.LoaderCallbacks<JSONObject> getDeliverLoder = new LoaderManager.LoaderCallbacks<JSONObject>() {
		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			ArrayList<String> uniqueIdsList = args.getStringArrayList("UNID");
			for (int i = 0; i < uniqueIdsList.size(); i++) {
				jsonArray.put(uniqueIdsList.get(i).toString());
			}
			try {
				jsonObject.put("uniqueIds", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return new JSONLoader(MessageCenterActivity.this,
					JSONServiceURL.getDeliveredURL(), jsonObject,
					2, "match_contacts");
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> loader, JSONObject object) {
			if (object != null && object.has("TIMEOUT")) {
				Toast.makeText(MessageCenterActivity.this,
						getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT)
						.show();
			} else if (object != null && object.has("FILE_NOT_FOUND")) {
				Toast.makeText(MessageCenterActivity.this,
						getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT)
						.show();
			} else {
				if (object != null) {
					try {
						JSONArray jsonArray = object.getJSONArray("secureTexts");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jSONObject = jsonArray.getJSONObject(i);
							SecureText st = parser
									.getSecureTextDetail(jSONObject);
							String query = DBQueries.updateDeliverReadStatus(st.getUniqueId(),st.getRead(), st.getDelivered());
							database.dbCreateInsert(query);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			getSupportLoaderManager().destroyLoader(DELIVERED_LOADER);
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> loader) {
		}
	};
	
	/**
	 * Sends the same delivery-status request off the main thread. For example, a bundle whose UNID
	 * list holds one id "u1" posts {"uniqueIds":["u1"]}.
	 */
	private class DeliveryMsgTask extends AsyncTask<Bundle, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Bundle... bundles) {

			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			ArrayList<String> uniqueIdsList = bundles[0]
					.getStringArrayList("UNID");
			for (int i = 0; i < uniqueIdsList.size(); i++) {
				jsonArray.put(uniqueIdsList.get(i).toString());
			}
			try {
				jsonObject.put("uniqueIds", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {

				JSONHelper json = new JSONHelper(MessageCenterActivity.this);

				String response = json.matchContacts(
						JSONServiceURL.getDeliveredURL(), jsonObject,
						2);
				JSONObject jsonObj = new JSONObject(response);
				// Returns "TIMEOUT" or "FILE_NOT_FOUND" when the response carries that marker,
				// "success" after all rows are updated, and null after a JSON, I/O or URI error.
				// onPostExecute ignores the result.
				if (jsonObj != null && jsonObj.has("TIMEOUT")) {
					return "TIMEOUT";
				} else if (jsonObj != null && jsonObj.has("FILE_NOT_FOUND")) {
					return "FILE_NOT_FOUND";
				}
				// A response without a secureTexts array throws JSONException here, so no status
				// is updated and the task returns null.
				JSONArray jsonArray1 = jsonObj.getJSONArray("secureTexts");
				for (int i = 0; i < jsonArray1.length(); i++) {
					JSONObject jSONObject = jsonArray1.getJSONObject(i);
					SecureText st = parser.getSecureTextDetail(jSONObject);
					String query = DBQueries.updateDeliverReadStatus(
							st.getUniqueId(), st.getRead(),
							st.getDelivered());
					database.dbCreateInsert(query);
				}
				return "success";

			} catch (JSONException jException) {
				jException.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}
	

}
