/*
 * Builds the settings screen: it wires switches, rows and popups to handlers made in
 * createHandlers, fills labels from stored preferences, and opens sub-screens for PIN timeout,
 * message retention and notification sounds whose results return through onActivityResult. The
 * three communication opt-in switches are filled by one loader that fetches the server's
 * preference list and are written back by a second loader fed a JSON body built per switch. A
 * broadcast receiver, registered in onResume and removed in onPause, shows or hides an error
 * banner on connectivity and API error broadcasts. Logout runs on a worker thread, stops jobs and
 * services, clears preferences, files, notifications and the local database, then restarts
 * MainActivity.
 */
package com.telderio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.json.DDownloadData;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.messagecenter.SingleTonForPhone;
import com.telderio.securetext.singleton.VoceraClipboard;
import com.telderio.service.CometDService;
import com.telderio.service.VSTTimerService;
import com.telderio.service.fcm.FcmManager;
import com.telderio.settings.ActivityDownloadMessagesSelection;
import com.telderio.settings.ActivityPINAfterBackground;
import com.telderio.settings.PinChangeActivity;
import com.telderio.settings.PushNotificationSoundActivity;
import com.telderio.support.UploadLogFilesController;
import com.telderio.settings.SecurityQuestionActivity;
import com.telderio.ui.components.SupportMessagesSubHeader;
import com.telderio.ui.components.VSTSwitcher;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.ui.controllers.DownloadMessagesController;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.ui.managers.TonesVibrationsMgr;
import com.telderio.ui.managers.VSTActivityLauncher;
import com.telderio.ui.managers.VSTNotificationMgr;
import com.telderio.ui.managers.VSTPopupLauncher;
import com.telderio.ui.settings.SettingsController;
import com.telderio.util.ActivitySwitcher;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;
import com.telderio.wrapper.Preferances;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate must call createHandlers before any setHandler call or build step, because those read
 * the handler and listener fields, which stay null until createHandlers assigns them.
 */
public class SettingActivity extends CustomFragmentActivity
{
	private static final String	TAG					= "SettingActivity";
	/**
	 * Labels for the dial-out chooser; selectedItemDial is an index into this array, and the
	 * chosen label itself is what gets stored under DIAL_OUT.
	 */
	String[]					dialerArray			= { "Use Northwind", "Use my Phone" };
	/**
	 * Index 1, "Use my Phone", is the default checked item, matching the DIAL_OUT default read in
	 * onCreate.
	 */
	int							selectedItemDial	= 1;

	SharedPreferences			userDetailPrefs;
	SharedPreferences.Editor	userEditor;

	/**
	 * Request code for the notification sound picker, used by both the normal and the high
	 * priority row; onActivityResult tells them apart through SettingsController.isHighPriority().
	 */
	private static int			REQUEST_CODE		= 212;
	
	UtilityClass app = (UtilityClass) getApplication();
	JSONParse parse = new JSONParse();
	private String staffId;
	/**
	 * Set to true when logout restarts MainActivity and cleared by a background thread about five
	 * seconds later; being static, the flag is shared by every instance of this activity.
	 */
	private static boolean		isLoggingOut		= false;

	TextView 					tvChangePin,tvChangeSecurityQuestion;
	private TextView			txtSelectedToneNormal, txtSelectedToneHigh;
	private TextView			tvReqPinVal, tvDownloadedMsgVal;
	/**
	 * Row click listeners built by createHandlers and attached by the buildNewItems helpers.
	 */
	private View.OnClickListener reqPinListener, downloadMsgListener, sendLogsListener, resetSupportMsgListener;
	private TextView			tvErrorText;
	private boolean				isHighPriority;
	private NetworkReceiver		networkReceiver;
	private RelativeLayout		errorMessageLayout;
	private VSTSwitcher			newFeatureToggle, promotionToggle, survyToggle;
	/**
	 * Handlers given to the three VSTSwitchers; each forwards a Boolean result to the matching
	 * on...Clicked method.
	 */
	private IAction				handlerNewFuture, handlerPromotions, handlerParticipateInSurvey;
	/**
	 * Loader ids; they must differ, because LoaderManager keys loaders by id and initLoader reuses
	 * an existing loader with the same id instead of building a new one.
	 */
	private int 				LOADER_EMAIL_COMMUNICATION = 7873076;
	private int 				LOADER_UPDATE_EMAIL_COMMUNICATION = 10035764;
	/**
	 * Read from the FROM_MAIN extra in onCreate and reset in onResume after the entry animation
	 * plays, so the animation runs only on the first resume after such a launch.
	 */
	private static boolean		fromMain		= false;
	private TextView 			selectDialOut;
	
