/*
 * Draws one circular PIN cell with an asterisk over the normal EditText drawing. The asterisk is
 * gray until setMask(true) turns it black, and a disabled cell is drawn blue. The cell keeps the
 * entered digits in cellValue through setDigit(), not in the EditText text. It reports text
 * changes to AppLevelPinView through moveNext() when text grows and movePrev() when it shrinks.
 */
package com.telderio.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;

public class PinCell extends EditText {
    private int cx;
    private int cyText;
    private String asterix = "*";
    private Paint paintBGEnabled;
    private Paint paintBGDisabled;
    private Paint paintMaskTxtNormal;
    private Paint paintMaskTxtGrayed;
    private boolean toMask;
    private int curCell;
    private int size;
    private boolean isEnabled;
    private String cellValue;
    private AppLevelPinView pinView;

    public PinCell(Context context, AppLevelPinView pinView, int size) {
	super(context);
	this.size = size;
	// cx is both the circle's center coordinate and its radius; a size of 100 gives a circle
	// centered at (50,50) with radius 50.
	this.cx = size / 2;
	this.pinView = pinView;
	setMinimumWidth(size);
	setMinimumHeight(size);
	setBackgroundColor(Color.TRANSPARENT);
	setWillNotDraw(false);
	createPaintObjects();
	// Text size 2 (sp) keeps the EditText's own text very small under the custom drawing.
	setTextSize(2);
	setInputType(InputType.TYPE_CLASS_NUMBER);
	setCursorVisible(false);
	setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
	isEnabled = true;
	cellValue = "";
    }

    private void createPaintObjects() {
	paintBGEnabled = new Paint();
	paintBGEnabled.setColor(Color.WHITE);
	paintBGEnabled.setStyle(Paint.Style.FILL);

	paintBGDisabled = new Paint();
	paintBGDisabled.setColor(Color.rgb(64, 175, 255));
	paintBGDisabled.setStyle(Paint.Style.FILL);

	// Treats cx/2 as sp. For size 100, cx is 50 and the size is 25 sp, which is 50 px at a scaled
	// density of 2. The text baseline cyText is then (100 + 50) >> 1 = 75.
	int txtSize = (int) TypedValue.applyDimension(
		TypedValue.COMPLEX_UNIT_SP, cx / 2, getResources()
			.getDisplayMetrics());
	paintMaskTxtNormal = new Paint();
	paintMaskTxtNormal.setColor(Color.BLACK);
	paintMaskTxtNormal.setTextSize((float) txtSize);
	paintMaskTxtNormal.setStyle(Paint.Style.FILL_AND_STROKE);
	paintMaskTxtNormal.setTextAlign(Paint.Align.CENTER);

	paintMaskTxtGrayed = new Paint();
	paintMaskTxtGrayed.setColor(Color.LTGRAY);
	paintMaskTxtGrayed.setTextSize((float) txtSize);
	paintMaskTxtGrayed.setStyle(Paint.Style.FILL_AND_STROKE);
	paintMaskTxtGrayed.setTextAlign(Paint.Align.CENTER);

	cyText = (size + (int) paintMaskTxtNormal.getTextSize()) >> 1;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
	    int lengthBefore, int lengthAfter) {
	super.onTextChanged(text, start, lengthBefore, lengthAfter);
	if(pinView != null && text != null){
	    int len = text.length();
	    // curCell is not assigned in this class and stays 0. So any change that lengthens
	    // non-empty text calls moveNext() with the last character, and any shortening calls
	    // movePrev().
	    if(len > curCell && lengthAfter > lengthBefore){
		pinView.moveNext(text.charAt(len - 1));
	    }else if(lengthBefore > lengthAfter){
		pinView.movePrev();
	    }
	}
    }

    public void setMask(boolean toMask) {
	this.toMask = toMask;
	invalidate();
    }

    /**
     * setText("") on a cell that holds text fires onTextChanged with lengthBefore greater than
     * lengthAfter, so pinView.movePrev() is called. The asterisk also returns to gray.
     */
    public void clearCell() {
	cellValue = "";
	this.setText(cellValue);
	this.toMask = false;
	invalidate();
    }

    /**
     * Appends only to cellValue; the EditText text is untouched, so isEmpty() and getCellText()
     * reflect only these calls and clearCell().
     */
    public void setDigit(char d) {
	cellValue += d;
	invalidate();
    }

    protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	if (isEnabled) {
	    canvas.drawCircle(cx, cx, cx, paintBGEnabled);
	    if (toMask) {
		canvas.drawText(asterix, cx, cyText, paintMaskTxtNormal);
	    } else {
		canvas.drawText(asterix, cx, cyText, paintMaskTxtGrayed);
	    }
	} else {
	    canvas.drawCircle(cx, cx, cx, paintBGDisabled);
	    canvas.drawText(asterix, cx, cyText, paintMaskTxtGrayed);
	}
    }

    /**
     * Sets both the drawing flag read by onDraw and the view's own enabled state, which governs
     * input.
     */
    public void enablePINCell(boolean enabled) {
	this.isEnabled = enabled;
	this.setEnabled(enabled);
    }

    public boolean isEmpty() {
	return cellValue.length() == 0;
    }

    public String getCellText() {
	return cellValue;
    }
}
