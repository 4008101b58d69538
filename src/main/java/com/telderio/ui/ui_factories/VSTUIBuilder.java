package com.telderio.ui.ui_factories;

import android.app.Activity;
import android.view.View;

/**
 * This class represents the builder design pattern for building appropriate factory instance and returning the view delegated from it.
 * 
 */
public class VSTUIBuilder {
	/**
	 * Factory instance.
	 */
	private VSTUIAbstrFactory factory;

	/**
	 * Builds an appropriate factory according to the given ID.
	 * 
	 * @param factoryID
	 *            distinct ID for the needed factory.
	 */
	public VSTUIBuilder(final Activity activity, final EUIFactoriesIDs factoryID, final Object data) {
		// Passes this builder to the factory before the constructor returns. The factory field is
		// set only after that.
		factory = createFactory(activity, factoryID, data);
	}

	/**
	 * Build an appropriate factory according to the given factory ID.
	 */
	private VSTUIAbstrFactory createFactory(final Activity activity, final EUIFactoriesIDs factoryID,final Object data) {
		VSTUIAbstrFactory tmpFactory;

		// A null factoryID makes this switch throw NullPointerException.
		switch (factoryID) {

                case EHomeTabFactory:
			tmpFactory = new UIHomeTabFactory(activity, this, data);
			break;
                case ESecureMessageFactory:
                        tmpFactory = new UISecuremessagetabfactory(activity, this, data);
			break;    
   
                case ECallLogTabfactory:
                        tmpFactory = new UICallLogTabFactory(activity, this, data);
			break;
                case EContactsfactory:
                        tmpFactory = new UIContactsTabFactory(activity, this, data);
			break;
                case EMoreTabfactory:
                        tmpFactory = new UIMoreTabFactory(activity, this, data);
			break;

		default:
			// A null factory here makes every later getView, getCount or getItem call throw
			// NullPointerException.
			tmpFactory = null;
			break;

		}

		return tmpFactory;
	}

	/**
	 * Returns a view delegated from the internal factory.
	 * <p>
	 * If no recycled view provided, the factory will build it's internal UI, otherwise the factory will rebuild it's internal UI to be ready for reuse instead of creating a new one.
	 * 
	 * @param position
	 *            row index or logical view ID for the needed view.
	 * @param recycledView
	 *            view to be recycled that still built and still contains old item.
	 */
	public View getView(final int position, final View recycledView) {
		View view = null;

		// A null recycledView means a fresh build. Otherwise the factory rebuilds the view it was
		// given.
		if (recycledView == null) {
			view = factory.buildView(position);
		} else {
			view = factory.rebuildView(recycledView, position);
		}

		return view;
	}

	/**
	 * Get the built items count.
	 */
	public int getCount() {
		return factory.getCount();
	}

	/**
	 * Get built item id.
	 */
	public int getItem(int position) {
		// Returns the item id from factory.getItemId, not factory.getItem, so callers get an int
		// and never the item object.
		return factory.getItemId(position);
	}

	/**
	 * Get built item id.
	 */
	public int getItemId(int position) {
		return factory.getItemId(position);
	}
}
