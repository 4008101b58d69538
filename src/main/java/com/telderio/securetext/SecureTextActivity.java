/*
 * Shows the user's secure text conversations from the SQLCipher database, filtered by tab (all,
 * unread or unsent), by an optional organization and by a local search box. Loads run in DTaskUI:
 * onItemClicked fills secureTextsResult off the UI thread, and onPostExecute attaches a new
 * adapter and copies the result into savedList. The search filters savedList, and clearing the
 * search restores it. Pushed messages arrive through a local broadcast and go to SecureTextThread,
 * which stores new ones and posts back to CustomHandler on the UI thread to reload. onCreate must
 * run createHandlers before init, because init attaches the listeners that createHandlers builds.
 */
package com.telderio.securetext;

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
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telderio.MainActivity;
import com.telderio.MasterMenuScreenActivity;
import com.telderio.R;
import com.telderio.json.JSONHelper;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.securetext.adapters.SecureTextAdapter;
import com.telderio.securetext.delivery.SecureTextDeliveryTask;
import com.telderio.securetext.interfaces.RecyclerViewClickListener;
import com.telderio.ui.components.DashboardFooter;
import com.telderio.ui.components.DelayObject;
import com.telderio.ui.components.ICFilterPopup;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.ui.controllers.OverlayController;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.helpers.VSTDBHelper;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.RM;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.ui.managers.VSTNotificationMgr;
import com.telderio.ui.managers.VSTPopupLauncher;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.OrganizationComparator;
import com.telderio.util.Utils;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.StaffGroupMember;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureTextActivity extends MasterMenuScreenActivity implements OnClickListener, TextWatcher
{

	private static final String TAG = SecureTextActivity.class.getSimpleName();
	/**
	 * What code SecureTextThread sends to CustomHandler. It equals ITEM_RECEIVE, but the two codes
	 * go to different handlers, so they never meet.
	 */
	public final static int MESSAGE_RECEIVED = 2;
	/**
	 * Computed once, when the class is initialised: 20 dp turned into pixels through the activity
	 * the activity manager reports as top.
	 */
	private static final int PIXEL = RM.get(VSTActivityMgr.get().getVSTTopActivity()).dipToPixels(20);
	/**
	 * Holds the unique id of the latest secure text that MessageReceiver forwarded.
	 */
	private String uniqueid = "";
	/**
	 * The current tab, one of the three MESSAGE_STATUS codes. onItemClicked writes it inside
	 * DTaskUI's background step, so a tab change takes effect only when that task runs.
	 */
	private int selectedTab = 1;
	/**
	 * Tab codes. startTask passes them to onItemClicked, and startICFilterPopup passes them to the
	 * popup as selectedTab.
	 */
	private static final int MESSAGE_STATUS_ALL = 1;
	private static final int MESSAGE_STATUS_UNREAD = 2;
	private static final int MESSAGE_STATUS_UNSENT = 3;
	private IntentFilter filter;
	private MessageReceiver receiverSecureText;
	private RecyclerView secureTextRecyclerView;
	private RelativeLayout relativeOffline;
	private RelativeLayout relativeLayoutTop;
	private TextView errorText;
	private noNetworkConnection noNetwork;
	private DBHelper database;
	private SQLiteDatabase db;
	private Button cancelBtn;
	/**
	 * The unfiltered result of the latest load. The search filters this list, and an empty search
	 * box falls back to it.
	 */
	private List<SecureText> savedList;
	private TextView nodataText;
	private EditText etSearch;
	private SharedPreferences userDetailPrefs;
	private ImageView deleteImage;
	/**
	 * The list the adapter currently shows. Loads and searches replace it, and onPostExecute
	 * guarantees it is non-null afterwards.
	 */
	private List<SecureText> secureTextsResult = new ArrayList<SecureText>();
	private SecureTextAdapter secureTextAdapter;
	final JSONParse parser = new JSONParse();
	private View mainView;
	private float startX = 0;
	private ImageView icFilter;
	private IAction handlerFooter;
	/**
	 * 0 means all organizations. A value n greater than 0 selects organizationGroups.get(n - 1).
	 * The field is static, so it is shared across instances, and init resets it to 0.
	 */
	private static int curSelectedOrganizationInPopup = 0;
	private ICFilterPopup icPopup;
	private Vector<Pair<String, IAction>> buttons;
	private IAction handlerOrgClicked;
	private List<OrganizationalGroup> organizationGroups;
	private IAction handlerAll;
	private IAction handlerUnread;
	private IAction handlerUnsent;
	/**
	 * Popup rows as (organization name, index) pairs, rebuilt by loadOrganizations each time the
	 * popup opens.
	 */
	private Vector<Pair<String, Integer>> items;
	private String ownerId;
	private OnClickListener icFilterClickListener;
	private IAction msgHandler;
	/**
	 * Debounces reloads caused by broadcasts that are not secure texts. It is made on the first
	 * such broadcast and restarted on later ones.
	 */
	private DelayObject delayObject;
	private OnLongClickListener longClickListener;
	private RecyclerViewClickListener recyclerViewClickListener;
	private SecureTextThread secureTextThread;
	private CustomHandler handler;
	private DeletedConversationReceiver deletedConversationReceiver;
	private Parcelable mState;

	/**
	 * A looper thread that takes raw secure-text JSON from MessageReceiver, stores new "NEW"
	 * messages, and tells the activity's CustomHandler to reload. It holds a direct reference to
	 * the activity and writes the activity's database and db fields.
	 */
	private static class SecureTextThread extends Thread
	{
		private static final int ITEM_RECEIVE = 2;
		private JSONParse parser;
		private SecureTextActivity secureTextActivity;
		/**
		 * Assigned only inside run() on this thread. receiveSecureTextMessage and stopLooperThread
		 * rely on the thread having reached that point.
		 */
		private Handler secureTextSendHandler;

		private SecureTextThread(SecureTextActivity secureTextActivity)
		{
			this.secureTextActivity = secureTextActivity;
			parser = new JSONParse();
		}

		/**
		 * Quitting the looper makes Looper.loop() in run() return, so the thread ends. Looper.quit
		 * drops any messages still queued.
		 */
		private void stopLooperThread()
		{
			secureTextSendHandler.getLooper().quit();
		}

		/**
		 * The string is parsed here, on the caller's thread, so malformed JSON throws to
		 * MessageReceiver instead of reaching the looper.
		 */
		private void receiveSecureTextMessage(String messageData) throws JSONException
		{
			Message message = secureTextSendHandler.obtainMessage();
			message.obj = new JSONObject(messageData);
			message.what = ITEM_RECEIVE;
			secureTextSendHandler.sendMessage(message);
		}

		/**
		 * Updates or inserts the row. If the message id is already present, the row and its staff
		 * map are updated; otherwise a new row is inserted. Exceptions from the staff-map and
		 * insert steps are printed and swallowed, so one bad message does not stop the looper.
		 */
		private void insertReceivedMessage(SecureText securetext)
		{
			secureTextActivity.database = DBHelper.getDatabaseObj();

			if (secureTextActivity.database.checkSecureIdPresentStatus(securetext))
			{
				DBQueries.updateTableRowD(secureTextActivity.database, securetext);
				try
				{
					storeStaffMap(securetext);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// Builds the row from the message with an empty attachment list and the "SEND"
				// label.
				ContentValues values = DBQueries.insertSecureTextQueryWithAttchment(securetext, new ArrayList<>(), "SEND");

				// The writable handle is opened with the database password resource, and the
				// tables are checked before the insert so it has a table to write to.
				secureTextActivity.db = secureTextActivity.database.getWritableDatabase(secureTextActivity.getString(R.string.database_password));
				Utils.checkDb_CreateTable(secureTextActivity.db, secureTextActivity.database, false);

				try
				{
					Log.d("VSTMSGDBIN", " SecureTextActivity insertReceivedMessage()");
					secureTextActivity.database.dbCreateInsertBind(values, "secureTexts");
					storeStaffMap(securetext);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		/**
		 * Updates or inserts each contact of the message, keyed by staffId. If a staffId appears
		 * twice in one map, the first occurrence inserts and the second updates the same row.
		 */
		private void storeStaffMap(SecureText securetext)
		{
			for (int k = 0; k < securetext.getStaffMap().size(); k++)
			{
				SecureTextContactInfo contactInfo = securetext.getStaffMap().get(k);

				if (secureTextActivity.database.checkStaffId(contactInfo.getStaffId(), "StaffMap", "staffId"))
				{
					String staffIDSelection = contactInfo.getStaffId();
					String staffID[] = new String[] { staffIDSelection };
					ContentValues values;
					values = DBQueries.insertStaffMap(contactInfo);
					secureTextActivity.database.dbCreateUpdateBind(values, "StaffMap", "staffId=?", staffID);
				}
				else
				{
					ContentValues values;
					values = DBQueries.insertStaffMap(contactInfo);
					secureTextActivity.database.dbCreateInsertBind(values, "StaffMap");
				}
			}
		}

		@Override
		public void run()
		{
			// The no-argument Handler below binds to this thread's looper, so the looper must be
			// prepared first, or creating the Handler throws.
			Looper.prepare();
			this.setPriority(MIN_PRIORITY);

			secureTextSendHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					if (msg != null && msg.what == ITEM_RECEIVE)
					{
						JSONObject mObj = (JSONObject) msg.obj;
						try
						{
							String action = mObj.getString("action");
							SecureText item = parser.getSecureTextData(mObj);
							secureTextActivity.database = DBHelper.getDatabaseObj();
							// Only "NEW" actions are acted on. MessageReceiver also forwards
							// "SCHEDULED" ones, and this branch drops those.
							if (action.equalsIgnoreCase("NEW"))
							{
								// The insert is skipped when the id is already stored, but the
								// reload message below is still sent, so the list refreshes either
								// way.
								if (!secureTextActivity.database.checkSecureIdPresentStatus(item))
								{
									insertReceivedMessage(item);
								}
								// handler is the CustomHandler built in init on the main thread,
								// so the reply is handled on the UI thread.
								Message message = secureTextActivity.handler.obtainMessage();
								message.obj = item;
								message.what = MESSAGE_RECEIVED;
								secureTextActivity.handler.sendMessage(message);
							}
						}
						catch (JSONException e)
						{
							// A message that fails to parse is logged and dropped.
							VSTLogger.e(getClass().getSimpleName(), e.getMessage());
						}
					}

				}
			};
			Looper.loop();
		}
	}

	/**
	 * Created in init on the main thread, so its no-argument constructor ties it to the main
	 * looper. As an inner class it reads the activity's fields directly, not through the stored
	 * secureTextActivity.
	 */
	public class CustomHandler extends Handler
	{
		SecureTextActivity secureTextActivity;

		public CustomHandler(SecureTextActivity secureTextActivity)
		{
			this.secureTextActivity = secureTextActivity;
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == MESSAGE_RECEIVED)
			{
				// Messages with an empty unique id are ignored. The adapter is built here when
				// none exists yet; otherwise the current tab is reloaded.
				if (!((SecureText) msg.obj).getUniqueId().isEmpty())
				{
					if (secureTextAdapter == null)
					{

						// Builds the list straight from the database, not through DTaskUI, when no
						// adapter exists yet.
						secureTextsResult = database.getSecureTextChatingUserTest(null);

						if (secureTextsResult.size() > 0)
						{
							nodataText.setVisibility(View.INVISIBLE);
							secureTextRecyclerView.setVisibility(View.VISIBLE);
						}

						secureTextAdapter = new SecureTextAdapter(SecureTextActivity.this, secureTextsResult, "", recyclerViewClickListener);
						secureTextRecyclerView.setAdapter(secureTextAdapter);
						secureTextAdapter.notifyDataSetChanged();
					}
					else
					{
						// Reloads whichever tab is selected, through the same serial task that
						// other refreshes use.
						startTask(selectedTab);
					}
				}
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come first. init, the footer and the click listeners use the handlers and listeners
		// built here.
		createHandlers();
		AppPINController.launchMainActivity(false);
		mainView = LayoutInflater.from(this).inflate(R.layout.get_specialities, null);
		LinearLayout footerHolder = (LinearLayout) mainView.findViewById(R.id.home_dashboard_footer_holder_id);
		// The footer gets handlerFooter, so footer taps reach onFooterBtnSelected with the
		// button's Integer.
		footer = new DashboardFooter(this, handlerFooter, DashboardFooter.FOOTER_BTN_SECURE_TEXT);
		footerHolder.addView(footer);

		// The header button is shown and then hidden, and the second call wins.
		ImageView viewHomeTagTitleIcon = (ImageView) mainView.findViewById(R.id.viewHeaderButton);
		viewHomeTagTitleIcon.setVisibility(View.VISIBLE);
		mainView.findViewById(R.id.viewHeaderButton).setVisibility(View.GONE);

		// SQLCipher's native libraries must be loaded before any encrypted database is opened
		// below.
		SQLiteDatabase.loadLibs(this);
		
		setContentView(mainView);
		// Created on the still-empty list before init, so setupRecyclerView has an adapter to
		// attach.
		secureTextAdapter = new SecureTextAdapter(this, secureTextsResult, "", recyclerViewClickListener);

		init();

		database = DBHelper.getDatabaseObj();

		try 
		{
			// A failure opening or creating the tables is printed and ignored. Later loads then go
			// through DBHelper and VSTDBHelper.
			db = database.getReadableDatabase(getString(R.string.database_password));
			Utils.checkDb_CreateTable(db, database, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// created table whether exist or not

		Utils.saveTimeOnStop(this);

		String searchStr = etSearch.getText().toString();

		// Only when there is both search text and a non-empty result list is the adapter rebuilt
		// with that text. The rebuilt adapter is not attached to the view here.
		if (StringUtils.isNotEmpty(searchStr))
		{

			if (secureTextsResult != null && secureTextsResult.size() > 0)
			{
				secureTextAdapter = new SecureTextAdapter(this, secureTextsResult, searchStr, recyclerViewClickListener);
			}

		}

		// Leaves search mode, which the long-press on the search field enters. Off the All tab,
		// the listener sets the tab to All, shows the top bar again and clears the text. Clearing
		// the text fires onTextChanged, which puts savedList back, and no new load is started.
		cancelBtn.setOnClickListener(new OnClickListener()
		{
			ProgressDialog progressDialogAll;

			@Override
			public void onClick(View view)
			{
				if (selectedTab != MESSAGE_STATUS_ALL)
				{
					progressDialogAll = ProgressDialog.show(SecureTextActivity.this, "", getString(R.string.please_wait));
					new Thread()
					{
						public void run()
						{
							try
							{
								// The worker thread only posts back to the UI thread, where the
								// views and the progress dialog are touched.
								SecureTextActivity.this.runOnUiThread(new Runnable()
								{

									@Override
									public void run()
									{
										nodataText.setVisibility(View.INVISIBLE);
										selectedTab = MESSAGE_STATUS_ALL;
										relativeLayoutTop.setVisibility(View.VISIBLE);
										cancelBtn.setVisibility(View.GONE);
										etSearch.setText("");
										progressDialogAll.dismiss();

									}

								});
							}
							catch (Exception e)
							{
								VSTLogger.e(TAG, "::onCreate()::cancelBtn::onClick()", e);
							}
						}
					}.start();
				}
				else
				{
					relativeLayoutTop.setVisibility(View.VISIBLE);
					cancelBtn.setVisibility(View.GONE);

				}
			}
		});

		deleteImage.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				clearSearchBox();
			}
		});
	}

	@Override
	protected void onStart()
	{
		VSTLogger.i(TAG, "::onStart()");
		// Registered on each start and unregistered in onStop, so the two stay paired.
		filter = new IntentFilter("ACTION_MESSAGE_RECEIVED");
		receiverSecureText = new MessageReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiverSecureText, filter);
		try
		{
			// Each start reloads the current tab. A failure is logged and the old list stays.
			startTask(selectedTab);
		}
		catch (Exception e)
		{
			VSTLogger.e(TAG, "::onStart()", e);
		}
		super.onStart();
	}

	private void init()
	{
		VSTLogger.i(TAG, "::init()");
		// The thread starts before handler exists, but nothing reaches the thread until
		// MessageReceiver is registered in onStart, which runs after init.
		this.secureTextThread = new SecureTextThread(this);
		secureTextThread.start();
		handler = new CustomHandler(this);
		database = DBHelper.getDatabaseObj(); // getting database reference
		// Relies on secureTextAdapter already built in onCreate.
		setupRecyclerView();

		TextView textHeader = (TextView) mainView.findViewById(R.id.txtHeaderName);
		textHeader.setText("Secure Texts");

		ImageView imgnewmessage = (ImageView) mainView.findViewById(R.id.imageNewSecureMsg);
		imgnewmessage.setVisibility(View.VISIBLE);
		imgnewmessage.setOnClickListener(this);
		RelativeLayout llThirdPanel = (RelativeLayout) mainView.findViewById(R.id.relativeSearch);
		llThirdPanel.setVisibility(View.VISIBLE);
		etSearch = (EditText) mainView.findViewById(R.id.edt_Search);
		VSTHelper.get().disableSuggestionsForSamsungAndNougat(etSearch);
        icFilter = (ImageView) mainView.findViewById(R.id.secure_text_ic_filter);
        // icFilterClickListener and longClickListener come from createHandlers, which ran earlier.
        icFilter.setOnClickListener(icFilterClickListener);
		etSearch.addTextChangedListener(this);
		etSearch.setOnLongClickListener(longClickListener);

		relativeOffline = (RelativeLayout) mainView.findViewById(R.id.offlineHeader);
		errorText = (TextView) mainView.findViewById(R.id.txtoffline);
		relativeLayoutTop = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutTop);
		cancelBtn = (Button) mainView.findViewById(R.id.cancelSearchBtn);
		cancelBtn.setVisibility(View.GONE);
		nodataText = (TextView) mainView.findViewById(R.id.textNoData);
		// Looked up through the activity, which works because setContentView(mainView) ran before
		// init.
		deleteImage = (ImageView) this.findViewById(R.id.search_cross_icon);
		curSelectedOrganizationInPopup = 0;
	}

	/**
	 * Wires the list. A tap opens the conversation through VSTNotificationMgr, and a long press
	 * offers to delete it.
	 */
	private void setupRecyclerView()
	{
		VSTLogger.i(TAG, "::setupRecyclerView()");
		secureTextRecyclerView = (RecyclerView) mainView.findViewById(R.id.screen_secure_text_tab_recycler_view);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		// The reverse layout puts adapter position 0 at the bottom, and stackFromEnd anchors the
		// items to the bottom edge.
		mLayoutManager.setReverseLayout(true);
		mLayoutManager.setStackFromEnd(true);

		secureTextRecyclerView.setLayoutManager(mLayoutManager);
		secureTextRecyclerView.setAdapter(secureTextAdapter);
		secureTextRecyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(getApplicationContext(), secureTextRecyclerView, new RecyclerViewLongClickListener()
		{
			@Override
			public void onClick(View view, final int position)
			{
				VSTLogger.i(TAG, "::onClick() position=" + position);
				if (secureTextAdapter != null && !secureTextAdapter.getList().isEmpty())
				{
					// A position past the end of the adapter's list, which can happen while the
					// list is being replaced, shows a toast instead of opening anything.
					if (secureTextAdapter.getList().size() > position)
					{
						SecureText conversation = secureTextAdapter.getList().get(position);
						VSTNotificationMgr.get().checkStaffType(conversation, position, null);
						VSTLogger.i(TAG, "::setupRecyclerView() conversation[" + conversation.getThreadId() + "] has been opened.");
					}
					else
					{
						Toast.makeText(SecureTextActivity.this, "Error in displaying searched list", Toast.LENGTH_LONG).show();
					}
				}

			}

			@Override
			public void onLongClick(View view, int position)
			{
				VSTLogger.i(TAG, "::onLongClick() long pressed on conversation.");
				if (secureTextAdapter != null && !secureTextAdapter.getList().isEmpty() && secureTextAdapter.getList().size() > position)
				{
					// The position is looked up in the adapter's own list.
					final String threadId = secureTextAdapter.getList().get(position).getThreadId();
					displayConversationDeletePopup(threadId);
				}
			}
		}));

	}

	/**
	 * One "Delete" button plus "Close". The action checks connectivity when it runs, because the
	 * delete needs the server; offline, it shows the Wi-Fi settings alert instead.
	 */
	private void displayConversationDeletePopup(final String threadId)
	{
		VSTLogger.i(TAG, "::displayConversationDeletePopup() displaying delete conversation pop up for threadId=" + threadId);
		String[] buttons = new String[] { "Delete" };
		VSTPopupLauncher.get().showPopup(SecureTextActivity.this.getApplicationContext().getString(R.string.delete_conversation_pop_up_title), "", 0, buttons,
				"Close", new IAction()
				{
					@Override
					public void doAction(Object param)
					{
						if (ConnectionDetector.isConnectingToInternet(SecureTextActivity.this))
						{
							deleteConversation(threadId);
						}
						else
						{
							Utils.alertForWIFISettings(SecureTextActivity.this.getString(R.string.alert_WIFIdisabled_title), getString(R.string.alert_WIFIdisabled_msg),
									SecureTextActivity.this);
						}
					}
				});
	}

	/**
	 * The server call runs on a new thread. Only an HTTP 200 status removes the thread's local
	 * rows and reloads the tab. Any other status shows a toast, and IO or URI errors are only
	 * logged.
	 */
	private void deleteConversation(final String threadId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				JSONHelper jsonHelper = new JSONHelper(SecureTextActivity.this);
				try
				{
					int status = jsonHelper.deleteSecureTextConversation(JSONServiceURL.getDeleteThreadByIdUrl(threadId), 3);
					if (status == 200)
					{
						DBHelper.getInstance().deleteSecureTextThread(threadId);
						startTask(selectedTab);
					}
					else
					{
						// a toast needs a looper, so show it on the UI thread
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(SecureTextActivity.this, "Unable to delete a conversation. Please try again later.", Toast.LENGTH_LONG).show();
							}
						});
					}
					VSTLogger.i(TAG, "::deleteConversation() Secure Text conversation threadID=" + threadId + " deleted. status=" + status);
				}
				catch (IOException | URISyntaxException e)
				{
					VSTLogger.e(TAG, "::deleteConversation() Error while deleting conversation with threadId=" + threadId, e);
				}
			}
		}).start();
		// Runs at once on the calling thread, without waiting for the server delete to finish.
		updateNewMessages();
	}

	/**
	 * Called by noNetworkConnection after its own online or offline check. An API error intent
	 * therefore overrides that check: for example, ERROR_TYPE 2 sets the SSL certificate message
	 * and shows the banner even while connected.
	 */
	private void displayErrorTitle(Context context, Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			// Only "com.telderio.api.error" intents that carry ERROR_TYPE change the banner.
			// Types 0, 1 and 2 pick a message; any other value keeps the current text but still
			// shows the banner.
			if (action.equals("com.telderio.api.error") && intent.hasExtra("ERROR_TYPE"))
			{
				int errorType = intent.getIntExtra("ERROR_TYPE", -1);
				switch (errorType)
				{
					case 0:
						errorText.setText(context.getResources().getString(R.string.no_network_error_msg));
						break;

					case 1:
						errorText.setText(context.getResources().getString(R.string.service_call_error_msg));
						break;

					case 2:
						errorText.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
						break;
				}
				relativeOffline.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Uses the serial executor, so loads run one at a time. Each one's onPostExecute
	 * replaces the list, and the last to finish wins.
	 */
	private void startTask(int selectedTab)
	{
		VSTLogger.i(TAG, "::startTask() selected=" + selectedTab);
		// The tab travels as the task's parameter, and onItemClicked stores it in selectedTab. For
		// example, startTask(2) loads unread conversations and makes 2 the current tab.
		new DTaskUI().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, selectedTab);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// MessageReceiver is unregistered in onStop, which runs before onDestroy, so nothing is
		// forwarded to the thread after it is stopped here.
		DBHelper.getInstance().closeDatabase();
		secureTextThread.stopLooperThread();
		secureTextThread = null;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The network and deleted-conversation receivers are registered in onResume and removed
		// here, so they stay paired.
		unregisterNetworkReceiver();
		unregisterDeletedConversationReceiver();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MainActivity.setCurFooterSelection(DashboardFooter.FOOTER_BTN_SECURE_TEXT);
		registerNetworkReceiver();
		registerDeletedConversationReceiver();
		// The help overlay for screen 1 is shown when StartupMgr asks for it, and then
		// resetHelp(1) is called.
		if (StartupMgr.get().toShowHelpScreen(1))
		{
			OverlayController.get().startOverlay(this, 1);
			StartupMgr.get().resetHelp(1);
		}
	}

	@Override
	protected void onStop()
	{
		Utils.saveTimeOnStop(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverSecureText);
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		// The first back press only closes an open filter popup. A later press leaves the screen.
		if((this.icPopup != null) && this.icPopup.isShown())
		{
			this.icPopup.dismiss();
		}
		else
		{
			Utils.saveTimeOnStop(this);
			super.onBackPressed();
		}
	}

	/**
	 * Parses the broadcast's messageData. A null item is ignored. Type "2" with action "NEW" or
	 * "SCHEDULED" goes to the looper thread as the raw string, which the thread parses again, and
	 * starts a delivery task for that single unique id. Every other item triggers a debounced
	 * reload. JSON errors are logged.
	 */
	private class MessageReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				String messageData = intent.getStringExtra("messageData"); // getting data from intent
				JSONObject mObj = new JSONObject(messageData);
				String action = mObj.getString("action");
				SecureText item = new JSONParse().getSecureTextData(mObj);
				if (item == null)
				{
					return;
				}
				else
				{

					if (item.getType().equalsIgnoreCase("2") && (action.equalsIgnoreCase("NEW") || action.equalsIgnoreCase("SCHEDULED")))
					{ // for SecureText message data

						uniqueid = item.getUniqueId(); // getting unique id

						secureTextThread.receiveSecureTextMessage(messageData);
						ArrayList<String> uniqueIds = new ArrayList<String>(1);
						uniqueIds.add(uniqueid);
						Bundle taskBundle = new Bundle();
						taskBundle.putStringArray("uniqueIds", uniqueIds.toArray(new String[0]));
						// The thread pool executor keeps the delivery task off the serial executor
						// that the conversation loads use.
						new SecureTextDeliveryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskBundle);
						VSTLogger.i(TAG, "::MessageReceiver::onReceive() uniqueId=" + item.getUniqueId() + " secureTextOwnerId=" + item.getSecureTextOwnerId());
					}
					else
					{
						startDelayedObject();
					}
				}

			}
			catch (JSONException e)
			{
				VSTLogger.i(TAG, "::MessageReceiver::onReceive()", e);
			}
		}
	}

	private void startDelayedObject()
	{
		VSTLogger.i(TAG, "::startDelayedObject()");
		// The delay object is created and restarted on the UI thread, because broadcasts may call
		// this from anywhere.
		this.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (delayObject == null)
				{
					// Built with msgHandler, which reloads the current tab, and 2000. Later calls
					// restart the same object instead of making a new one, so a burst of
					// broadcasts shares it.
					delayObject = new DelayObject(msgHandler, 2000);
				}
				else
				{
					delayObject.restart();
				}
			}
		});
	}

	// method when called on Click of on layout
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			// Only the new-message icon is handled. It opens NewSecureTextMessageActivity.
			case R.id.imageNewSecureMsg:
				startActivity(new Intent(SecureTextActivity.this, NewSecureTextMessageActivity.class));

				break;

		}
	}

	/**
	 * The popup's All, Unread and Unsent buttons use these three methods. Each loads one tab and
	 * so makes it the current one.
	 */
	private void allBtnClick()
	{
		startTask(MESSAGE_STATUS_ALL);
	}

	private void unreadBtnClicked()
	{
		startTask(MESSAGE_STATUS_UNREAD);
	}

	private void unSentBtnClick()
	{
		startTask(MESSAGE_STATUS_UNSENT);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Shows the clear-search cross only while there is text.
		if (s.length() > 0)
		{
			deleteImage.setVisibility(View.VISIBLE);
		}
		else
		{
			deleteImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Runs on every keystroke and filters savedList on the UI thread, with a database lookup
		// per conversation for recipient names. An empty box restores savedList. onPostExecute
		// also calls this with zeros to reapply the search to freshly loaded data.
		if (s.length() > 0)
		{
			deleteImage.setVisibility(View.VISIBLE);
			secureTextsResult = getSecureTextSearchResult(s.toString());
			if (secureTextsResult != null && secureTextsResult.size() > 0)
			{
				nodataText.setVisibility(View.GONE);
			}
			else
			{
				nodataText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			secureTextsResult = savedList;
			if (secureTextsResult != null && secureTextsResult.size() > 0)
			{
				nodataText.setVisibility(View.GONE);
			}
			else
			{
				nodataText.setVisibility(View.VISIBLE);
			}
		}

		if (secureTextsResult == null)
		{
			secureTextsResult = new ArrayList<SecureText>();
		}
		// A new adapter is made each time, carrying the current text, and the result list is made
		// non-null first.
		secureTextAdapter = new SecureTextAdapter(SecureTextActivity.this, secureTextsResult, s.toString(), recyclerViewClickListener);
		secureTextRecyclerView.setAdapter(secureTextAdapter);
		secureTextAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps a conversation when the search text matches its message text, a recipient's full name
	 * or its subject, ignoring case. An empty or null savedList gives an empty result.
	 */
	private List<SecureText> getSecureTextSearchResult(String constraint)
	{

		List<SecureText> secureSearch = new ArrayList<>();

		if (this.savedList != null && !this.savedList.isEmpty())
		{
			for (SecureText secureText : savedList)
			{
				if (secureText.getMessage().toUpperCase(Locale.getDefault()).contains(constraint.toUpperCase()) || isMatchingWithRecipients(constraint, secureText.getOtherParty())
						|| isInSubject(secureText.getThreadSubject(), constraint))
				{
					secureSearch.add(secureText);
				}
			}
		}

		return secureSearch;
	}

	private boolean isInSubject(String subjectName, String constraint)
	{
		// A null or empty subject never matches.
		return !TextUtils.isEmpty(subjectName) && subjectName.toLowerCase().contains(constraint.toLowerCase());
	}

	private Boolean isMatchingWithRecipients(String constraint, String otherParty)
	{

		// Looks up the members behind otherParty on every call. For example, a member named Ann
		// Lee gives "ANN LEE", which contains the text "n l" once upper-cased, so the conversation
		// matches.
		List<StaffGroupMember> memberList = database.getStaffMembers(otherParty);

		if (memberList != null && !memberList.isEmpty())
		{
			for (StaffGroupMember memberName : memberList)
			{
				if ((memberName.getFirstName() + " " + memberName.getLastName()).toUpperCase(Locale.getDefault()).contains(constraint.toUpperCase()))
				{
					return true;
				}
			}
		}

		return false;
	}

    /**
     * The popup is created once, but organizations are reloaded from the database on every open.
     * The popup receives the current organization index and tab.
     */
    private void startICFilterPopup()
    {
        if(this.icPopup == null)
        {
            initICFilterPopup();
        }
        loadOrganizations();
        this.icPopup.show(this.icFilter, buttons, items, handlerOrgClicked,
                        0, 0, 0, curSelectedOrganizationInPopup, selectedTab);
    }

    private void loadOrganizations()
    {
        this.organizationGroups = DBHelper.getInstance().getAllOrgGroups();

        // Sorting happens before indexes are given out, so each index follows the sorted order
        // that onItemClicked reads with get(index - 1).
        Collections.sort(organizationGroups, new OrganizationComparator(this, this.organizationGroups));
        if (this.items == null)
        {
            this.items = new Vector<Pair<String, Integer>>();
        }
        else
        {
            this.items.removeAllElements();
        }

        this.items.add(new Pair<String, Integer>("All Organizations", 0));
        if (organizationGroups != null && organizationGroups.size() > 0)
        {
            // For example, sorted groups [A, B] give (All Organizations, 0), (A, 1), (B, 2).
            // Picking 2 then selects organizationGroups.get(1), which is B.
            int index = 1; // zero is reserved for "All Organizations" option
            for (OrganizationalGroup organizationalGroup : organizationGroups)
            {
                this.items.add(new Pair<String, Integer>(organizationalGroup.getGroupName(), index++));
            }
        }
        else
        {
            Toast.makeText(this, "No contacts found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Buttons are added in the order All, Unread, Unsent.
     */
    private void initICFilterPopup()
    {
        this.icPopup = new ICFilterPopup(this);

        this.buttons = new Vector<Pair<String,IAction>>() ;
        this.buttons.add(new Pair<String, IAction>("All", this.handlerAll));
        this.buttons.add(new Pair<String, IAction>("Unread", this.handlerUnread));
        this.buttons.add(new Pair<String, IAction>("Unsent", this.handlerUnsent));
    }

	private void createHandlers()
	{
		VSTLogger.i(TAG, "::createHandlers()");
		this.handlerFooter = new IAction()
		{

			@Override
			public void doAction(Object param)
			{
				onFooterBtnSelected((Integer) param);
			}
		};

        this.icFilterClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startICFilterPopup();
            }
        };

		this.handlerOrgClicked = new IAction()
        {
            @Override
            public void doAction(Object param)
            {
                // Stores the picked row's index and reloads the current tab with that organization
                // filter.
                curSelectedOrganizationInPopup = ((Integer) param).intValue();
                startTask(selectedTab);
            }
        };

		this.handlerAll = new IAction()
        {
            @Override
            public void doAction(Object param)
            {
                allBtnClick();
            }
        };

		this.handlerUnread = new IAction()
        {
            @Override
            public void doAction(Object param)
            {
                unreadBtnClicked();
            }
        };

		this.handlerUnsent = new IAction()
        {
            @Override
            public void doAction(Object param)
            {
                unSentBtnClick();
            }
        };

		this.msgHandler = new IAction()
		{
			@Override
			public void doAction(Object param)
			{
				startTask(selectedTab);
			}
		};

		// Puts the screen into search mode by hiding the top bar and showing Cancel. Returning
		// true consumes the long press.
		this.longClickListener = new OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View view)
			{
				relativeLayoutTop.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.VISIBLE);
				return true;
			}
		};

		this.recyclerViewClickListener = new RecyclerViewClickListener()
		{
			@Override public void onItemClickListener(View view, int position)
			{
			}
		};
	}

    /**
     * Runs inside DTaskUI.doInBackground, off the UI thread. It sets selectedTab and
     * secureTextsResult there, and a tab value outside the three codes leaves the list unchanged.
     */
    private void onItemClicked(int selectedTab)
    {
		VSTLogger.i(TAG, "::onItemClicked()");
        this.selectedTab = selectedTab;
        switch (selectedTab)
        {
			case MESSAGE_STATUS_ALL:
				secureTextsResult = VSTDBHelper.get().getAllSecureTextConversations();
				break;

			case MESSAGE_STATUS_UNREAD:
				secureTextsResult = VSTDBHelper.get().getUnreadSecureTextConversations();
				break;

			case MESSAGE_STATUS_UNSENT:
				secureTextsResult = VSTDBHelper.get().getUnsentSecureTextConversations();
				break;
        }
		if (curSelectedOrganizationInPopup > 0)
		{
			// select particular organization
			if (this.organizationGroups != null && this.organizationGroups.size() > 0)
			{
				// The group id must parse as an int. A NumberFormatException escapes to DTaskUI,
				// which logs it, and secureTextsResult then keeps the unfiltered tab list.
				int orgId = Integer.parseInt(this.organizationGroups.get(curSelectedOrganizationInPopup - 1).getGroupId());
				Vector<String> staffIds = DBHelper.getInstance().getStaffIdsFromOrganizations(orgId);
				List<SecureText> filteredList = new Vector<SecureText>();

				for (SecureText secureTxt : secureTextsResult)
				{
					String otherParty = secureTxt.getOtherParty();
					// Normalises recipients. For example, "multi:12|34" becomes "12,34", then
					// ["12", "34"], and the conversation is kept if the organization's staff ids
					// contain "12" or "34".
					if (otherParty.contains("multi:"))
					{
						otherParty = otherParty.replace("multi:", "");
					}
					if (otherParty.contains("group:"))
					{
						otherParty = otherParty.replace("group:", "");
					}
					if (otherParty.contains("|"))
					{
						otherParty = otherParty.replace("|", ",");
					}

					String[] recipients = otherParty.split(",");

					if (recipients != null && staffIds != null && recipients.length > 0)
					{
						for (String strValue : recipients)
						{
							if (strValue != null && staffIds.contains(strValue))
							{
								filteredList.add(secureTxt);
								// One matching recipient is enough, and break keeps the
								// conversation from being added twice.
								break;
							}
						}
					}
				}
				secureTextsResult = filteredList;
			}
		}
    }

	private void registerNetworkReceiver()
	{
		noNetwork = new noNetworkConnection();
		// Listens for the app's "NO_NETWORK" and API error broadcasts as well as system
		// connectivity and Wi-Fi changes.
		IntentFilter intentFilter = new IntentFilter(
				"NO_NETWORK");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter.addAction("com.telderio.api.error");
		// On API 33 and above the receiver is registered with the RECEIVER_EXPORTED flag.
		if (android.os.Build.VERSION.SDK_INT >= 33)
		{
			this.registerReceiver(noNetwork, intentFilter, RECEIVER_EXPORTED);
		} else
		{
			this.registerReceiver(noNetwork, intentFilter);
		}
	}

	private void unregisterNetworkReceiver()
	{
		if (noNetwork != null)
		{
			unregisterReceiver(noNetwork);
		}
	}

	private class noNetworkConnection extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context noNetwork, Intent intent)
		{
			// The banner is first set from actual connectivity. displayErrorTitle then applies any
			// API error, so a connected device can still show, for example, the service call error
			// for ERROR_TYPE 1.
			if (!ConnectionDetector.isConnectingToInternet(SecureTextActivity.this))
			{
				errorText.setText(context.getResources().getString(R.string.no_network_error_msg));
				relativeOffline.setVisibility(View.VISIBLE);
				relativeOffline.refreshDrawableState();
				relativeOffline.invalidate();
			}
			else
			{
				relativeOffline.setVisibility(View.GONE);
				relativeOffline.refreshDrawableState();
				relativeOffline.invalidate();
			}
			displayErrorTitle(SecureTextActivity.this, intent);
		}
	}

	private void positionLVAdapter(final ListView listVieww)
	{
	}

	/**
	 * Reloads on the serial executor. doInBackground fills secureTextsResult, and onPostExecute
	 * shows it on the UI thread.
	 */
	private class DTaskUI extends AsyncTask<Integer, Void, Void>
    {
        @Override
        protected Void doInBackground(Integer... params)
        {
            try
			{
				onItemClicked(params[0]);
			}
			catch (Exception e)
			{
				// Whatever fails, the list is left non-null for onPostExecute.
				if (secureTextsResult == null)
				{
					secureTextsResult = new ArrayList<SecureText>();
				}
				VSTLogger.e(TAG, "::DTaskUI()::doInBackground()", e);
			}
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // A result that arrives after the task was cancelled or the activity is finishing or
            // destroyed is dropped, because the views may no longer be usable.
            if (!isCancelled() && !SecureTextActivity.this.isFinishing() && !SecureTextActivity.this.isDestroyed()) {
            	if (icPopup != null) {
            		icPopup.dismiss();
            	}

				if (secureTextsResult == null)
				{
					secureTextsResult = new ArrayList<SecureText>();
				}
				if (secureTextsResult.size() > 0) {
            		nodataText.setVisibility(View.INVISIBLE);
				} else {
            		nodataText.setVisibility(View.VISIBLE);
				}
            	secureTextAdapter = new SecureTextAdapter(SecureTextActivity.this, secureTextsResult, "", recyclerViewClickListener);
				secureTextRecyclerView.setAdapter(secureTextAdapter);

				// savedList is set before the search is reapplied, so the search filters the
				// freshly loaded list and not the old one.
				savedList = secureTextsResult;
				String searchStr = etSearch.getText().toString();
				if (!TextUtils.isEmpty(searchStr))
				{
					onTextChanged(searchStr, 0, 0, 0);
				}
			} else {
            	VSTLogger.i(TAG, "::DTaskUI::onPostExecute() Ignoring the conversation result.");
			}
        }
    }

	/**
	 * Both callbacks receive the touched child view and its position in the recycler.
	 */
	public interface RecyclerViewLongClickListener
	{
		void onClick(View view, int position);

		void onLongClick(View view, int position);
	}

	/**
	 * Turns raw touches on the recycler into tap and long-press callbacks through a
	 * GestureDetector.
	 */
	public class RecyclerViewTouchListener implements RecyclerView.OnItemTouchListener
	{

		private GestureDetector gestureDetector;
		private RecyclerViewLongClickListener clickListener;

		RecyclerViewTouchListener(Context context, final RecyclerView recyclerView, final RecyclerViewLongClickListener clickListener)
		{
			this.clickListener = clickListener;
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
			{

				// Returning true here makes gestureDetector.onTouchEvent return true on the up
				// event of a tap, which is when onInterceptTouchEvent reports the click.
				@Override
				public boolean onSingleTapUp(MotionEvent e)
				{
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e)
				{
					View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
					if (child != null && clickListener != null)
					{
						clickListener.onLongClick(child, recyclerView.getChildPosition(child));
					}
				}
			});
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
		{
			View child = rv.findChildViewUnder(e.getX(), e.getY());
			if (child != null && clickListener != null && gestureDetector.onTouchEvent(e))
			{
				clickListener.onClick(child, rv.getChildPosition(child));
			}
			// Never intercepts, so the recycler keeps scrolling and its children still receive the
			// events.
			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e)
		{
		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
		{
		}
	}

	/**
	 * A "DELETED_CONVERSATION" broadcast reloads the current tab. The thread id it carries is only
	 * logged.
	 */
	private void registerDeletedConversationReceiver()
	{
		deletedConversationReceiver = new DeletedConversationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("DELETED_CONVERSATION");
		if (android.os.Build.VERSION.SDK_INT >= 33)
		{
			this.registerReceiver(deletedConversationReceiver, filter, RECEIVER_EXPORTED);
		} else {
			this.registerReceiver(deletedConversationReceiver, filter);
		}
		VSTLogger.i(TAG, "::registerDeletedConversationReceiver()");
	}

	private class DeletedConversationReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("DELETED_CONVERSATION"))
			{
				String deletedThreadId = intent.getStringExtra("THREAD_ID");
				VSTLogger.i(TAG, "::DeletedConversationReceiver::onReceive() Refreshing conversations. Conversation with threadId=" + deletedThreadId + " has been deleted.");
				startTask(selectedTab);
			}
		}
	}
	
	private void unregisterDeletedConversationReceiver()
	{
		if (deletedConversationReceiver != null)
		{
			unregisterReceiver(deletedConversationReceiver);
			VSTLogger.i(TAG, "::unregisterDeletedConversationReceiver()");
		}
	}

	private void clearSearchBox()
	{
		// setText("") fires onTextChanged, which puts savedList back, so it is skipped when the
		// box is already empty.
		if(! etSearch.getText().toString().isEmpty())
		{
			etSearch.setText("");
		}
		if(secureTextAdapter != null)
		{
			secureTextAdapter.notifyDataSetChanged();
		}
		deleteImage.setVisibility(View.GONE);
		nodataText.setVisibility(View.INVISIBLE);
	}

}
