/*
 * Factory that VSTUIBuilder creates for ECallLogTabfactory; it reports zero items and returns null
 * for every item, view and data request.
 */
package com.telderio.ui.ui_factories;

import android.app.Activity;
import android.view.View;

public class UICallLogTabFactory extends VSTUIAbstrFactory {

      /**
       * The activity and builder are stored by the superclass, and the data argument is not kept.
       */
      protected UICallLogTabFactory(final Activity activity,
			final VSTUIBuilder builder, final Object data) {
		super(activity, builder, data);
               
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public View buildView(int position) {
		return null;
	}

	@Override
	public Object getData() {
		return null;
	}

	@Override
	public View rebuildView(View view, int position) {
		return null;
	}

}
