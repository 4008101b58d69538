/*
 * Base RelativeLayout for the dashboard tabs, keeping the creating Activity and a protected list
 * view field for subclasses.
 */
package com.telderio.ui.dashboard;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.telderio.ui.components.VSTListView;

public abstract class VSTAbstrTablayout extends RelativeLayout{
	protected VSTListView listView;
	protected Activity activity;
	protected VSTAbstrTablayout(Activity context){
		super(context);
		activity = context;
	}
}
