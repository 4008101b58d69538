package com.telderio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll change to its context, when the context (the hosting
 * activity) implements {@link MyScrollViewInterface}.
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Context context = getContext();
        if (context instanceof MyScrollViewInterface) {
            ((MyScrollViewInterface) context).onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
