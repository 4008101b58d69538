/*
 * Toggles a sliding side menu by scrolling a HorizontalScrollView: offset 0 reveals the menu and
 * shows the overlay, offset menuWidth hides both; each click flips menuOut and then notifies the
 * optional LeftSliderClicked listener.
 */
package com.telderio.util;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;

public class ClickListenerForScrolling implements View.OnClickListener {

    LeftSliderClicked mLeftSliderClicked;
    HorizontalScrollView scrollView;
    View menu;
    View overLay;

    public boolean menuOut = false;
    public Context context;
    public int menuWidth;

    public ClickListenerForScrolling(Context context, HorizontalScrollView scrollView, View menu, View overlay) {
        super();
        this.context = context;
        this.scrollView = scrollView;
        this.menu = menu;
        this.overLay = overlay;
    }

    public void setUpListener(LeftSliderClicked mLeftSliderClicked) {
        this.mLeftSliderClicked = mLeftSliderClicked;
    }

    @Override
    public void onClick(View v) {
        context = menu.getContext();
        // Width is read from the last measure pass on every click; for a 300px menu, a click while
        // closed scrolls to 0 and the next click scrolls back to 300.
        menuWidth = menu.getMeasuredWidth();
        // Ensure menu is visible
        menu.setVisibility(View.VISIBLE);
        if (!menuOut) {
            // Scroll to 0 to reveal menu
            int left = 0;
            scrollView.smoothScrollTo(left, 0);
            overLay.setVisibility(View.VISIBLE);
        } else {
            // Scroll to menuWidth so menu isn't on screen.
            overLay.setVisibility(View.GONE);
            int left = menuWidth;
            scrollView.smoothScrollTo(left, 0);
        }
        // Flipped after the scroll so the listener sees the new state.
        menuOut = !menuOut;
        if (mLeftSliderClicked != null) {
            mLeftSliderClicked.onLeftSliderClick();
        }
    }

    public interface LeftSliderClicked {
        void onLeftSliderClick();
    }
}
