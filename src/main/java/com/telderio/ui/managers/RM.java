/*
 * Converts sizes between dip and pixels and draws a one-pixel bottom border on a view, using one
 * shared instance. Screen size is captured once at construction, while the activity used for
 * conversions is replaced on every get call.
 */
package com.telderio.ui.managers;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class RM {

	private static RM instance;
	private Activity activity;
	private int screenWidth;
	private int screenHeight;

	private RM(Activity activ) {
		if (null != activ) {
			DisplayMetrics metrics = new DisplayMetrics();
			activ.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
		}
	}

	/**
	 * Width and height come only from the first call's activity; if that activity was null, both
	 * stay 0.
	 */
	public static RM get(Activity activ) {
		if (null == instance) {
			instance = new RM(activ);
		}
		instance.activity = activ;
		return instance;
	}

	public synchronized int dipToPixels(int dipValue)
	{

		if (null != activity) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
					activity.getResources().getDisplayMetrics());
		}
		else {

			return 1;
		}
	}
	public synchronized int pxTodp(int pxValue)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Float division then rounding up: 10 px at density 1.5 gives 6.67, returned as 7.
		return (int) Math.ceil((pxValue / metrics.density));
	}
	public int getDisplayHeight()
	{
		return screenHeight;
	}

	public int getDisplayWidth()
	{
		return screenWidth;
	}

	public void drawBorder(Canvas canvas, View view, Paint border)
	{
		int y = view.getHeight() - 1;
		canvas.drawLine(0, y, view.getWidth(), y, border);
	}

}
