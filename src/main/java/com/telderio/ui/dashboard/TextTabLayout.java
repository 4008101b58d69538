/*
 * Layout for the text tab; adds nothing to VSTAbstrTablayout.
 */
package com.telderio.ui.dashboard;

import android.app.Activity;

public class TextTabLayout extends VSTAbstrTablayout {

	protected TextTabLayout(Activity context) {
		super(context);
	}

}
