/*
 * Lets a user sign in with an email and PIN, or with only a PIN when an email is already stored,
 * and then hands off to MainActivity. The PIN view's login handler calls doLogin, which either
 * checks the PIN against a cached login response in the OFFLINE_DOCBEAT preferences through
 * OfflineDocBeatLoginTask, or sends the email and PIN to the server through loginPinLoader. A
 * failed offline check falls back to the loader. A server reply goes through processLoginJson to
 * loginDetails, which caches the reply and PIN, marks startup mode 22, may start MainActivity, and
 * finishes. The flags isTokenExpired and toStartMainActivity, the cached offLineLoginData and the
 * static isRunning are shared across these steps.
 */
package com.telderio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.DDownloadData;
import com.telderio.json.JSONHelper;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.AppLevelPinView;
import com.telderio.ui.components.PinDialog;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.components.VSTPinActivity;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.ui.managers.VSTActivityLauncher;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.ui.managers.VSTPopupLauncher;
import com.telderio.ui.settings.SettingsController;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;
import com.telderio.wrapper.LoginPinResponse;

import java.util.ArrayList;

import javax.annotation.Nonnull;

import net.sqlcipher.database.SQLiteException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPinSettingActivity extends VSTPinActivity {
	protected static final String TAG = "LoginPinSettingActivity";
	/**
	 * These four lists are passed as string-array extras to MainActivity in loginDetails.
	 */
	ArrayList<String> attributesList = new ArrayList<String>();
	ArrayList<String> groupNameList = new ArrayList<String>();
	ArrayList<String> groupTypeList = new ArrayList<String>();
	ArrayList<String> groupIdList = new ArrayList<String>();
	/**
	 * JSON text of the last successful login reply, read in onCreate; when it is non-empty and the
	 * token has not expired, doLogin takes the offline path.
	 */
	public String offLineLoginData;
	private EditText emailEt;
	private IAction loginHandler;
	private AppLevelPinView pinView;
	private String userName;
	private TextView forgotPin;
	private TextView txtMessage;
	private ImageView deleteImage;
	private RelativeLayout relativeLayoutForLoginfield;
	private TextView tvVersion;
	private TextView tvEnvironment;
	/**
	 * Comes from the intent extra or AppPINController, is ORed again in doLogin, and is cleared
	 * only in loginDetails when MainActivity is launched.
	 */
	private boolean isTokenExpired;
	private SharedPreferences saveOfflineDataPreference;
	private SharedPreferences.Editor offlinePreferencesEditor;
	private boolean toStartMainActivity;
	/**
	 * Static, so isRunning() reflects the current instance: true from onCreate until finish or
	 * onDestroy.
	 */
	private static boolean isRunning;

	/**
	 * The same id is used to start and destroy the loader. initLoader reuses an existing loader
	 * with this id, so it must be destroyed after each result for the next login to send a new
	 * request.
	 */
	private int LOADER = 7553588;
	private LoaderManager.LoaderCallbacks<JSONObject> loginPinLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {
		// Shown in onCreateLoader and dismissed in onLoadFinished; loginDetails may already have
		// dismissed it.
		private ProgressDialog progressDialog;

		@Nonnull
		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
			VSTLogger.d(TAG, "::loginPinLoader::onCreateLoader()");
			progressDialog = ProgressDialog.show(LoginPinSettingActivity.this, "", getString(R.string.please_wait));
			String devKey = pinView.getPIN();
			StringBuilder urlBuf = new StringBuilder(devKey);
			// The login URL is built from the trimmed email and the PIN, read from the view when
			// the request starts.
			JSONLoader jsonLoader = new JSONLoader(LoginPinSettingActivity.this, JSONServiceURL.LoginPinURL(emailEt.getText().toString().trim(), urlBuf), null, 1, "login");
			return jsonLoader;
		}

		@Override
		public void onLoadFinished(@Nonnull Loader<JSONObject> loader, JSONObject jss) {
			VSTLogger.d(TAG, "::loginPinLoader::onLoadFinished()");
			// The raw reply is handed to StartupMgr before it is processed, even when it is null
			// or an error marker.
			StartupMgr.get().setTmpPIN(jss);
			processLoginJson(progressDialog, jss);
			// The isShowing check keeps this from dismissing a dialog that processLoginJson
			// already closed through loginDetails.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			getSupportLoaderManager().destroyLoader(LOADER);
		}

		@Override
		public void onLoaderReset(@Nonnull Loader<JSONObject> loader) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any existing PIN activity is killed before this one registers itself with
		// AppPINController.
		VSTActivityMgr.get().killPinActivity();
		super.onCreate(savedInstanceState);
		VSTLogger.d(TAG, "::onCreate()");
		AppPINController.get().setPINActivity(this);
		toStartMainActivity = false;
		isRunning = true;

		// initUI must run first: initParams uses deleteImage, which initUI looks up.
		initUI();
		initDB();
		initParams();

		saveOfflineDataPreference = getSharedPreferences("OFFLINE_DOCBEAT", Context.MODE_MULTI_PROCESS);
		offlinePreferencesEditor = saveOfflineDataPreference.edit();

		// An empty default means no stored user; the branch below then shows the email field and
		// asks for email and PIN.
		userName = saveOfflineDataPreference.getString("USER_DOCBEAT", "");
		offLineLoginData = saveOfflineDataPreference.getString("OFFLINE_DOCBEAT_LOGIN_DATA", "");
		StartupMgr.get().setEmail(this, userName);

		// For a returning user the email is filled in and its container hidden, so only the PIN is
		// asked for.
		if (userName.length() > 0) {
			emailEt.setText(userName);
			txtMessage.setText(getString(R.string.enter_pin));
			relativeLayoutForLoginfield.setVisibility(View.GONE);
		} else {
			emailEt.requestFocus();
			txtMessage.setText(getString(R.string.login_pin));
		}

		// Both callbacks apply the same rule: the clear icon shows only while the field has text.
		// The stored email is set before this watcher is attached, so a prefilled email leaves the
		// icon hidden until the text changes.
		emailEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					deleteImage.setVisibility(View.VISIBLE);
				} else {
					deleteImage.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					deleteImage.setVisibility(View.VISIBLE);
				} else {
					deleteImage.setVisibility(View.INVISIBLE);
				}
			}
		});
		forgotPin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginPinSettingActivity.this, ForgotPinScreen.class);
				VSTActivityLauncher.get().startActivity(LoginPinSettingActivity.this, i);
			}
		});

		deleteImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emailEt.setText("");
				emailEt.requestFocus();
			}
		});

		// If the package lookup fails, appInfo stays empty and the label reads just "Version: ".
		Context context = UtilityClass.getAppContext();
		StringBuilder appInfo = new StringBuilder();
		try {
			PackageInfo pInfo1 = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appInfo.append(pInfo1.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			VSTLogger.e(TAG, "::onCreate()", e);
		}
		tvVersion.setText("Version: " + appInfo);
		tvEnvironment.setText("Environment: " + getSelectedEnvironment());
	}

	private void initUI() {
		VSTLogger.i(TAG, "::initUI() isTokenExpired=" + isTokenExpired + " toStartMainActivity=" + toStartMainActivity);

		pinView = findViewById(R.id.pin_cell_holder_id);

		// Called by the PIN view. Any non-empty PIN goes to doLogin; the saved PIN is read here
		// only for the log line. saveOfflineDataPreference is assigned after initUI returns, which
		// works because this handler runs only later.
		loginHandler = new IAction() {
			@Override
			public void doAction(Object arg0) {
				String pin = pinView.getPIN();
				String savedPIN = saveOfflineDataPreference.getString("USER_DOCBEAT_PIN", "");
				if (!TextUtils.isEmpty(pin)) {
					VSTLogger.i(TAG, "::initUI:doAction()");
					doLogin();
				} else {
					VSTLogger.i(TAG, "::initUI:doAction() Invalid PIN. Entered PIN=" + pin + " savedPIN is NULL=" + TextUtils.isEmpty(savedPIN));
					VSTPopupLauncher.get().showPopup(getString(R.string.alert_ServerError_title), getString(R.string.Invalid_pin), null, "OK", null);
				}
			}
		};

		pinView.setloginHandler(loginHandler);

		emailEt = findViewById(R.id.txtlogin);
		VSTHelper.get().disableSuggestionsForSamsungAndNougat(emailEt);
		forgotPin = findViewById(R.id.forgot_Pin);
		txtMessage = findViewById(R.id.enterLogin_Pin);
		deleteImage = findViewById(R.id.imgView_signUp_email_error_icon);
		relativeLayoutForLoginfield = findViewById(R.id.loginFieldContainer);
		tvVersion = findViewById(R.id.txtAppVersion);
		tvEnvironment = findViewById(R.id.txtEnvironment);

		TextView tvNewUser = findViewById(R.id.new_user_tv_id);
		// With no extras, both flags keep their false defaults. The token counts as expired if
		// either the extra or AppPINController says so.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			toStartMainActivity = extras.getBoolean("TO_START_MAIN_ACTIVITY");
			isTokenExpired = extras.getBoolean("TOKEN_EXPIRED", false) || AppPINController.get().getIsTokenExpired();
		}
		int startupMode = StartupMgr.get().getMode();
		// Mode 22 is the value loginDetails sets after a successful login. In that mode, or after
		// token expiry, the new-user link is hidden.
		if (startupMode == 22 || isTokenExpired) {
			tvNewUser.setVisibility(View.GONE);
		}
	}

	/**
	 * A SQLiteException is logged and swallowed, so the screen still opens; onDestroy closes the
	 * database opened here.
	 */
	private void initDB() {
		try {
			DBHelper dbHelperObj = DBHelper.getDatabaseObj();
			Utils.checkDb_CreateTable(DBHelper.getInstance().openDatabase(), dbHelperObj, false);
		} catch (SQLiteException e) {
			VSTLogger.e(TAG, "::initDB()", e);
		}
	}

	private void initParams() {
		Utils.saveTimeOnStop(this);
		// The clear icon starts hidden and non-focusable; after that the TextWatcher sets its
		// visibility.
		deleteImage.setVisibility(View.INVISIBLE);
		deleteImage.setFocusable(false);

	}

	/**
	 * Looks up Server_Index in the Rules preferences, falling back to Utils.getSelectedServer, and
	 * maps it to a label. A negative or unmatched index returns an empty string, so the label
	 * reads "Environment: ".
	 */
	private String getSelectedEnvironment() {
		VSTLogger.d(TAG, "::getSelectedEnvironment()");
		String environmentName = "";
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("Rules", 0);
		int defaultServer = Utils.getSelectedServer(getApplicationContext());
		int selectedServer = prefs.getInt("Server_Index", defaultServer);
		if (selectedServer >= 0) {
			switch (selectedServer) {
				case JSONServiceURL.DEV:
					environmentName = "Development - VST";
					break;
				case JSONServiceURL.TEST:
					environmentName = "Test - VST";
					break;
				case JSONServiceURL.PRODUCTION:
					environmentName = "Production - VST";
					break;
				case JSONServiceURL.STAGING:
					environmentName = "Stage - VST";
					break;
				case JSONServiceURL.LOAD:
					environmentName = "Load - VST";
					break;
				case JSONServiceURL.DEV_INDIA:
					environmentName = "Dev - India";
					break;
				case JSONServiceURL.DEV_VST:
					environmentName = "Dev - VST";
					break;
			}
		}
		return environmentName;
	}

	/**
	 * Called when the activity is being destroyed
	 */
	@Override
	protected void onDestroy() {
		// Undoes the setup from onCreate: closes the database and marks the PIN activity as no
		// longer running.
		DBHelper.getInstance().closeDatabase();
		isRunning = false;
		AppPINController.get().setPINActivityRunning(false);
		super.onDestroy();
	}

	/**
	 * Callback method for the activities back pressed
	 */
	@Override
	public void onBackPressed() {
		// super is not called, so the back key does not close this screen.
		VSTLogger.d(TAG, "::onBackPressed()");
	}

	/**
	 * The dialog cannot be cancelled; its only button dismisses it.
	 */
	public void alertDialog(String message) {
		VSTLogger.d(TAG, "::alertDialog() message=" + message);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Logs in against the server when the token has expired, otherwise checks the PIN
	 * against the saved offline login data
	 */
	private void doLogin() {
		boolean isNetworkAvaiable = ConnectionDetector.isConnectingToInternet(this);
		// ORed so that an expiry seen once stays set until loginDetails clears it.
		isTokenExpired |= AppPINController.get().isTokenExpired();
		VSTLogger.i(TAG, "::doLogin() isTokenExpired=" + isTokenExpired + " isNetworkAvaiable=" + isNetworkAvaiable);
		// Expired token: online re-login, or a connection popup when offline. Valid token: cached
		// data first, then online, then the popup. For example, a valid token with cached data and
		// network still uses the offline task.
		if (isTokenExpired) {
			if (isNetworkAvaiable) {
				getSupportLoaderManager().initLoader(LOADER, null, loginPinLoader);
				VSTLogger.i(TAG, "::doLogin() Re-authenticating.");
			} else {
				VSTPopupLauncher.get().showPopup("Login", "Please check the connection", null, "OK", null);
				VSTLogger.i(TAG, "::doLogin() No connectivity found after token expiration.");
			}
		} else if (offLineLoginData.length() > 0) {
			// If the task finds no match, its onPostExecute starts loginPinLoader.
			OfflineDocBeatLoginTask offlineTask = new OfflineDocBeatLoginTask();
			offlineTask.execute(LoginPinSettingActivity.this);
		} else if (isNetworkAvaiable) {
			getSupportLoaderManager().initLoader(LOADER, null, loginPinLoader);
		} else {
			VSTPopupLauncher.get().showPopup("Login", "Please check the connection", null, "OK", null);
		}
	}

	/**
	 * Unlike doLogin, this version tries online whenever there is network and uses the offline
	 * task only when there is none, whether or not cached data exists.
	 */
	private void doLogin2() {
		boolean isNetworkAvaiable = ConnectionDetector.isConnectingToInternet(this);
		VSTLogger.i(TAG, "::doLogin() isTokenExpired=" + isTokenExpired + " isNetworkAvailable=" + isNetworkAvaiable);
		if (isTokenExpired) {
			if (isNetworkAvaiable) {
				getSupportLoaderManager().initLoader(LOADER, null, loginPinLoader);
				VSTLogger.i(TAG, "::doLogin() Re-authenticating.");
			} else {
				VSTPopupLauncher.get().showPopup("Login", "Please check the connection", null, "OK", null);
				VSTLogger.i(TAG, "::doLogin() No connectivity found after token expiration.");
			}
		} else {
			if (isNetworkAvaiable) {
				getSupportLoaderManager().initLoader(LOADER, null, loginPinLoader);
				VSTLogger.i(TAG, "::doLogin() Re-authenticating.");
			} else {
				OfflineDocBeatLoginTask offlineTask = new OfflineDocBeatLoginTask();
				offlineTask.execute(LoginPinSettingActivity.this);
			}
		}
	}

	/**
	 * Helper method to process the login API response from server
	 *
	 * @param loginResponse
	 * @param progressDialog
	 */
	public void loginDetails(LoginPinResponse loginResponse, ProgressDialog progressDialog, JSONObject jss) {
		VSTLogger.i(TAG, "::loginDetails() toStartMainActivity=" + toStartMainActivity + " isTokenExpired=" + isTokenExpired);
		Utils.saveTimeOnStop(this);

		// Success needs a non-null reply whose status equals "ok", ignoring case; anything else
		// shows the invalid PIN or email alert.
		if (loginResponse != null && loginResponse.getStatus().equalsIgnoreCase("ok")) {
			// Compares with the literal text "null", so a token value of "null" sets the flag to
			// false.
			UtilityClass.isNetworkNumAvailabel = !loginResponse.getNetworkToken().equalsIgnoreCase("null");

			VSTPrefMgr vstPrefMgr = new VSTPrefMgr();
			vstPrefMgr.setNetworkNumber(this, loginResponse.getNetworkToken());

			// "" + jss stores the JSON text, which becomes offLineLoginData on the next launch. It
			// is saved together with the entered PIN, which the offline task later compares.
			offlinePreferencesEditor.putString("OFFLINE_DOCBEAT_LOGIN_DATA", "" + jss);
			offlinePreferencesEditor.apply();
			offlinePreferencesEditor.putString("USER_DOCBEAT_PIN", pinView.getPIN());
			offlinePreferencesEditor.apply();

			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			StartupMgr.get().setMode(22);// authentication complete.

			// The controller's own launch request is ORed in, so either source can make this
			// screen start MainActivity.
			toStartMainActivity |= AppPINController.launchMainActivity();
			// finish() runs on every success; MainActivity is started only when one of the two
			// flags is set.
			if (toStartMainActivity || isTokenExpired) {
				isTokenExpired = false;
				Intent intent = new Intent(LoginPinSettingActivity.this, MainActivity.class);
				Bundle bundle = new Bundle();
				// On the offline path, jss is loginJson parsed from the cached text, so
				// MainActivity gets the same data as after an online login.
				bundle.putString("DOC_DATA", jss.toString());
				bundle.putStringArrayList("ATTRIBUTE_LIST", attributesList);
				bundle.putStringArrayList("GROUPNAME_LIST", groupNameList);
				bundle.putStringArrayList("GROUPTYPE_LIST", groupTypeList);
				bundle.putStringArrayList("GROUPID_LIST", groupIdList);
				bundle.putString("ACTIVITY", "MAIN_PINSCREEN");
				intent.putExtras(bundle);
				VSTLogger.i(TAG, "LoginPinSettingActivity::loginDetails() DOC_DATA updated=");
				VSTActivityLauncher.get().startActivity(LoginPinSettingActivity.this, intent);
			}
			finish();
		} else {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			emailEt.requestFocus();
			// A stored user can only have entered a wrong PIN, so the message names the PIN;
			// otherwise the email is named.
			String alertMsg = (userName.length() > 0) ? getString(R.string.Invalid_pin) : getString(R.string.invalid_email);
			alertDialog(alertMsg);
		}
	}

	/**
	 * Another helper method to process the login API response JSON object
	 *
	 * @param progressDialog
	 * @param mResponse
	 */
	private void processLoginJson(ProgressDialog progressDialog, JSONObject mResponse) {
		LoginPinResponse loginResponse;
		JSONParse parser = new JSONParse();
		if (mResponse != null && mResponse.has("TIMEOUT")) {
			Toast.makeText(this, getString(R.string.invalid_login), Toast.LENGTH_SHORT).show();
		} else if (mResponse != null && mResponse.has("FILE_NOT_FOUND")) {
			int errorCode = JSONHelper.getResCode();
			// Result codes 420 and 423 set the account-locked flag, which makes the offline task
			// refuse cached logins until a later reply clears it.
			if (errorCode == 420 || errorCode == 423) {
				VSTPrefMgr.setUserAccountLocked(true);
				displayAccountLockedPopUp();
			} else {
				PinDialog pDialog = new PinDialog(LoginPinSettingActivity.this, getString(R.string.invalid_login_title), getString(R.string.invalid_login));
				pDialog.show();
			}
		} else if (mResponse != null && mResponse.has("response")) {
			// A real reply clears the lock flag set by the FILE_NOT_FOUND branch.
			VSTPrefMgr.setUserAccountLocked(false);
			Intent intent = getIntent();
			// The extra is removed so a later read of this intent no longer sees TOKEN_EXPIRED.
			if (intent != null && intent.hasExtra("TOKEN_EXPIRED")) {
				DDownloadData.resetDownloadMsgLoaded();
				intent.removeExtra("TOKEN_EXPIRED");
			}
			AppPINController.get().setIsTokenExpired(false);
			loginResponse = parser.Login(mResponse);
			VSTDataTransporter.get().setJSONObj(mResponse.toString());
			VSTDataTransporter.get().setLoginPinResponse(loginResponse);
			VSTDataTransporter.get().setLoginPinData(mResponse);
			// The parsed reply is stored in VSTDataTransporter before loginDetails runs, which may
			// start MainActivity.
			loginDetails(loginResponse, progressDialog, mResponse);
			// Runs after loginDetails, even when that method has already called finish(); the
			// activity is not destroyed at once.
			updateClientSettings();
		} else {
			Utils.alertForServerError(getString(R.string.alert_ServerError_title), getString(R.string.alert_ServerError_msg), LoginPinSettingActivity.this);
		}
	}

	/**
	 * Checks the entered PIN against cached login data on a background thread; onPostExecute
	 * either completes the login or falls back to the server.
	 */
	public class OfflineDocBeatLoginTask extends AsyncTask<Context, LoginPinResponse, LoginPinResponse> {
		private ProgressDialog progressDialog;
		private JSONObject loginJson;

		@Override
		protected void onPreExecute() {
			VSTLogger.d(TAG, "::OfflineDocBeatLoginTask::onPreExecute()");
			super.onPreExecute();
			progressDialog = ProgressDialog.show(LoginPinSettingActivity.this, "", getString(R.string.please_wait));
			// Unlike the loader's dialog, this one can be cancelled by the user.
			progressDialog.setCancelable(true);
		}

		@Override
		protected LoginPinResponse doInBackground(Context... params) {
			VSTLogger.d(TAG, "::OfflineDocBeatLoginTask::doInBackground()");
			LoginPinResponse loginResponse = null;
			String pin = pinView.getPIN();
			SharedPreferences sharedPreferences = getSharedPreferences("OFFLINE_DOCBEAT", Context.MODE_PRIVATE);
			String savedPIN = sharedPreferences.getString("USER_DOCBEAT_PIN", "");
			// The cached login is tried only when a PIN was entered, cached data exists and the
			// account is not locked.
			if (!TextUtils.isEmpty(pin)
					&& !TextUtils.isEmpty(offLineLoginData) && !VSTPrefMgr.getUserAccountLocked()) {
				try {
					loginJson = new JSONObject(offLineLoginData);
					JSONParse parser = new JSONParse();
					// The cached JSON is parsed before the PIN is compared. A JSONException, or a
					// missing or different saved PIN, ends in the null return below.
					loginResponse = parser.Login(loginJson);
					// the saved login data is only accepted when the entered PIN matches the saved one
					if (!TextUtils.isEmpty(savedPIN) && savedPIN.equals(pin)) {
						return loginResponse;
					}
				} catch (JSONException e) {
					VSTLogger.e(TAG, "::OfflineDocBeatLoginTask::doInBackground()", e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(LoginPinResponse loginResponse) {
			VSTLogger.i(TAG, "::OfflineDocBeatLoginTask::onPostExecute() User Account Locked=" + VSTPrefMgr.getUserAccountLocked());
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			// A null result, from a PIN mismatch, a locked account or bad JSON, starts
			// loginPinLoader so the server decides.
			if (loginResponse != null) {
				// The dialog is already dismissed here, so the isShowing checks in loginDetails
				// skip it.
				loginDetails(loginResponse, progressDialog, loginJson);
			} else {
				getSupportLoaderManager().initLoader(LOADER, null, loginPinLoader);
			}
		}
	}

	@Override
	public void finish() {
		// Unregisters this activity from AppPINController before the system finishes it; onDestroy
		// clears the running flag again.
		isRunning = false;
		AppPINController.get().setPINActivity(null);
		AppPINController.get().setPINActivityRunning(false);
		VSTLogger.d(TAG, "::finish()");
		super.finish();
	}

	/**
	 * Callback method for when the activity resumes from OS's background
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads the static flag, so callers can ask without holding an instance.
	 */
	public static boolean isRunning() {
		return isRunning;
	}

	private void updateClientSettings() {
		VSTLogger.i(TAG, "Getting saved client settings from server.");
		// Passes this activity to SettingsController to fetch client settings after a server
		// login.
		SettingsController.get().getClientSettingsFromServer(this);
	}

	private void displayAccountLockedPopUp() {
		// Shown when the server reply marks the account as locked.
		PinDialog pDialog = new PinDialog(LoginPinSettingActivity.this, getString(R.string.invalid_login_title), getString(R.string.screen_login_five_attempts_error_msg));
		pDialog.show();
	}
}
