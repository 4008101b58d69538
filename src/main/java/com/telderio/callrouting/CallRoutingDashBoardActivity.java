/*
 * Shows who receives calls for each of three routing states (available, unavailable, busy) and
 * lets the user change them. A loader fetches the dashboard JSON, parses it into callrouterRules,
 * caches the raw text in the "RULES" preferences and fills the three name/number rows. Tapping a
 * row opens NumberDisplayFragment with arguments taken from the matching rule, and the header Add
 * button opens AddNewPhoneFragment; both go into mFrameCallContent on the back stack. Fragment
 * callbacks pop those entries by name, restore the dashboard and reload it. A receiver that is
 * live only between onResume and onPause shows or hides the offline header and API error messages.
 */
package com.telderio.callrouting;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.CustomFragmentActivity;
import com.telderio.R;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.Utils;
import com.telderio.wrapper.CallRouterDashboard;
import com.telderio.wrapper.CallRouterNumber;
import com.telderio.wrapper.SetStatus;

import java.util.List;

import org.json.JSONObject;

/**
 * Handles the three row taps and the header Add button itself, and takes the callbacks from both
 * fragments so they can close themselves through this activity.
 */
public class CallRoutingDashBoardActivity extends CustomFragmentActivity implements View.OnClickListener, NumberDisplayFragment.OnPhoneNumberClickListener, AddNewPhoneFragment.OnAddPhoneNumberClickListener
{

    public static final String TAG = "CallRoutingDashBoardActivity";

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private TextView errorText;
    /**
     * Bundle keys used by onClick and onPhoneListItemClicked when building fragment arguments.
     */
    public static final String PHONE_NUMBER_ID = "phone_number_id";
    public static final String NAME = "user_name";
    public static final String STATUS_TYPE_ID = "status";
    /**
     * Container for both fragments; its id is the target of every replace and is also what
     * onBackPressed inspects with findFragmentById.
     */
    FrameLayout mFrameCallContent;
    private FrameLayout mFrameHelpScreen;
    /**
     * COLOR is the argument key and the three COLOR_ values are the tags stored under it (green
     * for available, grey for unavailable, red for busy), not colour values themselves.
     */
    public static String COLOR = "contact_color";
    public static String COLOR_GREEN = "contact_color_green";
    public static String COLOR_GREY = "contact_color_grey";
    public static String COLOR_RED = "contact_color_red";

    // parent view of the dashboard, hidden while a number fragment is shown
    RelativeLayout mRelativeLayoutParent;
    private FragmentTransaction mFragmentTransaction;
    private RelativeLayout mRelParentAvailable, mRelParentUnavailable, mRelParentBusy;
    /**
     * Created lazily once and reused by all three rows, with fresh arguments set on each tap.
     */
    NumberDisplayFragment mNumberDisplayFragment;
    private TextView txtAvailableName, txtAvailableNumber, txtUnavailableName, txtUnavailableNumber, txtBusyName, txtBusyNumber;

    /**
     * Null until the first load succeeds; the loops in onClick test for null, so a tap before then
     * opens the fragment without status or number arguments.
     */
    List<CallRouterDashboard> callrouterRules;

    AddNewPhoneFragment mAddNewPhoneFragment;
    /**
     * Loader id; restartLoader with this id drops any earlier loader so each refresh fetches anew.
     */
    private int LOADER = 9990741;
    private SharedPreferences userDetailPrefs;
    private SharedPreferences sharedPreferenceForRules;

    /**
     * Filled from the "UserId" preference in onCreate (empty if absent) and passed to both
     * fragments under the NAME key.
     */
    String userIdForContactNumbers = "";

