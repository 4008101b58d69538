/*
 * Runs the PIN login screen: a login field, hidden when a saved username exists, and four
 * one-character PIN fields whose text watchers move focus forward and back. Once the four fields
 * together hold four characters and a connection is present, a loader sends the login and PIN to
 * the login service. On success the username is saved, the response's organizational groups are
 * flattened into parallel string lists, and MainActivity is started with them. On failure the PIN
 * fields are cleared and entry restarts at pin1. A static flag is set in onCreate and cleared in
 * finish, and onStop always finishes the screen.
 */
package com.telderio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.json.JSONHelper;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.managers.VSTActivityLauncher;
import com.telderio.ui.managers.VSTPopupLauncher;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;
import com.telderio.wrapper.LoginPinResponse;
import com.telderio.wrapper.OrganizationRule;
import com.telderio.wrapper.OrganizationalGroup;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginPinActivity extends VSTFragmentActivity{	
    
	/**
	 * Static position counter shared by all four watchers; it is reset to 1 in onCreate and after
	 * a failed login, and selects which PIN field gets focus and is enabled.
	 */
	public static int PIN_COUNT=1;
	/**
	 * The same id is used to start the loader and to destroy it in onLoadFinished, so each
	 * completed attempt leaves no loader behind and the next four-character PIN creates a fresh
	 * request.
	 */
	private int LOADER=7553588;
	private TextView enterLoginText;
    private static boolean isRunning = false;
	private EditText loginEmail,pin1,pin2,pin3,pin4;
	private TextWatchControl[] textWatchControl;
	JSONParse jsonService=new JSONParse();

	public static String TAG = "LoginPinActivity";
	public StringBuilder pinNumber;

	ArrayList<String> attributesList = new ArrayList<String>();
	ArrayList<String> groupNameList = new ArrayList<String>();
	ArrayList<String> groupTypeList = new ArrayList<String>();
	ArrayList<String> groupIdList = new ArrayList<String>();
	ArrayList<String> imageUrlList = new ArrayList<String>();
	ArrayList<String> showIconList = new ArrayList<String>();
	ArrayList<String> parentGroupIdList = new ArrayList<String>();

	SharedPreferences saveUserName;
	SharedPreferences.Editor shared_preferences_editor; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isRunning = true;        
		PIN_COUNT=1;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_pin);
		init();

		loginEmail = (EditText)findViewById(R.id.txtlogin);
		VSTHelper.get().disableSuggestionsForSamsungAndNougat(loginEmail);

		// Shared preference for username
		saveUserName = getSharedPreferences("USERNAME_DOCBEAT", Context.MODE_MULTI_PROCESS);
		shared_preferences_editor=saveUserName.edit();
		String strUserName=saveUserName.getString("USER_DOCBEAT", "");
		// With a saved name the login field is hidden but still filled, because the login request
		// reads its text.
		if(strUserName.length()>0){
			pin1.requestFocus();
			loginEmail.setText(strUserName);
			enterLoginText.setText("Enter your PIN");
			loginEmail.setVisibility(View.GONE);
		}else{
			loginEmail.requestFocus();
			enterLoginText.setText("Enter your Login and PIN");
		}
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}
	private void init()
	{
		pin1=(EditText)findViewById(R.id.txtpin1);
		pin2=(EditText)findViewById(R.id.txtpin2);
		pin3=(EditText)findViewById(R.id.txtpin3);
		pin4=(EditText)findViewById(R.id.txtpin4);
		enterLoginText=(TextView)findViewById(R.id.enterLogin_Pin);
		addTextListeners();
	}
	private void addTextListeners(){

		// Watcher i is attached to pin(i+1); removeTextListeners detaches these same instances, so
		// they must be kept in this array.
		textWatchControl=new TextWatchControl[4];

		for(int i=0; i<4; i++){

			textWatchControl[i]=new TextWatchControl();
		}
		pin1.addTextChangedListener(textWatchControl[0]);
		pin2.addTextChangedListener(textWatchControl[1]);
		pin3.addTextChangedListener(textWatchControl[2]);
		pin4.addTextChangedListener(textWatchControl[3]);
	}
	private void removeTextListeners()
	{
		pin1.removeTextChangedListener(textWatchControl[0]);
		pin2.removeTextChangedListener(textWatchControl[1]);
		pin3.removeTextChangedListener(textWatchControl[2]);
		pin4.removeTextChangedListener(textWatchControl[3]);
	}


	private class TextWatchControl implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// A field holding one character steps the counter forward, and a cleared field steps
			// it back. Typing into pin1 from 1 gives 2 and focuses pin2; typing into pin3 gives 4,
			// which focuses pin4 and resets the counter to 0.
			if(s.length()==1){

				PIN_COUNT++;
			}else{

				PIN_COUNT--;
			}

			if(PIN_COUNT==1){
				pin1.requestFocus();
				pin1.setEnabled(true);
			}

			if(PIN_COUNT==2){
				pin2.requestFocus();
				pin2.setEnabled(true);
			}

			if(PIN_COUNT==3){
				pin3.requestFocus();
				pin3.setEnabled(true);
			}

			if(PIN_COUNT==4){
				pin4.requestFocus();
				pin4.setEnabled(true);

				PIN_COUNT=0;
			}
		}
		@Override
		public void afterTextChanged(Editable s) {

			if(pinNumber == null){
				pinNumber = new StringBuilder();
			}

			// The buffer is rebuilt from all four fields on every change, so a cleared field adds
			// nothing. Login fires only when the total is exactly 4 characters, for example
			// "1"+"2"+"3"+"4".
			pinNumber.setLength(0);
			pinNumber.append(pin1.getText()).append(pin2.getText()).append(pin3.getText()).append(pin4.getText());

			Log.i(TAG, "PIN_COUNT--"+PIN_COUNT);

			if(pinNumber.length()==4)
			{
				// Without a connection no request is made, and an alert is shown instead.
				if(ConnectionDetector.isConnectingToInternet(LoginPinActivity.this))
					getSupportLoaderManager().initLoader(LOADER, null, loginPinLoader);
				else
				{	
					Utils.alertForWIFISettings(getString(R.string.alert_WIFIdisabled_title), getString(R.string.alert_WIFIdisabled_msg), LoginPinActivity.this);

				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}
	}

	private LoaderManager.LoaderCallbacks<JSONObject> loginPinLoader=new LoaderManager.LoaderCallbacks<JSONObject>(){
		// Kept on the callback object rather than per response, so it is only replaced when a
		// response carries a matching rule and otherwise keeps its earlier value.
		private String isClosedNetwork = "FALSE";
		private ProgressDialog progressDialog;
		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
			// The dialog opened here is dismissed in onLoadFinished after every branch.
			progressDialog = ProgressDialog.show(LoginPinActivity.this,"",getString(R.string.please_wait)); 
			progressDialog.setCancelable(true);
			return new JSONLoader(LoginPinActivity.this, JSONServiceURL.LoginPinURL(loginEmail.getText().toString().trim(), pinNumber),
					null, 1,"login");
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> arg0, JSONObject doctorData) {
			// Responses are checked in this order: a TIMEOUT key, a FILE_NOT_FOUND key (further
			// split by the HTTP code), a parsed body, and finally a null result, which shows the
			// server error alert.
			if(doctorData != null && doctorData.has("TIMEOUT")){
				Toast.makeText(LoginPinActivity.this, getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
							}
			else if(doctorData != null && doctorData.has("FILE_NOT_FOUND")){
				
				int responseCode = JSONHelper.getResCode();
				// 420 and 423 signal a locked account or too many failed attempts
				if( responseCode == 420 
						|| responseCode == 423 ){
					
					VSTPopupLauncher.get().showPopup("Invalid Login",getResources().getString(R.string.screen_login_five_attempts_error_msg) ,null, "OK", null);
				
				}else{
					
					VSTPopupLauncher.get().showPopup("Invalid Login", "Invalid email or PIN", null, "OK", null);
				}
				
			}else if(doctorData!=null){
				LoginPinResponse loginPinResponse;

				loginPinResponse=new JSONParse().Login(doctorData);
				if(loginPinResponse.getStatus().equalsIgnoreCase("ok"))
				{
					
					// The token is compared with the literal text "null", not with a null
					// reference.
					if (loginPinResponse.getNetworkToken().equalsIgnoreCase("null")) {
						UtilityClass.isNetworkNumAvailabel = false;
					}else{
						UtilityClass.isNetworkNumAvailabel = true;
					}
					ArrayList<OrganizationalGroup> orgGroup = loginPinResponse.getOrgGroup();


					// Each group adds one entry to each of the seven lists, so one index across
					// all lists describes one group. The lists are fields that are never cleared
					// here, so a second successful load in the same instance would append to them.
					if(loginPinResponse.getOgrGroupSize() > 0){
						if(orgGroup != null){
							for (int i = 0; i < loginPinResponse.getOgrGroupSize(); i++) {
								attributesList.add(orgGroup.get(i).getAttributes());
								groupNameList.add(orgGroup.get(i).getGroupName());
								groupTypeList.add(orgGroup.get(i).getGroupType());
								groupIdList.add(orgGroup.get(i).getGroupId());
								imageUrlList.add(orgGroup.get(i).getGroupImageUrl());
								showIconList.add(orgGroup.get(i).getGroupShowIcon());
								parentGroupIdList.add(orgGroup.get(i).getParentGroupId());
								ArrayList<OrganizationRule> org_rules = orgGroup.get(i).getOrg_rules();
								if(org_rules != null){
									for (int j = 0; j < org_rules.size(); j++) {
										OrganizationRule orgRule = org_rules.get(j);
										// Every group's rules are scanned, so the last
										// isClosedNetwork rule found wins.
										if(orgRule.getRuleType().equalsIgnoreCase("isClosedNetwork")){
											isClosedNetwork = orgRule.getRuleValue();
										}
									}
								}
							}
						}
					}
					
					// Saving the trimmed login makes the next launch hide the login field and ask
					// only for the PIN.
					shared_preferences_editor.putString("USER_DOCBEAT", loginEmail.getText().toString().trim());
					shared_preferences_editor.commit();

					Intent mainintent = new Intent(LoginPinActivity.this, MainActivity.class);
					Bundle loginBundle = new Bundle();
					loginBundle.putString("DOC_DATA", doctorData.toString());
					loginBundle.putString("isClosedNetwork", isClosedNetwork);
					loginBundle.putStringArrayList("ATTRIBUTE_LIST", attributesList);
					loginBundle.putStringArrayList("GROUPNAME_LIST", groupNameList);
					loginBundle.putStringArrayList("GROUPTYPE_LIST", groupTypeList);
					loginBundle.putStringArrayList("GROUPID_LIST", groupIdList);
					loginBundle.putStringArrayList("IMAGE_URL_LIST", imageUrlList);
					loginBundle.putStringArrayList("SHOW_ICON_LIST", showIconList);
					loginBundle.putStringArrayList("PARENT_GROUP_ID_LIST", parentGroupIdList);
					mainintent.putExtras(loginBundle);
					VSTActivityLauncher.get().startActivity(LoginPinActivity.this, mainintent);

					// This dismiss happens before finish; the dismiss after the branches runs
					// again on the same dialog.
					progressDialog.dismiss();
					finish();

				}
				else
				{
					loginEmail.requestFocus();
					// Listeners are detached before clearing so the setText("") calls do not fire
					// the watchers, which would move the counter and rebuild the PIN buffer. They
					// are reattached once the fields are empty.
					removeTextListeners();
					pin1.setText("");
					pin2.setText("");
					pin3.setText("");
					pin4.setText("");
					pinNumber=null;
					addTextListeners();
					alertDialog("Invalid EmailId or Pin Number");
					// The counter is reset after the listeners are back, and pin2 to pin4 are
					// disabled so entry starts again at pin1.
					PIN_COUNT=1;

					pin2.setEnabled(false);
					pin3.setEnabled(false);
					pin4.setEnabled(false);
				}
			}else{
				Utils.alertForServerError( getString(R.string.alert_ServerError_title) ,getString(R.string.alert_ServerError_msg ) , LoginPinActivity.this);			
			}
			progressDialog.dismiss();
			// Destroying the loader is what lets initLoader with the same id start a new request
			// on the next attempt.
			getSupportLoaderManager().destroyLoader(LOADER);
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> arg0) {
		}

	};

	public static String isEmailValid(String inputEmail) {

		String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputEmail);
		boolean status = matcher.matches();
		if(status)
			return "true";
		else
			return "false";
	}

	/**
	 * Shows a dialog that cannot be cancelled by tapping outside it; its only button just closes
	 * it.
	 */
	public void alertDialog(String msg) {

		AlertDialog.Builder alertkDialog = new AlertDialog.Builder(LoginPinActivity.this);
		alertkDialog.setMessage(msg).setCancelable(false)
		.setPositiveButton("ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog al = alertkDialog.create();

		al.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}
	
	@Override
	public void finish() {
		isRunning = false;
		super.finish();
	}
	
    /**
     * Lets other classes check whether this screen is between onCreate and finish.
     */
    public static boolean isRunning() {
        return isRunning;
    }

}
