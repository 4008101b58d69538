/*
 * Home tab layout with a protected HometabController field; construction is left to
 * VSTAbstrTablayout.
 */
package com.telderio.ui.dashboard;

import android.app.Activity;

import com.telderio.ui.controllers.HometabController;

public class HomeTabLayout extends VSTAbstrTablayout {
	protected HometabController controller;
	protected HomeTabLayout(Activity context) {
		super(context);
	}

}
