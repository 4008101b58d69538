package com.telderio.securetext;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.CustomFragmentActivity;
import com.telderio.R;
import com.telderio.json.JSONHelper;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.json.JsonTokens;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.common.DLoader;
import com.telderio.ui.components.MCRItem;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.components.VSTTitle;
import com.telderio.ui.controllers.ExpirationController;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.UserPresenceHelper;
import com.telderio.ui.managers.VSTNotificationMgr;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.DateUtil;
import com.telderio.util.UtilityClass;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.UserContactDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

import org.codehaus.jackson.map.util.ISO8601Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversation screen of one secure-text thread. It shows the thread from the local database in
 * ChatFragment, marks its unread messages read on the server, and sends replies and multiple-choice
 * (MCR) answers. The composer panel (SecureTextsPostAttchmentsFragment) reports priority,
 * expiration, schedule, location, attachment and quick message through INewMessage.
 *
 * Extras: STAFF_ID (the thread's other party: a staff id, "group:", "multi:", "sms:" or "email:"),
 * THREAD_ID and THREAD_SUBJECT (looked up from STAFF_ID when absent), TYPE (TEXT, GROUP, MULTI, SMS
 * or EMAIL) and TERMINATED ("true" for a conversation that takes no more messages).
 */
public class SecureTextChatActivity extends CustomFragmentActivity implements INewMessage {

	private static final String TAG = "SecureTextChatActivity";

	private static final String TYPE_TEXT = "TEXT";
	private static final String TYPE_GROUP = "GROUP";
	private static final String TYPE_MULTI = "MULTI";
	private static final String TYPE_SMS = "SMS";
	private static final String TYPE_EMAIL = "EMAIL";

	/**
	 * Subject of the thread on screen. Never null, because callers compare against it directly.
	 */
	private static String subject = "";

	/**
	 * Subject typed in the edit-subject screen, waiting to be sent. Null when there is none.
	 */
	private static String newSubject;

	/**
	 * The chat whose participants screen was opened last: the edit-subject screen is reached only
	 * from there, so only this chat applies its SUBJECT_CHANGED.
	 */
	private static SecureTextChatActivity subjectEditor;

	private DBHelper database;
	private VSTTitle titleBar;
	private ImageView participantsBtn;
	private EditText editMessage;
	private RelativeLayout sendContainer;
	private ChatFragment chatFragment;

	private String staffId = "";
	private String threadId = "";
	private String chatType = TYPE_TEXT;
	private String chatName = "";
	private String screenSubject = "";
	private boolean isTerminated;
	private UserContactDetail contactDetail;

	/**
	 * Set while a read acknowledgement is on its way, so reloads do not send the same ids twice.
	 */
	private volatile boolean isReadReceiptPending;

	private MessageReceiver messageReceiver;
	private SubjectChangedReceiver subjectChangedReceiver;

	// Options of the next message, as reported by the composer pages.
	private String priority = "0";
	private String expirationSpan;
	private String scheduled = "";
	private String latitude = "";
	private String longitude = "";
	private final ArrayList<String> localFileList = new ArrayList<String>();
	private final ArrayList<String> serverFileList = new ArrayList<String>();

	public static String getSubject() {
		return subject;
	}

	public static void setSubject(String threadSubject) {
		subject = (threadSubject == null) ? "" : threadSubject;
	}

	public static String getNewSubject() {
		return newSubject;
	}

	public static void setNewSubject(String editedSubject) {
		newSubject = editedSubject;
	}

	/**
	 * Clears the edited subject once it has been applied.
	 */
	public static void setNewSubject() {
		newSubject = null;
	}

	/**
	 * True when an edited subject is waiting and differs, ignoring case, from the current one.
	 */
	public static boolean toChangeSubject() {
		return newSubject != null && VSTHelper.get().isSubjectChanged(newSubject);
	}

	public static boolean isConnectivityUp() {
		return ConnectionDetector.isConnectingToInternet(UtilityClass.getAppContext());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_window_layout);

		database = DBHelper.getDatabaseObj();
		expirationSpan = getDefaultExpirationSpan();

		initViews();
		readExtras(getIntent());
		addFragments();
		retrieveContactDetails();

		// Registered for the whole life of the screen: the edit-subject screen sends SUBJECT_CHANGED
		// while this one is stopped underneath it.
		subjectChangedReceiver = new SubjectChangedReceiver();
		IntentFilter subjectFilter = new IntentFilter("SUBJECT_CHANGED");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(subjectChangedReceiver, subjectFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(subjectChangedReceiver, subjectFilter);
		}
	}

	/**
	 * A notification can bring this screen back with another thread's extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		contactDetail = null;
		resetMessageOptions();
		readExtras(intent);
		addFragments();
		retrieveContactDetails();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered after the base class's receiver, so an incoming message is already stored
		// when this one reloads the thread.
		messageReceiver = new MessageReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
				new IntentFilter("ACTION_MESSAGE_RECEIVED"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		setSubject(screenSubject);
		loadThread();
	}

	@Override
	protected void onStop() {
		if (messageReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
			messageReceiver = null;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (subjectEditor == this) {
			subjectEditor = null;
		}
		if (subjectChangedReceiver != null) {
			unregisterReceiver(subjectChangedReceiver);
			subjectChangedReceiver = null;
		}
		super.onDestroy();
	}

	private void initViews() {
		titleBar = new VSTTitle(this);
		titleBar.hideSubHeaders();
		titleBar.showBtnBack();
		RelativeLayout titleHolder = (RelativeLayout) findViewById(R.id.title_bar_holder);
		titleHolder.addView(titleBar);

		participantsBtn = new ImageView(this);
		participantsBtn.setImageResource(R.drawable.ic_group);
		participantsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showParticipants();
			}
		});

		sendContainer = (RelativeLayout) findViewById(R.id.rl_send_container);
		editMessage = (EditText) findViewById(R.id.textMessage);
		VSTHelper.get().disableSuggestionsForSamsungAndNougat(editMessage);

		Button sendBtn = (Button) findViewById(R.id.btnSendSecureText);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendMsg(editMessage.getText().toString());
			}
		});

		// Opens the composer panel on its attachments page; its tabs lead to the other options.
		ImageView optionsBtn = (ImageView) findViewById(R.id.secureTextattachments);
		optionsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showComposer(0);
			}
		});
	}

	private void readExtras(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		staffId = extras.getString("STAFF_ID", "");
		threadId = extras.getString("THREAD_ID", "");
		chatName = extras.getString("name", "");
		isTerminated = "true".equalsIgnoreCase(extras.getString("TERMINATED"));

		String type = extras.getString("TYPE");
		if (StringUtils.isNotEmpty(type)) {
			chatType = type.toUpperCase(Locale.ENGLISH);
		} else if (staffId.startsWith("group")) {
			chatType = TYPE_GROUP;
		} else if (staffId.startsWith("multi")) {
			chatType = TYPE_MULTI;
		} else if (staffId.startsWith("sms")) {
			chatType = TYPE_SMS;
		} else if (staffId.startsWith("email")) {
			chatType = TYPE_EMAIL;
		} else {
			chatType = TYPE_TEXT;
		}

		setSubject(extras.getString("THREAD_SUBJECT"));
		resolveThread();
		screenSubject = subject;
	}

	/**
	 * Finds the thread in the local database: by THREAD_ID when given, otherwise the latest thread
	 * whose other party is exactly STAFF_ID. Also takes the display name and subject from it.
	 */
	private void resolveThread() {
		if (!StringUtils.isNotEmpty(staffId)) {
			return;
		}
		try {
			List<SecureText> threads = database.getSecureTextChatingUserTest(staffId);
			SecureText match = null;
			for (SecureText thread : threads) {
				if (StringUtils.isNotEmpty(threadId)) {
					if (threadId.equals(thread.getThreadId())) {
						match = thread;
						break;
					}
				} else if (staffId.equalsIgnoreCase(thread.getOtherParty())
						&& (match == null || thread.getCreated().compareTo(match.getCreated()) > 0)) {
					match = thread;
				}
			}
			if (match != null) {
				threadId = match.getThreadId();
				if (StringUtils.isNotEmpty(match.getName())) {
					chatName = match.getName();
				}
				if (!StringUtils.isNotEmpty(subject)) {
					setSubject(match.getThreadSubject());
				}
			}
		} catch (Exception ex) {
			VSTLogger.e(TAG, "::resolveThread()", ex);
		}
	}

	/**
	 * Puts a new chat list and a hidden composer panel in place. replace also drops fragments the
	 * system restored, whose chat list would have no activity reference.
	 */
	private void addFragments() {
		chatFragment = new ChatFragment(this);
		chatFragment.setArguments(buildChatArgs());
		SecureTextsPostAttchmentsFragment composer = new SecureTextsPostAttchmentsFragment(0, "");

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.rl_send_secure_text_container, composer, getString(R.string.SECURE_TEXTS_ATTACHMENTS));
		ft.replace(R.id.fragment_content, chatFragment, getString(R.string.CHAT_FRAGMENT));
		ft.hide(composer);
		ft.commitNowAllowingStateLoss();
	}

	private Bundle buildChatArgs() {
		Bundle bun = new Bundle();
		bun.putString("ID", staffId);
		bun.putString("MOB_NUMBER", contactDetail != null ? contactDetail.getCellNumber() : "");
		// External (SMS/e-mail) conversations get the other bubble colour.
		boolean isExternal = TYPE_SMS.equals(chatType) || TYPE_EMAIL.equals(chatType);
		bun.putString("DOCBEATUSER", isExternal ? "false" : "true");
		// Only a one-to-one directory user can be added to contacts or favourites.
		boolean isDirectoryUser = TYPE_TEXT.equals(chatType) && StringUtils.isSingleStaffId(staffId);
		bun.putString("TYPE", isDirectoryUser ? "DOCBEAT" : chatType);
		return bun;
	}

	/**
	 * Fetches the profile of a one-to-one partner; the result goes to updateContactDetails.
	 */
	private void retrieveContactDetails() {
		if (!TYPE_TEXT.equals(chatType) || !StringUtils.isSingleStaffId(staffId) || !isConnectivityUp()) {
			return;
		}
		Bundle args = new Bundle();
		args.putString("ID", staffId);
		VSTDataTransporter.get().retreiveContactDetails(this, args, new IAction() {
			@Override
			public void doAction(Object param) {
				if (param instanceof UserContactDetail) {
					updateContactDetails((UserContactDetail) param, false);
				}
			}
		});
	}

	/**
	 * Refills the chat list with the thread's messages from the database, then acknowledges the
	 * unread ones. Does nothing until the chat list has built its adapter.
	 */
	private void loadThread() {
		if (chatFragment == null || chatFragment.adapter == null) {
			return;
		}
		try {
			List<SecureText> messages = new ArrayList<SecureText>();
			if (StringUtils.isNotEmpty(threadId)) {
				// A null first argument selects the by-thread query.
				messages = database.getAllChatingMessages(null, threadId);
			}
			chatFragment.adapter.stopAllTimers();
			chatFragment.resetMsgList();
			int count = messages.size();
			for (int i = 0; i < count; i++) {
				// Only the last add refreshes the list and the staff status.
				chatFragment.addMessage(messages.get(i), i == count - 1);
			}
			if (count == 0) {
				chatFragment.adapter.notifyDataSetChanged();
			} else if ("true".equalsIgnoreCase(messages.get(count - 1).isTerminated())) {
				isTerminated = true;
			}
			chatFragment.scrollListToTheBottom();
		} catch (Exception ex) {
			VSTLogger.e(TAG, "::loadThread()", ex);
		}
		VSTNotificationMgr.get().setCurActivityThreadId(threadId);
		updateTitle();
		sendReadReceipts();
	}

	private void updateTitle() {
		String label = chatName;
		if (contactDetail != null && TYPE_TEXT.equals(chatType)) {
			String fullName = StringUtils.getContactUserFullName(contactDetail.getLastName(),
					contactDetail.getFirstName(), contactDetail.getTitle(), contactDetail.getCredentials());
			if (StringUtils.isNotEmpty(fullName)) {
				label = fullName;
			}
		}
		boolean isGroupChat = TYPE_GROUP.equals(chatType) || TYPE_MULTI.equals(chatType);
		if (isGroupChat && StringUtils.isNotEmpty(subject)) {
			label = subject;
		}
		if (!StringUtils.isNotEmpty(label)) {
			label = VSTHelper.get().getId_Sms_Email(staffId);
		}
		titleBar.setTitleLabelText(label);

		if (isGroupChat) {
			titleBar.setAndShowRightBtn(participantsBtn);
		} else {
			titleBar.hideRightBtn();
		}
		sendContainer.setVisibility(isTerminated ? View.GONE : View.VISIBLE);
	}

	/**
	 * Sends the thread's unread messages to the read call, {"uniqueIds":[...]}, and stores the
	 * read and delivered times the server returns. Offline, nothing is sent and the messages stay
	 * unread until the thread is opened again.
	 */
	private void sendReadReceipts() {
		if (isReadReceiptPending || !StringUtils.isNotEmpty(threadId) || !isConnectivityUp()) {
			return;
		}
		List<SecureText> unread = database.getSecureTexts(DBQueries.getUnreadMessage(threadId));
		JSONArray uniqueIds = new JSONArray();
		for (SecureText text : unread) {
			if (StringUtils.isNotEmpty(text.getUniqueId())) {
				uniqueIds.put(text.getUniqueId());
			}
		}
		if (uniqueIds.length() == 0) {
			return;
		}
		JSONObject readObj = new JSONObject();
		try {
			readObj.put("uniqueIds", uniqueIds);
		} catch (JSONException e) {
			VSTLogger.e(TAG, "::sendReadReceipts()", e);
			return;
		}
		isReadReceiptPending = true;
		new DLoader(this, JSONServiceURL.getReadURL(), readObj, 2, "match_contacts", new IAction() {
			@Override
			public void doAction(Object param) {
				try {
					storeReadStatus((JSONObject) param);
				} finally {
					isReadReceiptPending = false;
				}
			}
		});
	}

	/**
	 * Runs on the loader's thread.
	 */
	private void storeReadStatus(JSONObject response) {
		if (response == null || response.has("TIMEOUT") || response.has("FILE_NOT_FOUND")) {
			VSTLogger.e(TAG, "::storeReadStatus() read acknowledgement failed. response=" + response);
			return;
		}
		JSONArray secureTexts = response.optJSONArray("secureTexts");
		if (secureTexts == null) {
			return;
		}
		JSONParse parser = new JSONParse();
		for (int i = 0; i < secureTexts.length(); i++) {
			try {
				SecureText text = parser.getSecureTextDetail(secureTexts.getJSONObject(i));
				database.dbCreateInsert(DBQueries.updateDeliverReadStatus(text.getUniqueId(),
						text.getRead(), text.getDelivered()));
			} catch (Exception e) {
				VSTLogger.e(TAG, "::storeReadStatus()", e);
			}
		}
	}

	/**
	 * Sends the typed text with the options chosen in the composer, then clears both.
	 */
	public void onSendMsg(String message) {
		String text = (message == null) ? "" : message.trim();
		if (isTerminated || (text.length() == 0 && !hasImageAttachment())) {
			return;
		}
		try {
			JSONObject request = createSecureMessage(text);
			if (StringUtils.isNotEmpty(latitude)) {
				JSONObject metaData = new JSONObject();
				metaData.put("longitude", longitude);
				metaData.put("latitude", latitude);
				request.put("metadata", metaData);
			}
			if (StringUtils.isNotEmpty(priority)) {
				request.put("priority", priority);
			}
			if (expirationSpan != null && !expirationSpan.equals(getDefaultExpirationSpan())) {
				request.put("expirationSpan", expirationSpan);
			}
			if (StringUtils.isNotEmpty(scheduled)) {
				request.put("scheduled", scheduled);
			}
			if (serverFileList.size() > 0) {
				JSONArray attachments = new JSONArray();
				for (String fileName : serverFileList) {
					JSONObject file = new JSONObject();
					file.put("filename", fileName);
					attachments.put(file);
				}
				request.put("attachments", attachments);
			}
			sendSecureText(request, new ArrayList<String>(serverFileList));
		} catch (JSONException e) {
			VSTLogger.e(TAG, "::onSendMsg()", e);
		}
		editMessage.setText("");
		resetMessageOptions();
	}

	/**
	 * Answers a multiple-choice message with the chosen response. The pending item lets the parser
	 * mark the stored answer as an MCR response.
	 */
	public void sendMCRResponse(MCRItem mcrItem) {
		if (mcrItem == null || isTerminated) {
			return;
		}
		VSTDataTransporter.get().setMCRItem(mcrItem);
		try {
			JSONObject request = createSecureMessage(mcrItem.getResponse());
			JSONObject metaData = new JSONObject();
			metaData.put("responseChoiceId", mcrItem.getResponseId());
			request.put("metadata", metaData);
			request.put("secureTextReplyId", mcrItem.getSecureTextId());
			sendSecureText(request, new ArrayList<String>());
		} catch (JSONException e) {
			VSTLogger.e(TAG, "::sendMCRResponse()", e);
		}
	}

	/**
	 * The fields every message to this thread carries.
	 */
	private JSONObject createSecureMessage(String message) throws JSONException {
		SharedPreferences prefs = getSharedPreferences("USER_DETAIL", Context.MODE_MULTI_PROCESS);
		String userId = prefs.getString("staffId", null);
		JSONObject obj = new JSONObject();
		obj.put("from", userId);
		obj.put("to", staffId);
		obj.put("owner", userId);
		obj.put("otherParty", staffId);
		obj.put(JsonTokens.SECURE_TEXT_THREAD_ID, threadId);
		obj.put("uniqueId", UUID.randomUUID().toString());
		obj.put("threadSubject", subject);
		obj.put("source", "ANDROID");
		obj.put("type", 1);
		obj.put("created", ISO8601Utils.format(new Date()));
		obj.put("message", message);
		return obj;
	}

	/**
	 * Posts the message off the main thread and stores what the server returns. Offline, the
	 * request itself is stored as an unsent message for OfflineMessageSendService.
	 */
	private void sendSecureText(final JSONObject request, final ArrayList<String> serverFiles) {
		final boolean isOnline = isConnectivityUp();
		final String offlineExpiration = getExpirationDate(expirationSpan);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONParse parser = new JSONParse();
					Vector<SecureText> sentTexts = new Vector<SecureText>();
					if (isOnline) {
						String url = JSONServiceURL.BASE_URL + "/secure-text.json?api=2";
						String reply = new JSONHelper(SecureTextChatActivity.this).sendSecureText(url, request, 2);
						JSONObject replyObj = new JSONObject(reply);
						if (replyObj.has("secureTexts")) {
							sentTexts = parser.getSecureTextList(replyObj);
						} else {
							SecureText text = parser.getSecureTextData(replyObj);
							if (text != null) {
								sentTexts.add(text);
							}
						}
						for (SecureText text : sentTexts) {
							text.setSource("ANDROID");
							text.setMode("SEND");
							if (!database.checkSecureIdPresentStatus(text)) {
								ContentValues values = DBQueries.insertSecureTextQueryWithAttchment(text, serverFiles, "SEND");
								database.dbCreateInsertBind(values, "secureTexts");
							}
						}
					} else {
						JSONObject offlineObj = new JSONObject();
						offlineObj.put("text", request);
						SecureText text = parser.getSecureTextDataOffline(offlineObj);
						text.setSource("ANDROID");
						text.setMode("OFFLINE_SEND");
						// An expiration date keeps the unsent row inside the thread query's filter.
						text.setExpiration(offlineExpiration);
						text.setSecureTextId(DBHelper.getInstance().getLastSecTxtId());
						ContentValues values = DBQueries.insertSecureTextQueryWithAttchment(text, serverFiles, "OFFLINE_SEND");
						database.dbInsertUnsentMsg(values, "secureTexts");
						sentTexts.add(text);
					}
					final String sentThreadId = sentTexts.isEmpty() ? "" : sentTexts.lastElement().getThreadId();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onMessageSent(sentThreadId);
						}
					});
				} catch (Exception e) {
					VSTLogger.e(TAG, "::sendSecureText() Unable to send Message.", e);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SecureTextChatActivity.this, "Unable to send Message", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * The first message to someone starts a thread; its id comes back with the sent message.
	 */
	private void onMessageSent(String sentThreadId) {
		if (!StringUtils.isNotEmpty(threadId) && StringUtils.isNotEmpty(sentThreadId)) {
			threadId = sentThreadId;
		}
		loadThread();
	}

	/**
	 * Resets the composer pages that moved away from their defaults, then the options themselves.
	 */
	private void resetMessageOptions() {
		SecureTextsPostAttchmentsFragment composer = getComposer();
		if (composer != null && composer.getView() != null) {
			composer.resetAllFragmentViews(new ArrayList<String>(localFileList), "", priority, scheduled,
					expirationSpan, getDefaultExpirationSpan());
			composer.editMessageText.setText("");
		}
		localFileList.clear();
		serverFileList.clear();
		priority = "0";
		expirationSpan = getDefaultExpirationSpan();
		scheduled = "";
		latitude = "";
		longitude = "";
	}

	private String getDefaultExpirationSpan() {
		return String.valueOf(ExpirationController.get().getDefaultExpirationSeconds());
	}

	/**
	 * The UTC date the given span of seconds from now, in the server's format.
	 */
	private String getExpirationDate(String span) {
		long seconds;
		try {
			seconds = Long.parseLong(span);
		} catch (NumberFormatException e) {
			seconds = ExpirationController.get().getDefaultExpirationSeconds();
		}
		SimpleDateFormat format = new SimpleDateFormat(DateUtil.XML_DATETIME_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(System.currentTimeMillis() + seconds * 1000L));
	}

	private SecureTextsPostAttchmentsFragment getComposer() {
		return (SecureTextsPostAttchmentsFragment) getSupportFragmentManager()
				.findFragmentByTag(getString(R.string.SECURE_TEXTS_ATTACHMENTS));
	}

	private void showComposer(int page) {
		SecureTextsPostAttchmentsFragment composer = getComposer();
		if (composer == null || composer.getView() == null || isTerminated) {
			return;
		}
		composer.seletctedTab(page, editMessage.getText().toString());
		getSupportFragmentManager().beginTransaction().show(composer).commitAllowingStateLoss();
	}

	/**
	 * Closes the composer panel if it is open.
	 *
	 * @return true when a panel was closed, so the tap that closed it does nothing else.
	 */
	public boolean removePupDialog() {
		SecureTextsPostAttchmentsFragment composer = getComposer();
		if (composer != null && composer.isVisible()) {
			composer.hideFragment();
			return true;
		}
		return false;
	}

	private void showParticipants() {
		Intent intent = new Intent(this, ActivityShowSecTextGroupParticipants.class);
		intent.putExtra("currentUserStaffId", staffId);
		intent.putExtra("TERMINATED", isTerminated ? "true" : "false");
		subjectEditor = this;
		startActivity(intent);
	}

	/**
	 * Called by VSTHelper after the server accepted a subject or participant change. Stores the
	 * new subject on the thread's messages and shows the thread again.
	 */
	public void createSTActivity() {
		if (toChangeSubject() && StringUtils.isNotEmpty(threadId)) {
			ContentValues values = new ContentValues();
			values.put(JsonTokens.SECURETEXT_THREAD_SUBJECT, newSubject);
			database.dbCreateUpdateBind(values, "secureTexts", JsonTokens.SECURE_TEXT_THREAD_ID + "=?",
					new String[]{threadId});
			setSubject(newSubject);
			screenSubject = subject;
		}
		loadThread();
	}

	/**
	 * Takes the partner's profile into the staff map and the screen. Added participants make the
	 * thread a multi-party conversation; its new member list arrives with the server's
	 * participant-change message, which reloads the thread.
	 */
	public void updateContactDetails(UserContactDetail userDetail, boolean addNewUsers) {
		if (userDetail != null) {
			contactDetail = userDetail;
			if (StringUtils.isNotEmpty(userDetail.getStaffId())) {
				database.insertUpdateIntoStaffMap(userDetail);
			}
		}
		if (addNewUsers) {
			chatType = TYPE_MULTI;
		}
		updateTitle();
		if (chatFragment != null && !chatFragment.isViewNull()) {
			chatFragment.setUpdateValue(buildChatArgs());
		}
	}

	@Override
	public boolean hasImageAttachment() {
		return serverFileList.size() > 0;
	}

	/**
	 * A quick message, or the composer's text right before it sends: both go into the text field.
	 */
	@Override
	public void getMessagesFromFragment(String message) {
		editMessage.setText(message);
		editMessage.setSelection(editMessage.getText().length());
		SecureTextsPostAttchmentsFragment composer = getComposer();
		if (composer != null && composer.getView() != null) {
			composer.setQuickMSG(message);
		}
	}

	@Override
	public void getPriority(String priority) {
		this.priority = priority;
	}

	@Override
	public void getPriorityExpiration(String priority, int expiration) {
		this.priority = priority;
		this.expirationSpan = Integer.toString(expiration);
	}

	/**
	 * The recipients of a thread are fixed here; they change through the participants screen.
	 */
	@Override
	public void getContact(Intent intent) {
	}

	/**
	 * Keeps one attachment, as the new-message screen does; "DELETE" removes it.
	 */
	@Override
	public void getAttachmentFile(String localFileName, String serverFileName, byte[] fileBytes, String operation) {
		localFileList.clear();
		serverFileList.clear();
		if (!"DELETE".equalsIgnoreCase(operation)) {
			localFileList.add(localFileName);
			serverFileList.add(serverFileName);
		}
	}

	@Override
	public void getScheduleDelivery(String postOn) {
		scheduled = "NOW".equalsIgnoreCase(postOn) ? "" : postOn;
	}

	@Override
	public void getLocation(double latitude, double longitude, ToggleButton toggleButton) {
		if (toggleButton != null && toggleButton.isChecked()) {
			this.latitude = Double.toString(latitude);
			this.longitude = Double.toString(longitude);
		} else {
			this.latitude = "";
			this.longitude = "";
		}
	}

	/**
	 * A message of this thread was stored by the base class; the list is reloaded from the
	 * database once all receivers of the broadcast have run.
	 */
	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				SecureText text = new JSONParse().getSecureTextData(new JSONObject(intent.getStringExtra("messageData")));
				if (text == null) {
					return;
				}
				boolean isThisThread = StringUtils.isNotEmpty(threadId)
						? threadId.equals(text.getThreadId())
						: staffId.equalsIgnoreCase(text.getOtherParty());
				if (isThisThread) {
					if (!StringUtils.isNotEmpty(threadId)) {
						threadId = text.getThreadId();
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							loadThread();
						}
					});
				}
			} catch (Exception e) {
				VSTLogger.e(TAG, "::MessageReceiver::onReceive()", e);
			}
		}
	}

	/**
	 * Sent by the edit-subject screen after Save; the change goes to the server through VSTHelper.
	 */
	private class SubjectChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!StringUtils.isNotEmpty(threadId) || subjectEditor != SecureTextChatActivity.this) {
				return;
			}
			SecureText thread = new SecureText();
			thread.setThreadId(threadId);
			thread.setOtherParty(staffId);
			VSTHelper.get().changeSubject(SecureTextChatActivity.this, thread, staffId, contactDetail,
					UserPresenceHelper.get(), new JSONHelper(SecureTextChatActivity.this));
		}
	}
}
