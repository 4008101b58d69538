/*
 * Layout for the call log tab; adds nothing to VSTAbstrTablayout.
 */
package com.telderio.ui.dashboard;

import android.app.Activity;

public class CallLogTabLayout extends VSTAbstrTablayout {

	protected CallLogTabLayout(Activity context) {
		super(context);
	}

}
