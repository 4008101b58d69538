/*
 * Shows the splash layout, waits about two seconds on a background thread and then routes the
 * user. If a stored offline username and stored login JSON both exist, OfflineDocBeatLoginTask
 * parses the JSON off the UI thread and hands the result to loginDetails. loginDetails flattens
 * the organizational groups into parallel lists and opens the screen chosen by the StartupMgr
 * mode; otherwise the PIN screen opens. While the activity is resumed, a broadcast receiver shows
 * or hides an error banner for connectivity and API-error broadcasts. getMsgs may also start the
 * DownloadDta service, throttled to once per five seconds.
 */
package com.telderio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONParse;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.common.ActivityUpgrade;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.ui.managers.VSTActivityLauncher;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;
import com.telderio.wrapper.LoginPinResponse;
import com.telderio.wrapper.OrganizationRule;
import com.telderio.wrapper.OrganizationalGroup;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends VSTFragmentActivity {

    public static final String TAG = "SplashActivity";

    /**
     * Keeps the splash wait loop running; once it is false the loop exits on its next check.
     */
    protected boolean _active = true;

    /**
     * 2000 ms split into 100 ms sleeps gives at most 20 loop passes before routing starts.
     */
    protected int _splashTime = 2000; // time to display the splash screen in
    // ms

    private RelativeLayout errorHolder;

    private TextView txtError;

    /**
     * A new receiver is created on each onResume and unregistered on the following onPause.
     */
    private ErrorMessageReceiver networkReceiver;

    /**
     * Non-null only within 5000 ms of a download start, which makes getMsgs skip further starts
     * during that window.
     */
    private Handler msgDelayHandler;

    private SharedPreferences userDetailsPref;

    /**
     * Raw offline login JSON, read by the splash thread and parsed later by
     * OfflineDocBeatLoginTask.
     */
    private String offLineLoginData;

    /**
     * This list and the six after it are parallel: index i in each describes the same
     * organizational group, filled in order by loginDetails and passed on as extras.
     */
    ArrayList<String> attributesList = new ArrayList<String>();

    ArrayList<String> groupNameList = new ArrayList<String>();

    ArrayList<String> groupTypeList = new ArrayList<String>();

    ArrayList<String> groupIdList = new ArrayList<String>();

    ArrayList<String> groupURLList = new ArrayList<String>();

    ArrayList<String> groupShowIconList = new ArrayList<String>();

    ArrayList<String> parentGroupIdList = new ArrayList<String>();

    SharedPreferences settingsFirst;

    final String PREFS_NAME = "SETTING_FIRSTTIME_CHECKMAIN";

    /**
     * Called when the activity is first created.
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tab activities are closed and the activity manager is reset before super.onCreate, so
        // the splash starts from a cleared activity state.
        VSTActivityMgr.get().closeTabActivities();
        VSTActivityMgr.get().reset();
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is set, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        txtError = (TextView) findViewById(R.id.error_tv);
        errorHolder = (RelativeLayout) findViewById(R.id.error_holder);
        Utils.setSelectedServer(this.getApplicationContext());
        settingsFirst = getSharedPreferences(PREFS_NAME, 0);
        // The encrypted database is prepared here, before the splash thread starts and before any
        // later database write in loginDetails.
        initDB();

        // thread for displaying the SplashScreen
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    VSTLogger.i(TAG, "Splash screen showing...");
                    int waited = 0;
                    // waited only grows while _active is true, so the loop ends after 2000 ms of
                    // waiting or as soon as _active turns false.
                    while (_active && (waited < _splashTime)) {
                        sleep(100);
                        if (_active) {
                            waited += 100;
                        }
                    }
                    VSTLogger.i(TAG, "SplashThread::waiting time=" + waited);
                } catch (final InterruptedException ie) {
                    ie.printStackTrace();

                } finally {
                    // The routing below runs in finally, so it happens whether the wait finished
                    // normally or was interrupted.
                    _active = false;
                    userDetailsPref = getSharedPreferences("OFFLINE_DOCBEAT",
                            Context.MODE_PRIVATE);
                    // A non-empty stored username selects the offline login path; an empty or
                    // missing one goes to the PIN screen.
                    if (!TextUtils.isEmpty(userDetailsPref.getString("USER_DOCBEAT", ""))) {
                        VSTLogger.i(TAG, "splashTread::Username is NOT null. Checking for user data offline");

                        if (userDetailsPref != null) {
                            offLineLoginData = userDetailsPref.getString("OFFLINE_DOCBEAT_LOGIN_DATA", "");

                            if (!TextUtils.isEmpty(offLineLoginData)) {
                                startOfflineTask();
                            } else
                                VSTLogger.e(TAG, "User offline data retrieval failed.");
                        } else
                            VSTLogger.e(TAG, "User data is not available.");
                    } else {
                        VSTLogger.i(TAG, "splashTread::Username is null. Showing Pin Screen");
                        // The splash is finished right after launching the PIN screen, so back
                        // navigation does not return to it.
                        Intent pinScreenIntent = new Intent(
                                com.telderio.SplashActivity.this,
                                PinscreenActivity.class);
                        VSTActivityLauncher.get().startActivity(SplashActivity.this, pinScreenIntent);
                        finish();
                    }
                }
            }
        };
        splashTread.start();
    }

    private void startOfflineTask() {
        OfflineDocBeatLoginTask mOfflineDocBeatLoginTaskTask = new OfflineDocBeatLoginTask();
        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        mOfflineDocBeatLoginTaskTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so banner updates arrive
        // only while the activity is resumed.
        registerNetworkReceiver();
        VSTActivityMgr.get().closeTabActivities();

        getMsgs();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initDB() {
        // SQLCipher native libraries must be loaded before any database object is opened.
        SQLiteDatabase.loadLibs(this);
        DBHelper.getDatabaseObj();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Acts only when the response status is "ok", compared case-insensitively; any other status,
     * or a null response, is just logged.
     */
    public void loginDetails(LoginPinResponse loginResponse, JSONObject docBeatJSON) {
        if (loginResponse != null && loginResponse.getStatus().equalsIgnoreCase("ok")) {
            // The token is compared with the literal text "null", not a null reference, to set the
            // network-number flag.
            if (loginResponse.getNetworkToken().equalsIgnoreCase("null"))
                UtilityClass.isNetworkNumAvailabel = false;
            else
                UtilityClass.isNetworkNumAvailabel = true;

            ArrayList<OrganizationalGroup> organizationalGroupList = loginResponse.getOrgGroup();
            DBHelper.getInstance().addToOragnizationGroupTable(organizationalGroupList);
            // The loop bound comes from getOgrGroupSize, so the group list must hold at least that
            // many entries.
            int groupSize = loginResponse.getOgrGroupSize();
            String isClosedNetwork = "FALSE";
            if (groupSize > 0) {
                for (int count = 0; count < groupSize; count++) {
                    attributesList.add(organizationalGroupList.get(count).getAttributes());
                    groupNameList.add(organizationalGroupList.get(count).getGroupName());
                    groupTypeList.add(organizationalGroupList.get(count).getGroupType());
                    groupIdList.add(organizationalGroupList.get(count).getGroupId());
                    groupURLList.add(organizationalGroupList.get(count).getGroupImageUrl());
                    groupShowIconList.add(organizationalGroupList.get(count).getGroupShowIcon());
                    parentGroupIdList.add(organizationalGroupList.get(count).getParentGroupId());
                    ArrayList<OrganizationRule> org_rules = organizationalGroupList.get(count).getOrg_rules();
                    if (org_rules != null) {
                        for (int i = 0; i < org_rules.size(); i++) {
                            OrganizationRule organizationRule = org_rules.get(i);
                            // The rule value is overwritten for each match across every group, so
                            // the last "isClosedNetwork" rule wins. For example, values "TRUE" and
                            // then "FALSE" leave "FALSE"; with no match it stays "FALSE".
                            if (organizationRule != null && organizationRule.getRuleType().equalsIgnoreCase("isClosedNetwork")) {
                                isClosedNetwork = organizationRule.getRuleValue();
                            }
                        }
                    }
                }
            }

            Bundle bundle = new Bundle();
            Intent intent;
            // Mode 11 opens LoginPinSettingActivity with TO_START_MAIN_ACTIVITY set, mode 22 opens
            // MainActivity, and any other value opens ActivityUpgrade.
            if (StartupMgr.get().getMode() == 11) {
                VSTLogger.i(TAG, "::loginDetails() LOGIN Mode.");
                intent = new Intent(this, LoginPinSettingActivity.class);
                if (AppPINController.get().getIsTokenExpired()) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                }
                bundle.putBoolean("TO_START_MAIN_ACTIVITY", true);
                VSTLogger.i(TAG, "loginDetails::Showing Pin Screen.");
            } else if (StartupMgr.get().getMode() == 22) {
                intent = new Intent(this, MainActivity.class);
                VSTLogger.i(TAG, "::loginDetails() NORMAL Mode. Showing Dashboard screen.");
            } else {
                VSTLogger.i(TAG, "::loginDetails() UPGRADE Mode.");
                intent = new Intent(this, ActivityUpgrade.class);
            }
            // DOC_DATA is added only when offline JSON was parsed.
            if (docBeatJSON != null)
                bundle.putString("DOC_DATA", docBeatJSON.toString());
            // isClosedNetwork goes straight onto the intent, while the other values travel in the
            // bundle that putExtras merges in below.
            intent.putExtra("isClosedNetwork", isClosedNetwork);
            bundle.putStringArrayList("ATTRIBUTE_LIST", attributesList);
            bundle.putStringArrayList("GROUPNAME_LIST", groupNameList);
            bundle.putStringArrayList("GROUPTYPE_LIST", groupTypeList);
            bundle.putStringArrayList("GROUPID_LIST", groupIdList);
            bundle.putStringArrayList("SHOWICON_LIST", groupShowIconList);
            bundle.putStringArrayList("GROUPIMAGE_LIST", groupURLList);
            bundle.putStringArrayList("PARENT_GROUP_ID_LIST", parentGroupIdList);
            bundle.putString("ACTIVITY", "MAIN_PINSCREEN");

            // NEW_TASK is added because loginDetails is invoked from a worker thread started in
            // onPostExecute.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            // The splash is finished and the tracked activities are cleared before launching, so
            // the target screen starts without earlier screens behind it.
            finish();
            UtilityClass app = (UtilityClass) getApplication();
            app.removeallActivities();
            VSTActivityLauncher.get().startActivity(this, intent);
        } else {
            VSTLogger.i(TAG, "::loginDetails() login user details NOT found.");
        }
    }

    public class OfflineDocBeatLoginTask extends
            AsyncTask<Context, LoginPinResponse, LoginPinResponse> {
        /**
         * Set in doInBackground and later passed to loginDetails as the DOC_DATA source.
         */
        private JSONObject loginJson;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected LoginPinResponse doInBackground(Context... params) {
            VSTLogger.i(TAG, "OfflineDocBeatLoginTask::doInBackground() Checking for user data offline.");
            LoginPinResponse loginPinResponse = null;

            // Empty or unparseable data yields null, and onPostExecute then does nothing.
            if (offLineLoginData != null && offLineLoginData.length() > 0) {
                try {
                    loginJson = new JSONObject(offLineLoginData);
                    loginPinResponse = new JSONParse().Login(loginJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    VSTLogger.e(TAG, "::OfflineDocBeatLoginTask::doInBackground() Failed to retrieve user data when offline.", e);
                }
            }
            return loginPinResponse;
        }

        @Override
        protected void onPostExecute(final LoginPinResponse result) {
            if (result != null) {

                // loginDetails runs on a new plain thread rather than on the UI thread where
                // onPostExecute is called.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loginDetails(result, loginJson);
                    }
                });

                thread.start();
            }
        }
    }

    /**
     * Reacts only to the "com.telderio.api.error" action that carries ERROR_TYPE. Codes 0, 1 and 2
     * select a message. Any other code keeps the current text but still shows the banner; for
     * example, code 5 shows the banner with whatever text the receiver last set.
     */
    private void displayErrorTitle(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals("com.telderio.api.error")) {
            // Try to extract the action and data from the intent and handle
            // the action accordingly
            if (intent.hasExtra("ERROR_TYPE")) {
                int errorno = intent.getIntExtra("ERROR_TYPE", -1);
                switch (errorno) {
                    case 0:
                        this.txtError.setText(context.getResources().getString(R.string.no_network_error_msg));
                        break;
                    case 1:
                        this.txtError.setText(context.getResources().getString(R.string.service_call_error_msg));
                        break;
                    case 2:
                        this.txtError.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
                        break;
                }
                this.errorHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    private void registerNetworkReceiver() {
        networkReceiver = new ErrorMessageReceiver();
        // The filter covers a custom "NO_NETWORK" action, system connectivity and Wi-Fi state
        // changes, and the app's API error action.
        IntentFilter intentFilter = new IntentFilter("NO_NETWORK");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction("com.telderio.api.error");
        // From API 33 a receiver registered at runtime needs an explicit export flag; exporting it
        // lets broadcasts from outside the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(networkReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        else
            registerReceiver(networkReceiver, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        // Guards against an onPause call before any registration.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    private class ErrorMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Each broadcast first sets the banner from current connectivity; displayErrorTitle
            // may then replace the text for API errors.
            if (ConnectionDetector
                    .isConnectingToInternet(com.telderio.SplashActivity.this)) {
                errorHolder.setVisibility(View.GONE);
                errorHolder.refreshDrawableState();
                errorHolder.invalidate();
            } else {
                txtError.setText(getResources().getString(R.string.no_network_error_msg));
                errorHolder.setVisibility(View.VISIBLE);
                errorHolder.refreshDrawableState();
                errorHolder.invalidate();

            }

            displayErrorTitle(com.telderio.SplashActivity.this, intent);

        }
    }

    /**
     * Synchronized, and acts only in mode 22 with a non-empty, unexpired token. For example, a
     * resume at 0 s starts DownloadDta, a resume at 3 s is skipped while the handler exists, and a
     * resume at 6 s starts it again.
     */
    private synchronized void getMsgs() {
        if (StartupMgr.get().getMode() == 22) {
            if (msgDelayHandler == null) {
                if (!StringUtils.isNotEmpty(VSTPrefMgr.getToken()) ||
                        AppPINController.get().getIsTokenExpired()) {
                    VSTLogger.i(TAG, "::getMsgs() User session has not started. Download restricted.");
                    return;
                }

                VSTLogger.i(TAG, "::getMsgs() Starting Message Download Service.");
                msgDelayHandler = new Handler();
                Intent intent = new Intent(this, DownloadDta.class);
                startService(intent);

                msgDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        msgDelayHandler = null;
                    }
                }, 5000);
            }
        }
    }
}
