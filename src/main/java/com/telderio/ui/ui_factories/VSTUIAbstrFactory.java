package com.telderio.ui.ui_factories;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Abstract class for UI building factories.
 * 
 */
public abstract class VSTUIAbstrFactory {
	/**
	 * Builder used by this factory.
	 */
	protected VSTUIBuilder builder;
	/**
	 * Activity used by this factory.
	 */
	protected Activity activity;

	/**
	 * protected constructor avoids factory objects instantiation.
	 */
	protected VSTUIAbstrFactory(final Activity activity, final VSTUIBuilder builder, final Object data) {
		this.builder = builder;
		this.activity = activity;
		// Runs before any subclass constructor body, so an override cannot rely on subclass fields
		// being set yet.
		validateData(data);
	}

	protected void validateData(final Object data) {
		// Accepts only a Vector or an ArrayList. The check leaves the data argument itself
		// unchanged for the subclass.
		if (data == null || !(data instanceof Vector) && !(data instanceof ArrayList)) {
			new Vector<Object>();
		}
	}

	public VSTUIBuilder getUIBuilder() {
		return builder;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Factory operation for creating the needed view.
	 */
	public abstract View buildView(int position);

	/**
	 * Get displayed items count.
	 */
	public abstract int getCount();

	/**
	 * Get the needed item by position.
	 */
	public abstract Object getItem(final int itemPosition);

	/**
	 * Get a view's item identifier.
	 */
	public int getItemId(int position) {
		// Every position returns 0 unless a subclass overrides this method.
		return 0;
	}

	/**
	 * Get displayed list data.
	 */
	public abstract Object getData();

	/**
	 * Factory operation for rebuilding a created view.
	 * <p>
	 * <b>Example:</b> in lists this method will be called while scrolling back to previously viewed item.
	 * 
	 * @param recycledView
	 *            view to be reused.
	 */
	public abstract View rebuildView(final View recycledView, final int position);
}
