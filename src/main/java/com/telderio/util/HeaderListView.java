package com.telderio.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that pins a section header at its top. The adapter, through {@link HeaderAdapter},
 * says for the first visible row whether the header is hidden, shown, or being pushed up by the
 * next section, and fills the header with that row's section.
 */
public class HeaderListView extends ListView {

	/**
	 * Implemented by the adapter of a HeaderListView.
	 */
	public interface HeaderAdapter {
		/** The pinned header is not shown. */
		int HEADER_GONE = 0;
		/** The pinned header is shown at the top of the list. */
		int HEADER_VISIBLE = 1;
		/** The row is the last of its section, so the next header pushes the pinned one up. */
		int HEADER_PUSHED_UP = 2;

		/**
		 * @return one of HEADER_GONE, HEADER_VISIBLE or HEADER_PUSHED_UP for the row at pos
		 */
		int getTestHeaderState(int pos);

		/**
		 * Fills the header with the section of the row at position, drawn with the given alpha
		 * (0 to 255).
		 */
		void configureTestHeader(View header, int position, int alpha);
	}

	private static final int MAX_ALPHA = 255;

	private HeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public HeaderListView(Context context) {
		super(context);
	}

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the view drawn as the pinned header. It is not added as a child; the list measures,
	 * lays out and draws it over its rows.
	 */
	public void setTestHeaderView(View view) {
		mHeaderView = view;
		// A fading edge would fade the pinned header too.
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = (adapter instanceof HeaderAdapter) ? (HeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			if (mHeaderView.getLayoutParams() != null) {
				measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			} else {
				mHeaderView.measure(
						MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Places and fills the pinned header for the given first visible row. In the pushed-up state
	 * the header moves up by the part of the first row that has scrolled off, and fades with it.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}

		int state = mAdapter.getTestHeaderState(position);
		switch (state) {
		case HeaderAdapter.HEADER_GONE:
			mHeaderViewVisible = false;
			break;

		case HeaderAdapter.HEADER_VISIBLE:
			mAdapter.configureTestHeader(mHeaderView, position, MAX_ALPHA);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;

		case HeaderAdapter.HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			if (firstView == null) {
				break;
			}
			int bottom = firstView.getBottom();
			int headerHeight = mHeaderView.getHeight();
			int y;
			int alpha;
			if (headerHeight > 0 && bottom < headerHeight) {
				y = bottom - headerHeight;
				alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
			} else {
				y = 0;
				alpha = MAX_ALPHA;
			}
			mAdapter.configureTestHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;

		default:
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
