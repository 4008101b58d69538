package com.telderio.util;

import android.view.View;

/**
 * Size callback for a sliding menu: keeps the button that slides the menu in and out, whose
 * width is the part of the page left visible while the menu is open.
 */
public class SizeCallbackForMenu {
	private final View btnSlide;

	/**
	 * @param btnSlide
	 *            the header button that opens and closes the menu
	 */
	public SizeCallbackForMenu(View btnSlide) {
		this.btnSlide = btnSlide;
	}
}
