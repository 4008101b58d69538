/*
 * Shows the licence agreement in a WebView and asks the user to press and hold the Accept button
 * while five pairs of lights fill in, then routes to registration, the permissions screen or the
 * home screen. A finger going down starts a worker thread that posts slot indexes to handler every
 * 150 ms, and lifting it starts a second thread that walks the lights back off through
 * reverseHandler. The volatile fields count and upKey are shared between the UI thread and those
 * workers: count is the next slot to light and upKey stops the fill. Cancel and Back both take the
 * logout path back to MainActivity.
 */
package com.telderio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.logs.VSTLogger;
import com.telderio.service.fcm.VSTCrashReporter;
import com.telderio.ui.ActivityPermissions;
import com.telderio.ui.common.DLoadingData;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.ui.managers.VSTActivityLauncher;

public class LicenseActivity extends VSTFragmentActivity implements View.OnTouchListener
{
    private static final String TAG = LicenseActivity.class.getSimpleName();

    private View.OnLongClickListener acceptHandler;
    private View.OnClickListener cancelHandler;
    /**
     * Delay in milliseconds between two light steps, used by both the fill and the reverse worker
     * threads.
     */
    private static final int ANIMATION_TIME = 150;
    /**
     * Number of light pairs per side; an index equal to SLOT_COUNT is the completion signal rather
     * than a slot.
     */
    private static final int SLOT_COUNT = 5;

    /**
     * Next slot index the fill thread will post; it is written by worker threads and the WebView
     * callback and read on the UI thread, hence volatile. A new fill starts only when it is 0.
     */
    private volatile int count = 0;
    /**
     * True once the finger is lifted or the fill has completed; the fill thread checks it on each
     * step and the handler ignores slot messages while it is set.
     */
    private volatile boolean upKey;
    private int index = -1;

    private Button btnLeftSideLigths [];
    private Button btnRightSideLigths [];
    private Button btnAccept;
    private Button btnCancel;

    private WebView termsAndConditionpageview;

    private Animation animationSlideOutLeft;
    private Animation animationSlideOutRight;
    private DLoadingData ld;

