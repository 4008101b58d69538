/*
 * Lets the user pick a saved status message or type a new one for the status type given in the
 * launching intent. It stores the choice in preferences through VSTPrefMgr and hands it back to
 * the caller as the activity result. onCreate binds the views, builds the listeners, reads the
 * intent extras and then lists the saved templates, which are kept as one delimited preference
 * string. A click on a template or on Done applies the message at once when the status type id is
 * "1"; any other id first asks for confirmation in a popup, and a long click offers deletion.
 * While the activity is resumed, a broadcast receiver shows or hides an offline or error banner.
 */
package com.telderio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.adapter.UserStatusAdapter;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.VSTPopupLauncher;
import com.telderio.util.ConnectionDetector;

public class ActivityAddUserStatus extends CustomFragmentActivity
{

    private static final String TAG = "ActivityAddUserStatus";

    private TextView tvTitle;
    private ImageView ivBack;
    private RelativeLayout errorMessageHolder;
    private TextView tvError;
    private EditText etUserStatus;
    private ListView lvUserStatus;
    private Button btnDone;
    private noNetworkConnection noNetwork;

	/**
	 * Value of the "StatusTypeId" extra; "1" skips the confirmation popup, and the same string is
	 * written back to preferences and to the result.
	 */
	private String mStatusType;
	
    private View.OnClickListener mBackListner;
    private View.OnClickListener mDoneListner;
    private View.OnClickListener mStatusClickListener;
    private View.OnLongClickListener mStatusLongClickListner;
    private IAction deleteTemplateHandler;
    private IAction mSilentNotificationHandler;

	private VSTPrefMgr mPrefMgr;

    /**
     * Template clicked in the list while its confirmation popup is open; null means the popup came
     * from Done, so confirming saves the typed text instead.
     */
    private String mSelectedTemplate;
    /**
     * Preference key under which this status type's templates are stored, taken from the
     * "StatusType" extra.
     */
    private String mTemplateType;

	/**
	 * Set by showDeletePopup just before the popup opens and read by deleteTemplateHandler only
	 * when the user confirms.
	 */
	private String mTemplateToBeDeleted;


    private void setmTemplateType(String mTemplateType) {
        this.mTemplateType = mTemplateType;
    }

    private void setmStatusType(String mStatusType) {
        this.mStatusType = mStatusType;
    }

    /**
     * With no "StatusType" extra, templates are read from and written to the "Available_templates"
     * key.
     */
    private String getmTemplateType() {
        if (mTemplateType == null)
            return "Available_templates";

        return mTemplateType;
    }

    private String getmStatusType() {
        return mStatusType;
    }

    /**
     * Preference key for this status type's current message, chosen in initParameters; it stays
     * null for numeric ids other than 1 to 3.
     */
    private String mStatusName;

    public String getmStatusName() {
        return mStatusName;
    }

