/*
 * Draws an image cropped to a circle with a stroked ring, plus optional short text centred over
 * it, as a clickable button whose action goes to the IAction handler kept by the superclass. The
 * constructors store the image source and border width, fix a square size through setBtnSize, then
 * init builds the three paints and loads either the byte data or the resource. Each onDraw reloads
 * the bitmap from the current drawable, scales it and paints it through a shader, so the setters
 * only change state and invalidate. Taps are debounced through a timestamp shared by all
 * instances.
 */
package com.telderio.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityEventSource;

import com.telderio.ui.interfaces.IAction;

public class CircularImageView extends VSTAbstrButton implements AccessibilityEventSource {

    /**
     * One image source is active at a time: when data is set, drawableID is -1, and when a
     * resource id is set, imageData is null; init tries the data first.
     */
    private byte[] imageData = null;
    private int drawableID;

	private Bitmap image;
	private Paint paint;
	private Paint paintBorder;
	private Paint paintText;
	private BitmapShader shader;
	/**
	 * Static, so the 600 ms click window in performClick spans every instance of this view, not
	 * just this one.
	 */
	private static long lastTime;
	private int borderWidth;
	private String text;
	/**
	 * Multiplier for borderWidth when deriving viewWidth and viewHeight, one border for each side.
	 */
	private static int times = 2;

	/**
	 * -1 means no fixed size, which lets onMeasure follow the measure spec; setBtnSize replaces
	 * it, and every constructor calls setBtnSize.
	 */
	private int bmWidth = -1;
	private int bmHeight = -1;
	private int viewWidth;
	private int viewHeight;
	
	boolean mDownTouch;
	
	public CircularImageView(Context context, int drawableID, byte[] imageData, int mDefaultWidth, int _height, int _borderWidth, IAction pMediaViewAction) {
		super(context, pMediaViewAction);
		this.context = context;
		this.drawableID = drawableID;
		this.imageData = imageData;
		this.borderWidth = _borderWidth;
		// The width argument is not used; the height becomes both sides of the square.
		setBtnSize(_height);
		init();
	}

	public CircularImageView(Context context, int drawableID, int width, int height, int _borderWidth, IAction pMediaViewAction) {
		this(context, drawableID, null, width, height, _borderWidth, pMediaViewAction);
	}
	
	public CircularImageView(Context context, byte[] imageData, int width, int height, int _borderWidth, IAction pMediaViewAction) {
		this(context, -1, imageData, width, height, _borderWidth, pMediaViewAction);
	}

	private void init() {

        paint = new Paint();
		paint.setAntiAlias(true);

		paintBorder = new Paint();
		paintBorder.setStyle(Style.STROKE);
		paintBorder.setStrokeWidth(borderWidth);
		paintBorder.setAntiAlias(true);
		paintBorder.setColor(Color.GRAY);

		paintText = new Paint();
		paintText.setStyle(Style.STROKE);
		paintText.setAntiAlias(true);
		paintText.setTypeface(Typeface.DEFAULT);
		// 18 sp is converted to pixels for the current screen density, then truncated to an int.
		paintText.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		paintText.setTextAlign(Align.CENTER);
		paintText.setStyle(Style.STROKE);
		paintText.setColor(Color.LTGRAY);
		
		if (imageData != null) {
		    setImageByData(imageData);
		} else {
	        setImageByDrawableID(drawableID);
		}	
	}

	/**
	 * Set the image using ByteArray
	 * @param data the byte array image
	 */
	public void setImageByData(byte[] data) {
	    drawableID = -1;
	    imageData = data;
	    if (imageData != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
	        setImageBitmap(bitmap);
	    }
        loadBitmap();
        invalidate();
	}
	
	/**
	 * Set the image resource id
	 * @param resourceId the resource for image
	 */
	public void setImageByDrawableID(int resourceId) {
	    imageData = null;
	    drawableID = resourceId;
        setImageResource(drawableID);
        loadBitmap();
        invalidate();
	}

