/*
 * EditText whose input connection reports each backspace to the hosting Activity's onKeyUp before
 * the edit is applied, covering keyboards that send a DEL key event and those that delete one
 * character through deleteSurroundingText.
 */
package com.telderio.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.telderio.ui.helpers.VSTHelper;

/**
 * Custom edit text class for keyboard up
 */

public class CustomEditText extends EditText {
    private Context context;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(this);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The wrapper is mutable and forwards everything else to the default connection.
        return new DeleteKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    /**
     * private class for keyboard up
     */
    private class DeleteKeyInputConnection extends InputConnectionWrapper {

        public DeleteKeyInputConnection(InputConnection target,
                                        boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // The context given to the constructor must be an Activity, or this cast throws
            // ClassCastException; only DEL key-down events trigger it, while key-up events pass
            // straight through.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                ((Activity) context).onKeyUp(event.getKeyCode(), event);
                return super.sendKeyEvent(event);

            } else {
                return super.sendKeyEvent(event);
            }
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // deleteSurroundingText(1, 0) may be called for backspace; send it as DEL key events
            if (beforeLength == 1 && afterLength == 0) {
                // The up event is sent only if the down event returns true; for example (1, 0)
                // becomes a DEL press, while (2, 0) falls through to the default delete.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

    }
}
