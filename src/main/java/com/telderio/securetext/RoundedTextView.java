/*
 * Draws a contact's name as a rounded, filled chip that switches between its given color and green
 * on each tap. The constructor sets margins, padding and text size, then builds the fill and text
 * paints. onDraw paints the rounded rectangle and centers the name over it. addMeTo moves the chip
 * between parent layouts, while getFullWidth and isSelected let callers measure the chip and read
 * its picked state.
 */
package com.telderio.securetext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telderio.ui.managers.RM;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.wrapper.SecureTextContacts;

public class RoundedTextView extends TextView implements IAddMeToLayout, View.OnClickListener
{
	private static final int SELECTED_COLOR = Color.GREEN;
	private SecureTextContacts contact;
	private LinearLayout parent;
	private Paint paint;
	private Paint txtPaint;
	private boolean isSelected;
	private int color;
	/**
	 * Both offsets come from the same call with 4; the right margin stays 0, so getFullWidth adds
	 * one offset only.
	 */
	private int leftRightOffset ;
	private int topBottomOffset;
	private int txtPixelSize;
	public RoundedTextView(Context context,UserPickerWidget widget,SecureTextContacts c, int def)
	{
		super(context);
		color = def;
		contact = c;
		leftRightOffset = RM.get(VSTActivityMgr.get().getVSTTopActivity()).dipToPixels(4);
		topBottomOffset = RM.get(VSTActivityMgr.get().getVSTTopActivity()).dipToPixels(4);
		setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(leftRightOffset, topBottomOffset, 0, topBottomOffset);
		setLayoutParams(params);
		setPadding(UserPickerWidget.LEFT_RIGHT_PADDING, UserPickerWidget.TOP_BOTTOM_PADDING, UserPickerWidget.LEFT_RIGHT_PADDING, UserPickerWidget.TOP_BOTTOM_PADDING);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
		setTextColor(Color.BLACK);
		setText(contact.getName());
		createPaint();
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	private void createPaint()
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		txtPaint.setStyle(Paint.Style.FILL);
		txtPaint.setColor(Color.BLACK);
		// The same 16 dip that setTextSize uses, converted to pixels; at a density of 2.0 this is
		// 32.
		txtPixelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics());
		txtPaint.setTextSize(txtPixelSize);
	}
	
	@Override
	public void addMeTo(LinearLayout parent)
	{
		// Detaches from the previous layout first so the view is never added to two parents;
		// passing null only detaches it.
		if (this.parent != null)
		{
			this.parent.removeView(this);
		}
		this.parent = parent;
		if (this.parent != null)
		{
			this.parent.addView(this);
		}
	}
	
	public int getLeftRightOffset()
	{
		return (leftRightOffset * 2);
	}
	
	@Override
	public int getFullWidth() 
	{
		return (getWidth() + leftRightOffset);
	}
	
	public void enabledRoundedTextView()
	{
		this.setEnabled(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		// The fill, with corner radii of 30 pixels, is painted after super.onDraw and covers the
		// TextView's own text, so the name is drawn again on top with txtPaint.
		RectF rect = new RectF(0, 0, (float) getWidth(), (float) getHeight());	
		canvas.drawRoundRect(rect, 30,30, paint);
		Rect bounds = new Rect();
		txtPaint.getTextBounds(contact.getName(), 0, contact.getName().length(), bounds);
		// Centers the text bounds; for a 200 by 60 view and 80 by 20 bounds, x is 60 and the
		// baseline y is 40.
		int x = (getWidth() - bounds.width())/2;
		int y = (getHeight() + bounds.height())/2;
		canvas.drawText(contact.getName(), x,y, txtPaint);
	}

	@Override
	public void onClick(View view) 
	{
		isSelected = !isSelected;
		if (isSelected)
		{
		    paint.setColor(SELECTED_COLOR);
		}
		else
		{
			paint.setColor(color);
		}
		invalidate();
		requestFocus();
	}
	
	/**
	 * Overrides View.isSelected to report the tap toggle rather than the view's own selected
	 * state.
	 */
	@Override
	public boolean isSelected()
	{
		return isSelected;
	}
	
	public SecureTextContacts getSecureTextContact()
	{
		return contact;
	}
}