	/**
	 * set the border width for image
	 * @param borderWidth
	 */
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		paintBorder.setStrokeWidth(borderWidth);
		invalidate();
	}
	
	/**
	 * set the text to display on image
	 * @param text the display text on the image
	 */
	public void setText(String text) {
		if (text == null || text.trim().length() == 0) {
			this.text = null;
			invalidate();
			return;
		}

		// Trimmed text longer than two characters keeps only its first character, while one or two
		// characters are kept whole, so "Anna" draws "A" and "AB" draws "AB".
		this.text = text.trim().length() > 2 ? text.trim().substring(0, 1) : text.trim();

		invalidate();
	}
	
	/**
	 * set the text font size for display 
	 * @param fontSizeValue
	 */
	public void setTextFontSize(int fontSizeValue) {
		paintText.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSizeValue, getResources().getDisplayMetrics()));
		invalidate();
	}
	
	/**
	 * set the border color for image
	 * @param colorValue the color code
	 */
	public void setBorderColor(int colorValue) {
		if (paintBorder != null) {
			paintBorder.setColor(colorValue);
		}
		invalidate();
	}
	
	private void loadBitmap() {
	    // Other drawable types are rendered into a bitmap.
	    // With no drawable, the previous image is kept.
	    Drawable drawable = getDrawable();
	    if (drawable instanceof BitmapDrawable) {
	    	image = ((BitmapDrawable) drawable).getBitmap();
	    } else if (drawable != null) {
	    	// A drawable with no intrinsic size takes the view's size instead; before layout that
	    	// size is 0, so no bitmap is made and the previous image stays.
	    	int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
	    	int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
	    	if (w > 0 && h > 0) {
	    		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    		// The drawable's bounds are restored after rendering, so other users of the same
	    		// drawable keep their layout.
	    		Rect oldBounds = drawable.copyBounds();
	    		drawable.setBounds(0, 0, w, h);
	    		drawable.draw(new Canvas(bitmap));
	    		drawable.setBounds(oldBounds);
	    		image = bitmap;
	    	}
	    }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN is always consumed so that the matching ACTION_UP is delivered here; an UP
		// with no recorded DOWN, and any other action, returns false.
		super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownTouch = true;
			return true;
		case MotionEvent.ACTION_UP:
			if (mDownTouch) {
				mDownTouch = false;
				performClick();
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean performClick() {
		super.performClick();
		// With clicks at 1000, 1500 and 2200 ms the handler runs, is skipped, then runs, because
		// lastTime moves even on a skipped click, so taps under 600 ms apart keep being skipped.
		long thisTime = System.currentTimeMillis();
		if(thisTime - lastTime > 600 ){
			if (getIActionHandler() != null) {
				getIActionHandler().doAction(this);
			}
		}
		lastTime = thisTime;
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Reloaded on every frame, so a drawable swapped in through the superclass shows without a
		// setter being called.
		loadBitmap();// call this to re-loading bitmap from set image.
		if (image != null) {

			int x = getWidth() / 2;
			int y = getHeight() / 2;

			// The circle fits the shorter side: a 120 by 80 view with border 4 gives centre (60,
			// 40), radius 40, an 80 by 80 scaled bitmap and a drawn radius of 36.
			int radius = getWidth() / 2 < getHeight() / 2 ? getWidth() / 2 : getHeight() / 2;
			int width = getWidth() < getHeight() ? getWidth() : getHeight();

			Bitmap b = Bitmap.createScaledBitmap(image, width, width, false);
			
			// CLAMP repeats the bitmap's edge pixels past its bounds instead of tiling the image.
			shader = new BitmapShader(b, TileMode.CLAMP, TileMode.CLAMP);
			paint.setShader(shader);
			
	    	canvas.drawCircle(x, y, radius - borderWidth, paint);
	    	// The ring is stroked on the same radius as the fill, so the stroke straddles the edge
	    	// of the image.
	    	canvas.drawCircle(x, y, radius - borderWidth, paintBorder);
			
			if (text == null) {
				return;
			}
			
			Rect rect = new Rect();
			paintText.getTextBounds(text, 0, text.length(), rect);
			
			// Text is drawn on its baseline, so adding half the text height moves it down to look
			// vertically centred.
			y += rect.height() / 2;
			canvas.drawText(text, x, y, paintText); // Draw text
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// With a fixed size the measure spec is ignored and the view is always bmWidth by
		// bmHeight; viewWidth and viewHeight both come from bmWidth, so size 100 with border 4
		// gives 92.
		if (bmWidth == -1) {
			int width = measureWidth(widthMeasureSpec);
			int height = measureHeight(heightMeasureSpec, widthMeasureSpec);

			viewWidth = width - (borderWidth * times);
			viewHeight = height - (borderWidth * times);

			setMeasuredDimension(width, height);
		} else {
			viewWidth = bmWidth - (borderWidth * times);
			viewHeight = bmWidth - (borderWidth * times);

			setMeasuredDimension(bmWidth, bmHeight);
		}

	}

	/**
	 * EXACTLY uses the spec size; AT_MOST and UNSPECIFIED fall back to the last computed
	 * viewWidth.
	 */
	private int measureWidth(int measureSpec) {

		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = viewWidth;
		}
		return result;
	}

	private int measureHeight(int measureSpecHeight, int measureSpecWidth) {

		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpecHeight);
		int specSize = MeasureSpec.getSize(measureSpecHeight);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = viewHeight;
		}

		// Adds 2 pixels to either result, so an exact spec of 100 measures as 102.
		return result + 2;
	}

	// Fixes the measured size of the view to a square of the given size.
	public void setBtnSize(int size) {
		bmHeight = size;
		bmWidth = size;
		// requestLayout makes the new size take effect on the next measure pass.
		requestLayout();
	}
	
	/**
	 * Both overrides leave the body empty, so this view sends no accessibility events.
	 */
	@Override
	public void sendAccessibilityEvent(int eventType) {
		
	}

	@Override
	public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
		
	}
}
