/*
 * A SwipeRefreshLayout that can be linked to a view group whose scroll position decides whether
 * the refresh gesture may take over touches.
 */
package com.drararia.browser.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {
    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollSwipeRefreshLayout(Context context) {
        super(context);
    }

    private ViewGroup viewGroup;

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With a view group set and scrolled more than 1 pixel (for example scrollY 2), the pull
        // is left to children; when it is unset or at 0 or 1, the default refresh handling
        // applies.
        if (viewGroup != null && viewGroup.getScrollY() > 1) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
