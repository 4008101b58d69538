package com.telderio.ui.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.telderio.ui.common.OverlayActivity;
import com.telderio.ui.managers.VSTActivityLauncher;

import java.util.Vector;

public class OverlayController {

	public static final int OVERLAY_SCREEN_HOME = 0;
	public static final int OVERLAY_SCREEN_SECURE_TEXT = 1;
	public static final int OVERLAY_SCREEN_VOICE_CALLS = 2;
	public static final int OVERLAY_SCREEN_CONTACTS = 3;
	public static final int OVERLAYS_ALL = 4;
	
	
	public static final int OVERLAY_SCREEN_HOME_REQ_CODE = 111;
	public static final int OVERLAY_SCREEN_SECURE_TEXT_REQ_CODE = OVERLAY_SCREEN_HOME_REQ_CODE + 1;
	public static final int OVERLAY_SCREEN_VOICE_CALLS_REQ_CODE = OVERLAY_SCREEN_HOME_REQ_CODE + 2;
	public static final int OVERLAY_SCREEN_CONTACTS_REQ_CODE = OVERLAY_SCREEN_HOME_REQ_CODE + 3;
	
	private String []  helpPages ={
			"/vst/2.0/overlay/android/vst_android_home_01.png",    "/vst/2.0/overlay/android/vst_android_home_02.png", // home
			"/vst/2.0/overlay/android/vst_android_text_01.png",    "/vst/2.0/overlay/android/vst_android_text_02.png", // text
			"/vst/2.0/overlay/android/vst_android_voice_01.png",                                                       // call
			"/vst/2.0/overlay/android/vst_android_contacts_01.png","/vst/2.0/overlay/android/vst_android_contacts_02.png"  // contacts
		};
	
	private String[] homeHelpPages = 
			new String []{"/vst/2.0/overlay/android/vst_android_home_01.png", "/vst/2.0/overlay/android/vst_android_home_02.png"};
	
	private String[] secureTextHelpPages = new String []{
			"/vst/2.0/overlay/android/vst_android_text_01.png", "/vst/2.0/overlay/android/vst_android_text_02.png"};
	
	private String[] voiceCallsHelpPages =
			new String [] {"/vst/2.0/overlay/android/vst_android_voice_01.png"};
	
	private String[] contactsHelpPages = 
			new String [] {"/vst/2.0/overlay/android/vst_android_contacts_01.png", "/vst/2.0/overlay/android/vst_android_contacts_02.png"};
	
	private int overlayScreenId;
	
	private static OverlayController instance;
	
	private Vector<String[]> pages;
	
	private OverlayController(){
		overlayScreenId = OVERLAYS_ALL; //default to display all overlays
		pages = new Vector<String[]>();
		pages.add(homeHelpPages);
		pages.add(secureTextHelpPages);
		pages.add(voiceCallsHelpPages);
		pages.add(contactsHelpPages);
		pages.add(helpPages);
	}
	public static OverlayController get(){
		if(instance == null)
			instance = new OverlayController();
		
		return instance;
	}
	public void startOverlay(final Activity activity, final int menuItemSelected){ 
		
		int overlayId = menuItemSelected;
		if(overlayId < OVERLAY_SCREEN_HOME || overlayId > OVERLAYS_ALL){
			overlayId = OVERLAYS_ALL;
		}
		
		overlayScreenId = overlayId;
		
		final Intent intent = new Intent(activity, OverlayActivity.class);
		
		final int overlayReqCode = getOverlayReqCode(overlayId);
		
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){

			@Override
			public void run() {
				
				if(overlayReqCode > -1)
					VSTActivityLauncher.get().startActivityForResult(activity,intent,overlayReqCode );
				else 
					VSTActivityLauncher.get().startActivity(activity,intent );
			

			}},1000L);
	}
	public int getCurrentOverlayId(){
		return overlayScreenId;
	}
	
	public String[] getOverlays(){
		return pages.get(overlayScreenId);
	}
	
	private int getOverlayReqCode(int overlayId){
		int overlayReqCode = -1;
		if(overlayId == OVERLAY_SCREEN_HOME){
			overlayReqCode = OVERLAY_SCREEN_HOME_REQ_CODE;
		}else if(overlayId == OVERLAY_SCREEN_CONTACTS){
			overlayReqCode = OVERLAY_SCREEN_CONTACTS_REQ_CODE;
		}else if(overlayId == OVERLAY_SCREEN_SECURE_TEXT){
			overlayReqCode = OVERLAY_SCREEN_SECURE_TEXT_REQ_CODE;
		}else if(overlayId == OVERLAY_SCREEN_VOICE_CALLS){
			overlayReqCode = OVERLAY_SCREEN_VOICE_CALLS_REQ_CODE;
		}
		
		return overlayReqCode;
	}
}
