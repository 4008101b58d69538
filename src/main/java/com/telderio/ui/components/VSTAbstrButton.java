/*
 * Base ImageView for buttons that holds an IAction handler and an optional container view, and
 * exposes both through getters.
 */
package com.telderio.ui.components;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.telderio.ui.interfaces.IAction;

/**
 * General abstract class for handling VST buttons
 *
 */
public abstract class VSTAbstrButton extends ImageView {
	protected IAction handler;
	protected View container;
	protected Context context;
	protected VSTAbstrButton(Context context, IAction handler) {
		super(context);
		this.handler = handler;
		this.context = context;
	}
	
	/**
	 * The container stays null until this is called.
	 */
	public void setContainer(View cont) {
		container = cont;
	}
	
	public View getContainer() {
		return container;
	}
	
	public IAction getIActionHandler() {
		return handler;
	}

}
