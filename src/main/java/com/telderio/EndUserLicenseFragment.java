/*
 * Shows the end user license agreement in a WebView under a title bar with a back button, plus a
 * footer field and a button that copies the agreement's URL. The URL is read once, in the
 * constructor, and used for loading the page, for the footer text and for the clipboard.
 * onCreateView creates the click handlers, builds the layout, registers a local broadcast receiver
 * and fills the URL field, in that order. While the view exists, the receiver shows or hides an
 * error banner in the title bar, and it is unregistered in onDestroyView or onDetach, whichever
 * comes first.
 */
package com.telderio;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.managers.RM;
import com.telderio.util.ConnectionDetector;

public class EndUserLicenseFragment extends Fragment
{
    private RelativeLayout mEndUserLicenseHolder;
    private LinearLayout mLeftTitleBarHolder;
    private RelativeLayout mTitleHolder;
    private WebView wvLincenseAgreement;
    private EditText etLicenseUrl;
    private ImageView btnBack;
    private  Button btnCopyUrl;
    private View.OnClickListener copyUrlClickListner, backBtnClickListener;
    private LicenseWebViewClient mLicenseWVClient;
    private RelativeLayout mErrorMsgHolder;
    private TextView tvErrorMsg;
    private NetworkBroadcastReceiver mNetworkReceiver;
    private String mLincenseUrl;


    /**
     * The agreement URL is fixed when the fragment is constructed; later changes from StringUtils
     * are not seen by this instance.
     */
    public EndUserLicenseFragment()
    {
        mLincenseUrl = StringUtils.getEULAUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // The handlers must exist before buildLayout attaches them, and setLincenseUrl needs the
        // EditText that buildLayout finds.
        createHandlers();
        buildLayout(container, inflater);
        setLolcalBroadcastReciever();
        setLincenseUrl();
        return mEndUserLicenseHolder;
    }

    private void createHandlers()
    {
        copyUrlClickListner = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Toast.makeText(getActivity(), "Copied", Toast.LENGTH_LONG).show();
                ClipboardManager clipboard =(ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the agreement URL as plain text, under a fixed clip label.
                ClipData clip = ClipData.newPlainText("VST Android license agreement", mLincenseUrl);
                clipboard.setPrimaryClip(clip);
            }
        };

        backBtnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Pops this fragment's back stack when it has entries; otherwise the activity's
                // own back handling runs.
                FragmentManager fm = getFragmentManager();
                if (null != fm && fm.getBackStackEntryCount() > 0)
                {
                    fm.popBackStack();
                }
                else
                {
                    getActivity().onBackPressed();
                }
            }
        };
    }

    /**
     * Inflates the screen without attaching it to the container, since the returned view is handed
     * back from onCreateView. A separately inflated title bar is then added into its title holder,
     * with a back button built in code. The WebView starts loading the agreement URL, and the copy
     * button is wired.
     */
    private void buildLayout(ViewGroup container, LayoutInflater inflater)
    {
        mEndUserLicenseHolder = (RelativeLayout) inflater.inflate(R.layout.fragment_end_user_license, container, false);

        RelativeLayout titleHolder = (RelativeLayout)mEndUserLicenseHolder.findViewById(R.id.end_user_license_screen_title_holder);

        // Inflated with attachToRoot false and added to titleHolder explicitly once it is
        // configured.
        mTitleHolder = (RelativeLayout)inflater.inflate(R.layout.title_bar_layout, titleHolder, false);
        mTitleHolder.setId(5176);
        TextView title_txt = (TextView)mTitleHolder.findViewById(R.id.title_bar_label);
        title_txt.setText("End User License Agreement");

        mLeftTitleBarHolder = (LinearLayout)mTitleHolder.findViewById(R.id.title_bar_left_holder);
        // A 10 dp left padding, converted to pixels for this device by RM.
        mLeftTitleBarHolder.setPadding(RM.get(getActivity()).dipToPixels(10),0,0,0);

        btnBack = new ImageView(getActivity());
        btnBack.setBackgroundResource(R.drawable.btn_back);
        btnBack.setOnClickListener(backBtnClickListener);

        mLeftTitleBarHolder.addView(btnBack);
        mLeftTitleBarHolder.setVisibility(View.VISIBLE);

        // These banner views belong to the title bar and are the ones the network receiver shows,
        // hides and fills with text.
        mErrorMsgHolder = mTitleHolder.findViewById(R.id.title_bar_error_msg_holder);
        tvErrorMsg = mTitleHolder.findViewById(R.id.title_bar_error_msg_tv);


        titleHolder.addView(mTitleHolder);

        wvLincenseAgreement = (WebView)mEndUserLicenseHolder.findViewById(R.id.end_user_license_screen_agreement_wv);
        // UTF-8 is used to decode pages that do not declare their own character set.
        wvLincenseAgreement.getSettings().setDefaultTextEncodingName("UTF-8");
        wvLincenseAgreement.setWebViewClient(mLicenseWVClient);
        wvLincenseAgreement.loadUrl(mLincenseUrl);

        etLicenseUrl = (EditText)mEndUserLicenseHolder.findViewById(R.id.end_user_license_screen_footer_url_et);
        btnCopyUrl = (Button)mEndUserLicenseHolder.findViewById(R.id.end_user_license_screen_url_copy_btn);
        btnCopyUrl.setOnClickListener(copyUrlClickListner);

    }

    /**
     * Registered through LocalBroadcastManager, so only intents sent through that same manager
     * inside the app reach it, including those carrying the connectivity and Wi-Fi action names.
     */
    private void setLolcalBroadcastReciever() {
        mNetworkReceiver = new NetworkBroadcastReceiver();
        IntentFilter filter1 = new IntentFilter("NO_NETWORK");
        filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter1.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter1.addAction("com.telderio.api.error");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNetworkReceiver, filter1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both teardown callbacks call this; the null guard in unregisterBroadcastReceiver makes
        // the second call do nothing.
        unregisterBroadcastReceiver();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterBroadcastReceiver();
    }

    private void unregisterBroadcastReceiver() {
        if (null != mNetworkReceiver) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNetworkReceiver);
            // Cleared so a repeated call does not unregister twice.
            mNetworkReceiver = null;
        }
    }

    private void setLincenseUrl()
    {
        etLicenseUrl.setText(mLincenseUrl);
    }


    /**
     * Handles only "com.telderio.api.error" intents that carry ERROR_TYPE: 0 for no network, 1
     * for a service call error, 2 for an SSL error. Any other value keeps the previous text but
     * still shows the banner.
     */
    private void displayErrorTitle(Context context, Intent intent) {
        if (null != intent)
        {
            if(intent.getAction().equals("com.telderio.api.error") && intent.hasExtra("ERROR_TYPE"))
            {
                int error_type = intent.getIntExtra("ERROR_TYPE", -1);

                switch (error_type) {
                    case 0: // no network
                        tvErrorMsg.setText(context.getResources().getString(R.string.no_network_error_msg));
                        break;

                    case 1: // service call error
                        tvErrorMsg.setText(context.getResources().getString(R.string.service_call_error_msg));
                        break;

                    case 2://ssl certificate error
                        tvErrorMsg.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
                        break;
                }
                // The banner is shown for any ERROR_TYPE value, including ones that match no case
                // above.
                mErrorMsgHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * First sets the banner from the live connection state, then lets displayErrorTitle replace
     * the text and show the banner again for API error intents, so an API error shows even while
     * connected.
     */
    private class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean isConnected = ConnectionDetector.isConnectingToInternet(getActivity());
            if (!isConnected)
            {
                mErrorMsgHolder.setVisibility(View.VISIBLE);
                mErrorMsgHolder.refreshDrawableState();
                mErrorMsgHolder.invalidate();
                tvErrorMsg.setText(context.getResources().getString(R.string.no_network_error_msg));
            }
            else
            {
                mErrorMsgHolder.setVisibility(View.GONE);
                mErrorMsgHolder.refreshDrawableState();
                mErrorMsgHolder.invalidate();
            }
            displayErrorTitle(getActivity(),intent);
        }
    }

    /**
     * Only passes page-finished events to the default WebViewClient handling.
     */
    private class LicenseWebViewClient extends WebViewClient

    {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }





}
