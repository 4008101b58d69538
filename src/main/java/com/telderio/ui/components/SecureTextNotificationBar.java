package com.telderio.ui.components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.R;

/**
 * Popup bar shown against an anchor view to notify about an incoming secure
 * text message. It appears after a delay and is dismissed automatically.
 */
public class SecureTextNotificationBar extends PopupWindows {
	private Activity activity;
	private View.OnClickListener onClickListener;
	/**
	 * Shared by all bars; non-null while one is pending or shown, which allows only one bar at a
	 * time.
	 */
	private static SecureTextNotificationBar instance;

	private TextView tvFrom, tvLabel;

	private boolean hadAction;
	public boolean isDismissed = false;
	public static View baseView;

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	// animation style constants
	public static final int ANIM_GROW_FROM_TOP = 0;
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;

	private int animStyle;

	/**
	 * Constructor for popup window for secure text notification bar
	 *
	 * @param ctx
	 *            activity hosting popup window
	 */
	public SecureTextNotificationBar(Activity ctx) {
		super(ctx);
		this.activity = ctx;
		// Taps on the bar and its labels have no effect.
		onClickListener = new View.OnClickListener() {
			public void onClick(View v) {

			}
		};

		animStyle = ANIM_GROW_FROM_CENTER;
		createLayout();

	}

	/**
	 * Create popup text view with its associated view for secure text
	 * notification bar
	 */
	private void createLayout() {
		RelativeLayout layout = null;
		layout = (RelativeLayout) ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.secure_text_notification_bar_layout, null);

		tvFrom = (TextView) layout
				.findViewById(R.id.secure_text_notification_bar_msg_id);

		tvLabel = (TextView) layout
				.findViewById(R.id.secure_text_notification_bar_from_id);
		tvLabel.setText("Secure Text message from");

		layout.setOnClickListener(onClickListener);
		tvFrom.setOnClickListener(onClickListener);
		tvLabel.setOnClickListener(onClickListener);

		rootView = layout;
		// Spans the full width; the height follows the content.
		window.setWidth(LayoutParams.FILL_PARENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setContentView(rootView);
	}

	public View GetBaseView() {
		return baseView;
	}

	/**
	 * Set animation style
	 *
	 * @param animStyle
	 *            animation style, default is set to ANIM_GROW_FROM_CENTER
	 */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	/**
	 * Show the notification bar popup window at the anchor's location after a
	 * delay, and dismiss it later
	 *
	 * @param anchor
	 *            anchor view of popup window
	 */
	public void show(View anchor) {
		// Ignored while another bar is pending or visible.
		if (isRunning()) {
			return;
		}

		// The anchor position is captured now, not when the bar actually appears.
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		baseView = anchor;

		setAnimationStyle(true);

		// Appears 3 s after the call and is dismissed at 8 s, so it stays visible for about 5 s.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					window.showAtLocation(anchor, Gravity.TOP,
							location[0], (location[1]));
				} catch (Exception e) {

				}
			}
		}, 3000);

		// Set before the bar appears so that repeated calls during the 3 s delay are ignored.
		instance = this;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				dismiss();
				if (instance == SecureTextNotificationBar.this) {
					instance = null;
				}
			}
		}, 8000);
	}

	/**
	 * Set animation style
	 *
	 * @param onTop
	 *            flag to indicate where the popup should be displayed. Set TRUE
	 *            if displayed on top of anchor view and vice versa
	 */
	private void setAnimationStyle(boolean onTop) {
		// Unknown style values leave the window animation unchanged; show() always passes onTop as
		// true.
		switch (animStyle) {
		case ANIM_GROW_FROM_TOP:
			window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_top
					: R.style.Animations_PopDownMenu_Left);
			break;

		case ANIM_GROW_FROM_LEFT:
			window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
					: R.style.Animations_PopDownMenu_Left);
			break;

		case ANIM_GROW_FROM_RIGHT:
			window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right);
			break;

		case ANIM_GROW_FROM_CENTER:
			window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);
			break;

		case ANIM_REFLECT:
			window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect
					: R.style.Animations_PopDownMenu_Reflect);
			break;

		case ANIM_AUTO:
			window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right);
			break;
		}
	}

	@Override
	public void onDismiss() {
		if (!hadAction)
			isDismissed = true;
		// Cleared only after 200 ms, so show() is still refused right after a dismissal.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (instance == SecureTextNotificationBar.this) {
					instance = null;
				}
			}
		}, 200);
	}
	public static boolean isRunning() {
		return instance != null;
	}

	public static SecureTextNotificationBar getInstance() {
		return instance;
	}

	public void update(String from) {
		tvFrom.setText(from);
	}
}
