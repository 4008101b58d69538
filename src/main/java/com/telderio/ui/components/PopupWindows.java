package com.telderio.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the app's custom popups. It owns the PopupWindow ({@link #window}) and the view shown
 * in it ({@link #rootView}); a touch outside the popup closes it. Subclasses show the window
 * themselves and get {@link #onDismiss()} when it closes.
 */
public class PopupWindows {
	protected PopupWindow window;
	protected View rootView;

	/**
	 * @param context
	 *            the activity the popup is shown over
	 */
	public PopupWindows(Context context) {
		window = new PopupWindow(context);

		window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});

		// Until a listener is set, closing the window calls onDismiss of this object.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				PopupWindows.this.onDismiss();
			}
		});
	}

	/**
	 * Called when the window closes, unless setOnDismissListener replaced the listener.
	 * Does nothing here.
	 */
	public void onDismiss() {
	}

	/**
	 * Prepares the window before it is shown: transparent background, sized to its content,
	 * focusable, and closed by an outside touch.
	 *
	 * @throws IllegalStateException
	 *             when no content view has been set
	 */
	protected void preShow() {
		if (rootView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		// A background is needed for outside touches to reach the window.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(rootView);
	}

	/**
	 * Sets the view shown in the popup.
	 */
	public void setContentView(View root) {
		rootView = root;
		window.setContentView(root);
	}

	/**
	 * Replaces the listener told when the window closes.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	/**
	 * Closes the popup.
	 */
	public void dismiss() {
		window.dismiss();
	}
}
