package com.telderio.ui.managers;

import android.app.Activity;
import android.content.Intent;

/**
 * VST Activity launcher is responsible for start any activity 
 * we are not doing anything other than start the activity
 * at least 1 reference to the activity should be passed
 * 
 *
 */
public class VSTActivityLauncher {

	private static VSTActivityLauncher instance;
	
	private VSTActivityLauncher(){
		
	}
	
	public static VSTActivityLauncher get(){
		
		if(instance == null){
			instance = new VSTActivityLauncher();
		}
		return instance;
	}
	
	/**
	 * class1 is only null-checked. The intent is started unchanged, and nothing happens if any
	 * argument is null.
	 */
	public void startActivity(Activity activity,Class<Activity> class1, Intent intent){
		if(activity != null && class1 != null && intent != null){
			activity.startActivity(intent);
		}
	}
	
	public void startActivity(Activity activity, Intent intent){
		if(activity != null && intent != null){
			activity.startActivity(intent);
		}
	}
	
	/**
	 * A null argument silently skips the launch, so no result arrives for requestCode.
	 */
	public void startActivityForResult(Activity activity,Class<Activity> class1, Intent intent, int requestCode){
		if(activity != null && class1 != null && intent != null){
			activity.startActivityForResult(intent,requestCode);
		}
	}	
	
	public void startActivityForResult(Activity activity, Intent intent, int requestCode){
		if(activity != null  && intent != null){
			activity.startActivityForResult(intent,requestCode);
		}
	}
	
	/**
	 * 
	 * @param currentActivity
	 * @param newActivity
	 * @param jID
	 * @param type
	 * @param parent
	 * @param name
	 * @param status
	 * @param statusType
	 * @param thumbnailURL
	 * @param isOrganizationalGroup
	 */
	public void startActivity(Activity currentActivity,Class<Activity> newActivity,String jID, String type, String parent, String name, String status, String statusType, String thumbnailURL, boolean isOrganizationalGroup){
		if(currentActivity != null && newActivity != null){
			// The target activity must read these exact key strings, including "COTNACT_PARENT" as
			// spelled here.
			Intent intent = new Intent(currentActivity,newActivity);
			intent.putExtra("ID", jID);
			intent.putExtra("TYPE", type);
			intent.putExtra("ORG_GROUP", isOrganizationalGroup);
			intent.putExtra("CONTACT_NAME", name);
			intent.putExtra("COTNACT_PARENT", parent);
			intent.putExtra("CONTACT_STATUS", status);
			intent.putExtra("CONTACT_STATUS_TYPE", statusType);
			intent.putExtra("CONTACT_IMAGE_URI", thumbnailURL);
			// Goes through the null-checked overload, although both arguments are already known to
			// be non-null.
			startActivity(currentActivity, intent);
		}
	}
	
}
