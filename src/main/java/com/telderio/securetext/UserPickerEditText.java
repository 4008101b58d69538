/*
 * A single-line, transparent text field inside the recipient picker that turns typed text into a
 * contact chip. onKeyDown saves the text as it stood before each key, so the widget can tell
 * whether backspace should delete chips. Backspace on empty text goes to the widget's
 * deleteSelectedItems. A comma or loss of focus calls checkForEmailAndPhone. That method clears
 * the field and, if the trimmed text is a valid email or phone number and anonymous users are
 * allowed, builds a contact, registers it with the data transporter and asks the widget to show it
 * as a chip.
 */
package com.telderio.securetext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.wrapper.SecureTextContacts;

public class UserPickerEditText extends EditText implements IAddMeToLayout{
	
	private LinearLayout parent;
	private UserPickerWidget userPickerWidget;
	private final char[]  CHAR_SET  = {' ', ',', '|', '-', '='};
	/**
	 * Text as it stood when the last key reached onKeyDown past the subject check; read through
	 * getTextBeforekeyDown.
	 */
	private String txt = "";

	private Context context;
	
	
	public UserPickerEditText(Context context, UserPickerWidget userPickerWidget) {
		super(context);
		this.context     = context;
		this.userPickerWidget = userPickerWidget;
		this.setSingleLine();
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.TRANSPARENT);
		// With TYPE_NULL the input method sends plain key events instead of committing text, so
		// onKeyDown sees every character, comma and backspace.
		this.setInputType(InputType.TYPE_NULL);
		this.setPadding(UserPickerWidget.LEFT_RIGHT_PADDING, UserPickerWidget.TOP_BOTTOM_PADDING, UserPickerWidget.LEFT_RIGHT_PADDING, UserPickerWidget.TOP_BOTTOM_PADDING);

		this.setFocusable(true);
		this.setClickable(true);
		VSTHelper.get().disableSuggestionsForSamsungAndNougat(this);
	}

	@Override
	public void addMeTo(LinearLayout linearLayout) {
		// A view can have only one parent, so it leaves its old row first; a null layout only
		// detaches it.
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

		// While the subject field has focus, keys pass straight through without saving txt or
		// touching chips.
		if(userPickerWidget.isSubjectOnFocus())
            return super.onKeyDown(keyCode, event);
        // Saved before super handles the key, so on backspace txt still holds the character being
        // deleted.
        txt = getText().toString();
		if(keyCode == KeyEvent.KEYCODE_DEL){
			// On an empty field the event is consumed and the widget deletes chips instead.
			if(getText().toString().length() > 0)
				return super.onKeyDown(keyCode, event);
			else{
				userPickerWidget.deleteSelectedItems();
				return true;
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_ENTER){
			// Enter empties the field and still lets the key through to super.
			setText("");
		} 
		else if (keyCode == KeyEvent.KEYCODE_COMMA) {
		    // The comma is consumed, so it never lands in the field; the text typed so far is
		    // checked as a contact.
		    checkForEmailAndPhone();
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public String getTextBeforekeyDown(){
		return txt;
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
	    if(!focused){
	    	checkForEmailAndPhone();
	    }
	    super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	
	private SecureTextContacts createSecureTextContact(final String userId){
	    SecureTextContacts contact = new SecureTextContacts();
        // The id is the text, a '-' and the text's hash code, so the same typed text always gives
        // the same id and the widget's id check skips repeats.
        contact.setId(userId + "-" + userId.hashCode());
        contact.setName(userId);
        return contact;
	}
	
	public void checkForEmailAndPhone(){
	    Editable editable  = getText();
        if(editable != null){
            try{
	                String text = new String(editable.toString().trim());
	                if(text.length() > 0)
	                	text = removeComma(text);
	                // Cleared whether or not the text is accepted, so invalid input is simply
	                // discarded.
	                this.setText("");
	                if(text.length() > 0 && 
	                		(VSTDataTransporter.get().isValidEmailAddress(text) || 
	                				VSTDataTransporter.get().isValidPhoneNumber(text))){
		                VSTPrefMgr pref  = new VSTPrefMgr();
		                boolean isallowed = pref.isAllowedToTextAnonymousUser(VSTActivityMgr.get().getVSTTopActivity());
		                if(isallowed){
		                    SecureTextContacts contact  = createSecureTextContact(text);
		                    int addremove  = VSTDataTransporter.get().addRemovePickedSecureTextContacts(contact, null);
		                    // Only an ADD_CONTACT result produces a chip; any other result leaves
		                    // the widget unchanged.
		                    if(addremove == VSTDataTransporter.ADD_CONTACT){
		                        this.userPickerWidget.addRoundedEditText(contact);
		                    }
		                }    
	                }
            }catch(Exception e){
                Log.e("UserPickerEditText", "Could not add typed contact", e);
            }
        }	    
	}
	/**
	 * Removes at most one trailing comma; the caller passes only non-empty text, since charAt(len
	 * - 1) throws on an empty string.
	 */
	private String removeComma(String txt){
	    int len = txt.length();
        Character lastChar = (Character)txt.charAt(len - 1);
        char comma = ',';
        if(comma == lastChar){
            txt = txt.substring(0, len - 1);
        }
        return txt;
	}

}
