package com.telderio.ui.controllers;

import android.app.Activity;

public class LogTabController extends VSTAbstrController {

	protected LogTabController(Activity activity) {
		super(activity);
	}
	
	@Override
	public void cleanUp() {
		
	}

}
