package com.telderio.ui.controllers;

import android.app.Activity;

public class MoreTabController extends VSTAbstrController {

	protected MoreTabController(Activity activity) {
		super(activity);
	}
	
	@Override
	public void cleanUp() {
		
	}

}
