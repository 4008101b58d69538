/*
 * Shows a list of app PIN timeouts, checks the one currently stored, and saves a tapped choice
 * before closing. onCreate loads the stored value from SettingsController into savedPinTimeLimit
 * and currentPinTimeLimit. It then builds the handlers, the title bar and one TimeItem row per
 * entry of AppPINController's parallel label and value arrays. Tapping an unchecked row moves the
 * checkmark through the shared curSelItem field and hands the row's value to the IAction handler,
 * which writes it to both controllers and calls closeActivity. A static flag, raised in onCreate
 * and lowered in finish, lets other code ask whether the screen is open.
 */
package com.telderio.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.VSTActivity;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.RM;
import com.telderio.ui.settings.SettingsController;

public class ActivityPINAfterBackground extends VSTActivity {

    private static final String TAG = ActivityPINAfterBackground.class.getSimpleName();

    private LinearLayout mainLayout;
    private ImageView btnBack;

    /**
     * Value loaded at startup; closeActivity compares currentPinTimeLimit with it to decide
     * between RESULT_CANCELED and RESULT_OK.
     */
    private int savedPinTimeLimit;
    private int currentPinTimeLimit;
    private AppPINController pinController;
    private IAction handler;
    /**
     * Row showing the checkmark, or null if no value in the list equals the loaded timeout.
     */
    private TimeItem curSelItem;
    private Paint paintBorder;
    private View.OnClickListener handlerClose;
    /**
     * Static, so it is shared by every instance and outlives any one of them; it is cleared only
     * when this class's finish runs.
     */
    private static boolean isRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        isRunning = true;

