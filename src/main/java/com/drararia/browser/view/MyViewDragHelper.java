package com.drararia.browser.view;

import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * BackView's drag helper: hands each call on to the support library's ViewDragHelper, except that
 * an edge the callback locks (Callback.onEdgeLock) starts no drag. ViewDragHelper itself asks
 * onEdgeLock only of moves mostly along the edge.
 */
public class MyViewDragHelper {
    private final ViewDragHelper helper;
    private final Callback callback;
    /**
     * Kept so that captureChildView can hand the tracked edges to onEdgeLock.
     */
    private int edgeFlags;

    private MyViewDragHelper(ViewDragHelper helper, Callback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    public static MyViewDragHelper create(ViewGroup forParent, float sensitivity, Callback cb) {
        // The same callback object gets both ViewDragHelper's calls and the onEdgeLock check.
        return new MyViewDragHelper(ViewDragHelper.create(forParent, sensitivity, cb), cb);
    }

    /**
     * Edges must be set here, because both the wrapped helper and the lock check depend on them.
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
        helper.setEdgeTrackingEnabled(edgeFlags);
    }

    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        return helper.shouldInterceptTouchEvent(ev);
    }

    public void processTouchEvent(MotionEvent ev) {
        helper.processTouchEvent(ev);
    }

    public boolean continueSettling(boolean deferCallbacks) {
        return helper.continueSettling(deferCallbacks);
    }

    public boolean smoothSlideViewTo(View child, int finalLeft, int finalTop) {
        return helper.smoothSlideViewTo(child, finalLeft, finalTop);
    }

    public void captureChildView(View childView, int activePointerId) {
        // On a locked edge, nothing is captured and the panel stays where it is.
        if (!callback.onEdgeLock(edgeFlags)) {
            helper.captureChildView(childView, activePointerId);
        }
    }

    /**
     * Adds no members: subclasses override ViewDragHelper.Callback methods, onEdgeLock among them.
     */
    public abstract static class Callback extends ViewDragHelper.Callback {
    }
}
