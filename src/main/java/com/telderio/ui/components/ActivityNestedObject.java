/*
 * Holds per-activity state (a visibility flag, a controller and a lazily built title) alongside a
 * class-wide background timer. startBGThread starts one thread that polls every 5 seconds. If the
 * app is still in the background after TIME_BG_LIMIT, that thread closes all activities through
 * the shared VSTActivityMgr. cancelBGThread clears the flag and the thread reference, so a running
 * timer exits without closing anything.
 */
package com.telderio.ui.components;

import android.app.Activity;

import com.telderio.logs.VSTLogger;
import com.telderio.service.CometDService;
import com.telderio.ui.controllers.VSTAbstrController;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.ui.managers.VSTNotificationMgr;

import java.util.Date;

public class ActivityNestedObject {
	private static volatile boolean isInBG = false;
	
	private static volatile Thread bgThread;
	private static long timeInBG;
	/**
	 * 300000 ms is five minutes.
	 */
	private static final long TIME_BG_LIMIT=300000;

	private static VSTActivityMgr vstActivityMgr;
	
	private boolean isVSTActivityVisible;
	private VSTAbstrController controller;
	private VSTTitle vstTitle;
	private Activity activity;
	
	
	public ActivityNestedObject(Activity activity){
		this.activity=activity;
	}
	public VSTActivityMgr getVSTActivityMgr() {
		return vstActivityMgr;
	}
	/**
	 * This writes the static field, so the manager set through any instance is the one that every
	 * instance and the timer use.
	 */
	public void setVSTActivityMgr(VSTActivityMgr vstActivityMgr) {
		ActivityNestedObject.vstActivityMgr = vstActivityMgr;
	}

	public void setIsVSTActivityVisible(boolean flag){
	
		isVSTActivityVisible=flag;
	}
	
	public boolean isVSTActivityVisible(){
		return isVSTActivityVisible;
	}
	
	public void setVSTController(VSTAbstrController controller){
		this.controller=controller;
	}
	
	public VSTAbstrController getVSTController(){
		return controller;
	}
	
	
	public Activity getActivity(){
		return activity;
	}
	
	public VSTTitle getVSTTitle(){
		if (vstTitle==null){
			vstTitle=new VSTTitle(activity);
		}
		return vstTitle;
	}
    static void startBGThread() {
		CometDService cometDSrv=VSTNotificationMgr.get().getCometDService();
		
		VSTLogger.i("CometD", "[" + (cometDSrv!=null?cometDSrv.getCometDStatus():"NOT RUNNING")+"] " + "Application in the [background]");
		// In StartupMgr mode 11, no timer is started.
		if(StartupMgr.get().getMode() == 11){
			return;
		}
		// Only one timer runs at a time; a second call while one is alive does nothing.
		if(bgThread != null) { return; }
		bgThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Thread self = Thread.currentThread();
				isInBG = true;
				timeInBG = System.currentTimeMillis();
				Date date =new Date(timeInBG);
				VSTLogger.i("BGThread", "BGThread started at="+date.toGMTString());
				long curTime=timeInBG;
				// The self check ends this loop once cancelBGThread or a later start replaces
				// bgThread. For example, a cancel followed by a new start within 5 seconds leaves
				// the old thread exiting on its next wake, logging the foreground case without
				// closing activities.
				while(isInBG && bgThread == self && (curTime-timeInBG)<TIME_BG_LIMIT) {
					try {
						Thread.sleep(5000);
						curTime=System.currentTimeMillis();
					} catch (InterruptedException e) { }
				}
				if(isInBG && bgThread == self) {
					VSTLogger.i("BGThread", "BGThread killed(app closed) at="+date.toGMTString());
					vstActivityMgr.closeAllActivities();
				} else {
					VSTLogger.i("BGThread", "BGThread killed(app to FG) at="+date.toGMTString());
				}
				if(bgThread == self) {
					bgThread = null;
				}
			}
		});
		bgThread.start();
	}
	
	public static void cancelBGThread() {
		CometDService cometDSrv=VSTNotificationMgr.get().getCometDService();
		VSTLogger.i("CometD", "[" + (cometDSrv!=null?cometDSrv.getCometDStatus():"NOT RUNNING")+"] " +"Application in the [foreground]");
		isInBG = false;
		if(bgThread != null) {
			Date date =new Date(System.currentTimeMillis());
			VSTLogger.i("BGThread("+bgThread.getId(), "BGThread started at="+date.toGMTString());
		}
		bgThread = null;
	}


} //end of ActivityNestedObject class implementation
