package com.telderio.ui.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.telderio.securetext.singleton.VoceraClipboard;

/**
 * EditText whose cut, copy and paste go through VoceraClipboard instead of the widget's default
 * clipboard handling.
 */
public class VoceraEditText extends EditText {

	public VoceraEditText(Context context) {
		super(context);
		// Every constructor installs the callback, so selection cut, copy and paste are redirected
		// whichever way the view is created.
		setCustomSelectionActionModeCallback(new ActionModeCallback());
	}

	public VoceraEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomSelectionActionModeCallback(new ActionModeCallback());
	}

	public VoceraEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomSelectionActionModeCallback(new ActionModeCallback());
	}
	
	/**
	 * Rebuilds the text without the range [selectionStart, selectionEnd). For example, "abcdef"
	 * with 1 and 3 becomes "adef".
	 */
	private void deleteText(int selectionStart, int selectionEnd) {
		CharSequence beginning = getText().subSequence(0, 
				selectionStart);
		CharSequence end = getText().subSequence(selectionEnd, 
				getText().length());
		StringBuffer buffer = new StringBuffer(beginning);
		buffer.append(end);
		setText(buffer.toString());
	}
	
	private void textCopy(int selectionStart, int selectionEnd) {
		CharSequence text = getText().subSequence(selectionStart, selectionEnd);
		VoceraClipboard.getInstance(getContext()).copyText(text.toString());
	}
	
	private void onTextPaste() {
		CharSequence text = VoceraClipboard.getInstance(getContext()).pasteText();
		// Goes through paste(), so blank clipboard text leaves the field unchanged.
		paste(text.toString());
	}
	@Override
	public boolean onTextContextMenuItem(int id) {
		SelectionBounds bounds = getSelectionBounds();
		switch(id) {
		// Cut, copy and paste from the context menu use the app clipboard. Every other id keeps
		// the default behaviour.
		case android.R.id.cut:
			textCopy(bounds.min, bounds.max);
			deleteText(bounds.min, bounds.max);
			return true;
		case android.R.id.copy:
			textCopy(bounds.min, bounds.max);
			return true;
		case android.R.id.paste: 
			onTextPaste();
			return true;
		default:
			return super.onTextContextMenuItem(id);
		}
	}

	/**
	 * Replaces the current selection with the given text. Blank text is
	 * ignored.
	 * 
	 * @param text
	 *            raw text to insert
	 */
	public void paste(String text) {
		SelectionBounds bounds = getSelectionBounds();

		// The text must be non-null. Text that is only whitespace, such as "  ", inserts nothing.
		if (!TextUtils.isEmpty(text.trim())) {
			setSelection(bounds.max);
			// With no selection, min equals max, so this inserts at the cursor instead of
			// replacing.
			getText().replace(bounds.min, bounds.max, text);
		}
	}

	/**
	 * Represents selection bounds. Min means the position of start selection,
	 * and max means the position of end selection, or the same as min if there
	 * is no selection
	 */
	private static class SelectionBounds {

		int min;

		int max;
	}

	/**
	 * Retrieves selection bounds. Without focus the whole text is covered.
	 * 
	 * @return selection bounds
	 */
	private SelectionBounds getSelectionBounds() {
		return new SelectionBounds() {
			{
				// Unfocused means the whole text is covered, so a paste replaces everything.
				min = 0;
				max = getText().length();

				if (isFocused()) {
					final int selStart = getSelectionStart();
					final int selEnd = getSelectionEnd();
					// Orders the ends because a selection can be made backwards. Clamps at 0
					// because the selection start and end are -1 when there is none.
					min = Math.max(0, Math.min(selStart, selEnd));
					max = Math.max(0, Math.max(selStart, selEnd));
				}
			}
		};
	}

	private class ActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			SelectionBounds selectionBounds = getSelectionBounds();
			int menuItemId = item.getItemId();
			if (menuItemId == android.R.id.cut) {
				// Copy must run before delete, since deleting changes the text the range points
				// into.
				textCopy(selectionBounds.min, selectionBounds.max);
				deleteText(selectionBounds.min, selectionBounds.max);
				return true;
			} else if (menuItemId == android.R.id.copy) {
				textCopy(selectionBounds.min, selectionBounds.max);
				mode.finish();
				return true;
			} else if (menuItemId == android.R.id.paste) {
				onTextPaste();
				return true;
			}
			// False leaves other items to the widget's own handling.
			return false;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// True lets the action mode start.
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False means the menu was not changed.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}
	}
}
