package com.telderio;

/**
 * Told when a {@link MyScrollView} scrolls.
 */
public interface MyScrollViewInterface {

    /**
     * @param scrollView the view that scrolled
     * @param l          the new horizontal scroll position
     * @param t          the new vertical scroll position
     * @param oldl       the horizontal scroll position before
     * @param oldt       the vertical scroll position before
     */
    void onScrollChanged(MyScrollView scrollView, int l, int t, int oldl, int oldt);
}