    private RelativeLayout relativeOffline;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.call_routing_dashboard);

        relativeOffline = findViewById(R.id.offlineHeader);
        errorText = findViewById(R.id.txtoffline);

        mRelativeLayoutParent = (RelativeLayout) findViewById(R.id.call_routing_parent_view_show_hide);
        mFrameHelpScreen = (FrameLayout) findViewById(R.id.securetext_help_screen);
        ImageView secureTextHelpexit = (ImageView) findViewById(R.id.securetext_help_cross);

        secureTextHelpexit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // showHideMenu toggles, so this check keeps the cross from sliding the help screen
                // back in when it is already hidden.
                if (mFrameHelpScreen.getVisibility() == View.VISIBLE)
                {
                    showHideMenu();
                }
            }
        });

        TextView txtTitle = findViewById(R.id.txtHeader);
        TextView txtAdd = findViewById(R.id.btnHeaderButton);
        txtTitle.setText("Call Routing");
        txtAdd.setVisibility(View.VISIBLE);
        txtAdd.setText(" Add ");
        txtAdd.setOnClickListener(this);

        txtAvailableName = (TextView) findViewById(R.id.txtAvailableCallName);
        txtAvailableNumber = (TextView) findViewById(R.id.txtAvailableCallNumber);

        txtUnavailableName = (TextView) findViewById(R.id.txtUnavailableCallName);
        txtUnavailableNumber = (TextView) findViewById(R.id.txtUnavailableCallNumber);

        txtBusyName = (TextView) findViewById(R.id.txtBusyCallName);
        txtBusyNumber = (TextView) findViewById(R.id.txtBusyCallNumber);

        mRelParentAvailable = (RelativeLayout) findViewById(R.id.relativeAvailableCall);
        mRelParentUnavailable = (RelativeLayout) findViewById(R.id.relativeUnavailableCall);
        mRelParentBusy = (RelativeLayout) findViewById(R.id.relativeBusyCall);

        mRelParentAvailable.setOnClickListener(this);
        mRelParentUnavailable.setOnClickListener(this);
        mRelParentBusy.setOnClickListener(this);

        ImageView ivBack = (ImageView) findViewById(R.id.viewHeaderButton);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mFrameCallContent = (FrameLayout) findViewById(R.id.frame_call_content);

        // The dashboard request only starts when a connection is detected; otherwise a Wi-Fi alert
        // is shown and no data is loaded.
        if (ConnectionDetector.isConnectingToInternet(CallRoutingDashBoardActivity.this))
        {
            loadRefreshDataToList();
        }
        else
        {
            Utils.alertForWIFISettingsFinish(getString(R.string.alert_WIFIdisabled_title), getString(R.string.alert_WIFIdisabled_msg), this);
        }

        // Read after the loader has started, which is fine because its result is delivered later
        // on the main thread.
        userDetailPrefs = getApplicationContext().getSharedPreferences("USER_DETAIL", Context.MODE_MULTI_PROCESS);
        userIdForContactNumbers = userDetailPrefs.getString("UserId", "");
        TextView statusTextCallRouting = (TextView) findViewById(R.id.call_routing_status_txt_value);
        try
        {
            // The status id is stored as a string, defaulting to "1"; for example "3" gives a red
            // BUSY label. Values other than 1 to 3 leave the label as laid out, and a non-numeric
            // value throws NumberFormatException, which is caught with the same result.
            int statusType = Integer.parseInt(userDetailPrefs.getString("StatusTypeId", "1"));
            switch (statusType)
            {
                case 1:
                    statusTextCallRouting.setBackgroundColor(getResources().getColor(R.color.green));
                    statusTextCallRouting.setText("AVAILABLE");
                    break;
                case 2:
                    statusTextCallRouting.setBackgroundColor(getResources().getColor(R.color.gray));
                    statusTextCallRouting.setText("UNAVAILABLE");
                    break;
                case 3:
                    statusTextCallRouting.setBackgroundColor(getResources().getColor(R.color.red));
                    statusTextCallRouting.setText("BUSY");
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Sets the initial header state; from onResume on, the network receiver keeps it updated.
        if (ConnectionDetector.isConnectingToInternet(this))
        {
            relativeOffline.setVisibility(View.GONE);
        }
        else
        {
            relativeOffline.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with onPause so the receiver is registered only while the screen is in the
        // foreground; a new receiver instance is created on every resume.
        registerNetworkReceiver();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Must unregister the same instance registered in onResume, which is why it is kept in the
        // noNetwork field.
        unregisterBroadcastReceiver();
    }

    /**
     * Slides the help screen in or out
     */
    private void showHideMenu()
    {
        TranslateAnimation translateAnimation;

        AnimationSet as = new AnimationSet(true);
        // When hidden, the panel is made visible first and slides up from the bottom edge; for
        // example, with a 1920 px high display it moves from y=1920 to y=1 over 600 ms.
        if (mFrameHelpScreen.getVisibility() == View.GONE)
        {
            mFrameHelpScreen.setVisibility(View.VISIBLE);
            translateAnimation = new TranslateAnimation(0, 0, getResources().getDisplayMetrics().heightPixels, 1);
        }
        else
        {
            translateAnimation = new TranslateAnimation(0, 0, 1, getResources().getDisplayMetrics().heightPixels);
            // Hiding sets GONE in a runnable posted to the view's queue rather than inline, after
            // the slide-down animation has been attached.
            mFrameHelpScreen.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mFrameHelpScreen.invalidate();
                    mFrameHelpScreen.setVisibility(View.GONE);
                }
            });
        }
        as.addAnimation(translateAnimation);
        as.setDuration(600);
        mFrameHelpScreen.setAnimation(as);
        as.start();
    }



    public void loadRefreshDataToList()
    {
        // Called from onCreate and again after a number is chosen in NumberDisplayFragment, so the
        // rows reflect the server's latest rules.
        getSupportLoaderManager().restartLoader(LOADER, null, callRoutingLoader);
    }

    private LoaderManager.LoaderCallbacks<JSONObject> callRoutingLoader = new LoaderManager.LoaderCallbacks<JSONObject>()
    {
        // Shown in onCreateLoader and dismissed at the end of onLoadFinished on every path,
        // including failures and a null result.
        private ProgressDialog progressDialog;

        @Override
        public Loader<JSONObject> onCreateLoader(int i, Bundle bundle)
        {
            // Creating the loader is what opens the progress dialog, so each restartLoader call
            // shows it again.
            progressDialog = ProgressDialog.show(CallRoutingDashBoardActivity.this, "", getString(R.string.please_wait));
            //server url to call the service
            String serviceUrl = JSONServiceURL.callRoutingDashboard();
            //requesting the call routing dashboard
            return new JSONLoader(CallRoutingDashBoardActivity.this, serviceUrl, null, 1, "get_contact");
        }

        @Override
        public void onLoadFinished(Loader<JSONObject> loader, JSONObject result)
        {
            JSONParse parse = new JSONParse();
            // TIMEOUT and FILE_NOT_FOUND keys mark failed requests and both show the same timeout
            // toast; a null result shows nothing; in all three cases the rows keep their previous
            // text.
            if (result != null && result.has("TIMEOUT"))
            {
                Toast.makeText(CallRoutingDashBoardActivity.this, getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
            }
            else if (result != null && result.has("FILE_NOT_FOUND"))
            {
                Toast.makeText(CallRoutingDashBoardActivity.this, getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
            }
            else if (result != null)
            {
                // The parsed rules are kept for onClick, and the raw response text is saved under
                // RULES_OBJ.
                callrouterRules = parse.callRouterDashBoard(result);

                // this is to store the result from API side
                sharedPreferenceForRules = getApplicationContext().getSharedPreferences("RULES", Context.MODE_MULTI_PROCESS);
                String rules = result.toString();
                // commit writes synchronously, so the cached rules are on disk before the rows are
                // filled.
                sharedPreferenceForRules.edit().putString("RULES_OBJ", rules).commit();

                // Each rule is matched to a row by its status name, ignoring case, against the
                // string resources. A later rule with the same status overwrites an earlier one's
                // text, rules with other names are skipped, and a row with no matching rule keeps
                // whatever it showed before.
                for (int i = 0; i < callrouterRules.size(); i++)
                {
                    CallRouterDashboard dashboardObj = callrouterRules.get(i);
                    SetStatus statusObj = dashboardObj.getStatus();
                    if (statusObj.getStatusName().equalsIgnoreCase(getString(R.string.available_status)))
                    {
                        CallRouterNumber numberObjAvailable = dashboardObj.getNumber();
                        txtAvailableName.setText(numberObjAvailable.getName());
                        txtAvailableNumber.setText(Utils.convertToUSPhoneNumberFormat(numberObjAvailable.getNumber()));

                    }
                    else if (statusObj.getStatusName().equalsIgnoreCase(getString(R.string.unavailable_status)))
                    {
                        CallRouterNumber numberObjUnavailable = dashboardObj.getNumber();
                        txtUnavailableName.setText(numberObjUnavailable.getName());
                        txtUnavailableNumber.setText(Utils.convertToUSPhoneNumberFormat(numberObjUnavailable.getNumber()));
                    }
                    else if (statusObj.getStatusName().equalsIgnoreCase(getString(R.string.busy_status)))
                    {

                        CallRouterNumber numberObjBusy = dashboardObj.getNumber();
                        txtBusyName.setText(numberObjBusy.getName());
                        txtBusyNumber.setText(Utils.convertToUSPhoneNumberFormat(numberObjBusy.getNumber()));
                    }
                }
            }
            // Reached on every branch above, so the dialog never stays open after a load finishes.
            progressDialog.dismiss();
        }

        @Override
        public void onLoaderReset(Loader<JSONObject> loader)
        {

        }
    };


    /**
     * The three row branches differ only in the colour tag and the status name they look for. The
     * first rule with that status supplies STATUS_TYPE_ID (converted to a string) and
     * PHONE_NUMBER_ID; if no rule matches, those keys are left out of the arguments.
     */
    @Override
    public void onClick(View v)
    {

        if (v.getId() == R.id.relativeAvailableCall)
        {
            // Only the first tap creates the fragment; later taps on any row give the same
            // instance new arguments.
            if (mNumberDisplayFragment == null)
                mNumberDisplayFragment = new NumberDisplayFragment();
            Bundle args = new Bundle();
            args.putString(COLOR, COLOR_GREEN);
            args.putString(NAME, userIdForContactNumbers);
            // Stops at the first match, so if two rules share a status, the one nearest the start
            // of the list is used.
            for (int i = 0; callrouterRules != null && i < callrouterRules.size(); i++)
            {
                if (callrouterRules.get(i).getStatus().getStatusName().equalsIgnoreCase(getString(R.string.available_status)))
                {
                    args.putString(STATUS_TYPE_ID, "" + callrouterRules.get(i).getStatus().getStatusTypeId());
                    args.putString(PHONE_NUMBER_ID, callrouterRules.get(i).getNumber().id);
                    break;
                }
            }
            mNumberDisplayFragment.setArguments(args);
            mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(mFrameCallContent.getId(), mNumberDisplayFragment);
            // The back-stack name is the simple class name "NumberDisplayFragment", which
            // onBackPressed and onPhoneListItemClicked pop by that literal string, so renaming the
            // class changes what they find.
            mFragmentTransaction.addToBackStack(mNumberDisplayFragment.getClass().getSimpleName());
            // The dashboard is hidden before the commit, and the pop paths make it visible again.
            mRelativeLayoutParent.setVisibility(View.GONE);
            // commitAllowingStateLoss lets the commit go through even after the activity state has
            // been saved, at the cost that the transaction may not be restored.
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();

        }
        else if (v.getId() == R.id.relativeUnavailableCall)
        {
            if (mNumberDisplayFragment == null)
                mNumberDisplayFragment = new NumberDisplayFragment();
            Bundle args = new Bundle();
            args.putString(COLOR, COLOR_GREY);
            args.putString(NAME, userIdForContactNumbers);
            for (int i = 0; callrouterRules != null && i < callrouterRules.size(); i++)
            {
                if (callrouterRules.get(i).getStatus().getStatusName().equalsIgnoreCase(getString(R.string.unavailable_status)))
                {
                    args.putString(STATUS_TYPE_ID, "" + callrouterRules.get(i).getStatus().getStatusTypeId());
                    args.putString(PHONE_NUMBER_ID, callrouterRules.get(i).getNumber().id);
                    break;
                }
            }
            mNumberDisplayFragment.setArguments(args);
            mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(mFrameCallContent.getId(), mNumberDisplayFragment);
            mFragmentTransaction.addToBackStack(mNumberDisplayFragment.getClass().getSimpleName());
            mRelativeLayoutParent.setVisibility(View.GONE);
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();

        }
        else if (v.getId() == R.id.relativeBusyCall)
        {
            if (mNumberDisplayFragment == null)
                mNumberDisplayFragment = new NumberDisplayFragment();
            Bundle args = new Bundle();
            args.putString(COLOR, COLOR_RED);
            args.putString(NAME, userIdForContactNumbers);
            for (int i = 0; callrouterRules != null && i < callrouterRules.size(); i++)
            {
                if (callrouterRules.get(i).getStatus().getStatusName().equalsIgnoreCase(getString(R.string.busy_status)))
                {
                    args.putString(STATUS_TYPE_ID, "" + callrouterRules.get(i).getStatus().getStatusTypeId());
                    args.putString(PHONE_NUMBER_ID, callrouterRules.get(i).getNumber().id);
                    break;
                }
            }

            mNumberDisplayFragment.setArguments(args);
            mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(mFrameCallContent.getId(), mNumberDisplayFragment);
            mFragmentTransaction.addToBackStack(mNumberDisplayFragment.getClass().getSimpleName());
            mRelativeLayoutParent.setVisibility(View.GONE);
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();

        }
        else if (v.getId() == R.id.btnHeaderButton)
        {
            mAddNewPhoneFragment = new AddNewPhoneFragment();
            Bundle args = new Bundle();
            args.putString(NAME, userIdForContactNumbers);
            mAddNewPhoneFragment.setArguments(args);
            mFragmentTransaction = getSupportFragmentManager().beginTransaction();

            mFragmentTransaction.replace(mFrameCallContent.getId(), mAddNewPhoneFragment);
            mFragmentTransaction.addToBackStack(mAddNewPhoneFragment.getClass().getSimpleName());
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
        }

    }

    @Override
    public void onPhoneListItemClicked(int position)
    {
        // A position of -1 asks for the add-number form, which opens exactly as from the Add
        // button; any other position means a number was chosen.
        if (position == -1)
        {
            mAddNewPhoneFragment = new AddNewPhoneFragment();
            Bundle args = new Bundle();
            args.putString(NAME, userIdForContactNumbers);
            mAddNewPhoneFragment.setArguments(args);
            mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(mFrameCallContent.getId(), mAddNewPhoneFragment);
            mFragmentTransaction.addToBackStack(mAddNewPhoneFragment.getClass().getSimpleName());
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
        }
        else if (position != -1)
        {
            // Making the dashboard visible is posted, so it runs after this callback and the pop
            // below have finished.
            Handler handler = new Handler();
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mRelativeLayoutParent.setVisibility(View.VISIBLE);
                }
            });
            // POP_BACK_STACK_INCLUSIVE removes the named entry itself as well as anything above
            // it, which returns the frame to its empty state.
            getSupportFragmentManager().popBackStackImmediate("NumberDisplayFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

            loadRefreshDataToList();
        }
    }

    @Override
    public void onBackPressed()
    {
        // An open help screen takes the back press first: it slides out and nothing else happens.
        if (mFrameHelpScreen != null)
        {
            if (mFrameHelpScreen.getVisibility() == View.VISIBLE)
            {
                if (mFrameHelpScreen.getVisibility() == View.VISIBLE)
                {
                    showHideMenu();
                }
                return;
            }
        }
        // Only NumberDisplayFragment needs custom handling, because opening it hid the dashboard;
        // the fragment is matched by its simple class name, ignoring case.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(mFrameCallContent.getId());
        if (currentFragment != null && currentFragment.getClass().getSimpleName().equalsIgnoreCase("NumberDisplayFragment"))
        {
            getSupportFragmentManager().popBackStackImmediate("NumberDisplayFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Handler handler = new Handler();
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mRelativeLayoutParent.setVisibility(View.VISIBLE);
                }
            });

        }
        else
        {
            // The default behaviour pops any remaining back-stack entry, such as the add form, or
            // finishes the activity when the stack is empty.
            super.onBackPressed();
        }
    }

    @Override
    public void onAddPhoneClicked(int item)
    {
        // Closes the add form by its back-stack name without reloading the dashboard.
        getSupportFragmentManager().popBackStackImmediate("AddNewPhoneFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides a keyboard the form left open; nothing changes if none was open.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }


    /**
     * Holds the receiver registered by the latest onResume so onPause can unregister that same
     * instance; it is null until the first resume.
     */
    private noNetworkConnection noNetwork;

    private void registerNetworkReceiver()
    {
        noNetwork = new noNetworkConnection();
        // "NO_NETWORK" and "com.telderio.api.error" are app-defined actions; the other two are
        // platform connectivity broadcasts.
        IntentFilter filter = new IntentFilter("NO_NETWORK");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("com.telderio.api.error");
        // From Android 13 the registration takes an export flag; RECEIVER_EXPORTED lets broadcasts
        // sent from outside the app reach this receiver as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(noNetwork, filter, Context.RECEIVER_EXPORTED);
        }
        else
        {
            registerReceiver(noNetwork, filter);
        }
    }

    /**
     * The null check covers an onPause that was not preceded by a registration.
     */
    private void unregisterBroadcastReceiver(){
        if(noNetwork != null){
            unregisterReceiver(noNetwork);
        }
    }

    private class noNetworkConnection extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Every action that arrives triggers a fresh connectivity check, whatever the action
            // was.
            if (ConnectionDetector.isConnectingToInternet(CallRoutingDashBoardActivity.this))
            {
                relativeOffline.setVisibility(View.GONE);
                relativeOffline.refreshDrawableState();
                relativeOffline.invalidate();

            }
            else
            {
                errorText.setText(getResources().getString(R.string.no_network_error_msg));
                relativeOffline.setVisibility(View.VISIBLE);
                relativeOffline.refreshDrawableState();
                relativeOffline.invalidate();

            }
            displayErrorTitle(CallRoutingDashBoardActivity.this, intent);
        }
    }

    private void displayErrorTitle(Context context, Intent intent)
    {
        // Runs after the connectivity check, so for an API error its message replaces the text set
        // there and shows the header even when the device is connected.
        if (intent != null && intent.getAction().equals("com.telderio.api.error"))
        {
            if (intent.hasExtra("ERROR_TYPE"))
            {
                int errorType = intent.getIntExtra("ERROR_TYPE", -1);
                // Codes map to messages as 0 to network, 1 to service call, and 2 to SSL
                // certificate; for example, ERROR_TYPE=2 sets the SSL text. Any other code leaves
                // the text as it was.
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
                // Shown whenever the extra is present, even for a code that matched no case above.
                relativeOffline.setVisibility(View.VISIBLE);

            }
        }
    }


}
