/*
 * Shows a list of message download time limits, checks the one currently stored, and saves a
 * tapped choice through DownloadMessagesController before closing. onCreate reads the stored limit
 * into both savedTimeLimit and currentTimeLimit. It then builds the click handlers, the title bar
 * and one TimeItem row per entry of the controller's parallel label and value arrays. A tap on an
 * unchecked row moves the checkmark through the shared curSelItem field and passes the row's value
 * to the IAction handler, which stores it and calls closeActivity. closeActivity compares the two
 * limits to choose between a cancelled result and an OK result carrying the chosen index.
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
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.VSTActivity;
import com.telderio.ui.controllers.DownloadMessagesController;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.RM;

public class ActivityDownloadMessagesSelection extends VSTActivity {

    private static final String TAG = ActivityDownloadMessagesSelection.class.getSimpleName();

    private LinearLayout mainLayout;
    private ImageView btnBack;

    /**
     * Limit read at startup; closeActivity compares currentTimeLimit against it, so only a changed
     * value yields RESULT_OK.
     */
    private int savedTimeLimit;
    private int currentTimeLimit;
    private VSTPrefMgr mPrefMgr;
    private DownloadMessagesController messagesControoler;
    private IAction handler;
    /**
     * Row that currently shows the checkmark; set while rows are built and replaced when another
     * row is clicked.
     */
    private TimeItem curSelItem;
    private Paint paintBorder;
    private View.OnClickListener handlerClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefMgr = new VSTPrefMgr();

        messagesControoler = new DownloadMessagesController(this);
        try {
            // The preference is stored as a string, so it is parsed here; when the key is absent,
            // the default string is timeValues[1] turned into text, which parses back to that same
            // value.
            savedTimeLimit = Integer.parseInt(mPrefMgr.getClientSettingsPreferences(this).getString("MessageDownloadTimeLimit", ""+DownloadMessagesController.timeValues[1]));
            currentTimeLimit = savedTimeLimit;
        } catch (NumberFormatException nfe) {
            VSTLogger.e(TAG, "::onCreate() Failed to retrieve Device Message Retention", nfe);
            savedTimeLimit = messagesControoler.getSavedTimeLimit();
            currentTimeLimit = savedTimeLimit;
        }
        // Order matters: the rows built in buildLayout take handler and the back button takes
        // handlerClose, so both must exist first, and each row's onDraw reads paintBorder.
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
        // Called from a row's click listener with the row's Integer value; any other object, or
        // null, is ignored and the screen stays open.
        this.handler = new IAction(){
            @Override
            public void doAction(Object obj) {
                if (obj != null) {
                    if (obj instanceof Integer) {
                        currentTimeLimit = (Integer)obj;
                        // The new limit is stored before closing, so the setting is kept even
                        // though the result only reports an index.
                        messagesControoler.setMessageRetentionTImeLimit( currentTimeLimit);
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
        // Equal limits mean nothing changed, for example when the user backed out, so the caller
        // gets RESULT_CANCELED with an empty Intent.
        if (savedTimeLimit == currentTimeLimit) {
            setResult(RESULT_CANCELED, data);
        } else {
            setResult(RESULT_OK, data);
            // The extra holds the position of the value in the controller's list rather than the
            // value itself.
            int timeLimitIndex = DownloadMessagesController.getTimeLimitIndex(currentTimeLimit);
            data.putExtra("TimeLimitResult", timeLimitIndex);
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
        // Inflated without a parent, then added to mainLayout below as its first child, above the
        // rows.
        RelativeLayout titleBarLayout = (RelativeLayout)li.inflate(R.layout.title_bar_layout, null);
        LinearLayout holderLeftTitleBar = (LinearLayout)titleBarLayout.findViewById(R.id.title_bar_left_holder);
        holderLeftTitleBar.setVisibility(View.VISIBLE);
        btnBack = new ImageView(this);
        btnBack.setBackgroundResource(R.drawable.btn_back);
        btnBack.setOnClickListener(handlerClose);
        holderLeftTitleBar.addView(btnBack);
        // LinearLayout.addView has just given the button default LinearLayout params; read before
        // addView, this would be null.
        LinearLayout.LayoutParams imgBtnLayoutParam = (LinearLayout.LayoutParams)btnBack.getLayoutParams();
        imgBtnLayoutParam.setMarginStart(RM.get(this).dipToPixels(10));
        TextView tvTitle = (TextView)titleBarLayout.findViewById(R.id.title_bar_label);
        tvTitle.setText(getString(R.string.download_msg_time_label));
        mainLayout.addView(titleBarLayout);
    }

    private void buildTimeItems() {
        // Labels and values are parallel arrays read at index i; the loop length comes from
        // timeLabels, so timeValues must have at least as many entries.
        for (int i=0; i<DownloadMessagesController.timeLabels.length; i++) {
            // The last argument checks the row whose value equals the loaded limit; if several
            // values matched, each would show a checkmark but curSelItem would end up as the last
            // one.
            TimeItem item = new TimeItem(ActivityDownloadMessagesSelection.this, DownloadMessagesController.timeLabels[i], DownloadMessagesController.timeValues[i], handler, DownloadMessagesController.timeValues[i]==currentTimeLimit);
            mainLayout.addView(item);
        }
    }

    /**
     * One tappable row: a label on the left, a checkmark on the right that is visible only while
     * the row is selected, and a border drawn around it.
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
            // A ViewGroup skips onDraw by default; clearing this flag lets the onDraw override
            // below draw the border.
            setWillNotDraw(false);
            int padding = RM.get(activity).dipToPixels(15);
            setPadding(padding, padding, padding, padding);
            setBackgroundColor(Color.WHITE);
            setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The listener is created first because createLabel and createImg attach it to the
            // child views too, so taps on the text or the checkmark also select the row.
            createListener();
            createLabel(labelText);
            createImg(withCheckMark);
            setOnClickListener(clickListener);
        }

        private void createListener() {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (handler != null) {
                        // Tapping the row that is already checked does nothing, so it neither
                        // saves nor closes.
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
                // Registers this row as the selected one while the activity is still building
                // rows.
                curSelItem = this;
            } else {
                img.setVisibility(GONE);
            }
        }

        /**
         * Overrides View.setSelected to toggle only the checkmark's visibility; the selected state
         * is not passed on to the superclass.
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
     * Back goes through closeActivity so the result is set the same way as with the title bar
     * button.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }
}
