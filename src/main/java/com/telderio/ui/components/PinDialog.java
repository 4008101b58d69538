/*
 * A dialog that cannot be cancelled and shows a title, a message and one button that closes it.
 * The constructor only stores the two strings, and onCreate builds the view from them. It first
 * inflates the layout, then looks up the views, then creates the click listener, and only then
 * binds the text and the listener to the views.
 */
package com.telderio.ui.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.logs.VSTLogger;

public class PinDialog extends AlertDialog {
	private static final String TAG = "PinDialog";

	private String message;
	private String title;
	private View.OnClickListener listener;

	private TextView titleTv;
	private TextView messageTv;
	private Button btnOk;

	public PinDialog(final Activity a, final String title, final String message) {
		super(a);
		this.title = title;
		this.message = message;
		// With cancel turned off, the back key does not dismiss the dialog, so the button's
		// listener is the way shown here to close it.
		this.setCancelable(false);
		VSTLogger.i(TAG, "::PinDialog() activity=" + a + " message="
				+ message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is set; the layout supplies
		// its own title view instead.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pin_dialog);

		initUI();
		createListeners();
		// This must run last, because it reads the views found by initUI and the listener built by
		// createListeners; run earlier, it would hit null references.
		setPopUpDetails();
	}

	private void initUI() {
		this.titleTv = (TextView) this
				.findViewById(R.id.screen_pin_dialog_title_tv);
		this.messageTv = (TextView) this
				.findViewById(R.id.screen_pin_dialog_msg_tv);
		this.btnOk = (Button) this.findViewById(R.id.screen_pin_dialog_btn);
	}

	private void createListeners() {
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VSTLogger.i(TAG,
						"::createListeners() Pin Dialog dismissed.");
				PinDialog.this.dismiss();
			}
		};
	}

	private void setPopUpDetails() {
		titleTv.setText(title);
		messageTv.setText(message);
		btnOk.setOnClickListener(listener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		VSTLogger.i(TAG, "::onStart()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		VSTLogger.i(TAG, "::onStop()");
	}
}
