/*
 * Layout for the More tab; adds nothing to VSTAbstrTablayout.
 */
package com.telderio.ui.dashboard;

import android.app.Activity;

public class MoreTabLayout extends VSTAbstrTablayout {
	protected MoreTabLayout(Activity context) {
		super(context);
		
	}

}