    public void setmStatusName(String mStatusName) {
        this.mStatusName = mStatusName;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_user_status);
        // Views must be bound before initParameters attaches listeners to them, and initParameters
        // must create mPrefMgr and set the template key before showTemplatesList reads
        // preferences.
        initUI();
        createHandlers();
        initParameters();
		showTemplatesList();
	}

	private void initUI(){

        tvTitle = (TextView) findViewById(R.id.txtHeader);
        ivBack = (ImageView) findViewById(R.id.viewHeaderButton);
        ivBack.setVisibility(View.VISIBLE);
        errorMessageHolder = (RelativeLayout) findViewById(R.id.offlineHeader);
        tvError = (TextView) findViewById(R.id.txtoffline);
        etUserStatus = (EditText) findViewById(R.id.screen_add_user_status_new_status_et);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etUserStatus);
        lvUserStatus = (ListView) findViewById(R.id.screen_add_user_status_status_lv);
        btnDone = (Button)findViewById(R.id.btnHeaderButton);
        btnDone.setVisibility(View.VISIBLE);
    }
    private void createHandlers(){

        mBackListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               onBackClicked();
            }
        };

        mDoneListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClicked();
            }
        };

        mStatusClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each template row delivers its text through a TextView; clicks on any other view
                // do nothing.
                if (v != null && v instanceof TextView) {
                    if("1".equals(getmStatusType())) {
                        // Status type "1" applies the template directly; other types keep the text
                        // in mSelectedTemplate until the popup is confirmed.
                        setExistingTemplate(((TextView) v).getText().toString());
                    }
                    else {
                        mSelectedTemplate = ((TextView) v).getText().toString();
                        displaySilentNotificationPopup();
                    }
                }
            }
        };

        mStatusLongClickListner = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v != null && v instanceof TextView) {
                    String templates = ((TextView) v).getText().toString();
                    showDeletePopup(templates);
                    // Returning true consumes the long press, so no click also fires on the same
                    // row.
                    return true;
                }
                return false;
            }
        };

        deleteTemplateHandler = new IAction() {

			@Override
			public void doAction(Object result)
			{
				// The list is rebuilt after deletion so the removed row disappears; the name comes
				// from the field set when the popup opened.
				deleteTemplate(mTemplateToBeDeleted);
                showTemplatesList();
			}
		};

        mSilentNotificationHandler = new IAction() {
            @Override
            public void doAction(Object result) {

                if(result != null) {
                    // Only the "OK" result acts. A pending template from a list click wins;
                    // otherwise the text typed in the field is saved.
                    if (result.toString().equals("OK")) {

                        if (mSelectedTemplate != null && mSelectedTemplate.length() > 0)
                            setExistingTemplate(mSelectedTemplate);
                        else
                        setNewSatus();
                    }
                }
            }
        };
     }

    private void initParameters(){

        mPrefMgr = new VSTPrefMgr();
        tvTitle.setText("Message");
        btnDone.setText("Done");

        ivBack.setOnClickListener(mBackListner);
        btnDone.setOnClickListener(mDoneListner);

        Intent newIntent = getIntent();
        if (newIntent != null) {
            // Either extra may be missing. A null status type makes Integer.parseInt throw
            // NumberFormatException, which the catch below handles.
            setmTemplateType(newIntent.getStringExtra("StatusType"));
            setmStatusType(newIntent.getStringExtra("StatusTypeId"));
        }

        try {
            // Example: "2" gives "Unavaiable_msg"; null or "abc" falls into the catch and gives
            // "Avaialbe_msg"; "4" hits default and leaves mStatusName null.
            int statusType = Integer.parseInt(getmStatusType());

            switch (statusType) {
                case 1:
                    setmStatusName("Avaialbe_msg");
                    break;
                case 2:
                    setmStatusName("Unavaiable_msg");
                    break;
                case 3:
                    setmStatusName("Busy_msg");
                    break;

                default:
                    break;
            }
        }catch (NumberFormatException e){
            VSTLogger.e(TAG, "::initParameters() failed to retrieve status type="+getmStatusType(), e);
            setmStatusName("Avaialbe_msg");
        }
     }

    private String[] getTemplatesFromPreferences(){
		// All templates of a type live in one string joined by "#!3@3!#"; a missing or empty value
		// yields null.
		String templates = mPrefMgr.getUserStatusPreferences(ActivityAddUserStatus.this).getString(getmTemplateType(),
				"");

        if(templates != null && templates.length() > 0) {
            // Example: "Hi#!3@3!#Be back soon" splits into {"Hi", "Be back soon"}.
            return templates.split("#!3@3!#");
        } else
		return null;
	}

    private void showTemplatesList(){

        String[] templatesArray = getTemplatesFromPreferences();
        // With no templates the list is hidden rather than shown empty.
        if (templatesArray!= null && templatesArray.length > 0 ) {

            lvUserStatus.setVisibility(View.VISIBLE);
            UserStatusAdapter userStatusAdapter = new UserStatusAdapter(ActivityAddUserStatus.this,
                    templatesArray, mStatusClickListener, mStatusLongClickListner);
            lvUserStatus.setAdapter(userStatusAdapter);
        } else
            lvUserStatus.setVisibility(View.GONE);
    }

	private void onBackClicked(){
        finish();
    }

    private void onDoneClicked(){
        // Cleared so that confirming the popup saves the typed text, not a template clicked
        // earlier.
        mSelectedTemplate = null;
        if("1".equals(getmStatusType()))
            setNewSatus();
        else
            displaySilentNotificationPopup();
    }

    private void setNewSatus(){

        // The trimmed text is added to the template list, made the per-status and current
        // "StatusMessage", stored with the status type id, and then returned to the caller.
        String newTemplate = etUserStatus.getText().toString().trim();
        if (newTemplate != null) {
            mPrefMgr.addUserStatusInPreferences(ActivityAddUserStatus.this,getmTemplateType(), newTemplate);
            mPrefMgr.setUserStatusPreferences(ActivityAddUserStatus.this,getmStatusName(), newTemplate);
            mPrefMgr.setUserStatusPreferences(ActivityAddUserStatus.this,"StatusMessage", newTemplate);
            mPrefMgr.setUserStatusPreferences(ActivityAddUserStatus.this,"StatusTypeId", getmStatusType());
            updateUserStatusToDashboard(newTemplate);
            finish();
        }
    }

    private void setExistingTemplate(String templateName){
        mPrefMgr.setUserStatusPreferences(ActivityAddUserStatus.this,getmStatusName(), templateName);
        mPrefMgr.setUserStatusPreferences(ActivityAddUserStatus.this,"StatusMessage", templateName);
        mPrefMgr.setUserStatusPreferences(ActivityAddUserStatus.this,"StatusTypeId", getmStatusType());
        updateUserStatusToDashboard(templateName);
        finish();
    }

    /**
     * Returns the message and the status type id to the caller as RESULT_OK and finishes, so every
     * save path ends the activity here.
     */
    private void updateUserStatusToDashboard(String status){
        Intent newIntent = new Intent();
        newIntent.putExtra("StatusMessage", status);
        newIntent.putExtra("StatusTypeId", getmStatusType());
        setResult(Activity.RESULT_OK, newIntent);
        finish();
    }

	private void deleteTemplate(String templateName)
	{
        // Reads the stored status type and this status type's current message so the code can tell
        // whether the template being deleted is in use.
        String selectedStatusType = mPrefMgr.getUserStatusType(ActivityAddUserStatus.this);
        String userStatus = mPrefMgr.getUserStatusPreferences(ActivityAddUserStatus.this).getString(getmStatusName(),
                "");

        if(templateName != null && !templateName.isEmpty()) {

            if(StringUtils.isNotEmpty(selectedStatusType) && StringUtils.isNotEmpty(userStatus)){
                // Deleting the message currently in use also clears the per-status and
                // "StatusMessage" values and returns "" to the caller, which finishes the
                // activity.
                if(templateName.equals(userStatus)) {
                    mPrefMgr.setUserStatusPreferences(ActivityAddUserStatus.this, getmStatusName(), "");
                    mPrefMgr.setUserStatusPreferences(ActivityAddUserStatus.this, "StatusMessage", "");
                    updateUserStatusToDashboard("");
                }
            }
            // The template is removed from the stored list whether or not it was in use.
            mPrefMgr.deleteStatusTemplateFromUserStatusPreferences(ActivityAddUserStatus.this,getmTemplateType(),templateName);
            VSTLogger.i(TAG,"::deleteTemplate() "+templateName+" template deleted successfully.");
        } else
            VSTLogger.i(TAG,"::deleteTemplate() Unable to delete empty status message="+templateName);
	}

	private void showDeletePopup(String templateName)
	{
        mTemplateToBeDeleted = templateName;
		// The single "Delete" button triggers deleteTemplateHandler; "Cancel" is passed
		// separately.
		VSTPopupLauncher.get().showPopup("", "Delete Status Message", new String[]
		{ "Delete" }, "Cancel", deleteTemplateHandler);
	}

    private void displaySilentNotificationPopup(){
        // Pressing "OK" makes mSilentNotificationHandler apply the pending template or the typed
        // text.
        VSTPopupLauncher.get().showPopup("Message", "Ringtones and vibrations will be disabled while in busy/unavailable state", new String[]
                { "OK" }, "Cancel", mSilentNotificationHandler);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps the receiver active only
        // while the screen is in front.
        registerNetworkReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterBroadcastReceiver();
    }

    /**
     * register broadcast receiver to look for network changes
     */
    private void registerNetworkReceiver(){

        // A new receiver is made on each resume; the field keeps the latest one so onPause
        // unregisters that one.
        noNetwork = new noNetworkConnection();
        // Listens for the custom "NO_NETWORK" action, system connectivity and Wi-Fi state changes,
        // and the app's API error broadcast.
        final IntentFilter filters = new IntentFilter("NO_NETWORK");
        filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filters.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filters.addAction("com.telderio.api.error");
        // From API 33 an export flag is passed; RECEIVER_EXPORTED lets broadcasts sent from
        // outside the app reach the receiver.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(noNetwork,filters, Context.RECEIVER_EXPORTED);
        } else  {
            registerReceiver(noNetwork,filters);
        }

    }
    private void unregisterBroadcastReceiver(){
        // Guards against a pause that happens before any receiver was registered.
        if(noNetwork!=null){
            unregisterReceiver(noNetwork);
        }
    }

    /**
     * Acts only on "com.telderio.api.error" intents that carry ERROR_TYPE. Values 0 to 2 choose
     * the message. Any other value keeps the previous text but still shows the banner.
     */
    private void displayErrorTitle(Context context, Intent intent){
        if(intent!=null) {
            if(intent.getAction().equals("com.telderio.api.error")) {
                if(intent.hasExtra("ERROR_TYPE")){
                    int errorType = intent.getIntExtra("ERROR_TYPE",-1);
                    // Example: ERROR_TYPE 2 shows the SSL certificate message; an unknown value
                    // such as 5 leaves the old text but still shows the banner.
                    switch(errorType){
                        case 0:tvError.setText(context.getResources().getString(R.string.no_network_error_msg));
                            break;
                        case 1:tvError.setText(context.getResources().getString(R.string.service_call_error_msg));
                            break;
                        case 2:tvError.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
                            break;
                    }
                    errorMessageHolder.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    private class noNetworkConnection extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // The connectivity check sets the banner first; displayErrorTitle then runs, so an API
            // error intent shows the banner even while online.
            if (ConnectionDetector.isConnectingToInternet(context)) {

                errorMessageHolder.setVisibility(View.GONE);
                errorMessageHolder.refreshDrawableState();
                errorMessageHolder.invalidate();
            } else {
                tvError.setText(context.getResources().getString(R.string.no_network_error_msg));
                errorMessageHolder.setVisibility(View.VISIBLE);
                errorMessageHolder.refreshDrawableState();
                errorMessageHolder.invalidate();
            }
            displayErrorTitle(context, intent);
        }
    }


}
