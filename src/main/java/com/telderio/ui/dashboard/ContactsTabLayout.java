/*
 * Layout for the contacts tab; adds nothing to VSTAbstrTablayout.
 */
package com.telderio.ui.dashboard;

import android.app.Activity;

public class ContactsTabLayout extends VSTAbstrTablayout {

	protected ContactsTabLayout(Activity context) {
		super(context);
	}

	
}
