/*
 * Runs the home dashboard after login: it checks the encrypted database, builds the header, footer
 * and offline banner, and then loads the user's details and voice message summaries before it
 * shows a dashboard fragment. A background task parses the login JSON held by VSTDataTransporter
 * into TOKEN and userNew. updateTask then chooses one of two paths. Online, the contact detail
 * loader runs, followed by the message summary loader. Offline, offlineContactDataTask reads the
 * cached contact JSON. Both paths store the user in preferences through contactDetails and send
 * message 2 to the handler, which adds the dashboard fragment. Broadcast receivers are paired with
 * lifecycle callbacks: screen on/off in onCreate/onDestroy, user status in onStart/onDestroy, and
 * network in onResume/onPause.
 */
package com.telderio;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.DDownloadData;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.loaders.UpdateOrgRulesTask;
import com.telderio.logs.VSTLogger;
import com.telderio.securetext.NewSecureTextMessageActivity;
import com.telderio.service.VSTTimerService;
import com.telderio.service.fcm.FcmManager;
import com.telderio.service.fcm.FcmMessagingService;
import com.telderio.service.fcm.VSTCrashReporter;
import com.telderio.settings.PinChangeActivity;
import com.telderio.ui.components.DDialog;
import com.telderio.ui.components.DashboardFooter;
import com.telderio.ui.components.RoundedPhotoBuilder;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.components.VSTPhotoPresenceBtn;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.ui.helpers.DJSONParser;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.ui.managers.TonesVibrationsMgr;
import com.telderio.ui.managers.VSTActivityLauncher;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.ui.receivers.UserPresentReceiver;
import com.telderio.ui.settings.SettingsController;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.Crypto;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.DeliverMessageService;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;
import com.telderio.util.VectorUtil;
import com.telderio.wrapper.LoginPinResponse;
import com.telderio.wrapper.User;
import com.telderio.wrapper.UserContactDetail;
import com.telderio.wrapper.VoiceMessage;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen activity whose header, status and on-call views are driven by preferences, loaders
 * and broadcasts. The dashboard fragment is only created after the user details are known.
 */
public class MainActivity extends MasterMenuScreenActivity {

    /**
     * Request code for the status picker. onActivityResult treats results under this code as a new
     * status type and message.
     */
    public static final int STATUS_REQUESTCODE = 1;
    /**
     * Request code for the on-call picker. The same value is also accepted as that picker's result
     * code, so it is handled even without RESULT_OK.
     */
    public static final int ONCALL_REQ_CODE = 2;
    private static final String TAG = "MainActivity";
    public TextView headername, organizationName, errorText;
    public ImageView settingImg;
    /**
     * isActivityCreated becomes true only when createActivity finishes without an exception.
     * onResume reruns createActivity while it is still false.
     */
    public boolean isActivityCreated, showAlert = false;
    final String PREFS_NAME = "SETTING_FIRSTTIME_CHECKMAIN";
    /**
     * TOKEN and userNew come from docData. statusMessage and directoryStaffID come from
     * contactDetails. offLineContactData is the cached contact JSON that drives offline mode.
     */
    public String TOKEN, statusMessage, jsonResponceUserDetail,
            offLineContactData, directoryStaffID;
    public User userNew;
    public UserContactDetail responseUser;
    private IAction handlerFooter, handlerContacts;
    private VSTPhotoPresenceBtn profilePic;
    private View mainView;
    /**
     * Loader ids for the contact detail and message summary loaders. They must stay distinct,
     * because initLoader reuses any existing loader that has the same id.
     */
    private int LOADER = 7873076, MESSAGE_LOADER = 139810881;
    private SharedPreferences settingsMain;
    private MainActivity.noNetworkConnection noNetwork;
    private UserPresentReceiver userPresenceReceiver;
    private UserStatusReceiver userStatusReceiver;
    private SharedPreferences userDetailPrefs;
    private RelativeLayout relativeOffline, rl_overlay;
    /**
     * Static, so every MainActivity instance and any caller of the static accessors share a single
     * footer selection.
     */
    private static int curFooterSelection;
    private DashBoardFragment dashfragment;
    private DBHelper database;


