package com.telderio.ui.managers;

import android.app.Activity;
import android.content.Intent;

import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.VSTPopup;
import com.telderio.ui.interfaces.IAction;

/**
 * Shows the pop up dialog with message and buttons to user interact.
 *
 */
public class VSTPopupLauncher{

	private String title;
	private String msg;
	private String[] btnLabels;
	private String btnClose;
	private IAction handler;
	private VSTPopup popup;
	private static final String TAG = "VSTPopupLauncher";
	private static VSTPopupLauncher instance;
	/**
	 * Key for intent to get the maximum lines to be displayed in pop up screen.
	 */
	public static final String MAX_MESSAGE_LINES = "MAX_MESSAGE_LINES";

	/**
	 * Singleton method to get the instance of VSTPopupLauncher class.
	 * 
	 * @return instance
	 */
	public static VSTPopupLauncher get() {
		if (instance == null) {
			instance = new VSTPopupLauncher();
		}
		return instance;
	}

	/**
	 * Default constructor.
	 */
	private VSTPopupLauncher() {
	}

	/**
	 * Call this method to display popup with specified message and buttons.
	 * @param title
	 * @param message
	 * @param labels
	 * @param btnClose
	 * @param action
	 */
	public void showPopup(String title, String message, String[] labels,String btnClose,IAction action) {
		// Values are stored before the shown check, so an already open popup that reads the
		// getters again sees the newest title, message and handler.
		this.title = title;
		this.msg = message;
		this.btnLabels = labels;
		this.handler = action;
		this.btnClose = btnClose;
		// A second request while a popup is registered does not open another one. Launching
		// resumes only after setVSTPopup clears it.
		if (!isVSTPopupShown()) {
			/**
			 * Proceed only when a VST screen is on top.
			 */
			Activity topScreen = VSTActivityMgr.get().getVSTTopActivity();
			if(null == topScreen){
				VSTLogger.e(TAG, "::showPopup() failed to display pop up with message="+message+" activity="+topScreen);
				return;
			}
			Intent intent = new Intent(topScreen, VSTPopup.class);
			VSTActivityLauncher.get().startActivity(topScreen, intent);
		}
	}

	/**
	 * Displays popup with specified message, maximum message lines and buttons.
	 * @param title
	 * @param message
	 * @param maxLines
	 * @param labels
	 * @param btnClose
	 * @param action
	 */

	public void showPopup(String title, String message, int maxLines, String[] labels,String btnClose,IAction action) {
		this.title = title;
		this.msg = message;
		this.btnLabels = labels;
		this.handler = action;
		this.btnClose = btnClose;
		if (!isVSTPopupShown()) {
			/**
			 * Proceed only when a VST screen is on top.
			 */
			Activity topScreen = VSTActivityMgr.get().getVSTTopActivity();
			if(null == topScreen){
				VSTLogger.e(TAG, "::showPopup() failed to display pop up with message="+message+" activity="+topScreen);
				return;
			}
			Intent intent = new Intent(topScreen, VSTPopup.class);
			// The line limit travels as an intent extra, while the other values are read back
			// through the getters.
			intent.putExtra(MAX_MESSAGE_LINES, maxLines);
			VSTActivityLauncher.get().startActivity(topScreen, intent);
		}
	}

	/**
	 * Returns the title for popup dialog. If not set by user, it will be VST by default.
	 * @return title
	 */
	public String getTitle() {
		if (null == this.title || this.title.length() == 0) {
			// A null or empty title becomes "VST" and is written back to the field.
			this.title = "VST";
		}
		return title;
	}

	/**
	 * Returns the message to be displayed in the popup dialog.
	 * 
	 * @return
	 */
	public String getMsg() {
		if (this.msg == null) {
			this.msg = "";
		}
		return msg;
	}

	/**
	 * Returns buttons for popup dialog if buttons are specified by the user, otherwise an empty array.
	 * @return btnLabels
	 */
	public String[] getBtnLabels() {
		if(this.btnLabels == null){
			this.btnLabels = new String[0];
		}
		return btnLabels;
	}

	/**
	 * Returns the button that has to be clicked to close the popup dialog.
	 * @return
	 */
	public String getBtnCloseLabel() {
		// A null or empty close label becomes "Close".
		if (null == this.btnClose || this.btnClose.length() == 0) {
			this.btnClose = "Close";
		}
		return btnClose;
	}

	/**
	 * Sets the screen on which popup is displayed.
	 * @param popup
	 */
	public void setVSTPopup(VSTPopup popup) {
		this.popup = popup;
	}

	/**
	 * Returns whether the popup screen is displayed.
	 * @return true/false
	 */
	public boolean isVSTPopupShown() {
		return popup != null;
	}

	/**
	 * Executes the action specified for particular button by the user.
	 * @param btnLabel
	 */
	public void executeAction(String btnLabel) {
		// The handler receives the label of the tapped button, and nothing happens when no handler
		// was given.
		if (handler != null) {
			handler.doAction(btnLabel);
		}
	}
}
