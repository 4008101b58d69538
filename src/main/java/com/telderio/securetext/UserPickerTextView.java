/*
 * A single-line styled label that can move itself between rows of the picker, where the widget
 * uses it to show how many recipients did not fit. Backspace on empty text asks the widget, when
 * one is set, to delete selected chips, and Enter clears the text.
 */
package com.telderio.securetext;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telderio.R;

public class UserPickerTextView extends TextView implements IAddMeToLayout{
	
	private LinearLayout parent;
	private UserPickerWidget userPickerWidget;
	
	public UserPickerTextView(Context context) {
		super(context);
		this.setSingleLine();
		this.setTextAppearance(context, R.style.userPickerTextStyle);
	}

	@Override
	public void addMeTo(LinearLayout linearLayout) {
		if(parent!= null)
			parent.removeView(this);
		this.parent  = linearLayout;
		if(linearLayout != null)
			parent.addView(this);
	}

	@Override
	public int getFullWidth() {
		return getWidth();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_DEL){
			if(getText().toString().length() > 0)
				return super.onKeyDown(keyCode, event);
			else if(userPickerWidget != null){
				userPickerWidget.deleteSelectedItems();
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_ENTER){
			setText("");
		}
		// Unlike the edit field, the key still reaches super after chips are deleted.
		return super.onKeyDown(keyCode, event);
	}


}