    /**
     * Each early finish() in this method returns at once, so receivers, the view and the PIN flow
     * are never set up for an activity that is closing. The database check comes first because
     * later steps read DBHelper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        VSTLogger.i(TAG, "onCreate()");

        // A startup mode of 33 ends this activity before any database or UI work. Mode 22 is set
        // further down once startup continues.
        if (StartupMgr.get().getMode() == 33) {
            finish();
            return;
        }

        // The SQLCipher native libraries must be loaded before any encrypted database is opened.
        // If the table check fails or throws, the activity closes, because the dashboard cannot
        // work without its tables.
        try {
            SQLiteDatabase.loadLibs(this);
            database = DBHelper.getDatabaseObj();
            boolean isTableCreated = Utils.checkDb_CreateTable(DBHelper.getInstance().openDatabase(), database, false);
            if (!isTableCreated) {
                VSTLogger.i(TAG, "::onCreate() DATABASE NOT CREATED. Exiting from the application.");
                finish();
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "::onCreate()", e);
            finish();
            return;
        }

        // The PIN watcher is started only if it is not already running, so recreating this
        // activity does not start a second watcher.
        if (!AppPINController.get().isWatcherRunning()) {
            AppPINController.get().startPINWatcher();
        }

        // A LOGOUT extra ends the activity here. onDestroy checks the same extra and then kills
        // the process.
        if (getIntent().hasExtra("LOGOUT")) {
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // With LOAD_MSGS, a loading dialog is attached to the top activity, and the
            // organization names are refreshed 5000 ms later. By then the login data has had time
            // to be stored.
            if (bundle != null && bundle.getBoolean("LOAD_MSGS")) {
                DDownloadData.setDDialog(new DDialog(VSTActivityMgr.get().getVSTTopActivity(), "Loading data..."));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setOrgs();
                    }
                }, 5000);
            }
        }

        // Client settings are fetched only when the extra is present and set to true. A false
        // value does the same as a missing extra.
        if (getIntent().hasExtra("CLIENT_SETTINGS")) {
            if (getIntent().getBooleanExtra("CLIENT_SETTINGS", false)) {
                SettingsController.get().getClientSettingsFromServer(this);
            }
        }

        StartupMgr.get().setMode(22);

        // Screen on and screen off broadcasts go to UserPresentReceiver. On API 33 and later this
        // registration is marked exported, unlike the other two receivers in this class.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        userPresenceReceiver = new UserPresentReceiver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(userPresenceReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(userPresenceReceiver, intentFilter);
        }

        VSTLogger.i(TAG, "CometD Status Timer started.");

        // createActivity inflates the layout and starts the data flow, so it must run after the
        // database and PIN checks above.
        createActivity();

        // A temporary PIN from login forces the change-PIN screen to open on top of the dashboard.
        if (StartupMgr.get().isTmpPIN()) {
            Intent intentPinChange = new Intent(this, PinChangeActivity.class);
            intentPinChange.putExtra("CHANGE_PIN_AFTER_LOGIN", true);
            VSTActivityLauncher.get().startActivity(this, intentPinChange);
        }

        registerToFcmCrashlytics();
    }

    /**
     * On API 33 and later, asks for the notification permission if it has not been granted. Older
     * versions need no runtime request. The request code 1 matches STATUS_REQUESTCODE but goes to
     * the permission callback, not to onActivityResult.
     */
    private void checkNotificationsPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }
    }

    /**
     * Registers the crash reporter with the device hardware, the build display string and the
     * staff id. It does this once per stored flag and only when a staff id is saved. The flag is
     * set right after initialization, so later launches skip this step.
     */
    private void registerToFcmCrashlytics() {
        VSTPrefMgr vstPrefMgr = new VSTPrefMgr();

        String loggedInUserStaffId = vstPrefMgr.getLoggedInUserStaffId(this);
        if (!TextUtils.isEmpty(loggedInUserStaffId) && !vstPrefMgr.isUserRegisteredToFcmCrashlytics()) {
            VSTCrashReporter.Companion.initialize(Build.HARDWARE, Build.DISPLAY, loggedInUserStaffId);
            vstPrefMgr.setUserRegisteredToFcmCrashlytics(true);
            VSTLogger.i(TAG, "::registerToFcmCrashlytics() user registered for Crashlytics.");
        }
    }

    /**
     * Builds the view tree and starts the loading pipeline. Each step depends on the one before
     * it: the views must be inflated before initViews and the offline banner, and the footer and
     * photo are made last because updateUserDetails needs profilePic. Any exception is logged, and
     * isActivityCreated stays false so that onResume tries again.
     */
    private void createActivity() {
        VSTLogger.i(TAG, "::createActivity() MainActivity started.");

        try {
            // The footer reports the button a user taps as an Integer and passes it on to
            // onFooterBtnSelected.
            handlerFooter = new IAction() {
                public void doAction(Object obj) {
                    onFooterBtnSelected((Integer) obj);
                }
            };

            final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // An inflation failure is only logged. mainView then stays null, the next findViewById
            // throws, and the outer catch takes over.
            try {
                mainView = layoutInflater.inflate(R.layout.home, null);
            } catch (Throwable throwable) {
                VSTLogger.i(getClass().getSimpleName(), "", throwable);
            }

            // This check is repeated here because onResume can also call createActivity.
            if (getIntent().hasExtra("LOGOUT")) {
                finish();
                return;
            }

            final ImageView imageNewSecureMsg = (ImageView) mainView.findViewById(R.id.imageNewSecureMsg);
            imageNewSecureMsg.setVisibility(View.VISIBLE);
            imageNewSecureMsg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, NewSecureTextMessageActivity.class);
                    VSTActivityLauncher.get().startActivity(MainActivity.this, intent);
                }
            });

            setContentView(mainView); // creates fragment container from above created view....

            rl_overlay = (RelativeLayout) mainView.findViewById(R.id.rel_overlay);

            // The cached contact JSON is read once here. Offline mode uses it later, and
            // updateDetailsOfflineContactData keeps it current.
            offLineContactData = getSharedPreferences("OFFLINE_DOCBEAT", Context.MODE_MULTI_PROCESS).getString("OFFLINE_CONTACT_DATA",
                    "");

            userDetailPrefs = VSTPrefMgr.getUserDetailPreferences();
            settingsMain = getSharedPreferences(PREFS_NAME, 0);

            // Sets a default TIMEDIFF of 180 when the stored value is missing, zero or negative.
            // For example, 0 becomes 180, while a stored 300 is left unchanged.
            if (VSTPrefMgr.getUserDetailPreferences().getLong("TIMEDIFF", 0) <= 0) {
                VSTPrefMgr.getUserDetailPreferences().edit().putLong("TIMEDIFF", 180).apply();
            }

            initViews();
            // Runs on the thread pool so that parsing the login JSON does not block the UI. Its
            // onPostExecute goes on to updateTask.
            new DocDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            checkIfFcmTokenRegistered();

            // The initial banner state comes from connectivity at creation time.
            // noNetworkConnection keeps it updated after that.
            if (ConnectionDetector.isConnectingToInternet(MainActivity.this)) {
                relativeOffline.setVisibility(View.GONE);
                showAlert = false;
            } else {
                relativeOffline.setVisibility(View.VISIBLE);
                showAlert = true;
            }

            createFooterAndPhoto();

            // Set only after every step above has succeeded.
            isActivityCreated = true;

        } catch (Exception e) {
            VSTLogger.e(TAG, "::createActivity()", e);
        }

        VSTLogger.i(TAG, "::createActivity() MainActivity created.");
    }

    /**
     * Starts the FCM service and registers the device on the server for push notifications
     * if it is not registered yet.
     */
    private void checkIfFcmTokenRegistered() {
        // If the device is already registered on the server, nothing happens. Otherwise the
        // messaging service is started and the stored token, if it is not empty, is sent to the
        // server.
        FcmManager fcmManager = new FcmManager();

        if (!fcmManager.isDeviceRegisteredOnServer()) {
            startService(new Intent(this, FcmMessagingService.class));

            String fcmToken = VSTPrefMgr.getFcmToken();

            if(TextUtils.isEmpty(fcmToken)) {
                VSTPrefMgr.setFcmToken(fcmToken);
            }

            // An empty token is only logged, so registration is tried again on the next
            // createActivity.
            if (!TextUtils.isEmpty(fcmToken)) {
                fcmManager.registerDeviceOnServer(fcmToken);
            } else {
                VSTLogger.e(TAG, "::checkIfFcmTokenRegistered() Empty FCM token received.");
            }
        }
    }

    /**
     * Does nothing until createFooterAndPhoto has found profilePic. After that, the presence value
     * is passed through to the photo button.
     */
    public void updateUserPresence(int on) {
        if (profilePic != null) {
            profilePic.setPresenceAndApply(on);
        }
    }

    /**
     * Fills the header from the USER_DETAIL preferences, so callers must store the name, number
     * and image URL first, as contactDetails does.
     */
    public void updateUserDetails() {
        TextView tv = (TextView) findViewById(R.id.txtHeaderName);
        TextView tvStatusVal = (TextView) findViewById(R.id.txtStatus);

        tv.setText(StringUtils.getContactUserFullName(
                userDetailPrefs.getString("FirstName", ""),
                userDetailPrefs.getString("LastName", ""),
                userDetailPrefs.getString("Title", ""),
                userDetailPrefs.getString("Credential", "")));

        //showing the network number
        String netWorkNumber = userDetailPrefs.getString("NetworkNumber", "");

        // A stored literal "null" in any letter case hides the number field. Any other value is
        // formatted, and the field is shown even when the formatted text is empty.
        if (!netWorkNumber.equalsIgnoreCase("null")) {
            netWorkNumber = Utils.convertToUSPhoneNumberFormat(netWorkNumber);

            if (netWorkNumber.trim().length() > 0) {
                tvStatusVal.setText(netWorkNumber);
            } else {
                tvStatusVal.setText("");
            }

            tvStatusVal.setVisibility(View.VISIBLE);
        } else {
            tvStatusVal.setText("");
            tvStatusVal.setVisibility(View.GONE);
        }

        //showing the profile photo..
        String strPicture = userDetailPrefs.getString("ImageURL", "");
        // The photo URL is the service base URL followed by the stored relative path. A loading
        // error is logged and leaves the header text in place.
        try {
            RoundedPhotoBuilder.loadPhoto(JSONServiceURL.BASE_URL + strPicture, profilePic, -1, options);
        } catch (Exception e) {
            VSTLogger.e(TAG, "::updateUserDetails()", e);
        }
    }

    /**
     * Adds a footer with Home selected and finds the profile photo view. Both must exist before
     * updateUserDetails and setOrgs fill the header.
     */
    public void createFooterAndPhoto() {
        final LinearLayout homeDashboardFooterHolder = (LinearLayout) mainView.findViewById(R.id.home_dashboard_footer_holder_id);
        footer = new DashboardFooter(this, handlerFooter, DashboardFooter.FOOTER_BTN_HOME);
        homeDashboardFooterHolder.addView(footer);

        profilePic = (VSTPhotoPresenceBtn) mainView.findViewById(R.id.imgProfilePic);
        profilePic.setScaleType(ImageView.ScaleType.CENTER_CROP);

        updateUserDetails();
        // setOrgs also runs 5000 ms after onCreate when LOAD_MSGS is set, so it may be called more
        // than once.
        setOrgs();
    }

    /**
     * Shows the parent organization names. It prefers the stored user details, and falls back to a
     * database lookup by staff id. The TextView is found the first time it is needed and kept
     * after that.
     */
    private void setOrgs() {

        if (organizationName == null) {
            organizationName = (TextView) findViewById(R.id.txtOrganizationGroups);
        }

        String organizationGroups = "";

        // A stored detail object with organizational groups wins. Without one, the staff id is
        // used, but it is skipped when it is empty or contains "null", and the label is then set
        // to an empty string.
        UserContactDetail userContactDetail = new VSTPrefMgr().getLoggedInUserDetails();
        if (userContactDetail != null && userContactDetail.getOrganizationalGroups() != null) {
            organizationGroups = Utils.getParentOrganizationNames(userContactDetail.getOrganizationalGroups());
        } else {
            String staffId = new VSTPrefMgr().getLoggedInUserStaffId(this);
            if (!TextUtils.isEmpty(staffId) && !staffId.contains("null")) {
                organizationGroups = VectorUtil.getString(DBHelper.getInstance().getOrganizationsNamesFromUserId(staffId));
            }
        }

        organizationName.setText(organizationGroups);

    }

    /**
     * The fragment is removed with commitAllowingStateLoss, because the activity may already have
     * saved its state. Receivers registered earlier are released here to match their
     * registrations.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dashfragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().remove(dashfragment).commitAllowingStateLoss();
            } catch (Exception e) {
                VSTLogger.e(TAG, "::onDestroy()", e);
            }
        }

        // Closes the shared DBHelper connection that was opened in onCreate.
        DBHelper.getInstance().closeDatabase();

        if (userPresenceReceiver != null) {
            unregisterReceiver(userPresenceReceiver);
        }

        if (userStatusReceiver != null) {
            VSTLogger.i(TAG, "::onDestroy() unregistered User Status Receiver");
            unregisterReceiver(userStatusReceiver);
        }

        // When logging out, the whole process is killed after cleanup, so no service or static
        // state carries over to the next login.
        if (getIntent().hasExtra("LOGOUT")) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Saves the stop time through Utils. The same save happens in onBackPressed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Utils.saveTimeOnStop(this);
    }

    /**
     * Handles only "com.telderio.api.error" broadcasts that carry ERROR_TYPE. Types 0, 1 and 2
     * choose the network, service and certificate messages. Any other type leaves the text as it
     * was, but the banner is still shown. For example, ERROR_TYPE 5 shows the previous message.
     */
    private void displayErrorTitle(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.telderio.api.error")) {
            if (intent.hasExtra("ERROR_TYPE")) {
                int errorType = intent.getIntExtra("ERROR_TYPE", -1);

                switch (errorType) {
                    case -1: {
                        break;
                    }
                    case 0: {
                        errorText.setText(context.getResources().getString(R.string.no_network_error_msg));
                        break;
                    }
                    case 1: {
                        errorText.setText(context.getResources().getString(R.string.service_call_error_msg));
                        break;
                    }
                    case 2: {
                        errorText.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
                        break;
                    }
                }

                relativeOffline.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called from onResume. A new network receiver is registered on each call, and onPause
     * unregisters it.
     */
    private void resumeImplementation() {
        registerNetworkReceiver();
        // Every resume resets the shared footer selection to Home.
        setCurFooterSelection(DashboardFooter.FOOTER_BTN_HOME);
    }

    /**
     * On each start, the crypto layer is initialized if needed and the status receiver is
     * registered again. Notification permission is checked even during logout.
     */
    @Override
    protected void onStart() {
        super.onStart();

        try {
            if (!getIntent().hasExtra("LOGOUT")) {
                checkIfCryptoIsInitialized();
                // The old receiver is unregistered before a new one is created, so repeated
                // onStart calls never leave two status receivers registered.
                if (userStatusReceiver != null) {
                    unregisterReceiver(userStatusReceiver);
                }
                userStatusReceiver = new UserStatusReceiver();
                IntentFilter statusFilter = new IntentFilter();
                statusFilter.addAction("userStatusUpdated");

                // The status receiver is not exported on API 33 and later, so it only gets
                // broadcasts sent from this app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(userStatusReceiver, statusFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(userStatusReceiver, statusFilter);
                }
            }

            checkNotificationsPermissions();

        } catch (Exception e) {
            VSTLogger.e(TAG, "::onStart()");
        }
    }

    /**
     * Crypto is initialized through Utils only when Crypto reports that it is not initialized yet.
     * Otherwise it only logs.
     */
    private void checkIfCryptoIsInitialized() {
        if (!Crypto.isInitialized()) {
            Utils.initializeCrypto();
        } else {
            VSTLogger.i(TAG, "::checkIfCryptoIsInitialized() Crypto is already initialized.");
        }
    }

    /**
     * Each resume makes sure the timer and delivery services run, and retries createActivity if an
     * earlier attempt failed.
     */
    @Override
    protected void onResume() {
        VSTLogger.i(TAG, "::onResume()");
        super.onResume();

        // The timer service is started only when its static flag says it is not running.
        if (!VSTTimerService.isTimerRunning()) {    //let's check if VSTTimerService is running.
            Intent intent = new Intent(this, VSTTimerService.class);
            startService(intent);
        }

        if (!isActivityCreated) {
            createActivity();
            VSTLogger.i(TAG, "MainActivity onResume() - recreated");
        }

        // Must come after createActivity, because the network receiver updates relativeOffline and
        // errorText, which initViews sets up.
        resumeImplementation(); // register receiver to get network information
        startDeliveryService();
        VSTLogger.i(TAG, "::onResume() - completed");
    }

    /**
     * startService is sent on every resume. Repeated starts go to the running service instead of
     * creating a new instance.
     */
    private void startDeliveryService() {
        VSTLogger.i(TAG, "::startDeliveryMessageService()");
        Intent deliverMsgServiceIntent = new Intent(this, DeliverMessageService.class);
        startService(deliverMsgServiceIntent);
    }

    /**
     * Pairs with registerNetworkReceiver in onResume, so network broadcasts reach this activity
     * only while it is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (noNetwork != null) {
            unregisterNetworkReceiver();
        }
    }

    /**
     * Parses the login response into TOKEN and userNew and stores both in preferences. If parsing
     * fails, the error is logged and the fields stay as they were, which sends updateTask to
     * offline mode while userNew is null.
     */
    private void docData(String doctords) {
        try {
            JSONObject jsonObj = new JSONObject(doctords);
            JSONParse parser = new JSONParse();
            LoginPinResponse response = parser.Login(jsonObj);

            TOKEN = response.getToken();
            userNew = response.getUser();
            VSTLogger.i(TAG, "MainActivity::docData() Token received. \n TokenExpiration=" + response.getTokenExpiration());
            // The stored TOKEN and staffId must match the fields above, because later screens read
            // them from USER_DETAIL.
            addUserDetailInSharePreference(TOKEN, userNew.getStaffId());
        } catch (Exception e) {
            VSTLogger.e(TAG, "::docData()", e);
        }
    }

    /**
     * Runs docData off the UI thread and then continues the pipeline on the UI thread through
     * updateTask. The Context parameters it receives are not used.
     */
    public class DocDataTask extends AsyncTask<Context, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Context... params) {
            // Missing or empty login JSON skips parsing, and updateTask then chooses offline mode.
            docUserData = VSTDataTransporter.get().getJSONObj();

            if (docUserData != null && !docUserData.isEmpty()) {
                docData(docUserData);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread, where initLoader and the offline task can be started safely.
            updateTask();
        }
    }

    /**
     * Goes online only when there is connectivity, a parsed user exists and
     * StringUtils.isSingleStaffId accepts that user's staff id. In every other case it uses the
     * cached contact data.
     */
    public void updateTask() {
        if (ConnectionDetector.isConnectingToInternet(MainActivity.this) && userNew != null && StringUtils.isSingleStaffId(userNew.getStaffId())) {
            getSupportLoaderManager().initLoader(LOADER, null, contactDetailLoader);
        } else {
            loadUserDetailsInOfflineMode();
        }
    }

    // Loader to fetch complete details of logged in contact ...
    private LoaderManager.LoaderCallbacks<JSONObject> contactDetailLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {
        // Uses userNew, which updateTask has already checked is not null before it starts this
        // loader.
        @Override
        public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
            VSTLogger.i(TAG, "::contactDetailLoader::onCreateLoader() Fetching contact details of StaffId=" + userNew.getStaffId());
            return new JSONLoader(MainActivity.this, JSONServiceURL.getContactDetailURL(userNew.getStaffId()), null, 1, "get_contact");
        }

        // TIMEOUT and FILE_NOT_FOUND responses are only logged and do not fall back to offline
        // data. A parse failure or a null response loads the cached contact and, for a parse
        // failure, also shows a server error alert. The loader is destroyed at the end, so the
        // next initLoader with this id starts a fresh request instead of redelivering this result.
        @Override
        public void onLoadFinished(Loader<JSONObject> loader, JSONObject _json_response) {
            VSTLogger.i(TAG, "::contactDetailLoader::onLoadFinished() fetching user details.");

            if (_json_response != null && _json_response.has("TIMEOUT")) {
                VSTLogger.e(TAG, "::contactDetailLoader::onLoadFinished() Timeout exception.");
            } else if (_json_response != null && _json_response.has("FILE_NOT_FOUND")) {
                VSTLogger.e(TAG, "::contactDetailLoader::onLoadFinished() FileNotFound exception.");
            } else if (_json_response != null) {
                // Status preferences and organization rules are updated first. Then the raw JSON
                // is saved as DETAILS_PERSONAL, so updateDetailsPersonalOfflinePreferences has
                // something to patch.
                UserContactDetail responseUserTemp = new JSONParse().getContactDetailList(_json_response);
                if (responseUserTemp != null) {
                    updateUserStatusPreferences(_json_response);
                    VSTLogger.i(TAG, "::getContactDetailLoader()::onLoadFinished() user details downloaded.");
                    new UpdateOrgRulesTask(responseUserTemp).execute(null, null);
                    jsonResponceUserDetail = _json_response.toString();
                    userDetailPrefs.edit().putString("DETAILS_PERSONAL", jsonResponceUserDetail).apply();
                    responseUser = responseUserTemp;
                    contactDetails(responseUserTemp, _json_response);
                    // The message summary loader, and through it the dashboard fragment, starts
                    // only if the device is still connected at this point.
                    if (ConnectionDetector.isConnectingToInternet(MainActivity.this)) {
                        relativeOffline.setVisibility(View.GONE);
                        //getting the message..
                        Bundle args = new Bundle();
                        args.putString("OWNER", responseUser.getStaffId());
                        getSupportLoaderManager().initLoader(MESSAGE_LOADER, args, msgSummaryLoader);
                    }
                    // Every favorite listed in the response is marked as a favorite in the
                    // database. Contacts that are missing from the list are not changed here.
                    DBHelper db = DBHelper.getInstance();
                    DJSONParser jsonParser = DJSONParser.get();
                    List<String> favorityUsersList = jsonParser.getGroupFavorities(_json_response);
                    for (String staffId : favorityUsersList) {
                        db.updateFavoriteContact(staffId, true);
                    }
                } else {
                    loadUserDetailsInOfflineMode();

                    Utils.alertForServerError(getString(R.string.alert_ServerError_title), getString(R.string.alert_ServerError_msg), MainActivity.this);
                }
            } else {
                loadUserDetailsInOfflineMode();
            }

            //destroying the contact details loader
            getSupportLoaderManager().destroyLoader(LOADER);
        }

        @Override
        public void onLoaderReset(Loader<JSONObject> loader) {
        }
    };

    /**
     * Uses the cached contact JSON read in createActivity when there is any. With no cache, the
     * user is shown a Wi-Fi settings alert instead, and no dashboard is created.
     */
    private void loadUserDetailsInOfflineMode() {
        if (offLineContactData != null && offLineContactData.length() > 0) {
            offlineContactDataTask OfflineTask = new offlineContactDataTask();
            OfflineTask.execute(this);
        } else {
            Utils.alertForWIFISettings(getString(R.string.alert_WIFIdisabled_title), getString(R.string.alert_WIFIdisabled_msg), MainActivity.this);
        }
    }

    /**
     * Writes both values together in a single apply, so the token and the staff id are stored as a
     * pair.
     */
    private void addUserDetailInSharePreference(String token, String staffId) {
        userDetailPrefs.edit().putString("TOKEN", token).putString("staffId", staffId).apply();
    }

    /**
     * Needs mainView to be inflated. It must run before any code touches relativeOffline or
     * errorText.
     */
    private void initViews() {
        settingImg = (ImageView) mainView.findViewById(R.id.imageViewSetting);
        relativeOffline = (RelativeLayout) mainView.findViewById(R.id.offlineHeader);
        errorText = (TextView) mainView.findViewById(R.id.txtoffline);
    }

    /**
     * Writes the new status into the directoryDetail.status object inside the stored
     * DETAILS_PERSONAL JSON. If the JSON is empty or a key is missing, nothing changes. If the
     * JSON is malformed, the error is logged.
     */
    private void updateDetailsPersonalOfflinePreferences(String statusType, String statusMsg) {
        String userDetailsOffline = userDetailPrefs.getString("DETAILS_PERSONAL", "");
        if (!TextUtils.isEmpty(userDetailsOffline)) {
            try {
                JSONObject jsonObject = new JSONObject(userDetailsOffline);
                if (jsonObject.has("directoryDetail")) {
                    JSONObject directoryDetailJSON = jsonObject.getJSONObject("directoryDetail");

                    if (directoryDetailJSON != null && directoryDetailJSON.has("status")) {
                        JSONObject statusJSON = directoryDetailJSON.getJSONObject("status");
                        statusJSON.put("statusTypeId", statusType);
                        statusJSON.put("statusMessage", statusMsg);

                        userDetailPrefs.edit().putString("DETAILS_PERSONAL", jsonObject.toString()).apply();
                        VSTLogger.i(TAG, "::updateDetailsPersonalOfflinePreferences() updated user status to offline user details preferences.");
                    }
                }
            } catch (JSONException e) {
                VSTLogger.e(TAG, "::updateDetailsPersonalOfflinePreferences()", e);
            }
        }
    }

    /**
     * Applies the same status patch to the OFFLINE_DOCBEAT contact JSON, so an offline start shows
     * the most recent status.
     */
    private void updateDetailsOfflineContactData(String statusType, String statusMsg) {
        SharedPreferences settingsOffline = getSharedPreferences("OFFLINE_DOCBEAT", 0);
        String userOfflineContactJson = settingsOffline.getString("OFFLINE_CONTACT_DATA", "");

        if (!TextUtils.isEmpty(userOfflineContactJson)) {
            try {
                JSONObject jsonObject = new JSONObject(userOfflineContactJson);
                if (jsonObject.has("directoryDetail")) {
                    JSONObject directoryDetailJSON = jsonObject.getJSONObject("directoryDetail");

                    if (directoryDetailJSON != null && directoryDetailJSON.has("status")) {
                        JSONObject usrStatus = directoryDetailJSON.getJSONObject("status");
                        usrStatus.put("statusTypeId", statusType);
                        usrStatus.put("statusMessage", statusMsg);
                        settingsOffline.edit().putString("OFFLINE_CONTACT_DATA", jsonObject.toString()).apply();

                        // The in-memory copy is also refreshed, so a later
                        // loadUserDetailsInOfflineMode in this instance reads the patched JSON.
                        offLineContactData = jsonObject.toString();
                        VSTLogger.i(TAG, "::updateDetailsOfflineContactData() updated user status to offline user details preferences.");
                    }
                }
            } catch (JSONException e) {
                VSTLogger.e(TAG, "::updateDetailsOfflineContactData()", e);
            }
        }
    }

    /**
     * Results are handled only once dashfragment exists. Every result that is accepted ends with a
     * status and on-call reload in the fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String statusName = "", statusType = "", callName = "", callStaffId = "";

        // Results are ignored until the dashboard fragment exists. The on-call picker
        // (AddRecipientsActivity) closes with its own result code, 2, and a picked contact as STAFFID.
        boolean onCallPicked = requestCode == ONCALL_REQ_CODE && data != null && data.hasExtra("STAFFID");
        if ((resultCode == RESULT_OK || onCallPicked) && data != null && dashfragment != null) {
            // A status pick is applied in two stores: the two cached JSON copies and the flat
            // StatusMessage/StatusTypeId preferences. Tone and vibration availability is refreshed
            // between them.
            if (requestCode == STATUS_REQUESTCODE) {
                if (data.getExtras() == null) {
                    return;
                }

                statusName = data.getExtras().getString("StatusMessage");
                statusType = data.getExtras().getString("StatusTypeId");

                VSTLogger.i(TAG, "::onActivityResult() statusTypeId=" + statusType + " statusMessage=" + statusName);

                updateDetailsPersonalOfflinePreferences(statusType, statusName);
                updateDetailsOfflineContactData(statusType, statusName);
                TonesVibrationsMgr.get().setUserStatusAvailable(new VSTPrefMgr().isUserStatusAvailable());
                dashfragment.statusMsg(statusName, statusType);

                userDetailPrefs.edit().putString("StatusMessage", statusName).putString("StatusTypeId", statusType).apply();
                VSTLogger.i(TAG, "::onActivityResult() statusMsg=" + statusName + " statusTypeId=" + statusType);
            }

            // The on-call doctor is stored and shown only when the offline banner is hidden. The
            // picked recipients list is cleared in either case.
            if (requestCode == ONCALL_REQ_CODE) {
                if (relativeOffline.getVisibility() != View.VISIBLE) {
                    callStaffId = data.getStringExtra("STAFFID");
                    callName = data.getStringExtra("NAME");

                    userDetailPrefs.edit().putString("CoveringPhysicianID", callStaffId).apply();
                    dashfragment.setOnCallDoctor(callName, callStaffId);
                }
                // The picker's list holds the secure text recipients; the on-call pick is not one.
                VSTDataTransporter.get().resetPickedSecureTextContacts();
            }
            // Runs for every result accepted above, including request codes that are neither 1 nor
            // 2.
            dashfragment.status_onCall_Loader();
        }
    }

    /**
     * Copies the current status into type-specific preferences. An empty message, or the
     * placeholder string, is saved as "". Only types 1, 2 and 3 write anything. For example, type
     * 2 with the message "In surgery" stores StatusType "2" and Unavaiable_msg "In surgery".
     */
    private void statusSharedPreferences() {
        if (!TextUtils.isEmpty(statusType)) {
            if (TextUtils.isEmpty(statusMessage) || statusMessage.equals(getResources().getString(R.string.set_status_msg))) {
                statusMessage = "";
            }
            // parseInt requires statusType to be a decimal integer string.
            int id = Integer.parseInt(statusType);
            VSTPrefMgr vstPrefMgr = new VSTPrefMgr();
            switch (id) {
                case 1: {
                    vstPrefMgr.setUserStatusPreferences(this, "StatusType", "1");
                    vstPrefMgr.setUserStatusPreferences(this, "Avaialbe_msg", statusMessage);
                    break;
                }
                case 2: {
                    vstPrefMgr.setUserStatusPreferences(this, "StatusType", "2");
                    vstPrefMgr.setUserStatusPreferences(this, "Unavaiable_msg", statusMessage);
                    break;
                }
                case 3: {
                    vstPrefMgr.setUserStatusPreferences(this, "StatusType", "3");
                    vstPrefMgr.setUserStatusPreferences(this, "Busy_msg", statusMessage);
                    break;
                }
            }
        }
    }

    /**
     * The PIN check runs on resume except for the first resume right after login. The flag is
     * cleared right after, so every later resume checks the PIN.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!StartupMgr.get().loggingInProgress()) {
            AppPINController.get().onResume(this);
        }
        StartupMgr.get().setLogginInProgress(false);
    }

    /**
     * Parses the cached contact JSON in the background. On the UI thread it then stores the result
     * the same way the online loader does, and shows the dashboard.
     */
    public class offlineContactDataTask extends AsyncTask<Context, UserContactDetail, UserContactDetail> {
        private JSONObject jsonResponce;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UserContactDetail doInBackground(Context... params) {
            // Reads the field of the outer activity as it is when the task runs. It is not a copy
            // taken when the task was created.
            if (offLineContactData.length() > 0) {
                try {
                    jsonResponce = new JSONObject(offLineContactData);
                    JSONParse contactJson = new JSONParse();
                    return contactJson.getContactDetailList(jsonResponce);
                } catch (JSONException e) {
                    VSTLogger.e(TAG, "::", e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(UserContactDetail responseUser) {
            // Stops if either the JSON or the parsed contact is missing. Otherwise contactDetails
            // runs before message 2, so the header and preferences are filled before the fragment
            // is added.
            if (jsonResponce == null || responseUser == null) {
                return;
            }
            jsonResponceUserDetail = jsonResponce.toString();
            userDetailPrefs.edit().putString("DETAILS_PERSONAL", jsonResponceUserDetail).apply();
            MainActivity.this.responseUser = responseUser;
            contactDetails(responseUser, jsonResponce);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Makes the downloaded or cached contact the current user. It sets the status fields, stores
     * the network number, details and image URL in preferences, refreshes the header, caches the
     * raw JSON for offline use, and copies the status into the type-specific preferences.
     */
    public void contactDetails(UserContactDetail responseUser, JSONObject jsonResponse) {
        VSTLogger.i(TAG, "::contactDetails() statusType=" + responseUser.getStatusTypeId() + " statusMessage=" + responseUser.getStatusMessage());
        directoryStaffID = responseUser.getStaffId();
        statusType = responseUser.getStatusTypeId();
        statusMessage = responseUser.getStatusMessage();

        // Both the online loader and the offline task depend on this order: preferences are
        // written before the header is refreshed.
        userDetailPrefs.edit().putString("NetworkNumber", responseUser.getNetworkNumber()).apply();
        // The header reads the name and photo from USER_DETAIL: they are stored here, then shown.
        new VSTPrefMgr().updateUserDetailsInPref(this, responseUser);
        userDetailPrefs.edit().putString("ImageURL", responseUser.getImageURI()).apply();
        updateUserDetails();

        // The JSON is saved through string concatenation, so a null response would be stored as
        // the text "null".
        getSharedPreferences("OFFLINE_DOCBEAT", Context.MODE_MULTI_PROCESS
                | Context.MODE_PRIVATE).edit().putString("OFFLINE_CONTACT_DATA", jsonResponse + "").apply();

        // Must come after statusType and statusMessage are set above, because it reads those
        // fields.
        statusSharedPreferences();

        Bundle args = new Bundle();
        args.putString("OWNER", responseUser.getStaffId());
    }

    /**
     * Fetches the voice message summaries for the OWNER staff id. It stores them, then shows the
     * dashboard, and then destroys itself so the next request loads again.
     */
    private LoaderManager.LoaderCallbacks<JSONObject> msgSummaryLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {
        @Override
        public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
            VSTLogger.i(TAG, "::msgSummaryLoader::onCreateLoader() fetching voice messages...");
            return new JSONLoader(MainActivity.this, JSONServiceURL.getMessageSummeriesURL(args.getString("OWNER")), null, 1, "voicemailMessage");
        }

        @Override
        public void onLoadFinished(Loader<JSONObject> loader, JSONObject jsonResponse) {
            // A null response leaves the dashboard hidden, because message 2 is sent only when a
            // response arrives.
            if (jsonResponse != null) {
                JSONParse parser = new JSONParse();
                List<VoiceMessage> voiceMessages = parser.getMessageList(jsonResponse);

                if (voiceMessages != null && voiceMessages.size() > 0) {
                    VSTLogger.i(TAG, "::msgSummaryLoader::onLoadFinished() voice msg count=" + voiceMessages.size());
                    for (VoiceMessage voiceMessage : voiceMessages) {
                        // A message is inserted into the VoiceMessage table only when
                        // database.checkVoiceMessage returns true for its id.
                        boolean isMsgRead = database.checkVoiceMessage(voiceMessage.getVoiceMessageId());
                        if (isMsgRead) {
                            ContentValues cv = DBQueries.insertVoiceMessage(voiceMessage);
                            database.dbCreateInsertBind(cv, "VoiceMessage");
                        }
                    }
                }

                handler.sendEmptyMessage(2);
            }
            //destroying the msgSummaryLoader..
            getSupportLoaderManager().destroyLoader(MESSAGE_LOADER);
        }

        @Override
        public void onLoaderReset(Loader<JSONObject> loader) {
        }
    };

    /**
     * Starts the message summary loader for the current responseUser, which must already be set by
     * the online or offline path.
     */
    protected void callMsgSummery() {
        Bundle args = new Bundle();
        args.putString("OWNER", responseUser.getStaffId());
        getSupportLoaderManager().initLoader(MESSAGE_LOADER, args, msgSummaryLoader);
    }

    /**
     * Runs on the main thread. Message 2 adds a new dashboard fragment with the current TOKEN.
     * Message 3 clears the fragment's secure text list while the fragment is visible.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment is not added once the activity is finishing or destroyed.
            // executePendingTransactions commits it at once, so dashfragment is attached before
            // any later result or broadcast uses it.
            switch (msg.what) {
                case 2: {
                    // Shows the dashboard fragment.
                    if (!MainActivity.this.isFinishing() && !MainActivity.this.isDestroyed()) {
                        dashfragment = DashBoardFragment.newInstance("DashBoard", TOKEN);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(R.id.content_frame, dashfragment);
                        fragmentTransaction.commitAllowingStateLoss();
                        fragmentManager.executePendingTransactions();
                    }
                }
                break;
                case 3:
                    if (dashfragment.isVisible()) {
                        if (dashfragment.secureTextList != null) {
                            dashfragment.secureTextList.clear();
                        }
                        settingsMain.getBoolean("MAIN_first_time", true);
                    }
                    break;
            }
        }
    };

    /**
     * Saves the stop time and hides the overlay before the default back handling closes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        Utils.saveTimeOnStop(this);
        rl_overlay.setVisibility(View.GONE);
        super.onBackPressed();
    }

    /**
     * The static setter and getter share one value across all MainActivity instances.
     */
    public static void setCurFooterSelection(int curFooterSelection) {
        MainActivity.curFooterSelection = curFooterSelection;
    }

    public static int getCurFooterSelection() {
        return curFooterSelection;
    }

    /**
     * A new receiver object is registered on every call. It covers the NO_NETWORK action,
     * connectivity and Wi-Fi state changes, and API error broadcasts. On API 33 and later it is
     * not exported.
     */
    private void registerNetworkReceiver() {
        noNetwork = new noNetworkConnection();
        VSTLogger.i("Broadcast", "ContactDetails registered");
        IntentFilter filter1 = new IntentFilter("NO_NETWORK");
        filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter1.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter1.addAction("com.telderio.api.error");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(noNetwork, filter1, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(noNetwork, filter1);
        }
    }

    /**
     * Unregisters the last receiver made by registerNetworkReceiver. onPause calls this once per
     * resume to match each registration.
     */
    private void unregisterNetworkReceiver() {
        VSTLogger.i("Broadcast", "ContactDetails unregistered");
        if (noNetwork != null) {
            unregisterReceiver(noNetwork);
        }
    }

    /**
     * Shows or hides the offline banner based on connectivity at the time of each broadcast.
     * displayErrorTitle runs afterwards, so an API error broadcast shows the banner even while
     * connected.
     */
    private class noNetworkConnection extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConnectionDetector.isConnectingToInternet(MainActivity.this)) {
                errorText.setText(UtilityClass.getAppContext().getResources().getString(R.string.no_network_error_msg));
                relativeOffline.setVisibility(View.VISIBLE);
                relativeOffline.refreshDrawableState();
                relativeOffline.invalidate();
            } else {
                relativeOffline.setVisibility(View.GONE);
                relativeOffline.refreshDrawableState();
                relativeOffline.invalidate();
            }
            displayErrorTitle(MainActivity.this, intent);
        }
    }

    /**
     * Applies status changes broadcast as "userStatusUpdated" to the dashboard. The broadcast is
     * ignored until the fragment exists or when its statusTypeId is empty.
     */
    protected class UserStatusReceiver extends BroadcastReceiver {
        public UserStatusReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (dashfragment != null) {
                if (intent != null && intent.getAction() != null && intent.getAction().equals("userStatusUpdated")) {
                    String statusTypeId = intent.getStringExtra("statusTypeId");
                    String statusMessage = intent.getStringExtra("statusMessage");

                    if (!TextUtils.isEmpty(statusTypeId)) {
                        dashfragment.statusMsg(statusMessage, statusTypeId);
                        VSTLogger.i(TAG, "::UserStatusReceiver::onReceive() statusTypeId=" + statusTypeId + " statusMessage=" + statusMessage);
                    }
                }
            }
        }
    }

    /**
     * Saves the status in the contact JSON to preferences and updates tone and vibration
     * availability. If the JSON is malformed or the status object is missing, it saves an empty
     * message with type "1" and marks the user as available.
     */
    private void updateUserStatusPreferences(JSONObject response) {
        try {
            String userStatusMsg = "";
            int userStatusTypeId = -1;

            // getJSONObject throws JSONException when "status" is missing, which sends control to
            // the default status in the catch block.
            if (response != null && response.has("directoryDetail")) {
                JSONObject directoryDetailJSON = response.getJSONObject("directoryDetail");

                if (directoryDetailJSON != null) {
                    JSONObject statusJSON = directoryDetailJSON.getJSONObject("status");

                    if (statusJSON != null) {
                        if (statusJSON.has("statusMessage")) {
                            userStatusMsg = statusJSON.getString("statusMessage");
                        }

                        if (statusJSON.has("statusTypeId")) {
                            userStatusTypeId = statusJSON.getInt("statusTypeId");
                        }

                        // A message containing "null" is not saved. A missing statusTypeId is
                        // saved as "-1", because the type is kept at -1 when the key is absent.
                        if (userStatusMsg != null && !userStatusMsg.contains("null")) {
                            Utils.saveUserStatus(VSTActivityMgr.get().getVSTTopActivity(), userStatusMsg, userStatusTypeId + "");
                            TonesVibrationsMgr.get().setUserStatusAvailable(new VSTPrefMgr().isUserStatusAvailable());
                            VSTLogger.i(TAG, "::updateUserStatusPreferences() User status has been saved in the preferences.");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            VSTLogger.e(TAG, "::updateUserStatusPreferences() failed to retrieve user status", e);
            Utils.saveUserStatus(VSTActivityMgr.get().getVSTTopActivity(), "", "1");
            TonesVibrationsMgr.get().setUserStatusAvailable(true);
            VSTLogger.i(TAG, "::updateUserStatusPreferences() Default user status has been saved in the preferences.i.e Available.");
        }
    }

}