    /**
     * Created on the main thread, so the no-argument Handler runs handleMessage on the main
     * looper, which lets messages posted by the fill thread update views.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            try
            {
                // The message index tells which light slot to show
                int index = msg.what;
                VSTLogger.i(TAG, "::handler::handleMessage() " +
                        "index=" + index + " upKey=" + upKey);
                // Slot messages still queued after the finger is lifted are dropped here, so they
                // cannot relight what the reverse walk has hidden.
                if(!upKey && index < SLOT_COUNT && index >-1)
                { //Count is still below maximum
                    btnRightSideLigths[index].setVisibility(View.VISIBLE);
                    btnLeftSideLigths[index].setVisibility(View.VISIBLE);
                }
                else if(index == SLOT_COUNT)
                { //Reached highest count, animation has finished
                    // Setting upKey also ends the fill thread's loop at its next check.
                    upKey = true;
                    // Both handlers are set to null at the end of this branch, so this guard lets
                    // the completion run only once.
                    if(handler != null && reverseHandler != null)
                    {
                        // Routing order: a pending new-user registration wins, then the whitelist
                        // permission screen if it has never been shown, and otherwise the home
                        // screen.
                        if(StartupMgr.get().isnewUserRegClicked())
                        {
                            VSTLogger.i(TAG, "::::handler::handleMessage() launching new user registration.");

                            Intent newRegistration = new Intent(LicenseActivity.this, ActivityNewUserRegistration.class);
                            VSTActivityLauncher.get().startActivity(LicenseActivity.this, newRegistration);
                        }
                        else if (!VSTPrefMgr.hasVSTAppWhitelistScreenShown())
                        {
                            Intent whitelist = new Intent(LicenseActivity.this, ActivityPermissions.class);
                            startActivity(whitelist);
                        }
                        else
                        {
                            VSTLogger.i(TAG, "::::handler::handleMessage() starting download of data.");

                            // Directory details are requested for the stored staffId, which is an
                            // empty string when none was saved.
                            ld = new DLoadingData(LicenseActivity.this);
                            SharedPreferences prefs = VSTPrefMgr.getUserDetailPreferences();
                            String staffId = prefs.getString("staffId", "");
                            ld.loadDirectoryDetails(staffId);
                            Intent home = new Intent(LicenseActivity.this , MainActivity.class);
                            home.putExtra("CLIENT_SETTINGS", true);

                            // We need to load all the msgs and populate the badge details.
                            home.putExtra("LOAD_MSGS", true);
                            StartupMgr.get().setMode(22);

                            VSTLogger.i(TAG, "::::handler::handleMessage() launching home screen(MainActivity).");

                            VSTActivityLauncher.get().startActivity(LicenseActivity.this, home);
                        }

                        VSTLogger.i(TAG, "::handler::handleMessage() calling finish().");

                        // This goes through the overridden finish() below, which also reports to
                        // StartupMgr.
                        finish();

                        VSTLogger.i(TAG, "::handler::handleMessage() removing call backs if any.");
                        // Dropping queued messages and then nulling both handlers ends the fill
                        // loop, which tests handler for null, and makes the reverse loop skip its
                        // posts.
                        handler.removeCallbacksAndMessages(null);
                        reverseHandler.removeCallbacksAndMessages(null);

                        handler = null;
                        reverseHandler = null;
                    }

                }
            }
            catch (Exception e)
            {
                VSTLogger.e(TAG, "::handler::handleMessage() exception in handler", e);
            }
        }
    };

    /**
     * Hides the light pair at the posted index, running on the main looper like handler. Index
     * SLOT_COUNT, which the reverse walk posts first when the fill had reached the end, fails the
     * bound check and is ignored.
     */
    private Handler reverseHandler = new Handler()
    {

        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            int index = msg.what;
            VSTLogger.i(TAG, "::reverseHandler::handleMessage() index=" + index);

            if(btnRightSideLigths != null && btnLeftSideLigths != null){
                if(index < SLOT_COUNT){
                    try
                    {
                        btnRightSideLigths[index].setVisibility(View.GONE);
                        btnLeftSideLigths[index].setVisibility(View.GONE);
                    }
                    catch (Exception e)
                    {
                        VSTLogger.e(TAG, "::reverseHandler::handleMessage()", e);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title request has to come before any setContentView call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        VSTLogger.i(TAG, "::onCreate()");

        StartupMgr.get().setHelpToShow(0);
        StartupMgr.get().setHelpToShow(1);
        StartupMgr.get().setHelpToShow(3);
        StartupMgr.get().setLogginInProgress(true);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Physical screen width in inches; for example 1080 px at an xdpi of 420 gives about 2.57
        // and picks the xlarge layout, while 720 px at 320 gives 2.25 and the normal one.
        float screenSizeInches = (metrics.widthPixels/metrics.xdpi);

        StartupMgr.get().setMode(11);
        if (screenSizeInches > 2.4)
        {
            setContentView(R.layout.license_xlarge);
        }
        else
        {
            setContentView(R.layout.license);
        }

        // init() must run after setContentView because it looks up views in the chosen layout, and
        // before the WebView client is set below.
        init();

        // The Accept button is enabled only once the licence agreement has loaded.
        termsAndConditionpageview
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        btnAccept.setEnabled(true);
                        // Resetting count makes the next press start a fill, since onTouch only
                        // starts one when count is 0.
                        count = 0;
                        VSTLogger.i(TAG, "::onPageFinished() licence agreement downloaded. " +
                                "Enabled Accept button. Count=" + count);
                    }
                });

        // Now initialize the Crashlytics component for the logged in user
        registerToFcmCrashlytics();
    }

    /**
     * Used to initialize the crashlytics component with valid staffId of the user who is running
     * the application
     */
    private void registerToFcmCrashlytics() {
        VSTPrefMgr vstPrefMgr = new VSTPrefMgr();
        String staffId = vstPrefMgr.getLoggedInUserStaffId(this);

        // Registration is skipped when no staffId is stored or when the flag saved by an earlier
        // registration is already set, so it runs once.
        if (!TextUtils.isEmpty(staffId) && !vstPrefMgr.isUserRegisteredToFcmCrashlytics()) {
            // Build.HARDWARE and Build.DISPLAY are what get passed as the model and OS version
            // strings.
            String model = Build.HARDWARE;
            String osVersion = Build.DISPLAY;

            VSTCrashReporter.Companion.initialize(model, osVersion, staffId);
            vstPrefMgr.setUserRegisteredToFcmCrashlytics(true);

            VSTLogger.i(TAG, "::registerToFcmCrashlytics() user registered for Crashlytics.");
        }
    }

