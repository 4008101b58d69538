/*
 * Shows an indeterminate, non-cancelable progress spinner as soon as it is constructed, and closes
 * it itself after about thirty seconds unless stopDDialog or dismiss runs first.
 */
package com.telderio.ui.components;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.telderio.logs.VSTLogger;

public class ADialog  extends ProgressDialog{
	
	private static final String TAG = ADialog.class.getSimpleName();
	
	private volatile boolean isDismissed;

	private volatile int visibleTime;

	private Thread autoDismissThread;
	
	public ADialog(Context context, String label) {
		super(context);
		Log.i(TAG, "::ADialog() label=" + label);
		if (label != null) {
			setMessage(label);
		}
		setIndeterminate(true);
		setCancelable(false);
		isDismissed=false;
		visibleTime=0;
		show();
		
		// The background timer polls once a second until 30 ticks pass or the dialog is dismissed.
		// It then posts the dismissal to the dialog's UI thread, skipping it if the window is no
		// longer attached.
		autoDismissThread = new Thread(new Runnable() {
			@Override
			public void run() {
				VSTLogger.i(TAG, "::Thread::run() thread to auto dismiss loading messages spinner started.");
				while (visibleTime < 30 && !isDismissed) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						VSTLogger.e(TAG, "::Thread::run()", e);
					}
					visibleTime++;
				}
				VSTLogger.i(TAG, "::Thread::run() loading spinner dismissed. visibleTime=" + visibleTime);
				getWindow().getDecorView().post(new Runnable() {
					@Override
					public void run() {
						if (getWindow().getDecorView().getWindowToken() != null) {
							dismiss();
						}
					}
				});
			}
		}, "Loading Message Spinner");
		autoDismissThread.start();
	}

	public void stopDDialog() {
		VSTLogger.i(TAG, "::stopDDialog() visibleTime=" + visibleTime + " isDismissed=" + isDismissed);
		dismiss();
	}

	@Override
	public void dismiss() {
		// isDismissed makes repeated calls, from the timer and from stopDDialog, close the dialog
		// only once.
		if (isShowing() && !isDismissed) {
			super.dismiss();
			isDismissed=true;
		} 
	}
	
}
