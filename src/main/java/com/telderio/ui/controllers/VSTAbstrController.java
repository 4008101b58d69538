package com.telderio.ui.controllers;

import android.app.Activity;

public abstract class VSTAbstrController {
	// ///////////////////////////////////////
	// MEMBERS
	// ///////////////////////////////////////
	protected Activity activity;
	
	public VSTAbstrController(Activity activity){
		this.activity = activity;
	}
	
	public abstract void cleanUp();
}