    private void init()
    {
        VSTLogger.i(TAG, "::init()");

        btnAccept = (Button)findViewById(R.id.img_hold_accept);
        btnAccept.setOnTouchListener(this);
        btnAccept.setOnLongClickListener(acceptHandler);
        // A disabled view does not pass touches to its OnTouchListener, so no fill can start
        // before onPageFinished enables the button.
        btnAccept.setEnabled(false);

        btnCancel = (Button) findViewById(R.id.screen_register_cancel_btn);

        // createHandlers has to run before the Cancel listener is attached, because it is what
        // assigns cancelHandler.
        createHandlers();
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(cancelHandler);

        termsAndConditionpageview=(WebView) findViewById(R.id.terms_condition);
        termsAndConditionpageview.getSettings().setDefaultTextEncodingName("UTF-8");

        String eulaUrl = StringUtils.getEULAUrl();

        termsAndConditionpageview.loadUrl(eulaUrl);

        TextView tv = (TextView) findViewById(R.id.txtHeader);
        tv.setText(R.string.screen_license_header_label);

        // Index i in both arrays is the same step, first to fifth, and both handlers always show
        // or hide the left and right buttons of a step together.
        btnLeftSideLigths = new Button [SLOT_COUNT];
        btnRightSideLigths = new Button [SLOT_COUNT];
        btnLeftSideLigths[0] = (Button)findViewById(R.id.imagelight_left_first);
        btnLeftSideLigths[1] = (Button)findViewById(R.id.imagelight_left_second);
        btnLeftSideLigths[2] = (Button)findViewById(R.id.imagelight_left_third);
        btnLeftSideLigths[3] = (Button)findViewById(R.id.imagelight_left_fourth);
        btnLeftSideLigths[4] = (Button)findViewById(R.id.imagelight_left_fifth);
        btnRightSideLigths[0] = (Button)findViewById(R.id.imagelight_right_first);
        btnRightSideLigths[1] = (Button)findViewById(R.id.imagelight_right_second);
        btnRightSideLigths[2] = (Button)findViewById(R.id.imagelight_right_third);
        btnRightSideLigths[3] = (Button)findViewById(R.id.imagelight_right_fourth);
        btnRightSideLigths[4] = (Button)findViewById(R.id.imagelight_right_fifth);

        animationSlideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        animationSlideOutRight = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

        // Each slide-out lasts 3000 ms and keeps its final frame because fill-after is set.
        animationSlideOutLeft.setDuration(3000);
        animationSlideOutLeft.setFillAfter(true);
        animationSlideOutRight.setDuration(3000);
        animationSlideOutRight.setFillAfter(true);
    }

