/*
 * Runs the email-and-PIN login screen. onCreate opens the local SQLCipher database, wires up the
 * email field, PIN view, buttons and environment footer, and registers a local receiver for
 * NO_NETWORK broadcasts. Every login attempt goes through doLogin, which validates the input. It
 * then either starts a loader that fetches a login response from the server or, when offline after
 * an earlier successful login, replays the cached response in an AsyncTask. Both paths end in
 * loginDetails, which on an ok status stores tokens and offline data, flattens organizational
 * groups into parallel lists and opens the license screen before finishing.
 */
package com.telderio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONHelper;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.AppLevelPinView;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.components.VSTPinActivity;
import com.telderio.ui.controllers.ExpirationController;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.ui.managers.VSTActivityLauncher;
import com.telderio.ui.managers.VSTPopupLauncher;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;
import com.telderio.wrapper.LoginPinResponse;
import com.telderio.wrapper.OrganizationalGroup;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen built on VSTPinActivity. Its fields hold view references, preference handles and
 * the per-login group lists that loginDetails fills and hands on.
 */
public class PinscreenActivity extends VSTPinActivity {
    private static final String TAG = "PinscreenActivity";

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reacts while this screen
     * exists.
     */
    private noNetworkConnection noNetwork;

    private AppLevelPinView pinView;
    private TextView environment;
    private LinearLayout environmentFooter;
    /**
     * Request code for EnvironmentActivity, matched in onActivityResult to refresh the environment
     * label.
     */
    private static final int ENVIRONMENT_INDEX = 5678;

    /**
     * Preferences file holding the "my_first_time" flag, which decides in doLogin whether a
     * network connection is required.
     */
    public final String PREFS_NAME = "SETTING_FIRSTTIME_CHECK";
    private SharedPreferences settings;
    private ImageView deleteImage;
    private String userName;
    private EditText loinEmail;
    /**
     * Multi-process preferences holding the last user's email, PIN and raw login JSON, which are
     * read back for offline login.
     */
    private SharedPreferences saveOfflineDataPreferance;
    private SharedPreferences.Editor offlinePreferencesEditor;
    /**
     * Read once in onCreate. Later writes made by loginDetails go to the preferences only, so the
     * offline task uses the value captured at creation.
     */
    private String offLineLoginData;
    /**
     * Loader id shared by initLoader and destroyLoader. initLoader reuses a loader that already
     * has this id, so destroying it after each result makes the next attempt send a fresh request.
     */
    private int LOADER = 7553588;
    /**
     * The seven lists are parallel: index i in each describes the same organizational group, as
     * filled in order by loginDetails.
     */
    private ArrayList<String> attributesList = new ArrayList<String>();
    private ArrayList<String> groupNameList = new ArrayList<String>();
    private ArrayList<String> groupTypeList = new ArrayList<String>();
    private ArrayList<String> groupIdList = new ArrayList<String>();
    private ArrayList<String> imageUrlList = new ArrayList<>();
    private ArrayList<String> showIconList = new ArrayList<>();
    private ArrayList<String> parentGroupIdList = new ArrayList<>();
    private ImageView ivVoceraLogo;
    /**
     * Counts taps on the logo up to three. The third tap unlocks the environment footer.
     */
    private int clickCount = 0;

    private VSTPrefMgr prefMgr;

    /**
     * Static so isRunning() can be asked without an instance. It is true between a successful pass
     * of onCreate's guard and finish().
     */
    private static boolean isRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VSTLogger.d(TAG, "::onCreate()");

        // Leaves at once when StartupMgr reports mode 22 or a login already in progress. The
        // return skips all of the setup below.
        if (StartupMgr.get().getMode() == 22
                || StartupMgr.get().loggingInProgress()) {
            finish();
            return;
        }
        isRunning = true;

