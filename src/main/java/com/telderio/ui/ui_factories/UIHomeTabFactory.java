package com.telderio.ui.ui_factories;

import android.app.Activity;
import android.view.View;

import java.util.Collection;
import java.util.Vector;

/**
 * Factory for the home tab list.
 * 
 */
public class UIHomeTabFactory extends VSTUIAbstrFactory {
	/**
	 * Data for the home list.
	 */
	private Vector<Object> data;

	protected UIHomeTabFactory(final Activity activity, final VSTUIBuilder builder, final Object data) {
		super(activity, builder, data);
		// Unchecked cast: data must be a Collection (a non-Vector one is copied into a Vector) or this
		// throws ClassCastException. A null gives an empty list.
		this.data = data == null ? new Vector<Object>() : data instanceof Vector ? (Vector<Object>) data
				: new Vector<Object>((Collection<Object>) data);
	}

	@Override
	public View buildView(int index) {
		return null;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int index) {
		// An index outside 0..size-1 throws ArrayIndexOutOfBoundsException.
		return data.elementAt(index);
	}

	@Override
	public View rebuildView(final View view, int index) {
		// The recycled view is returned as is, with no rebinding to the new index.
		return view;
	}

	@Override
	public Object getData() {
		return null;
	}


}