    /**
     * Creates the listeners for the Accept and Cancel buttons.
     */
    private void createHandlers() {

        // A long press opens PinscreenActivity and closes this screen; returning false leaves the
        // long click unconsumed.
        acceptHandler = new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try
                {

                    Intent i = new Intent(LicenseActivity.this, PinscreenActivity.class);
                    startActivity(i);

                    VSTLogger.i(TAG, "::createHandlers() PinscreenActivity launched.");

                    finish();
                }
                catch (ActivityNotFoundException a)
                {
                    VSTLogger.e(TAG, "::createHandlers() acceptHandler", a);
                }
                return false;
            }
        };

        cancelHandler = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onCancelClicked();
                VSTLogger.i(TAG, "::createHandlers() cancel button clicked.");
            }
        };

    }

    /**
     * Shared by Cancel and Back: it clears the first-time check preferences and sends MainActivity
     * a LOGOUT extra. With FLAG_ACTIVITY_CLEAR_TOP, a MainActivity already in the task is brought
     * forward and the activities above it are closed.
     */
    private void onCancelClicked() {
        VSTLogger.i(TAG, "::onCancelClicked() cancel button clicked. Passing logout info to main activity");

        StartupMgr.get().setMode(11);

        SharedPreferences settings = getSharedPreferences("SETTING_FIRSTTIME_CHECK",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();

        Intent i = new Intent(LicenseActivity.this, MainActivity.class);
        i.putExtra("LOGOUT", true);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Returns false so the button's own touch handling, including long-click detection, still runs
     * after this listener.
     */
    @Override
    public boolean onTouch(View btnView, MotionEvent arg1)
    {
        if(arg1.getAction() == MotionEvent.ACTION_DOWN)
        {
            VSTLogger.i(TAG, "::onTouch() Action DOWN.");
            if(count == 0){ //Allows to prevent multiple click when animation is already playing
                VSTLogger.d(TAG, "::onTouch() showing blink animation.");
                showBlinkAnimation();
                upKey = false;
            }
        }

        else if(arg1.getAction() == MotionEvent.ACTION_UP)
        {
            // Lifting ends the fill thread's loop and makes the handler ignore any slot message
            // still queued.
            upKey = true;
            VSTLogger.d(TAG, "::onTouch() Action UP. count=" + count + " upKey=" + upKey);
            if(count > -1 && count <= SLOT_COUNT){
                VSTLogger.d(TAG, "::onTouch() showing reverse blink animation.");
                showReverseBlink();
            }
            try
            {
                btnView.performClick();
            }
            catch(Exception e)
            {
                VSTLogger.e(TAG, "::onTouch() exception", e);
            }
        }
        return false;
    }

    /**
     * The worker thread posts up to six messages, one per 150 ms step: for a press held from count
     * 0 it posts 0, 1, 2, 3, 4 while count climbs to 5, then 5, which triggers completion after
     * about 900 ms. It exits early once upKey is set or handler has been nulled.
     */
    private void showBlinkAnimation(){
        Runnable animationRunnable = new Runnable() {
            @Override
            public void run() {
                int limit = SLOT_COUNT;
                VSTLogger.d(TAG, "::showBlinkAnimation() count=" + count +
                        " limit=" + SLOT_COUNT);
                while(!upKey && handler != null && limit > -1){
                    try
                    {
                        // An interrupted sleep is only logged, and the step is still posted.
                        Thread.sleep(ANIMATION_TIME);
                    }
                    catch (InterruptedException e)
                    {
                        VSTLogger.e(TAG, "::showBlinkAnimation()", e);
                    }
                    handler.sendEmptyMessage(count);
                    // count is capped at SLOT_COUNT, so the last post carries the completion index
                    // rather than a slot past the arrays.
                    if (count < SLOT_COUNT)
                    {
                        count ++;
                    }
                    limit --;
                }

                VSTLogger.d(TAG, "::showBlinkAnimation() limit=" + limit +
                        " upKey=" + upKey + " count=" + count);
            }
        };
        new Thread(animationRunnable).start();
    }

    /**
     * The worker thread walks the lights back off from count toward 0, one step per 150 ms and at
     * most SLOT_COUNT steps. From count 3 it posts 3, 2, 1, 0 and leaves count at 0.
     */
    private void showReverseBlink(){
        Runnable reverseRunnable = new Runnable() {
            @Override
            public void run() {
                VSTLogger.d(TAG, "::showReverseBlink() count=" + count +
                        " upKey=" + upKey + " limit=" +  SLOT_COUNT);
                int limit = SLOT_COUNT;
                int index = count;
                while(index >= 0 && limit > 0){
                    try
                    {
                        Thread.sleep(ANIMATION_TIME);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    // count follows the step being hidden, so the count == 0 check in onTouch
                    // starts a new fill only once the walk has reached slot 0.
                    count = index;
                    if(reverseHandler != null)
                    {
                        reverseHandler.sendEmptyMessage(index);
                    }
                    index--;
                    limit--;
                }
                VSTLogger.d(TAG, "::showReverseBlink() count=" + count +
                        " limit=" + limit);
            }
        };
        new Thread(reverseRunnable).start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void finish()
    {
        // Every call to finish here, including those from the completion branch and the long
        // press, is followed by a report to StartupMgr.
        super.finish();
        StartupMgr.get().whoFinished(3);
    }

    /**
     * User clicks back button from here means that user changed the mind for not registering,
     * so the same logout path as the Cancel button is taken.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        VSTLogger.i(TAG, "::onBackPressed()");

        // The Cancel logout path runs after the default back handling.
        onCancelClicked();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Intent restartApp = new Intent(this, MainActivity.class);
        startActivity(restartApp);
    }
}
