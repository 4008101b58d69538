/*
 * Shows a non-cancelable indeterminate progress dialog as soon as it is built and keeps it up
 * until shared loading flags report completion or about a minute passes. A background thread polls
 * every 2 seconds, copying the current parsing state into the last one and counting ticks, while
 * outside code sets the static flags through the static setters. When polling stops, the thread
 * waits 1 second and posts forceDismiss to the UI thread. Before that, dismiss and stopDDialog
 * close the dialog only when canDismiss agrees.
 */
package com.telderio.ui.components;

import android.app.ProgressDialog;
import android.content.Context;

import com.telderio.logs.VSTLogger;

public class DDialog extends ProgressDialog {
	private static final String TAG = "DDialog";

	/**
	 * Static: once set, these stay true for every later dialog, since the constructor resets only
	 * the parsing states.
	 */
	private static volatile boolean favoritesDone;
	private static volatile boolean groupsDone;
	private static volatile Boolean lastParsingState;
	private static volatile Boolean curParsingState;
	
	/**
	 * Counted in 2-second polls, so 30 means roughly 60 seconds.
	 */
	private final int TIME_OUT = 30;
	private volatile boolean isDismissed;
	private volatile int visibleTime;
	
	public DDialog(Context context, String label) {
		super(context);
		VSTLogger.i(TAG, "::DDialog() label=" + label);
		if (label != null) {
			setMessage(label);
		}
		lastParsingState = curParsingState = Boolean.FALSE;
		setIndeterminate(true);
		setCancelable(false);
		isDismissed = false;
		visibleTime = 0;
		show();	
		 
		Thread WaitForReadThread = new Thread( new Runnable() { 
			  
		  	 @Override
		  	 public void run() { 

		  	    VSTLogger.i(TAG, "::Thread::run() thread to auto dismiss loading messages spinner started.");
		  	    while (!canDismiss() && !isDismissed  && visibleTime < TIME_OUT) {
		  	    	try {
		  	    		Thread.sleep(2000); 
					} catch (InterruptedException e) {
						VSTLogger.e(TAG, "::Thread::run()", e);
					}
		  	    	DDialog.lastParsingState = DDialog.curParsingState;
		  	    	synchronized(this) {
		  	    		visibleTime++;
		  	    	}
		  	    	VSTLogger.i(TAG, "::Thread::run() isDismissed=" + isDismissed + " visibleTime=" + visibleTime + " favoriteDone=" + favoritesDone + " groupsDone=" + groupsDone);		  	    	
				}
		  	    
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					VSTLogger.e(TAG, "::Thread::run() InterruptedException", e);
				}
				VSTLogger.i(TAG, "::Thread::run() loading spinner dismissed. visibleTime=" + visibleTime);
		  	  	getWindow().getDecorView().post(new Runnable() {
		  	  		@Override
		  	  		public void run() {
		  	  			// Skips the dismiss when the window is no longer attached.
		  	  			if (getWindow().getDecorView().getWindowToken() != null) {
		  	  				forceDismiss();
		  	  			}
		  	  		}
		  	  	});
		  	 	
		  	 }
		  }, "Loading Message Spinner"
		);
			
		WaitForReadThread.start(); 
		
	}
	
	public void stopDDialog() {
		VSTLogger.i(TAG, "::stopDDialog() visibleTime=" + visibleTime + " isDismissed=" + isDismissed );
		// Goes through dismiss, so an early call is ignored unless canDismiss holds; the polling
		// thread closes the dialog later.
		DDialog.this.dismiss();
	}
	
	@Override
	public void dismiss() {	
		// do not dismiss immediately, let background thread dismiss it
		if (!isDismissed && canDismiss()) {
			super.dismiss();
			isDismissed = true;
		}
	}

	public void forceDismiss() {
		if (!isDismissed) {
			super.dismiss();
			isDismissed = true;
		}
	}
	
	private boolean canDismiss() {
		VSTLogger.i(TAG, "::canDismiss favoritesDone=" + favoritesDone + " groupsDone=" + groupsDone + " lastParsingState=" + DDialog.lastParsingState + " currentParsingState=" + DDialog.curParsingState + " visibleTime=" + visibleTime);
		// Needs at least two polls (about 4 seconds), then both done flags with the parsing state
		// false on this tick and the last, or else the timeout.
		return (visibleTime > 1 && ((favoritesDone && groupsDone && DDialog.lastParsingState == Boolean.FALSE && DDialog.curParsingState == Boolean.FALSE) || visibleTime >= TIME_OUT));
	}

	
	public static void setCurParsingState(Boolean curParsingState) {
	   // Once the state is null this guard fails, so later calls change nothing until a new dialog
	   // resets it to FALSE.
	   if (DDialog.curParsingState != null) { 
		 synchronized(DDialog.curParsingState) {
		   DDialog.curParsingState = curParsingState;
		 }
       }	   
	}
	
	public static void setFavoritesDone() {
		DDialog.favoritesDone = true;
	}
	
	public static void setGroupsDone() {
		VSTLogger.i(TAG, "::setGroupsDone()");
		DDialog.groupsDone = true;
	}
}
