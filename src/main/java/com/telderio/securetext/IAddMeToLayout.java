/*
 * Contract for objects that add themselves to a LinearLayout and report a full width.
 */
package com.telderio.securetext;

import android.widget.LinearLayout;

public interface IAddMeToLayout {

	public void addMeTo(LinearLayout linearLayout);

	public int getFullWidth();
}
