package com.telderio.ui.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.ui.managers.VSTActivityMgr;

/**
 * Sub header showing two support messages that open a web page when clicked
 *
 */
public class SupportMessagesSubHeader extends LinearLayout {

	/**
	 * Two identical rows inflated from the same layout, each with its own views and handlers.
	 */
	private RelativeLayout layoutUp, layoutDown;
	private ImageView iconUpLayout, btnCloseUpLayout, iconDownLayout,
			btnCloseDownLayout;
	private TextView tvLabelUp, tvLabelDown, tvMsgUp, tvMsgDown;
	private View.OnClickListener handlerLayoutUp, handlerLayoutDown,
			handlerCloseUpLayout, handlerCloseDownlayout;

	/**
	 * Static, so one reset() call applies to every instance, but the first instance that runs
	 * checkReset() clears it for all.
	 */
	private static boolean reset = false;
	private String url;

	/**
	 * @param context
	 *            references context activity
	 */
	public SupportMessagesSubHeader(Context context) {
		super(context);
		init(context);
	}

	public SupportMessagesSubHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Handlers must be created first because the build methods attach them; building first would
	 * attach null listeners.
	 */
	private void init(Context context) {

		setOrientation(LinearLayout.VERTICAL);
		createHandlers();

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// layout UP
		buildLayoutUp(li);

		// layout DOWN
		buildLayoutDown(li);

		// Resulting order is the up row, a 1px separator, then the down row.
		addView(layoutUp);
		addSep(context);
		addView(layoutDown);
	}

	private void buildLayoutUp(LayoutInflater li) {
		layoutUp = (RelativeLayout) li.inflate(
				R.layout.support_message_layout, null);
		iconUpLayout = (ImageView) layoutUp
				.findViewById(R.id.support_message_icon_id);
		tvLabelUp = (TextView) layoutUp
				.findViewById(R.id.support_message_label_id);
		tvMsgUp = (TextView) layoutUp
				.findViewById(R.id.support_message_msg_id);
		btnCloseUpLayout = (ImageView) layoutUp
				.findViewById(R.id.support_message_delete_btn_id);

		tvLabelUp.setText("support message");
		tvMsgUp.setText("fix me");

		layoutUp.setOnClickListener(handlerLayoutUp);
		iconUpLayout.setOnClickListener(handlerLayoutUp);
		tvLabelUp.setOnClickListener(handlerLayoutUp);
		tvMsgUp.setOnClickListener(handlerLayoutUp);
		btnCloseUpLayout.setOnClickListener(handlerCloseUpLayout);
	}

	private void buildLayoutDown(LayoutInflater li) {
		layoutDown = (RelativeLayout) li.inflate(
				R.layout.support_message_layout, null);
		iconDownLayout = (ImageView) layoutDown
				.findViewById(R.id.support_message_icon_id);
		tvLabelDown = (TextView) layoutDown
				.findViewById(R.id.support_message_label_id);
		tvMsgDown = (TextView) layoutDown
				.findViewById(R.id.support_message_msg_id);
		btnCloseDownLayout = (ImageView) layoutDown
				.findViewById(R.id.support_message_delete_btn_id);

		tvLabelDown.setText("support message");
		tvMsgDown.setText("fix me");

		layoutDown.setOnClickListener(handlerLayoutDown);
		iconDownLayout.setOnClickListener(handlerLayoutDown);
		tvLabelDown.setOnClickListener(handlerLayoutDown);
		tvMsgDown.setOnClickListener(handlerLayoutDown);
		btnCloseDownLayout.setOnClickListener(handlerCloseDownlayout);
	}

	private void addSep(Context context) {
		View sep = new View(context);
		sep.setBackgroundColor(Color.BLACK);
		// The black line spans the full width at 1px high.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		sep.setLayoutParams(lp);
		addView(sep);
	}

	/**
	 * Creates click handlers for the support message layouts
	 */
	private void createHandlers() {

		// GONE rather than INVISIBLE, so a closed row also gives up its space.
		handlerCloseDownlayout = new View.OnClickListener() {
			public void onClick(View v) {
				layoutDown.setVisibility(View.GONE);
			}
		};
		handlerCloseUpLayout = new View.OnClickListener() {
			public void onClick(View v) {
				layoutUp.setVisibility(View.GONE);
			}
		};
		// Both rows open the same URL set through setURL().
		handlerLayoutUp = new View.OnClickListener() {
			public void onClick(View v) {
				goToURL();
			}
		};
		handlerLayoutDown = new View.OnClickListener() {
			public void onClick(View v) {
				goToURL();
			}
		};
	}

	/**
	 * Sets the up layout label text
	 * 
	 * @param label
	 *            Text displayed to mark description of message
	 */
	public void setUpLayoutLabelText(String label) {
		tvLabelUp.setText(label);
	}

	/**
	 * Sets the down layout label text
	 * 
	 * @param label
	 *            Text displayed to mark description of message
	 */
	public void setDownLayoutLabelText(String label) {
		tvLabelDown.setText(label);
	}

	/**
	 * Sets the up layout message text
	 * 
	 * @param msg
	 *            Text of the message
	 */
	public void setUpLayoutMsgText(String msg) {
		tvMsgUp.setText(msg);
	}

	/**
	 * Sets the down message text
	 * 
	 * @param msg
	 *            Text of the message
	 */
	public void setDownLayoutMsgText(String msg) {
		tvMsgDown.setText(msg);
	}

	/**
	 * Shows both layouts again if a reset was requested
	 */
	public void checkReset() {
		// Rows come back only if reset() was called since the last check.
		if (reset) {
			layoutUp.setVisibility(View.VISIBLE);
			layoutDown.setVisibility(View.VISIBLE);
			reset = false;
		}
	}

	/**
	 * Requests both layouts to be shown again on the next checkReset()
	 */
	public static void reset() {
		reset = true;
	}

	/**
	 * Sets the web URL to navigate to support message web page
	 * 
	 * @param url
	 *            String value of message web page to navigate
	 */
	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * Executes intent request to go to web URL upon clicking on up or down
	 * support notification messages
	 */
	public void goToURL() {
		// With a null or empty URL, clicks do nothing.
		if (url != null && url.length() > 0) {
			Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
			// Started from the top activity rather than from this view's own context.
			VSTActivityMgr.get().getVSTTopActivity().startActivity(i);
		}
	}

}
