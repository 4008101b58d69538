/*
 * Builds a bottom-aligned navigation footer of five tabs by inflating a layout and tagging each
 * tab's icon, label and count badge with that tab's index as its view id. One touch listener
 * forwards the id of a tapped view to the IAction handler. The highlighted tab is set once, from
 * the constructor's selectedBtn. Callers show or hide the secure-text and call badges through
 * setBubble...Value, and the call tab is made visible for premium users or by showVoiceCalls. A
 * background thread fills the support message sub header once the server answers.
 */
package com.telderio.ui.components;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONHelper;
import com.telderio.json.JSONServiceURL;
import com.telderio.ui.helpers.DJSONParser;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.RM;

public class DashboardFooter extends RelativeLayout {
    /**
     * Tab indices; each one is also set as the view id of the matching icon, label and badge
     * views, so the id of a tapped view is the value passed to IAction.doAction.
     */
    public static final int FOOTER_BTN_HOME = 0;
    public static final int FOOTER_BTN_SECURE_TEXT = 1;
    public static final int FOOTER_BTN_CALL_LOG = 2;
    public static final int FOOTER_BTN_CONTACTS = 3;
    public static final int FOOTER_BTN_MORE = 4;
    public static final int NUM_FOOTER_BTNS = 5;

    private LinearLayout footer;

    private TextView tvHome;
    private TextView tvSecureText;
    private TextView tvCallLog;
    private TextView tvContacts;
    private TextView tvMore;

    private TextView tvBubleSecureText;
    private TextView tvBubleCalls;

    private ImageView btnHome;
    private ImageView btnSecureText;
    private ImageView btnCallLog;
    private ImageView btnContacts;
    private ImageView btnMore;

    private ImageView bubleSecureText;
    private ImageView bubleCalls;

    private RelativeLayout voiceCallsHolder;

    private Activity activity;
    private int initBtn;
    /**
     * The selected color comes from a resource, while unselected labels are always dark gray.
     */
    private int selectedTextColor;
    private int unselectedTextColor;

    private IAction handler;
    private VSTPrefMgr prefMgr;
    private Paint paint ;
    private RelativeLayout bubbleSecureTextHolder;
    private RelativeLayout bubbleCallsHolder;

    /**
     * Time in milliseconds of the last accepted tap. It is shared by every tab, so the two-second
     * window also drops a tap on a different tab, such as Contacts tapped right after Home.
     */
    private long lastClickTime;
    private View.OnTouchListener btnClickListener;

    /**
     * Static, so it is shared by every footer instance; whichever instance last ran showVoiceCalls
     * or hideVoiceCalls decides what isVoiceUser() returns.
     */
    private static boolean isVoiceUser = false;

    public DashboardFooter(Activity activity, IAction handler, int selectedBtn){
        super(activity);
        this.handler = handler;
        this.activity = activity;
        this.initBtn = selectedBtn;
        // prefMgr and both colors must exist before instantiateComponents runs, because it checks
        // the premium flag and initCurBtn applies the colors.
        prefMgr = new VSTPrefMgr();
        setId(9846);
        selectedTextColor = activity.getResources().getColor(R.color.dashboard_footer_selected_text);
        unselectedTextColor = Color.DKGRAY;
        paint = new Paint();
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        // ViewGroups skip onDraw by default; without this call, the top divider in onDraw would
        // never be drawn.
        setWillNotDraw(false);
        instantiateComponents();
        // Runs after instantiateComponents because it attaches the listener to the views found
        // there.
        createAnSetBtnCLickListener();
        // Five dip, converted to pixels through RM, on every side.
        int paddings = RM.get(activity).dipToPixels(5);
        setPadding(paddings, paddings, paddings, paddings);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The bottom rule only takes effect when the parent is a RelativeLayout.
        lp.addRule(ALIGN_PARENT_BOTTOM);
        setLayoutParams(lp);

    }