        prefMgr = new VSTPrefMgr();
        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            extras.getBoolean("TO_START_MAIN_ACTIVITY");
        }

        // Open the database and prepare its tables
        try {
            // SQLCipher's native libraries must be loaded before any database is opened.
            SQLiteDatabase.loadLibs(this);
            final DBHelper dbHelper = DBHelper.getDatabaseObj();
            final DBHelper dbInstance = DBHelper.getInstance();
            SQLiteDatabase database = dbInstance.openDatabase();

            // Tables are checked or created only when the open actually succeeded.
            if (database.isOpen()) {
                Utils.checkDb_CreateTable(database, dbHelper, false);
            }
        }
        catch (Throwable throwable) {
            // Catching Throwable rather than Exception also covers native link errors, so the
            // screen still builds and only the log records the failure.
            VSTLogger.e(TAG, "::onCreate() error while opening database", throwable);
        }

        // Gives the PIN view the same doLogin entry point that the account button uses.
        IAction startLogin = new IAction() {
            @Override
            public void doAction(Object specialValue) {
                doLogin();
            }
        };

        loinEmail = (EditText) findViewById(R.id.txtlogin);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(loinEmail);
        pinView = (AppLevelPinView) findViewById(R.id.pin_cell_holder_id);
        pinView.setloginHandler(startLogin);

        final TextView forgotPin = (TextView) findViewById(R.id.forgot_Pin);
        final TextView LoginPin = (TextView) findViewById(R.id.enterLogin_Pin);

        deleteImage = (ImageView) findViewById(R.id.imgView_signUp_email_error_icon);
        deleteImage.setVisibility(View.INVISIBLE);
        deleteImage.setFocusable(false);

        settings = getSharedPreferences(PREFS_NAME, 0);

        final TextView newUser = (TextView) findViewById(R.id.new_user_tv_id);
        if (StartupMgr.get().getMode() == 22) {
            newUser.setVisibility(View.GONE);
        }
        newUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewUserRegClicked();
            }
        });

        // Forces the soft keyboard open so the user can start typing the email straight away.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        saveOfflineDataPreferance = getSharedPreferences("OFFLINE_DOCBEAT",
                Context.MODE_MULTI_PROCESS);
        offlinePreferencesEditor = saveOfflineDataPreferance.edit();
        // An empty default means no earlier user. loginDetails uses this to choose between the
        // invalid-PIN and invalid-email messages.
        userName = saveOfflineDataPreferance.getString("USER_DOCBEAT", "");
        offLineLoginData = saveOfflineDataPreferance.getString(
                "OFFLINE_DOCBEAT_LOGIN_DATA", "");

        loinEmail.requestFocus();

        LoginPin.setText(getString(R.string.login_pin));
        ivVoceraLogo = (ImageView) findViewById(R.id.imgdocbeat);
        // Each tap raises clickCount until it reaches 3. From then on, every tap calls initSpinner
        // again, which just re-enables the footer.
        ivVoceraLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCount < 3)
                    clickCount++;
                if (clickCount == 3){
                    initSpinner();
                }
            }
        });
        // Shows the clear icon only while the email field has text. Both callbacks apply the same
        // rule.
        loinEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    deleteImage.setVisibility(View.VISIBLE);
                } else {
                    deleteImage.setVisibility(View.INVISIBLE);

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    deleteImage.setVisibility(View.VISIBLE);

                } else {
                    deleteImage.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Opens the forgot-PIN screen on top of this one without finishing it.
        forgotPin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent forgotPin = new Intent(PinscreenActivity.this,
                        ForgotPinScreen.class);
                PinscreenActivity.this.startActivity(forgotPin);
            }
        });
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loinEmail.setText("");
                loinEmail.requestFocus();
            }
        });

        // A local NO_NETWORK broadcast makes noNetworkConnection retry a first-time login once the
        // device is online again.
        noNetwork = new noNetworkConnection();

        IntentFilter intentFilter = new IntentFilter("NO_NETWORK");

        LocalBroadcastManager.getInstance(this).registerReceiver(noNetwork,
                intentFilter);

        View btnAccount = findViewById(R.id.btnAccount);
        btnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogin();
            }
        });

        TextView tvAppVersion = (TextView) findViewById(R.id.txtAppVersion);
        environment = (TextView) findViewById(R.id.txtEnvironment);
        environmentFooter = (LinearLayout) findViewById(R.id.llEnvFooter);
        // Stays disabled until the logo has been tapped three times, so the environment picker is
        // normally unreachable.
        environmentFooter.setEnabled(false);

        String version = "";
        // If the package lookup fails, version stays empty and the label reads just "Version: ".
        try {
            Context ctx = UtilityClass.getAppContext();
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvAppVersion.setText("Version: " + version);
        environment.setText("Environment: " + getSelectedEnvironment());
        // The picker is started for a result. onActivityResult refreshes the label only when it
        // returns RESULT_OK.
        environmentFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(PinscreenActivity.this, EnvironmentActivity.class);
                startActivityForResult(i, ENVIRONMENT_INDEX);
            }
        });
    }

    /**
     * To Render the state whenever it returns back from EnvironmentActivity. It sets
     * the text in the footer view
     *
     * @param requestCode code for identifying the callingActivity
     * @param resultCode  code for identifying success and error status
     * @param data        data passed from past Activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ENVIRONMENT_INDEX && resultCode == RESULT_OK) {
            environment.setText("Environment: " + getSelectedEnvironment());
        }

    }

    /**
     * Maps the stored server index to a label. For example, index 2 gives "Production - VST",
     * while a negative index or any index above 4 gives an empty string.
     */
    private String getSelectedEnvironment() {
        String e = "";
        int index = Utils.getSelectedServer(getApplicationContext());
        if (index > -1) {
            if (index == 0) e = "Development - VST";
            else if (index == 1) e = "Test - VST";
            else if (index == 2) e = "Production - VST";
            else if (index == 3) e = "Stage - VST";
            else if (index == 4) e = "Load - VST";
        }
        return e;
    }
    /**
     * Installs the same three-tap listener that onCreate sets on the logo.
     */
    private void setLogoClickListener(){
        ivVoceraLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCount < 3)
                    clickCount++;
                if (clickCount == 3){
                    initSpinner();
                }
            }
        });
    }
    /**
     * Enables the footer and swaps in its enabled background so it visibly becomes clickable.
     */
    private void initSpinner(){
        environmentFooter.setEnabled(true);
        environmentFooter.setBackgroundResource(R.drawable.footer_login_enabled);
    }

    /**
     * Trims before measuring, so an email of only spaces, such as "  ", has length 0 and fails.
     */
    private boolean isValidLength(EditText view) {

        return ((view.getText().toString().trim().length() > 0) ? true : false);
    }

    /**
     * Both the email and the PIN view must pass before doLogin contacts the server or the cache.
     */
    private boolean isValidated() {
        return ((isValidLength(loinEmail) && pinView.isValisPIN()) ? true
                : false);
    }

    /**
     * Stores the email in StartupMgr, then branches on the first-time flag and connectivity. On a
     * first login it uses the server when online and shows a Wi-Fi alert when offline. On later
     * logins it uses the server when online, and replays cached data when offline. It does nothing
     * if no cache exists.
     */
    private void doLogin() {
        if (isValidated() == false) {
            Toast.makeText(PinscreenActivity.this,
                    getString(R.string.login_validation_error), Toast.LENGTH_LONG).show();
        } else {
            StartupMgr.get().setEmail(PinscreenActivity.this,
                    loinEmail.getText().toString());

            // Defaults to true, so a fresh install must complete one online login. loginDetails
            // sets the flag to false.
            boolean isFirstTime = settings.getBoolean("my_first_time", true);
            if (isFirstTime) {
                if (ConnectionDetector.isConnectingToInternet(PinscreenActivity.this)) {
                    Log.d("Comments", "First time");
                    getSupportLoaderManager().initLoader(LOADER, null,
                            loginPinLoader);
                } else {
                    Utils.alertForWIFISettings(getString(R.string.alert_WIFIdisabled_title),
                            getString(R.string.alert_WIFIdisabled_msg), PinscreenActivity.this);
                }
            } else if (!isFirstTime && ConnectionDetector.isConnectingToInternet(PinscreenActivity.this)) {
                getSupportLoaderManager().initLoader(LOADER, null, loginPinLoader);
            } else {
                // Offline replay needs the login JSON saved by an earlier successful login.
                if (offLineLoginData.length() > 0) {
                    new OfflineDocBeatLoginTask().execute(PinscreenActivity.this);
                }
            }
        }

    }

    /**
     * The progress dialog is created in onCreateLoader and dismissed in onLoadFinished, or earlier
     * inside loginDetails.
     */
    private LoaderManager.LoaderCallbacks<JSONObject> loginPinLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {
        private ProgressDialog progressDialog;

        @Override
        public Loader<JSONObject> onCreateLoader(int id, Bundle arg1) {
            progressDialog = ProgressDialog.show(PinscreenActivity.this, "",
                    getString(R.string.please_wait));
            // The entered PIN is copied into a StringBuilder and, together with the trimmed email,
            // passed to LoginPinURL to build the request URL.
            StringBuilder encryptedPin = new StringBuilder(pinView.getPIN());
            String URL = JSONServiceURL.LoginPinURL(
                    loinEmail.getText().toString().trim(), encryptedPin);
            return new JSONLoader(PinscreenActivity.this, URL, null, 1,
                    "login");
        }

        @Override
        public void onLoadFinished(Loader<JSONObject> arg0, JSONObject result) {
            JSONParse jsonParse = new JSONParse();
            // The raw result is handed to StartupMgr before any checks, even when it is null.
            StartupMgr.get().setTmpPIN(result);
            if (result != null) {
                // The result is classified by marker keys. TIMEOUT gives a short toast,
                // FILE_NOT_FOUND is examined by response code, and anything else is parsed as a
                // real login response.
                if (result.has("TIMEOUT")) {
                    Toast.makeText(PinscreenActivity.this,
                            getString(R.string.invalid_login),
                            Toast.LENGTH_SHORT).show();
                } else if (result.has("FILE_NOT_FOUND")) {
                    int responseCode = JSONHelper.getResCode();
                    // Codes 420 and 423 mark the account locked and show the too-many-attempts
                    // message. Every other code gets the generic invalid email or PIN popup.
                    if (responseCode == 420 || responseCode == 423) {
                        VSTPrefMgr.setUserAccountLocked(true);

                        VSTPopupLauncher.get().showPopup("Invalid Login",
                                UtilityClass.getAppContext().getString(R.string.screen_login_five_attempts_error_msg), null,
                                "OK", null);
                    } else {
                        VSTPopupLauncher.get().showPopup("Invalid Login",
                                "Invalid email or PIN", null, "OK", null);
                    }
                } else {
                    // The parsed response and the raw JSON are both shared through
                    // VSTDataTransporter for later screens.
                    LoginPinResponse responsePIN = jsonParse.Login(result);

                    VSTDataTransporter.get().setLoginPinResponse(responsePIN);
                    VSTDataTransporter.get().setLoginPinData(result);
                    String staffId = "";

                    // staffId stays empty when the response carries no user, and the empty value
                    // is still saved.
                    if (responsePIN.getUser() != null) {
                        staffId = responsePIN.getUser().getStaffId();
                    }

                    SharedPreferences userDetailPrefs = VSTPrefMgr.getUserDetailPreferences();
                    SharedPreferences.Editor userDetailEditor = userDetailPrefs.edit();
                    userDetailEditor.putString("staffId", staffId).apply();


                    loginDetails(responsePIN, progressDialog, result);
                }

            } else {
                // A null result means no usable reply, shown as a server error alert.
                Utils.alertForServerError(getString(R.string.alert_ServerError_title),
                        getString(R.string.alert_ServerError_msg), PinscreenActivity.this);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Destroying the loader lets the next initLoader call with the same id start a new
            // request instead of redelivering this result.
            getSupportLoaderManager().destroyLoader(LOADER);
        }

        @Override
        public void onLoaderReset(Loader<JSONObject> arg0) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        VSTLogger.i(TAG, "::onResume()");


        // Refreshes the label on every resume, so an environment change made elsewhere shows up.
        environment.setText("Environment: " + getSelectedEnvironment());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        VSTLogger.i(TAG, "::onDestroy()");

        // Closes the database that onCreate opened.
        DBHelper dbInstance = DBHelper.getInstance();
        dbInstance.closeDatabase();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(noNetwork);
    }

    /**
     * Shows a modal message with a single "ok" button. setCancelable(false) means only that button
     * closes it.
     */
    public void alertDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                PinscreenActivity.this);
        builder.setMessage(content)
                .setCancelable(false)
                .setPositiveButton("ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On status "ok" (any case), saves the tokens, the PIN, the email and the raw JSON, flattens
     * the groups and launches the license screen. Any other status shows an error and stays here.
     * For example, a response with two org groups adds two entries to each list and sets
     * isClosedNetwork to "FALSE". Zero groups gives "TRUE".
     */
    public void loginDetails(LoginPinResponse responseDetails,
                             final ProgressDialog progressDialog,
                             JSONObject result) {
        String closedNetowrkFlag;
        if (responseDetails.getStatus().equalsIgnoreCase("ok")) {
            VSTPrefMgr.setUserAccountLocked(false);

            prefMgr.setNetworkNumber(PinscreenActivity.this,
                    responseDetails.getNetworkToken());

            VSTPrefMgr.setToken(responseDetails.getToken());
            VSTPrefMgr.setTokenExpiration(responseDetails.getTokenExpiration());
            // The PIN is kept so that an offline login can later compare against it. commit writes
            // synchronously.
            offlinePreferencesEditor.putString("USER_DOCBEAT_PIN",
                    pinView.getPIN());
            offlinePreferencesEditor.commit();

            Utils.initializeCrypto();

            // The comparison is against the literal text "null", not a Java null.
            if (responseDetails.getNetworkToken().equalsIgnoreCase("null")) {
                UtilityClass.isNetworkNumAvailabel = false;
            } else {
                UtilityClass.isNetworkNumAvailabel = true;
            }

            final ArrayList<OrganizationalGroup> orgGroupList = responseDetails
                    .getOrgGroup();

            // Each iteration copies one group's fields into the same index of all seven lists.
            if (responseDetails.getOgrGroupSize() > 0) {
                for (int orgGroupCount = 0; orgGroupCount < responseDetails
                        .getOgrGroupSize(); orgGroupCount++) {
                    attributesList.add(orgGroupList.get(orgGroupCount)
                            .getAttributes());
                    groupNameList.add(orgGroupList.get(orgGroupCount)
                            .getGroupName());
                    groupTypeList.add(orgGroupList.get(orgGroupCount)
                            .getGroupType());
                    groupIdList.add(orgGroupList.get(orgGroupCount)
                            .getGroupId());
                    imageUrlList.add(orgGroupList.get(orgGroupCount)
                            .getGroupImageUrl());
                    showIconList.add(orgGroupList.get(orgGroupCount)
                            .getGroupShowIcon());
                    parentGroupIdList.add(orgGroupList.get(orgGroupCount)
                            .getParentGroupId());
                }

                // Expiration rules are set only when at least one group exists.
                ExpirationController.get().setExpirationRules(orgGroupList);

                closedNetowrkFlag = "FALSE";
            } else {
                closedNetowrkFlag = "TRUE";
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }


            // Saves the email and the JSON text of the result. These are what onCreate reads back
            // as the user name and the offline login data.
            offlinePreferencesEditor.putString("USER_DOCBEAT", loinEmail
                    .getText().toString().trim());
            offlinePreferencesEditor.putString("OFFLINE_DOCBEAT_LOGIN_DATA",
                    result + "");
            offlinePreferencesEditor.commit();

            // Clears the first-time flag, so later logins may fall back to the offline path.
            settings.edit().putBoolean("my_first_time", false).apply();
            // Launch the license screen
            String emailID = loinEmail.getText().toString();
            // The extras bundle is not put on this intent. LicenseActivity's data travels through
            // VSTDataTransporter via setExtraPINLogin.
            Intent intent = new Intent(this, LicenseActivity.class);
            Bundle extras = new Bundle();
            extras.putString("DOC_DATA", result.toString());
            VSTDataTransporter.get().setJSONObj(result.toString());
            extras.putString("isClosedNetwork", closedNetowrkFlag);
            extras.putStringArrayList("ATTRIBUTE_LIST", attributesList);
            extras.putStringArrayList("GROUPNAME_LIST", groupNameList);
            extras.putStringArrayList("GROUPTYPE_LIST", groupTypeList);
            extras.putStringArrayList("GROUPID_LIST", groupIdList);
            extras.putStringArrayList("SHOWICON_LIST", showIconList);
            extras.putStringArrayList("GROUPIMAGE_LIST", imageUrlList);
            extras.putStringArrayList("PARENT_GROUP_ID_LIST", parentGroupIdList);
            extras.putString("ACTIVITY", "MAIN_PINSCREEN");

            // FLAG_ACTIVITY_NEW_TASK is set before launching through VSTActivityLauncher.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VSTDataTransporter.get().setExtraPINLogin(extras);
            VSTActivityLauncher.get().startActivity(this, intent);
            // Finishing here clears isRunning and reports to StartupMgr.
            finish();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            loinEmail.requestFocus();
            // If a user name was stored when the screen opened, the failure is reported as a wrong
            // PIN. Otherwise it is reported as an invalid email.
            if (userName.length() > 0) {
                alertDialog(getString(R.string.Invalid_pin));
            } else {
                alertDialog(getString(R.string.invalid_email));
            }
            count = 0;
        }
    }

    @Override
    public void finish() {
        isRunning = false;
        super.finish();
        StartupMgr.get().whoFinished(1);
    }


    /**
     * Lets other code check whether a login screen is currently active.
     */
    static public boolean isRunning() {
        return isRunning;
    }

    /**
     * Masks text for display by reporting '*' for every character while keeping the source's
     * length.
     */
    public class MyPasswordTransformationMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            public char charAt(int index) {
                return '*'; // This is the important part
            }

            public int length() {
                return mSource.length(); // Return default
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }

    /**
     * Reset to 0 after each failed PIN or email check.
     */
    int count = 0;

    /**
     * Parses the cached login JSON off the main thread, then compares PINs on the main thread. For
     * example, a stored PIN of "1234" with "1234" entered goes through loginDetails exactly like
     * an online success.
     */
    public class OfflineDocBeatLoginTask extends
            AsyncTask<Context, LoginPinResponse, LoginPinResponse> {

        private JSONObject result;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PinscreenActivity.this, "",
                    getString(R.string.please_wait));
            // The user can cancel the wait dialog with the back button.
            progressDialog.setCancelable(true);
        }

        @Override
        protected LoginPinResponse doInBackground(Context... params) {
            LoginPinResponse responseDetails = null;
            // Malformed cached JSON is logged and yields null, which onPostExecute turns into an
            // "Error in Login" toast.
            if (offLineLoginData.length() > 0) {
                try {
                    result = new JSONObject(offLineLoginData);
                    responseDetails = new JSONParse().Login(result);
                    return responseDetails;
                } catch (JSONException e) {
                    e.printStackTrace();
                    VSTLogger.e(TAG, "Exception while login", e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(LoginPinResponse responseDetails) {
            if (responseDetails != null) {
                String userPin = saveOfflineDataPreferance.getString(
                        "USER_DOCBEAT_PIN", "");
                // The entered PIN must match the PIN saved on the last successful login.
                // equalsIgnoreCase only matters if PINs contain letters.
                if (userPin.equalsIgnoreCase(pinView.getPIN())) {
                    loginDetails(responseDetails, progressDialog, result);

                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    alertDialog(getString(R.string.Invalid_pin));
                    count = 0;
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(PinscreenActivity.this, "Error in Login",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles a local NO_NETWORK broadcast. If the device is now online, the first login is still
     * pending, the email is non-empty and the PIN is valid, it starts the same loader doLogin
     * would, without any validation toast.
     */
    private class noNetworkConnection extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (ConnectionDetector.isConnectingToInternet(PinscreenActivity.this)) {
                boolean isFirstTime = settings.getBoolean("my_first_time", true);
                if (isFirstTime) {
                    if (ConnectionDetector.isConnectingToInternet(PinscreenActivity.this)) {
                        String StrloinEmail = loinEmail.getText().toString().trim();
                        if (StrloinEmail != null && !StrloinEmail.isEmpty()) {
                            if (pinView.isValisPIN()) {
                                getSupportLoaderManager().initLoader(LOADER, null, loginPinLoader);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Starts new user registration when the new user link is clicked
     */
    private void onNewUserRegClicked() {
        // Flags new-user registration in StartupMgr, then opens LicenseActivity with no extras
        // while this screen stays open.
        StartupMgr.get().setIsnewUserRegClicked(true);
        Intent signUpIntent = new Intent(PinscreenActivity.this,
                LicenseActivity.class);
        VSTActivityLauncher.get().startActivity(PinscreenActivity.this, signUpIntent);
    }

}