        pinController = AppPINController.get();
        this.savedPinTimeLimit = SettingsController.get().getPinFromPreferences();
        this.currentPinTimeLimit = this.savedPinTimeLimit;
        VSTLogger.i(TAG, "::onCreate() Inactivity Timeout=" + currentPinTimeLimit);
        // Handlers and paint must exist before buildLayout, since the rows and the back button
        // take them when created and each row's onDraw uses paintBorder.
        createPaintBorder();
        createHandler();
        buildLayout();
    }

    private void createPaintBorder() {
        paintBorder = new Paint();
        paintBorder.setColor(Color.BLACK);
        paintBorder.setStrokeWidth(1.0f);
        paintBorder.setStyle(Paint.Style.STROKE);

    }

    private void createHandler() {
        // Receives the Integer value of a tapped row; null or any non-Integer leaves everything
        // unchanged and the screen open.
        this.handler = new IAction(){
            @Override
            public void doAction(Object obj) {
                if (obj != null) {
                    if (obj instanceof Integer) {
                        currentPinTimeLimit = (Integer)obj;
                        // The choice is written to AppPINController and to SettingsController, the
                        // source read in onCreate, before the screen closes.
                        pinController.setPinTimelimit( currentPinTimeLimit);
                        SettingsController.get().setmPin(currentPinTimeLimit);
                        closeActivity();
                    }
                }
            }
        };

        handlerClose = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        };
    }

    private void closeActivity() {
        Intent data = new Intent();
        // An unchanged timeout means back was pressed or nothing new was picked, so the caller
        // gets RESULT_CANCELED and no extra.
        if (savedPinTimeLimit == currentPinTimeLimit) {
            setResult(RESULT_CANCELED, data);
        } else {
            // The extra carries the position of the value within AppPINController's list, not the
            // timeout itself.
            int timeLimitIndex = AppPINController.get().getPinTimeLimitIndex(currentPinTimeLimit);
            data.putExtra("PinTimeLimitResult", timeLimitIndex);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void buildLayout() {
        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        buildTitle();

        buildTimeItems();

        setContentView(mainLayout);
    }

    private void buildTitle() {
        LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        RelativeLayout titleBarLayout = (RelativeLayout)li.inflate(R.layout.title_bar_layout, null);
        LinearLayout holderLeftTitleBar = (LinearLayout)titleBarLayout.findViewById(R.id.title_bar_left_holder);
        holderLeftTitleBar.setVisibility(View.VISIBLE);
        btnBack = new ImageView(this);
        btnBack.setBackgroundResource(R.drawable.btn_back);
        btnBack.setOnClickListener(handlerClose);
        holderLeftTitleBar.addView(btnBack);
        // Valid only after addView, which gives the button LinearLayout params; before that
        // getLayoutParams returns null.
        LinearLayout.LayoutParams imgBtnLayoutParam = (LinearLayout.LayoutParams)btnBack.getLayoutParams();
        imgBtnLayoutParam.setMarginStart(RM.get(this).dipToPixels(10));
        TextView tvTitle = (TextView)titleBarLayout.findViewById(R.id.title_bar_label);
        tvTitle.setText("Require PIN");
        mainLayout.addView(titleBarLayout);
    }

    private void buildTimeItems() {
        // pinTimeLabels and pinTimeValues are read at the same index, and the length is taken from
        // the labels, so the values array must be no shorter.
        for (int i = 0; i<AppPINController.pinTimeLabels.length; i++) {
            TimeItem item = new TimeItem(ActivityPINAfterBackground.this, AppPINController.pinTimeLabels[i], AppPINController.pinTimeValues[i], handler, AppPINController.pinTimeValues[i]==currentPinTimeLimit);
            mainLayout.addView(item);
        }
    }

    /**
     * One row: a label on the left, a checkmark on the right shown only while the row is selected,
     * and a border drawn in onDraw.
     */
    private class TimeItem extends RelativeLayout {

        private TextView tv;
        private ImageView img;
        private Activity activity;
        private View.OnClickListener clickListener;
        private int timeValue;
        private IAction handler;

        public TimeItem(Activity activity, String labelText, int timeValue, IAction handler, boolean withCheckMark) {
            super(activity);
            this.activity = activity;
            this.timeValue = timeValue;
            this.handler = handler;
            // ViewGroups skip onDraw unless this flag is cleared, and the border depends on
            // onDraw.
            setWillNotDraw(false);
            int padding = RM.get(activity).dipToPixels(15);
            setPadding(padding, padding, padding, padding);
            setBackgroundColor(Color.WHITE);
            setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Built before the children because the label and the checkmark get the same listener,
            // which makes the whole row respond to taps.
            createListener();
            createLabel(labelText);
            createImg(withCheckMark);
            setOnClickListener(clickListener);
        }

        private void createListener() {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no preselected row, curSelItem stays null and every tap is ignored;
                    // tapping the row that is already checked also does nothing.
                    if (handler != null && curSelItem != null) {
                        if (curSelItem != TimeItem.this) {
                            curSelItem.setSelected(false);
                            curSelItem = TimeItem.this;
                            curSelItem.setSelected(true);
                            handler.doAction(timeValue);
                        }
                    }
                }
            };
        }

        private void createLabel(String labelText) {
            tv = new TextView(activity);
            tv.setText(labelText);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv.setBackgroundColor(Color.TRANSPARENT);
            tv.setOnClickListener(clickListener);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            addView(tv, params);
        }

        private void createImg(boolean withCheckMark) {
            img = new ImageView(activity);
            img.setBackgroundResource(R.drawable.checkmark);
            img.setOnClickListener(clickListener);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            addView(img, params);
            if (withCheckMark) {
                img.setVisibility(VISIBLE);
                // Set during construction; when several values match, the last row built becomes
                // curSelItem.
                curSelItem = this;
            } else {
                img.setVisibility(GONE);
            }
        }

        /**
         * Only the checkmark's visibility changes; View's own selected state is left alone.
         */
        @Override
        public void setSelected(boolean selected) {
            if (selected) {
                img.setVisibility(VISIBLE);
            } else {
                img.setVisibility(GONE);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            RM.get(activity).drawBorder(canvas, this, paintBorder);
        }
    }

    /**
     * Routes back through closeActivity so a result is always set before finishing.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Lowers the static flag before the normal finish, covering the back button, the title bar
     * button and the close after a pick.
     */
    @Override
    public void finish() {
        isRunning = false;
        super.finish();
    }

    /**
     * True from onCreate until this class's finish runs.
     */
    public static boolean isRunning(){
        return isRunning;
    }
}