    private void createAnSetBtnCLickListener() {
        btnClickListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is acted on. Returning true consumes every event, including
                // move and up, so the views' own click handling never fires.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    long clickTime = System.currentTimeMillis();
                    // ignore repeated taps within two seconds
                    if (event.getAction() == MotionEvent.ACTION_DOWN && clickTime - lastClickTime > 2000L) {
                        lastClickTime = clickTime;
                        onBtnClicked(v);
                    }
                }
                return true;
            }
        };
        btnHome.setOnTouchListener(btnClickListener);
        btnSecureText.setOnTouchListener(btnClickListener);
        btnCallLog.setOnTouchListener(btnClickListener);
        btnContacts.setOnTouchListener(btnClickListener);
        btnMore.setOnTouchListener(btnClickListener);
        // The badge views carry the same ids as their tabs, so tapping a badge reports the same
        // index as tapping the secure-text or call tab.
        tvBubleSecureText.setOnTouchListener(btnClickListener);
        bubleSecureText.setOnTouchListener(btnClickListener);
        tvBubleCalls.setOnTouchListener(btnClickListener);
        bubleCalls.setOnTouchListener(btnClickListener);
        tvHome.setOnTouchListener(btnClickListener);
        tvSecureText.setOnTouchListener(btnClickListener);
        tvCallLog.setOnTouchListener(btnClickListener);
        tvContacts.setOnTouchListener(btnClickListener);
        tvMore.setOnTouchListener(btnClickListener);
    }

    private void instantiateComponents() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the XML root's layout params are not applied; that is why
        // params are set on the footer before addView.
        footer = (LinearLayout) inflater.inflate(R.layout.dashboard_footer, null);
        voiceCallsHolder = (RelativeLayout) footer.findViewById(R.id.dashboard_footer_call_holder);
        instantiateButtons();
        instantiateTV();
        instantiateBubles();
        // Must follow instantiateButtons and instantiateTV, since the highlight methods set images
        // and colors on those views.
        initCurBtn();
        if (prefMgr.isPremiumUser(activity)){
            showVoiceCalls();
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footer.setLayoutParams(lp);
        addView(footer);
        loadSupportMessages();
    }

    /**
     * Fills the support message sub header from the status JSON of the current environment. It
     * stays hidden while the status holds no message.
     */
    private void loadSupportMessages() {
        // The sub header is looked up on the UI thread before the worker starts, and the worker's
        // UI callback captures it.
        final SupportMessagesSubHeader subHeader = (SupportMessagesSubHeader) footer.findViewById(R.id.footer_support_message_subheader);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The HTTP request runs on its own thread, off the main thread; the result is
                // handed back with runOnUiThread because views may only be changed on the UI
                // thread.
                String response = new JSONHelper(activity).getHttp(JSONServiceURL.getSupportMsgCurEnvURL(), null, "GET");
                // The parser returns an array read by the UP_MSG, DOWN_MSG and URL index
                // constants.
                final String[] msg = DJSONParser.get().parseSupportMsg(response);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The sub header is shown if either message is non-empty; otherwise its
                        // visibility is left as the layout set it.
                        if (msg[DJSONParser.UP_MSG].length() > 0 || msg[DJSONParser.DOWN_MSG].length() > 0) {
                            subHeader.setUpLayoutMsgText(msg[DJSONParser.UP_MSG]);
                            subHeader.setDownLayoutMsgText(msg[DJSONParser.DOWN_MSG]);
                            subHeader.setURL(msg[DJSONParser.URL]);
                            subHeader.checkReset();
                            subHeader.setVisibility(VISIBLE);
                        }
                    }
                });
            }
        }, "SupportMessages").start();
    }

    private void instantiateBubles() {
        bubbleSecureTextHolder = (RelativeLayout) footer.findViewById(R.id.bubble_secure_text_holder);
        // Both badge holders use the same child ids, bubble_tv_id and bubble_image_id, so each
        // child is looked up through its own holder to get the right view.
        tvBubleSecureText = (TextView) bubbleSecureTextHolder.findViewById(R.id.bubble_tv_id);
        tvBubleSecureText.setId(FOOTER_BTN_SECURE_TEXT);
        bubleSecureText = (ImageView) bubbleSecureTextHolder.findViewById(R.id.bubble_image_id);
        bubleSecureText.setId(FOOTER_BTN_SECURE_TEXT);
        bubbleCallsHolder = (RelativeLayout) footer.findViewById(R.id.bubble_call_holder);
        tvBubleCalls = (TextView) bubbleCallsHolder.findViewById(R.id.bubble_tv_id);
        tvBubleCalls.setId(FOOTER_BTN_CALL_LOG);
        bubleCalls = (ImageView) bubbleCallsHolder.findViewById(R.id.bubble_image_id);
        bubleCalls.setId(FOOTER_BTN_CALL_LOG);
    }

    private void instantiateButtons(){
        btnHome = (ImageView) footer.findViewById(R.id.dashboard_footer_home_icon);
        btnHome.setId(FOOTER_BTN_HOME);
        btnSecureText = (ImageView) footer.findViewById(R.id.dashboard_footer_secure_text_icon);
        btnSecureText.setId(FOOTER_BTN_SECURE_TEXT);
        btnCallLog = (ImageView) footer.findViewById(R.id.dashboard_footer_call_icon);
        btnCallLog.setId(FOOTER_BTN_CALL_LOG);
        btnContacts = (ImageView) footer.findViewById(R.id.dashboard_footer_contacts_icon);
        btnContacts.setId(FOOTER_BTN_CONTACTS);
        btnMore = (ImageView) footer.findViewById(R.id.dashboard_footer_more_icon);
        btnMore.setId(FOOTER_BTN_MORE);
    }

    /**
     * Any value other than 0, 2, 3 or 4 falls to the last branch, so both 1 and out-of-range
     * values such as 7 highlight the secure-text tab.
     */
    private void initCurBtn(){
        if (initBtn == FOOTER_BTN_HOME){
            onHomeBtnClicked();
        } else if (initBtn == FOOTER_BTN_CONTACTS){
            onContactsBtnClicked();
        } else if (initBtn == FOOTER_BTN_CALL_LOG){
            onCallLogBtnClicked();
        } else if (initBtn == FOOTER_BTN_MORE){
            onMoreBtnClicked();
        } else {
            onSecuretextBtnClicked();
        }
    }

    private void instantiateTV(){
        tvHome = (TextView) footer.findViewById(R.id.dashboard_footer_home_tv);
        tvHome.setId(FOOTER_BTN_HOME);
        tvSecureText = (TextView) footer.findViewById(R.id.dashboard_footer_secure_text_tv);
        tvSecureText.setId(FOOTER_BTN_SECURE_TEXT);
        tvCallLog = (TextView) footer.findViewById(R.id.dashboard_footer_call_tv);
        tvCallLog.setId(FOOTER_BTN_CALL_LOG);
        tvContacts = (TextView) footer.findViewById(R.id.dashboard_footer_contacts_tv);
        tvContacts.setId(FOOTER_BTN_CONTACTS);
        tvMore = (TextView) footer.findViewById(R.id.dashboard_footer_more_tv);
        tvMore.setId(FOOTER_BTN_MORE);
    }

    /**
     * A null handler ignores the tap, but the listener has already updated lastClickTime, so the
     * two-second window still starts.
     */
    private void onBtnClicked(View v) {
        if (this.handler != null){
            this.handler.doAction(v.getId());
            Log.i("FOOTER", "OnHandler");
        }
    }


    /**
     * Each onXBtnClicked sets one tab's selected icon and color and resets the other four. They
     * are called only from initCurBtn, so a tap does not move the highlight here.
     */
    private void onHomeBtnClicked(){
        btnHome.setImageResource(R.drawable.nav_home_selected);
        btnSecureText.setImageResource(R.drawable.nav_text_default);
        btnCallLog.setImageResource(R.drawable.nav_phone_default);
        btnContacts.setImageResource(R.drawable.nav_contacts_default);
        btnMore.setImageResource(R.drawable.nav_more_default);

        tvHome.setTextColor(selectedTextColor);
        tvMore.setTextColor(unselectedTextColor);
        tvContacts.setTextColor(unselectedTextColor);
        tvCallLog.setTextColor(unselectedTextColor);
        tvSecureText.setTextColor(unselectedTextColor);
    }

    private void onSecuretextBtnClicked(){
        btnSecureText.setImageResource(R.drawable.nav_text_selected);
        btnHome.setImageResource(R.drawable.nav_home_default);
        btnCallLog.setImageResource(R.drawable.nav_phone_default);
        btnContacts.setImageResource(R.drawable.nav_contacts_default);
        btnMore.setImageResource(R.drawable.nav_more_default);

        tvSecureText.setTextColor(selectedTextColor);
        tvMore.setTextColor(unselectedTextColor);
        tvContacts.setTextColor(unselectedTextColor);
        tvCallLog.setTextColor(unselectedTextColor);
        tvHome.setTextColor(unselectedTextColor);
    }

    private void onCallLogBtnClicked(){
        btnCallLog.setImageResource(R.drawable.nav_phone_selected);
        btnHome.setImageResource(R.drawable.nav_home_default);
        btnSecureText.setImageResource(R.drawable.nav_text_default);
        btnContacts.setImageResource(R.drawable.nav_contacts_default);
        btnMore.setImageResource(R.drawable.nav_more_default);

        tvCallLog.setTextColor(selectedTextColor);
        tvContacts.setTextColor(unselectedTextColor);
        tvMore.setTextColor(unselectedTextColor);
        tvSecureText.setTextColor(unselectedTextColor);
        tvHome.setTextColor(unselectedTextColor);
    }

    private void onContactsBtnClicked(){
        btnContacts.setImageResource(R.drawable.nav_contacts_selected);
        btnHome.setImageResource(R.drawable.nav_home_default);
        btnSecureText.setImageResource(R.drawable.nav_text_default);
        btnCallLog.setImageResource(R.drawable.nav_phone_default);
        btnMore.setImageResource(R.drawable.nav_more_default);

        tvContacts.setTextColor(selectedTextColor);
        tvMore.setTextColor(unselectedTextColor);
        tvCallLog.setTextColor(unselectedTextColor);
        tvSecureText.setTextColor(unselectedTextColor);
        tvHome.setTextColor(unselectedTextColor);
    }

    private void onMoreBtnClicked(){
        btnMore.setImageResource(R.drawable.nav_more_selected);
        btnHome.setImageResource(R.drawable.nav_home_default);
        btnSecureText.setImageResource(R.drawable.nav_text_default);
        btnCallLog.setImageResource(R.drawable.nav_phone_default);
        btnContacts.setImageResource(R.drawable.nav_contacts_default);

        tvMore.setTextColor(selectedTextColor);
        tvContacts.setTextColor(unselectedTextColor);
        tvCallLog.setTextColor(unselectedTextColor);
        tvSecureText.setTextColor(unselectedTextColor);
        tvHome.setTextColor(unselectedTextColor);
    }

    public void showBubbleSecureText(){
        bubbleSecureTextHolder.setVisibility(View.VISIBLE);
    }

    public void hideBubbleSecureText(){
        // GONE also removes the badge from layout, unlike INVISIBLE.
        bubbleSecureTextHolder.setVisibility(View.GONE);
    }


    public void showBubbleCalls(){
        bubbleCallsHolder.setVisibility(View.VISIBLE);
    }

    public void hideBubbleCalls(){
        bubbleCallsHolder.setVisibility(View.GONE);
    }

    /**
     * Counts above 99 show "*", to fit the badge. For example, 5 shows "5", 100 shows "*", and 0
     * or a negative value hides the badge.
     */
    public void setBubbleSecureTextValue(int value){
        if (value > 0){
            showBubbleSecureText();
            if (value > 99){
                tvBubleSecureText.setText("*");
            } else {
                tvBubleSecureText.setText(value + "");
            }
        } else {
            hideBubbleSecureText();
        }
    }

    /**
     * Same rule as the secure-text badge: 1 to 99 shows the number, above 99 shows "*", and 0 or
     * less hides it.
     */
    public void setBubbleCallsValue(int value){
        if (value > 0){
            showBubbleCalls();
            if (value > 99){
                tvBubleCalls.setText("*");
            } else {
                tvBubleCalls.setText(value + "");
            }
        } else {
            hideBubbleCalls();
        }
    }

    /**
     * Sets the shared static flag as well as the call tab's visibility, so isVoiceUser() reflects
     * this call for every instance.
     */
    public void showVoiceCalls(){
        isVoiceUser = true;
        voiceCallsHolder.setVisibility(VISIBLE);
    }

    public void hideVoiceCalls(){
        isVoiceUser = false;
        voiceCallsHolder.setVisibility(GONE);
    }

    public static boolean isVoiceUser() {
        return isVoiceUser;
    }

    /**
     * Draws a dark gray line with a 2 px stroke across the full width at y = 2, as a divider along
     * the top edge. Canvas coordinates ignore the 5 dip padding.
     */
    @Override @SuppressWarnings("ALL")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0, 2, getWidth(), 2, paint);
    }
}
