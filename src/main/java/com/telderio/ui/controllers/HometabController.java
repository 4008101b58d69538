package com.telderio.ui.controllers;

import android.app.Activity;

import com.telderio.core.managers.VSTPrefMgr;

public class HometabController extends VSTAbstrController{	
	
	private VSTPrefMgr prefMgr;

	public HometabController(Activity activity) {
		super(activity);
		prefMgr =new VSTPrefMgr();
	}
	public boolean isPremiumUser(){
		return prefMgr.isPremiumUser(activity);
		
	}
	public String getNetworkNumber(){
		
		return prefMgr.getNetworkNumber(activity);
	}
	
	public void setNetworkNumber(String networkNumber){
		
		 prefMgr.setNetworkNumber(activity, networkNumber);
	}
	@Override
	public void cleanUp() {
		 
		
	}

}
