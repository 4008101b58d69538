/*
 * Popup screen whose title, message, button labels and close label all come from the
 * VSTPopupLauncher singleton. In onCreate it registers itself with the launcher and then builds a
 * vertical layout in code. Tapping an action button passes that button's label to the launcher's
 * executeAction and closes the popup, while the close button only closes it. finish() clears the
 * launcher's reference so a finished popup is not kept there.
 */
package com.telderio.ui.components;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.ui.managers.RM;
import com.telderio.ui.managers.VSTPopupLauncher;

public class VSTPopup extends VSTActivity {
	/**
	 * Button sizes are in dp and are converted to pixels with RM.dipToPixels when the layout is
	 * built.
	 */
	private static final int BTN_WIDTH = 200;
	private static final int BTN_HEIGHT = 30;

	private LinearLayout mainLayout;
	private String[] btnLabels;
	private String title;
	private String msg;
	private String btnClose;
	private View.OnClickListener clickListener;
	private View.OnClickListener closelistener;
   /**
    * The default of 5 is used when the intent has no MAX_MESSAGE_LINES extra. The value only
    * decides whether the message is shown: 0 or less hides it, and it does not set a line limit.
    */
   private int maximumMessageLines = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Intent intent = getIntent();

		if (intent != null && intent.hasExtra("MAX_MESSAGE_LINES")
				)
		{
			maximumMessageLines = intent.getIntExtra("MAX_MESSAGE_LINES"
				, 5);
		}

		final VSTPopupLauncher popupLauncher = VSTPopupLauncher.get();
		// The popup registers with the launcher before it builds its layout. finish() sets the
		// launcher's reference back to null.
		popupLauncher.setVSTPopup(this);
		createListener();
		buildPopup();
	}

	private void createListener() {
		clickListener = new View.OnClickListener() {

			public void onClick(View v) {
				if (v instanceof TextView) {
					String label = ((TextView) v).getText().toString();
					// The launcher gets the visible label text, so which action runs depends on
					// the label string and not on the button's position.
					VSTPopupLauncher.get().executeAction(label);
					VSTPopup.this.finish();
				}
			}
		};

		closelistener = new View.OnClickListener() {

			public void onClick(View v) {
				VSTPopup.this.finish();
			}
		};
	}

	private void buildPopup() {
		RM.get(this).getDisplayHeight();
		mainLayout = new LinearLayout(VSTPopup.this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(Color.BLACK);
		setContentView(mainLayout);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		initData();
		buildTitleLayout();
      if (maximumMessageLines > 0)
   		buildMsgLayout();
		// If the launcher returns no labels, only the title, optional message and close button are
		// built.
		if (btnLabels != null)
			buildBtnsLayout();
		buildBtnClosePopup();
	}

	private void initData() {
		final VSTPopupLauncher popupLauncher = VSTPopupLauncher.get();
		btnLabels = popupLauncher.getBtnLabels();
		title = popupLauncher.getTitle();
		msg = popupLauncher.getMsg();
		btnClose = popupLauncher.getBtnCloseLabel();
	}

	private void buildTitleLayout() {
		TextView titleLabel = new TextView(VSTPopup.this);
		titleLabel.setBackgroundColor(getResources().getColor(R.color.top_color));
		titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleLabel.setTextColor(Color.WHITE);
		titleLabel.setText(title);
		titleLabel.setGravity(Gravity.CENTER);
		int v = RM.get(this).dipToPixels(5);
		titleLabel.setPadding(0, v, 0, v);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(0, 0, 0,
				RM.get(this).dipToPixels(20));
		titleLabel.setLayoutParams(titleParams);
		mainLayout.addView(titleLabel);
	}

	private void buildMsgLayout() {
		TextView messageLabel = new TextView(VSTPopup.this);
		messageLabel.setBackgroundColor(Color.TRANSPARENT);
		messageLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		// The message always reserves at least five lines of height, whatever maximumMessageLines
		// holds.
		messageLabel.setMinLines(5);
		messageLabel.setTextColor(Color.WHITE);
		messageLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		messageLabel.setText(msg);
		messageLabel.setEllipsize(TextUtils.TruncateAt.END);
		int pd = RM.get(this).dipToPixels(5);
		messageLabel.setPadding(pd, pd, pd, pd);
		mainLayout.addView(messageLabel);
	}

	private void buildBtnsLayout() {
		for (int i = 0; i < btnLabels.length; i++) {
			buildButton(i);
		}
	}

	private void buildButton(int index) {
		TextView l = new TextView(VSTPopup.this);
		l.setBackgroundResource(R.drawable.ic_button_bg_teal);
		l.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		l.setTextColor(Color.WHITE);
		l.setText(btnLabels[index]);
		l.setGravity(Gravity.CENTER);
		l.setOnClickListener(clickListener);
		int m = RM.get(this).dipToPixels(25);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				RM.get(this).dipToPixels(BTN_WIDTH),
				RM.get(this).dipToPixels(BTN_HEIGHT));
		params.setMargins(m, m, m, m);
		l.setLayoutParams(params);
		mainLayout.addView(l);
	}

	private void buildBtnClosePopup() {
		TextView closeBtn = new TextView(VSTPopup.this);
		closeBtn.setBackgroundResource(R.drawable.ic_button_bg_red);
		closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		closeBtn.setTextColor(Color.WHITE);
		closeBtn.setText(btnClose);
		closeBtn.setGravity(Gravity.CENTER);
		closeBtn.setOnClickListener(closelistener);
		int off = RM.get(this).dipToPixels(20);
		LinearLayout.LayoutParams closebtnParams = new LinearLayout.LayoutParams(
				RM.get(this).dipToPixels(BTN_WIDTH),
				RM.get(this).dipToPixels(BTN_HEIGHT));
		closebtnParams.setMargins(off, 0, off, off);
		closeBtn.setLayoutParams(closebtnParams);
		mainLayout.addView(closeBtn);
	}

	@Override
	public void finish() {
		super.finish();
		VSTPopupLauncher.get().setVSTPopup(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handles any touch events on this object
		return true;
	}
}
