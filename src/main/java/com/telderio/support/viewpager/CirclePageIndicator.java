package com.telderio.support.viewpager;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telderio.R;

/**
 * Draws one circle per page of a ViewPager and fills the circle of the current page. Without
 * snap, the filled circle follows the pager as it scrolls. Layout attributes come from
 * R.styleable.CirclePageIndicator; unset ones use the default_circle_indicator_* resources.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	/**
	 * Told the index of the page that has been selected.
	 */
	public interface CircleChangedWithPagerAdapter {
		void onPageNumber(int number);
	}

	/**
	 * Shape drawn for each page.
	 */
	public enum Shapes {
		CIRCLE
	}

	private static final int HORIZONTAL = 0;

	private float mRadius;
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private CircleChangedWithPagerAdapter mCallback;
	private int mCurrentPage;
	private int mSnapPage;
	private float mPageOffset;
	private int mScrollState;
	private int mOrientation;
	private boolean mCentered;
	private boolean mSnap;
	private Shapes mShape = Shapes.CIRCLE;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (isInEditMode()) {
			return;
		}

		final Resources res = getResources();
		final int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
		final int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
		final int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
		final int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
		final float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
		final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
		final boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
		final boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);

		mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered);
		mOrientation = a.getInt(R.styleable.CirclePageIndicator_orientation_vpi, defaultOrientation);
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, defaultPageColor));
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, defaultStrokeColor));
		mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, defaultStrokeWidth));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);
		mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap, defaultSnap);

		a.recycle();
	}

	/**
	 * @param centered
	 *            true to center the row of circles, false to start it at the padding
	 */
	public void setCentered(boolean centered) {
		mCentered = centered;
		invalidate();
	}

	/**
	 * @param pageColor
	 *            fill color of the circles of the pages that are not current
	 */
	public void setPageColor(int pageColor) {
		mPaintPageFill.setColor(pageColor);
		invalidate();
	}

	/**
	 * @param fillColor
	 *            color of the circle of the current page
	 */
	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	/**
	 * @param radius
	 *            radius of each circle, in pixels
	 */
	public void setRadius(float radius) {
		mRadius = radius;
		requestLayout();
		invalidate();
	}

	/**
	 * @param shape
	 *            the shape drawn for each page
	 */
	public void setIndicatorShape(Shapes shape) {
		mShape = shape;
		invalidate();
	}

	/**
	 * Follows the given pager, which must already have its adapter, and tells callback each page
	 * selected from now on.
	 *
	 * @throws IllegalStateException
	 *             when the pager has no adapter
	 */
	public void setViewPager(ViewPager view, CircleChangedWithPagerAdapter callback) {
		mCallback = callback;
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		mSnapPage = mCurrentPage;
		requestLayout();
		invalidate();
	}

	/**
	 * Moves the pager to the given page and marks it.
	 *
	 * @throws IllegalStateException
	 *             when no pager has been set
	 */
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		mSnapPage = item;
		invalidate();
	}

	private int getPageCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int count = getPageCount();
		if (count == 0) {
			return;
		}
		if (mCurrentPage >= count) {
			mCurrentPage = count - 1;
			mSnapPage = mCurrentPage;
		}

		int longSize;
		int longPaddingBefore;
		int longPaddingAfter;
		int shortPaddingBefore;
		if (mOrientation == HORIZONTAL) {
			longSize = getWidth();
			longPaddingBefore = getPaddingLeft();
			longPaddingAfter = getPaddingRight();
			shortPaddingBefore = getPaddingTop();
		} else {
			longSize = getHeight();
			longPaddingBefore = getPaddingTop();
			longPaddingAfter = getPaddingBottom();
			shortPaddingBefore = getPaddingLeft();
		}

		// Circles are spaced one radius apart, so each takes three radii along the row.
		final float threeRadius = mRadius * 3;
		final float shortOffset = shortPaddingBefore + mRadius;
		float longOffset = longPaddingBefore + mRadius;
		if (mCentered) {
			longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f)
					- ((count * threeRadius) / 2.0f);
		}

		// The page fill sits inside the outline, which is centered on the circle's edge.
		float pageFillRadius = mRadius;
		if (mPaintStroke.getStrokeWidth() > 0) {
			pageFillRadius -= mPaintStroke.getStrokeWidth() / 2.0f;
		}

		for (int iLoop = 0; iLoop < count; iLoop++) {
			float drawLong = longOffset + (iLoop * threeRadius);
			float dX = mOrientation == HORIZONTAL ? drawLong : shortOffset;
			float dY = mOrientation == HORIZONTAL ? shortOffset : drawLong;
			if (mPaintPageFill.getAlpha() > 0) {
				drawShape(canvas, dX, dY, pageFillRadius, mPaintPageFill);
			}
			if (pageFillRadius != mRadius) {
				drawShape(canvas, dX, dY, mRadius, mPaintStroke);
			}
		}

		float cx = (mSnap ? mSnapPage : mCurrentPage) * threeRadius;
		if (!mSnap) {
			cx += mPageOffset * threeRadius;
		}
		float dX = mOrientation == HORIZONTAL ? longOffset + cx : shortOffset;
		float dY = mOrientation == HORIZONTAL ? shortOffset : longOffset + cx;
		drawShape(canvas, dX, dY, mRadius, mPaintFill);
	}

	private void drawShape(Canvas canvas, float cx, float cy, float radius, Paint paint) {
		switch (mShape) {
		case CIRCLE:
		default:
			canvas.drawCircle(cx, cy, radius, paint);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mSnapPage = position;
			invalidate();
		}
		if (mCallback != null) {
			mCallback.onPageNumber(position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mOrientation == HORIZONTAL) {
			setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
		} else {
			setMeasuredDimension(measureShort(widthMeasureSpec), measureLong(heightMeasureSpec));
		}
	}

	/**
	 * Length along the row: all circles with a radius of space between each two, plus padding.
	 */
	private int measureLong(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY || mViewPager == null) {
			result = specSize;
		} else {
			final int count = getPageCount();
			int padding = mOrientation == HORIZONTAL
					? getPaddingLeft() + getPaddingRight()
					: getPaddingTop() + getPaddingBottom();
			result = (int) (padding + (count * 2 * mRadius) + (count - 1) * mRadius + 1);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Thickness across the row: one circle plus padding.
	 */
	private int measureShort(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			int padding = mOrientation == HORIZONTAL
					? getPaddingTop() + getPaddingBottom()
					: getPaddingLeft() + getPaddingRight();
			result = (int) (2 * mRadius + padding + 1);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
}
