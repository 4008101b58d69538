package com.telderio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view and lets the user zoom it with two fingers (from 1x
 * up to the maximum zoom) and drag it while zoomed. The image never leaves a gap at an edge
 * it could cover, and stays centered along an axis where it is smaller than the view.
 */
public class TouchImageView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Matrix matrix;
	private int mode = NONE;

	private final PointF last = new PointF();
	private float minScale = 1f;
	private float maxScale = 3f;
	/** Current zoom relative to the fitted image, between minScale and maxScale. */
	private float saveScale = 1f;
	private final float[] m = new float[9];

	private int viewWidth;
	private int viewHeight;
	/** Size of the image as fitted at zoom 1. */
	private float origWidth;
	private float origHeight;

	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		super(context);
		sharedConstructing(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sharedConstructing(context);
	}

	private void sharedConstructing(Context context) {
		super.setClickable(true);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		matrix = new Matrix();
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);

		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mScaleDetector.onTouchEvent(event);
				PointF curr = new PointF(event.getX(), event.getY());

				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					last.set(curr);
					mode = DRAG;
					break;

				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						float deltaX = curr.x - last.x;
						float deltaY = curr.y - last.y;
						float fixTransX = getFixDragTrans(deltaX, viewWidth, origWidth * saveScale);
						float fixTransY = getFixDragTrans(deltaY, viewHeight, origHeight * saveScale);
						matrix.postTranslate(fixTransX, fixTransY);
						fixTrans();
						last.set(curr.x, curr.y);
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_CANCEL:
					mode = NONE;
					break;

				default:
					break;
				}

				setImageMatrix(matrix);
				invalidate();
				return true;
			}
		});
	}

	/**
	 * Sets how far the image can be zoomed, as a multiple of its fitted size.
	 *
	 * @param x
	 *            the maximum zoom, e.g. 4f for 4x
	 */
	public void setMaxZoom(float x) {
		maxScale = x;
		if (saveScale > maxScale) {
			fitImageToView();
		}
	}

	/**
	 * Shows the bitmap fitted to the view at zoom 1.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImageToView();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (width != viewWidth || height != viewHeight) {
			viewWidth = width;
			viewHeight = height;
			fitImageToView();
		}
	}

	/**
	 * Scales the drawable to fit inside the view, keeping its aspect ratio, centers it and resets
	 * the zoom to 1.
	 */
	private void fitImageToView() {
		Drawable drawable = getDrawable();
		if (drawable == null || matrix == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}
		int bmWidth = drawable.getIntrinsicWidth();
		int bmHeight = drawable.getIntrinsicHeight();
		if (bmWidth <= 0 || bmHeight <= 0) {
			return;
		}

		float scaleX = (float) viewWidth / (float) bmWidth;
		float scaleY = (float) viewHeight / (float) bmHeight;
		float scale = Math.min(scaleX, scaleY);
		matrix.setScale(scale, scale);

		float redundantXSpace = (float) viewWidth - (scale * (float) bmWidth);
		float redundantYSpace = (float) viewHeight - (scale * (float) bmHeight);
		matrix.postTranslate(redundantXSpace / 2f, redundantYSpace / 2f);

		origWidth = viewWidth - redundantXSpace;
		origHeight = viewHeight - redundantYSpace;
		saveScale = 1f;
		setImageMatrix(matrix);
	}

	/**
	 * Moves the image back so it covers what it can of the view, or is centered on an axis where
	 * it is smaller than the view.
	 */
	private void fixTrans() {
		matrix.getValues(m);
		float transX = m[Matrix.MTRANS_X];
		float transY = m[Matrix.MTRANS_Y];

		float fixTransX = getFixTrans(transX, viewWidth, origWidth * saveScale);
		float fixTransY = getFixTrans(transY, viewHeight, origHeight * saveScale);

		if (fixTransX != 0 || fixTransY != 0) {
			matrix.postTranslate(fixTransX, fixTransY);
		}
	}

	private float getFixTrans(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2f - trans;
		}
		float minTrans = viewSize - contentSize;
		float maxTrans = 0;
		if (trans < minTrans) {
			return -trans + minTrans;
		}
		if (trans > maxTrans) {
			return -trans + maxTrans;
		}
		return 0;
	}

	/**
	 * No drag along an axis where the whole image already fits.
	 */
	private float getFixDragTrans(float delta, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return 0;
		}
		return delta;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mode = ZOOM;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float mScaleFactor = detector.getScaleFactor();
			float origScale = saveScale;
			saveScale *= mScaleFactor;
			// The zoom is kept between minScale and maxScale; the factor applied is cut to match.
			if (saveScale > maxScale) {
				saveScale = maxScale;
				mScaleFactor = maxScale / origScale;
			} else if (saveScale < minScale) {
				saveScale = minScale;
				mScaleFactor = minScale / origScale;
			}

			if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight) {
				matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2f, viewHeight / 2f);
			} else {
				matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
			}

			fixTrans();
			return true;
		}
	}
}