	// Request codes for the message retention and PIN time limit screens.
	private final int			MESSAGE_RETENTION	= 777;
	private final int			PIN_TIME_LIMIT		= 888;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.setting_main);
		createHandlers();

		// Preferences are opened here, before the staffId, DIAL_OUT and NetworkNumber reads below
		// use them.
		userEditor = (userDetailPrefs = getSharedPreferences("USER_DETAIL", MODE_MULTI_PROCESS)).edit();
		String normalToneName = TonesVibrationsMgr.get().getSelectedNormalToneName();
		String highToneName = TonesVibrationsMgr.get().getSelectedHighToneName();
		// Stored before the loader below starts, since its onCreateLoader builds the request URL
		// from staffId; an empty string is used when no id is stored.
		staffId = userDetailPrefs.getString("staffId", "");

		errorMessageLayout = (RelativeLayout) findViewById(R.id.error_message_layout);
		tvErrorText = (TextView) findViewById(R.id.error_message_tv);

		TextView tvVersion = (TextView) findViewById(R.id.setting_information_version_tv);
		newFeatureToggle = (VSTSwitcher) findViewById(R.id.toggle_newFeatures);
		newFeatureToggle.setHandler(handlerNewFuture);
		
		survyToggle = (VSTSwitcher) findViewById(R.id.toggle_participateSurvy);
		survyToggle.setHandler(handlerParticipateInSurvey);
		
		Utils.saveTimeOnStop(this);
		TextView changePinSeparator = (TextView) findViewById(R.id.change_pin_seperator);
		
		promotionToggle = (VSTSwitcher) findViewById(R.id.toggle_promotion);
		promotionToggle.setHandler(handlerPromotions);
		

		try
		{
			StringBuilder sb = new StringBuilder();
			Context ctx = UtilityClass.getAppContext();
			
			// Produces text such as "2.5 (40) " from versionName and versionCode; if the package
			// lookup fails, the version label keeps its layout text.
			sb.append((ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0)).versionName)
					.append(" (")
					.append((ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0)).versionCode)
					.append(") ");
			tvVersion.setText(sb.toString());
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// Starts the fetch of the stored communication opt-ins; loaderEmailCommunication sets the
		// three switches when it finishes.
		getSupportLoaderManager().initLoader(LOADER_EMAIL_COMMUNICATION, null, loaderEmailCommunication);

		new DocbeatApplication(SettingActivity.this);
		tvChangeSecurityQuestion = (TextView) findViewById(R.id.setting_account_change_security_question);
		tvChangeSecurityQuestion.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				startActivity(new Intent(SettingActivity.this, SecurityQuestionActivity.class));
			}
		});
		tvChangePin = (TextView) findViewById(R.id.setting_account_change_pin);

		txtSelectedToneNormal = (TextView) findViewById(R.id.txt_selected_normal);
		txtSelectedToneNormal.setText(normalToneName);

		txtSelectedToneHigh = (TextView) findViewById(R.id.txt_selected_high);
		txtSelectedToneHigh.setText(highToneName);

		tvChangePin.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v)
			{
				// The PIN change screen opens only while a connection is reported; otherwise the
				// Wi-Fi settings alert is shown.
				if(ConnectionDetector.isConnectingToInternet(SettingActivity.this))
				{
					Intent	startPinChange	= new Intent(SettingActivity.this, PinChangeActivity.class);
					startActivity(startPinChange);
				}
				else
				{
					Utils.alertForWIFISettings(	getString(R.string.alert_WIFIdisabled_title),
												getString(R.string.alert_WIFIdisabled_msg),
												SettingActivity.this);
				}
			}
		});

		RelativeLayout relativePushNormal = (RelativeLayout) findViewById(R.id.relative_push_normal);
		relativePushNormal.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The priority is kept both locally and in SettingsController, because
				// onActivityResult reads it back from the controller when the picker returns.
				isHighPriority = false;
				SettingsController.get().setHighPriority(false);
				Intent notificationIntent = new Intent(SettingActivity.this, PushNotificationSoundActivity.class);
				notificationIntent.putExtra("HIGHT_PRIORITY_NOTIFICATION_SOUND_TYPE",isHighPriority);
				startActivityForResult(notificationIntent, REQUEST_CODE);
			}
		});
		
		RelativeLayout relativePushHigh = (RelativeLayout) findViewById(R.id.relative_push_high);
		relativePushHigh.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{
				isHighPriority = true;
				SettingsController.get().setHighPriority(true);
				Intent notificationIntent = new Intent(SettingActivity.this, PushNotificationSoundActivity.class);
				notificationIntent.putExtra("HIGHT_PRIORITY_NOTIFICATION_SOUND_TYPE",isHighPriority);
				startActivityForResult(notificationIntent, REQUEST_CODE);
				
			}
		});

		// Extras are optional; when the activity starts without them, fromMain keeps its previous
		// static value and the group lists stay null.
		Bundle arg = getIntent().getExtras();
		if(arg != null)
		{
			fromMain = arg.getBoolean("FROM_MAIN");
			attributeList = arg.getStringArrayList("ATTRIBUTE_LIST");
			groupNameList = arg.getStringArrayList("GROUPNAME_LIST");
			groupTypeList = arg.getStringArrayList("GROUPTYPE_LIST");
			groupIdList = arg.getStringArrayList("GROUPID_LIST");
			parentGroupIdList = arg.getStringArrayList("PARENT_GROUP_ID_LIST");
		}

		// Adding Support for New Items:----------------
		buildNewItems();
		RelativeLayout dialOutLayout = (RelativeLayout) findViewById(R.id.dialOutLayout);
		RelativeLayout logoutLayout = (RelativeLayout) findViewById(R.id.relativeLogout);
		selectDialOut = (TextView) findViewById(R.id.selectDialOutText);
		String dialType = userDetailPrefs.getString("DIAL_OUT", "Use my Phone");
		String networkNumber = userDetailPrefs.getString("NetworkNumber", "");
		// With a stored network number, the stored DIAL_OUT label picks the preselected index:
		// "Use Northwind" gives 0, any other value gives 1. Without one, the PIN separator is
		// hidden as well.
		if(!TextUtils.isEmpty(networkNumber) && !networkNumber.equalsIgnoreCase(""))
		{
			if(dialType.equalsIgnoreCase("Use my Phone"))
				selectedItemDial = 1;
			else
				selectedItemDial = 0;
			dialOutLayout.setVisibility(View.VISIBLE);
			selectDialOut.setText(dialType);
		}else
		{
			changePinSeparator.setVisibility(View.GONE);
			dialOutLayout.setVisibility(View.GONE);
		}
		dialOutLayout.setVisibility(View.GONE);
		
		ImageView imgDoneButton = (ImageView) findViewById(R.id.imageDoneButton);
		imgDoneButton.setVisibility(View.VISIBLE);
		imgDoneButton.setOnClickListener(closeScreenListener);
		dialOutLayout.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setTitle("Select One");
				// Picking an item stores its label under DIAL_OUT with apply, updates the row text
				// and closes the dialog, so no separate confirm button is needed.
				builder.setSingleChoiceItems(dialerArray, selectedItemDial, new DialogInterface.OnClickListener() 
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						selectedItemDial = which;
						Toast.makeText(SettingActivity.this, "" + dialerArray[selectedItemDial], Toast.LENGTH_SHORT).show();
						selectDialOut.setText(dialerArray[selectedItemDial]);
						userEditor.putString("DIAL_OUT", dialerArray[selectedItemDial]+"");
						userEditor.apply();
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});

		logoutLayout.setOnClickListener(new View.OnClickListener() 
		{
			// The handler compares the popup result against this label, so only "Yes" starts
			// logout; "No" is passed as the dismiss label and triggers nothing here.
			String[] btnLabels = new String[] { "Yes" };
			IAction handlerAction = new IAction()
			{
				@Override
				public void doAction(Object result) 
				{
					if(result.toString().equals(btnLabels[0]))
					{						
						// logout deletes files and the database, so it runs off the main thread;
						// the part that touches the clipboard is posted back with runOnUiThread.
						new Thread() 
						{
							@Override
							public void run()
							{
								logout();
							}
						}.start();
					}
				}
			};

			@Override
			public void onClick(View v) 
			{
				// Logout is offered only while a connection is reported; offline, an informational
				// popup with a single OK button is shown instead.
				if(ConnectionDetector.isConnectingToInternet(SettingActivity.this))
				{
					VSTPopupLauncher.get().showPopup(	"VST",
														"Are you sure you want to logout? All local data will be removed.",
														btnLabels,
														"No",
														handlerAction);
				}
				else{
					
					VSTPopupLauncher.get().showPopup(	getString(R.string.alert_WIFIdisabled_title), 
														getString(R.string.alert_logout_no_connection), 
														3, 
														null,
														"OK", 
														null);
				}
			}
		});
	}

	// Adding Support for New Items:-----------------------------------------------------------------------
	private void createHandlers()
	{
		// Each switch handler ignores null and non-Boolean results; the on...Clicked methods then
		// read the switch's isOn() state rather than the passed value.
		this.handlerNewFuture = new IAction() 
		{

			@Override
			public void doAction(Object result) 
			{
				if(result != null && result instanceof Boolean) 
				{
					onNewFutureClicked((Boolean)result);
				}
				
			}
		};

		this.handlerPromotions = new IAction() 
		{

			@Override
			public void doAction(Object result) 
			{
				if(result != null && result instanceof Boolean) 
				{
					onPromotionsClicked((Boolean)result);
				}
			}
		};
		this.handlerParticipateInSurvey = new IAction() 
		{

			@Override
			public void doAction(Object result) 
			{
				if(result != null && result instanceof Boolean) 
				{
					onParticipateInServeyClicked((Boolean)result);
				}
			}
		};
		
		// Opens the PIN timeout picker; its result comes back under PIN_TIME_LIMIT.
		this.reqPinListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent pin = new Intent(SettingActivity.this, ActivityPINAfterBackground.class);
				VSTActivityLauncher.get().startActivityForResult(SettingActivity.this, pin, SettingActivity.this.PIN_TIME_LIMIT);
			}
		};

		// Opens the message retention picker; its result comes back under MESSAGE_RETENTION.
		this.downloadMsgListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Intent downloadMsg = new Intent(SettingActivity.this, ActivityDownloadMessagesSelection.class);
				VSTActivityLauncher.get().startActivityForResult(   SettingActivity.this,
																	downloadMsg,
																	SettingActivity.this.MESSAGE_RETENTION);
			}
		};
		
		// Hands the log files to the upload controller.
		this.sendLogsListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				new UploadLogFilesController(SettingActivity.this).uploadLogFiles();
			}
		};

		// Asks for confirmation first; SupportMessagesSubHeader.reset runs only when the popup
		// returns the "Yes" label.
		this.resetSupportMsgListener = new View.OnClickListener()
		{
			String[]	btnLabels	= new String[] { "Yes" };
			IAction handlerAction = new IAction()
			{
				@Override
				public void doAction(Object result) 
				{
					if(result.toString().equals(btnLabels[0]))
					{
						SupportMessagesSubHeader.reset();
					}
				}
			};

			@Override
			public void onClick(View v) 
			{
				VSTPopupLauncher.get().showPopup(   "VST", "Are you sure you want to reset support messages ?",
													btnLabels,
													"Cancel",
													handlerAction);
			}
		};
	}

	/**
	 * Must run after createHandlers, because each builder attaches listener fields that
	 * createHandlers assigns.
	 */
	private void buildNewItems()
	{
		Resources resources = getResources();

		buildReqPinItem(resources);
		buildDownloadMsgItem(resources);
		buildSendLogsItem(resources);

		// Support message display title
		buildresetSupportMsgDisplay(resources);
	}

	// Build "require PIN" Item
	private void buildReqPinItem(Resources resources)
	{
		// The row reuses a shared item layout, so its label and value views are found inside this
		// row rather than through the activity, where the same ids appear in other rows.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.require_pin_item);
		layout.setOnClickListener(reqPinListener);

		// Setup Label.
		TextView tvLeft = (TextView) layout.findViewById(R.id.settings_item_three_views_label_tv);
		tvLeft.setText(resources.getString(R.string.pin_background));
		tvLeft.setOnClickListener(reqPinListener);

		// Setup Value.
		tvReqPinVal = (TextView) layout.findViewById(R.id.settings_item_three_views_value_tv);
		tvReqPinVal.setOnClickListener(reqPinListener);

		// Get time limit , translate it to index and finally text.
		int timeLimit = AppPINController.get().getPinTimeLimitFromPreferences();
		// The stored limit is mapped to a position in pinTimeLabels, the same array
		// onActivityResult indexes with the picker's result, and the label at that position is
		// shown.
		int index = AppPINController.get().getPinTimeLimitIndex(timeLimit);
		tvReqPinVal.setText(AppPINController.pinTimeLabels[index]);
	}

	// Build "Download Messages" item
	private void buildDownloadMsgItem(Resources resources) 
	{
		// Built the same way as the PIN row: the whole row, its label and its value all open the
		// retention picker.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.download_message_time_item);
		layout.setOnClickListener(downloadMsgListener);

		// Setup Label.
		TextView tvLeft = (TextView) layout.findViewById(R.id.settings_item_three_views_label_tv);
		tvLeft.setText(resources.getString(R.string.download_msg_time_label));
		tvLeft.setOnClickListener(downloadMsgListener);

		// Setup Value.
		tvDownloadedMsgVal = (TextView) layout.findViewById(R.id.settings_item_three_views_value_tv);
		tvDownloadedMsgVal.setOnClickListener(downloadMsgListener);

		// Get time limit , translate it to index and finally text.
		int timeLimit = SettingsController.get().getMsgRetentionFromPreferences();
		// Converts the stored retention value into an index into timeLabels; onActivityResult
		// later stores timeValues at the picked index, so both arrays share positions.
		int index = DownloadMessagesController.getTimeLimitIndex(timeLimit);
		tvDownloadedMsgVal.setText(DownloadMessagesController.timeLabels[index]);
	}

	// Build "Send logs in real time" item.
	private void buildSendLogsItem(Resources resources)
	{
		// Only the label opens the log upload; the switch in this row gets no handler.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.send_logs_real_time_item);

		// Setup Label.
		TextView tvLeft = (TextView) layout.findViewById(R.id.settings_item_label_button_views_label_tv);
		tvLeft.setText(resources.getString(R.string.send_logs_msg_label));
		tvLeft.setOnClickListener(sendLogsListener);

		// Setup Value.
		VSTSwitcher tgl = (VSTSwitcher) layout.findViewById(R.id.vst_switcher);
		tgl.setHandler(null);
	}

	// Build Support Message Display item
	private void buildresetSupportMsgDisplay(Resources resources)
	{
		// The reset option is a single text view, not a shared item layout, so it is found
		// directly by id.
		TextView tv = (TextView) findViewById(R.id.reset_support_msg_display_tv);
		tv.setText(resources.getString(R.string.reset_support_msg_display));
		tv.setOnClickListener(resetSupportMsgListener);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with unregisterNetworkReceiver in onPause, so the banner updates only while the
		// screen is in the foreground; a new receiver is created on every resume.
		registerNetworkReceiver();

		// Play the entry animation once when opened from the main screen.
		if(fromMain)
		{
			fromMain = false;
			// The listener is empty; the animation call takes one, but nothing runs after it.
			ActivitySwitcher.animationIn(findViewById(R.id.container), getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() 
			{
				@Override
				public void onAnimationFinished() 
				{
				}
			});
		}
		// Refreshed on every resume, not only in onActivityResult, so the rows show the values
		// currently held in preferences.
		displayRingVibrations();
	}

	/**
	 * Builds each sound row as "<tone name>, <vibration name>", looking both names up by the
	 * indexes stored in preferences. A vibration index of -1 or below prints "No Vibration"
	 * instead; for example, tone index 2 with pattern 0 gives names[2] + ", " + patterns[0].
	 */
	private void displayRingVibrations() 
	{
		int high_pattern = SettingsController.get().getHighVibrationFromPref();
		int normal_pattern = SettingsController.get().getNormalVibrationFromPref();
		StringBuilder str= new StringBuilder();
		if(high_pattern>-1)
			str.append(TonesVibrationsMgr.get().getNotificationSoundNames()[SettingsController.get().getHighRingtoneFromPref()]+", "+TonesVibrationsMgr.get().getVibrationPatternNames()[high_pattern]);
		else
			str.append(TonesVibrationsMgr.get().getNotificationSoundNames()[SettingsController.get().getHighRingtoneFromPref()]+", "+ "No Vibration");
		
		// Replaces the tone-only text that onCreate set.
		txtSelectedToneHigh.setText(str);
		str = new StringBuilder();
		if(normal_pattern>-1)
			str.append(TonesVibrationsMgr.get().getNotificationSoundNames()[SettingsController.get().getNormalRingtoneFromPref()]+", "+TonesVibrationsMgr.get().getVibrationPatternNames()[normal_pattern]);
		else
			str.append(TonesVibrationsMgr.get().getNotificationSoundNames()[SettingsController.get().getNormalRingtoneFromPref()]+", "+ "No Vibration");
		
		txtSelectedToneNormal.setText(str);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterNetworkReceiver();
	}

	/**
	 * Called on a worker thread from the logout popup. The order matters: jobs, services and the
	 * PIN watcher stop first, then stored data, files, notifications and the database are removed,
	 * and only then is MainActivity restarted with the LOGOUT extra.
	 */
	private void logout()
	{
		// Stop scheduled jobs and the status timer.
		stopAllScheduledJobs();
		stopService(new Intent(this, VSTTimerService.class).putExtra("STOP_SERVICE", true));
		VSTLogger.i(TAG,"::logout() CometD Status Timer stopped.");
		StartupMgr.get().setMode(11);
		VSTLogger.i(TAG, "::logout() Startup Mode=" + StartupMgr.get().getMode());

		// Stop running any pin watcher
		AppPINController.get().stopWatcher();
		VSTLogger.i(TAG,"::logout() Stopping Pin Watcher.");

		// Clear user preferences
		AppPINController.clearAllPreferences();

		// Clear the clipboard
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Clipboard work is posted to the main thread because logout itself runs on a
				// worker thread.
				VoceraClipboard.getInstance(SettingActivity.this).clearText();
			}
		});
		
		// Delete audio attachments.
		AppPINController.deleteDir(new File(Environment.getExternalStorageDirectory() + "/docBeatAudio"));
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + getFilesDir() + "/attachements/pdf/";
        AppPINController.deleteDir(new File(dir));

		SingleTonForPhone.clearInstance();
		// delete any stored token for push notifications.
		AppPINController.deleteDeviceToken();
		
		// Unregister the device from the FCM server.
		new FcmManager().unregisterDeviceFromFcmServer();
		
		DDownloadData.resetDownloadMsgLoaded();
		StopAllService();
		VSTLogger.i(TAG, "::logout() User logged out.");

		// clear any registered notifications.
		VSTNotificationMgr.get().clearAllNotifications();

		// Delete all local database.
		StartupMgr.get().setHelpToShow(0);
		AppPINController.clearDatabase();
		// The path is taken from the open database; the helper then closes it before the file is
		// deleted by that path.
		String path = DBHelper.getInstance().openDatabase().getPath();
		DBHelper.getInstance().closeDatabase();
		UtilityClass.getAppContext().deleteDatabase(path);

		Intent logout = new Intent(SettingActivity.this, MainActivity.class);
		logout.putExtra("LOGOUT", true);
		// CLEAR_TOP removes the activities above MainActivity in the task, this one included, when
		// MainActivity is already there.
		logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		isLoggingOut = true;
		startActivity(logout);
		
		// Clears isLoggingOut after about five seconds; an interrupt ends the wait early, and the
		// flag is still cleared.
		new Thread(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				try 
				{
					Thread.sleep(5000);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				isLoggingOut = false;
			}
		}).start();
	}

	/**
	 * Notifies in-process receivers through a local broadcast with the LOGOUT_STOP_SERVICE action,
	 * then stops CometDService directly.
	 */
	private void StopAllService() 
	{
		Intent intent = new Intent("LOGOUT_STOP_SERVICE");
		LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(intent);
		stopService(new Intent(SettingActivity.this, CometDService.class));
	}
	
	private void stopAllScheduledJobs()
	{
		// cancelAll removes every job this app has scheduled; the null check covers a missing
		// service.
		JobScheduler scheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
		if(scheduler != null)
			scheduler.cancelAll();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2)
	{
		// Push Notification
		if(requestCode == REQUEST_CODE) 
		{
			if(resultCode == RESULT_OK && arg2 != null) 
			{
				// Missing extras default to ringtone 0 and vibration 1; a value of 999 for either
				// one leaves that setting unchanged.
				int ringIndex = arg2.getIntExtra("RINGTONE_INDEX", 0);
				int vibrationIndex = arg2.getIntExtra("VIBRATION_INDEX", 1);

				// Store user selected ringtone.
				isHighPriority = SettingsController.get().isHighPriority();
				
				if(ringIndex != 999) 
				{
					// The value is stored first and the matching loader started afterwards; which
					// loader runs depends on the row that opened the picker, as recorded in
					// SettingsController.
					SettingsController.get().setRingTone(ringIndex);
					if(isHighPriority)
					{
						SettingsController.get().startHighRingtoneLoader(this);
					}
					else 
					{
						SettingsController.get().startNormalRingtoneLoader(this);
					}
				}

				// Store user selected vibration.
				if(vibrationIndex != 999) 
				{
					SettingsController.get().setVibration(vibrationIndex);
					
					if(isHighPriority) 
					{
						SettingsController.get().startHighVibrationLoader(this);
					}
					else 
					{
						SettingsController.get().startNormalVibrationLoader(this);
					}
				}
				
				// Set ringtone/vibrations text in UI.
				displayRingVibrations();
			}
		}
		else if(requestCode == MESSAGE_RETENTION && resultCode == RESULT_OK && arg2 != null)
		{
			// The picker returns an index, default 1: the label at that index is shown and the
			// value at the same index in timeValues is stored as a string, so index 3 shows
			// timeLabels[3] and stores timeValues[3].
			int locationOfTimeLabel = arg2.getIntExtra("TimeLimitResult", 1);
			tvDownloadedMsgVal.setText(DownloadMessagesController.timeLabels[locationOfTimeLabel]);
			VSTLogger.i(TAG, "::onActivityResult() Device Message Retention time has been changed to=" + tvDownloadedMsgVal.getText());
			// Store in preferences and start loader.
			SettingsController.get().setMessageRetentionTimeToPreferences(DownloadMessagesController.timeValues[locationOfTimeLabel] + "");
			SettingsController.get().startMessageRetentionLoader(this);
		}
		else if(requestCode == PIN_TIME_LIMIT && resultCode == RESULT_OK && arg2 != null)
		{
			// Unlike the retention branch, the index itself, default 0, is handed to
			// setPinToPreferences.
			int locationOfText = arg2.getIntExtra("PinTimeLimitResult", 0);

			tvReqPinVal.setText(AppPINController.pinTimeLabels[locationOfText]);
			// Store in preferences and start loader.
			SettingsController.get().setPinToPreferences(locationOfText);
			SettingsController.get().startRequiredPinLoader(this);
		}
		
		// Called for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, arg2);
	}

	@Override
	public void onBackPressed() 
	{
		Utils.saveTimeOnStop(this);
		super.onBackPressed();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		Utils.saveTimeOnStop(this);
	}

	/**
	 * Runs after the new features switch changes. Online, it sends preferenceTypeId 1 with YES or
	 * NO, taken from the switch's current state, through the update loader; offline, it shows the
	 * Wi-Fi alert and flips the switch back to the state it had before the tap.
	 */
	private void onNewFutureClicked(boolean isChecked)
	{
		if(ConnectionDetector.isConnectingToInternet(SettingActivity.this))
		{
			JSONObject mainObj = new JSONObject();
			JSONArray preferences = new JSONArray();
			JSONObject objPreferences = new JSONObject();
			try 
			{
				// Builds a body of the form
				// {"preferences":[{"categoryTypeId":1,"preferenceTypeId":1,"comment":"","categoryTypeName":"CommunicationOptIns","value":"YES"}]}.
				objPreferences.put("categoryTypeId", 1);
				objPreferences.put("preferenceTypeId", 1);
				objPreferences.put("comment","");
				objPreferences.put("categoryTypeName", "CommunicationOptIns");
				if(newFeatureToggle.isOn())
				{
					objPreferences.put("value", "YES");					
				}
				else
				{
					objPreferences.put("value", "NO");
				}
				
				preferences.put(objPreferences);
				
				mainObj.put("preferences", preferences);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			// The body travels as a string in the loader args and is parsed back into JSON in
			// onCreateLoader.
			Bundle bundle = new Bundle();
			bundle.putString("RECEIVE_COMMUNICATION", mainObj.toString());
			// Repeated taps reach the server only because onLoadFinished destroys the loader;
			// while a request is still running, initLoader keeps the existing loader and this
			// bundle is not used.
			getSupportLoaderManager().initLoader(LOADER_UPDATE_EMAIL_COMMUNICATION, bundle, 
					updateReceiveEmailCommunication);
		}
		else
		{
			Utils.alertForWIFISettings(	getString(R.string.alert_WIFIdisabled_title),
						getString(R.string.alert_WIFIdisabled_msg),
						SettingActivity.this);
			if(newFeatureToggle.isOn())
			{
				newFeatureToggle.switchOnOff(false);
			}else 
			{
				newFeatureToggle.switchOnOff(true);
			}
		}
		
	}

	/**
	 * Same flow as onNewFutureClicked, using preferenceTypeId 2 and the promotions switch; this
	 * body has no comment or categoryTypeName entries.
	 */
	private void onPromotionsClicked(boolean isChecked) 
	{
		if(ConnectionDetector.isConnectingToInternet(SettingActivity.this))
		{
			JSONObject mainObj = new JSONObject();
			JSONArray preferences = new JSONArray();
			JSONObject objPreferences = new JSONObject();
			try 
			{
				objPreferences.put("categoryTypeId", 1);
				objPreferences.put("preferenceTypeId", 2);
				if(promotionToggle.isOn())
				{
					objPreferences.put("value", "YES");					
				}
				else
				{
					objPreferences.put("value", "NO");
				}
				
				preferences.put(objPreferences);
				
				mainObj.put("preferences", preferences);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			Bundle bundle = new Bundle();
			bundle.putString("RECEIVE_COMMUNICATION", mainObj.toString());
			getSupportLoaderManager().initLoader(LOADER_UPDATE_EMAIL_COMMUNICATION, bundle, 
					updateReceiveEmailCommunication);
		}
		else
		{
			Utils.alertForWIFISettings(	getString(R.string.alert_WIFIdisabled_title),
						getString(R.string.alert_WIFIdisabled_msg),
						SettingActivity.this);
			
			if(promotionToggle.isOn())
			{
				promotionToggle.switchOnOff(false);
			}
			else 
			{
				promotionToggle.switchOnOff(true);
			}
		}
	}
	
	/**
	 * Same flow as onNewFutureClicked, using preferenceTypeId 3 and the survey switch.
	 */
	private void onParticipateInServeyClicked(boolean isChecked) 
	{
		if(ConnectionDetector.isConnectingToInternet(SettingActivity.this))
		{
			JSONObject mainObj = new JSONObject();
			JSONArray preferences = new JSONArray();
			JSONObject objPreferences = new JSONObject();
			try 
			{
				objPreferences.put("categoryTypeId", 1);
				objPreferences.put("preferenceTypeId", 3);
				objPreferences.put("comment","");
				objPreferences.put("categoryTypeName", "CommunicationOptIns");
				if(survyToggle.isOn())
				{
					objPreferences.put("value", "YES");					
				}
				else
				{
					objPreferences.put("value", "NO");
				}
				
				preferences.put(objPreferences);
				
				mainObj.put("preferences", preferences);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			Bundle bundle = new Bundle();
			bundle.putString("RECEIVE_COMMUNICATION", mainObj.toString());
			getSupportLoaderManager().initLoader(LOADER_UPDATE_EMAIL_COMMUNICATION, bundle, 
					updateReceiveEmailCommunication);
		}
		else
		{
			Utils.alertForWIFISettings(	getString(R.string.alert_WIFIdisabled_title),
						getString(R.string.alert_WIFIdisabled_msg),
						SettingActivity.this);
			if(survyToggle.isOn())
			{
				survyToggle.switchOnOff(false);
			}
			else 
			{
				survyToggle.switchOnOff(true);
			}
		}
	}

	/**
	 * Group data passed in by the launching screen through extras; null when the activity starts
	 * without extras.
	 */
	ArrayList<String>	attributeList;
	ArrayList<String>	groupNameList;
	ArrayList<String>	groupTypeList;
	ArrayList<String>	groupIdList;
	ArrayList<String>	parentGroupIdList;

	/**
	 * Fetches the user's stored opt-ins and sets the switches. TIMEOUT and FILE_NOT_FOUND
	 * responses are only logged, which leaves the switches as laid out.
	 */
	LoaderManager.LoaderCallbacks<JSONObject> loaderEmailCommunication = new LoaderManager.LoaderCallbacks<JSONObject>()
	{
		@Override
		public void onLoaderReset(Loader<JSONObject> loader)
		{
		}

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle data)
		{	
			return new JSONLoader(SettingActivity.this, 
							JSONServiceURL.SettingEmailCommunication(staffId, "4"), 
							null, 
							1, 
							"get_contact");
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> loader, JSONObject data)
		{
			if(data != null && data.has("TIMEOUT"))
			{
				VSTLogger.e(TAG, "::loaderEmailCommunication::onLoadFinished() Timeout");
			}
			else if(data != null && data.has("FILE_NOT_FOUND"))
			{
				VSTLogger.e(TAG, "::loaderEmailCommunication::onLoadFinished() File not found");
			}
			else if(data != null)
			{
				
				Preferances preferances;
				// Each parsed entry is routed by its preference type id: 1 to the new features
				// switch, 2 to promotions and 3 to the survey switch; other ids are ignored.
				List<Preferances> list = parse.getPreferencesCategory(data);
				if(list != null && !list.isEmpty())
				{
					for(int i = 0;i < list.size();i++)
					{
						preferances = list.get(i);
						setEmailCommunication(preferances);
					}
				}
			}
			// Destroyed after every result, including errors and null data, so the finished loader
			// does not stay registered under this id.
			getSupportLoaderManager().destroyLoader(LOADER_EMAIL_COMMUNICATION);
		}

		private void setEmailCommunication(Preferances preferances) 
		{
			switch (preferances.getPreferenceTypeId()) 
			{
			case 1:
				// The comparison ignores case, so "yes" also turns the switch on; any other value
				// turns it off.
				if(preferances.getValue().equalsIgnoreCase("YES"))
				{
					newFeatureToggle.switchOnOff(true);
				}else
				{
					newFeatureToggle.switchOnOff(false);
				}
				
				break;
			case 2:
				if(preferances.getValue().equalsIgnoreCase("YES"))
				{
					promotionToggle.switchOnOff(true);
				}else 
				{
					promotionToggle.switchOnOff(false);
				}
				break;
			case 3:
				if(preferances.getValue().equalsIgnoreCase("YES"))
				{
					survyToggle.switchOnOff(true);
				}
				else 
				{
					survyToggle.switchOnOff(false);
				}
				break;
			default:
				break;
			}
		}

	
	};
	
	/**
	 * Sends one opt-in change to the server and shows a blocking progress dialog from
	 * onCreateLoader until onLoadFinished.
	 */
	private LoaderManager.LoaderCallbacks<JSONObject> updateReceiveEmailCommunication = new LoaderManager.LoaderCallbacks<JSONObject>()
	{
		private ProgressDialog progressDialogUpdate;

		@Override
		public void onLoaderReset(Loader<JSONObject> loader)
		{
		}

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle data)
		{	
			progressDialogUpdate = ProgressDialog.show(SettingActivity.this, "", "Please wait...");
			// If the string cannot be parsed, jData stays null and the loader is built with a null
			// body.
			String tempData = data.getString("RECEIVE_COMMUNICATION");
			JSONObject jData = null;
			try 
			{
				jData = new JSONObject(tempData);
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return new JSONLoader(SettingActivity.this, 
							JSONServiceURL.setReceiveEmailCommunication(staffId), 
							jData, 
							0, 
							"get_contact");
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> loader, JSONObject data)
		{
			if(data != null && data.has("TIMEOUT"))
			{
				VSTLogger.e(TAG, "::updateReceiveEmailCommunication::onLoadFinished() Timeout");
			}
			else if(data != null && data.has("FILE_NOT_FOUND"))
			{
				VSTLogger.e(TAG, "::updateReceiveEmailCommunication::onLoadFinished() File not found");
			}
			else if(data != null)
			{
				VSTLogger.i(TAG, "::updateReceiveEmailCommunication::onLoadFinished()");
			}
			// Destroying the loader lets the next switch change create a new loader with its own
			// bundle under the same id.
			getSupportLoaderManager().destroyLoader(LOADER_UPDATE_EMAIL_COMMUNICATION);
			
			// The dialog is dismissed for every outcome, including timeouts and null data.
			if(progressDialogUpdate != null && progressDialogUpdate.isShowing())
			{
				progressDialogUpdate.dismiss();
			}
		}
	};
	/**
	 * Shows the error banner when no connection is reported and hides it otherwise, then lets
	 * displayErrorTitle override the banner for API error broadcasts.
	 */
	private class NetworkReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(ConnectionDetector.isConnectingToInternet(SettingActivity.this)) 
			{
				errorMessageLayout.setVisibility(View.GONE);
				errorMessageLayout.refreshDrawableState();
				errorMessageLayout.invalidate();
			}
			else 
			{
				tvErrorText.setText(context.getResources().getString(R.string.no_network_error_msg));
				errorMessageLayout.setVisibility(View.VISIBLE);
				errorMessageLayout.refreshDrawableState();
				errorMessageLayout.invalidate();
			}

			displayErrorTitle(SettingActivity.this, intent);
		}
	}

	/**
	 * Listens for the app's NO_NETWORK and API error actions as well as the system connectivity
	 * and Wi-Fi state changes.
	 */
	private void registerNetworkReceiver()
	{
		networkReceiver = new NetworkReceiver();
		IntentFilter intentFilter = new IntentFilter("NO_NETWORK");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter.addAction("com.telderio.api.error");

		// From API 33, a receiver for broadcasts that do not come only from the system must be
		// registered with an explicit exported flag; older versions use the two-argument form.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(networkReceiver, intentFilter, Context.RECEIVER_EXPORTED);
		} 
		else 
		{
			registerReceiver(networkReceiver, intentFilter);
		}
	}

	private void unregisterNetworkReceiver() 
	{
		// The null check covers onPause without a prior registration; the field keeps the
		// unregistered receiver until the next onResume replaces it.
		if(networkReceiver != null)
		{
			unregisterReceiver(networkReceiver);
		}
	}

	/**
	 * Acts only on the com.telderio.api.error action carrying ERROR_TYPE. For such a broadcast the
	 * receiver may have just hidden the banner because the network is up; this shows it again with
	 * the matching message. An unknown type, such as the -1 default, shows the banner with
	 * whatever text it last had.
	 */
	private void displayErrorTitle(Context context, Intent intent)
	{
		if(intent != null && intent.getAction() != null && intent.getAction().equals("com.telderio.api.error") && intent.hasExtra("ERROR_TYPE"))
		{
			int errorType = intent.getIntExtra("ERROR_TYPE", -1);

			// 0: no network, 1: service call failed, 2: SSL certificate error.
			switch(errorType)
			{
			case 0:
				tvErrorText.setText(context.getResources().getString(R.string.no_network_error_msg));
				break;
			case 1:
				tvErrorText.setText(context.getResources().getString(R.string.service_call_error_msg));
				break;
			case 2:
				tvErrorText.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
				break;
			}

			errorMessageLayout.setVisibility(View.VISIBLE);
		}
	}

}
