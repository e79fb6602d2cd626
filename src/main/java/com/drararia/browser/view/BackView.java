/*
 * A ViewGroup that places three children side by side (a back-page image, a center view holding
 * the WebView, and a forward-page image) and lets the user drag the center from the left or right
 * edge to move through the WebView's history. Two drag helpers, one per edge, share the intercept,
 * touch and computeScroll paths, and each has its own callback that knows which edge it serves. A
 * drag starts only through an edge-drag event. On release, the center either settles back to 0 or
 * slides a full width and the WebView goes back or forward. Page snapshots are taken on each
 * touch-up in the WebView and at drag start. They are cached by URL and shown as the preview of
 * the neighbouring page.
 */
package com.drararia.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.ImageView;

import com.drararia.browser.R;

public class BackView extends ViewGroup {
    private static final String TAG = "BackView";
    private MyViewDragHelper leftDragHelper;
    private MyViewDragHelper rightDragHelper;
    private View centerView;
    private WebView webView;
    private ImageView backView;
    private ImageView forwardView;
    private int width;
    private LruCache<String,Bitmap> webPageCaptures;

    public BackView(Context context) {
        super(context);
    }

    public BackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The left edge's flag drives back navigation, the right edge's forward navigation; the
        // callbacks branch on these values.
        Callback leftCallback = new Callback(ViewDragHelper.EDGE_LEFT);
        Callback rightCallback = new Callback(ViewDragHelper.EDGE_RIGHT);
        leftDragHelper = MyViewDragHelper.create(this, 1.0f, leftCallback);
        leftDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        rightDragHelper = MyViewDragHelper.create(this, 1.0f, rightCallback);
        rightDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_RIGHT);
        rightCallback.setmDragHelper(rightDragHelper);
        leftCallback.setmDragHelper(leftDragHelper);
        // Snapshots are held up to an eighth of the heap; the least recently used go first.
        webPageCaptures=new LruCache<String,Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String url, Bitmap bmp) {
                return bmp.getByteCount();
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //子模块根据wrap_content计算自己的高度
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Relies on child order: index 0 and 2 must be ImageViews, index 1 the dragged center, and
        // an R.id.webview must exist among the descendants.
        backView = (ImageView) getChildAt(0);
        webView=findViewById(R.id.webview);
        centerView = getChildAt(1);
        forwardView= (ImageView) getChildAt(2);
        // Returning false lets the WebView still handle the touch; only the release is observed to
        // refresh the current page's snapshot.
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP){
                    putCapture();
                }
                return false;
            }
        });
    }

    public void putCapture() {
        // RGB_565 uses 2 bytes per pixel, so a 1080×1920 WebView costs 4,147,200 bytes per entry.
        Bitmap bmp = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bmp);
        // Draws this whole group, not only the WebView, into a canvas of the WebView's size; with
        // the center at offset 0 that area shows the page.
        draw(canvas);
        destroyDrawingCache();

        // Snapshots are keyed by URL, so revisiting a page replaces its earlier bitmap.
        webPageCaptures.put(webView.getUrl(), bmp);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        width = r - l;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int height = b - t;
            // Child i goes to (i-1)*width. With width 1080, the back image spans -1080..0, the
            // center 0..1080 and the forward image 1080..2160, so only the center is on screen.
            child.layout((i - 1) * width, 0, (i - 1) * width + width, height);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: when the right helper claims the event, the left helper never sees it for
        // interception.
        return rightDragHelper.shouldInterceptTouchEvent(ev)|| leftDragHelper.shouldInterceptTouchEvent(ev) ;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        leftDragHelper.processTouchEvent(event);
        rightDragHelper.processTouchEvent(event);
        // Always returning true keeps this view receiving the rest of the gesture so both helpers
        // can track it.
        return true;
    }

    @Override
    public void computeScroll() {
        // Keeps posting animation frames while either helper is still settling a slide started in
        // onViewReleased.
        if ( leftDragHelper.continueSettling(true)||rightDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(BackView.this);

        }
    }

    class Callback extends MyViewDragHelper.Callback {

        public Callback(int flag) {
            this.flag = flag;
        }

        public void setmDragHelper(MyViewDragHelper mDragHelper) {
            this.mDragHelper = mDragHelper;
        }

        private MyViewDragHelper mDragHelper;

        int flag = 0;

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Refusing direct capture means a drag begins only via captureChildView in
            // onEdgeDragStarted.
            return false;
        }


        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // No clamping, so the center may be dragged any distance in either direction.
            return left;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            Log.e(TAG, "onViewDragStateChanged" + state);
            if (state == ViewDragHelper.STATE_IDLE) {
                // Re-laying out puts every child back at its onLayout slot, undoing the offsets
                // applied during the drag.
                requestLayout();
            } else if (state == ViewDragHelper.STATE_DRAGGING) {
                // Saves the current page before it slides away, then loads the neighbour's
                // preview.
                putCapture();
                setBackOrForwardImage();
            }
        }

        private void setBackOrForwardImage() {
            // The neighbour is one entry before or after the current index; a cache miss sets a
            // null bitmap, and any exception from the lookup is printed and leaves the image as it
            // was.
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            int currentIndex = backForwardList.getCurrentIndex();
            try {
                String url="";
                if(flag==ViewDragHelper.EDGE_LEFT) {
                    url = backForwardList.getItemAtIndex(currentIndex - 1).getUrl();
                    backView.setImageBitmap(webPageCaptures.get(url));
                }else if(flag==ViewDragHelper.EDGE_RIGHT){
                    url = backForwardList.getItemAtIndex(currentIndex+1).getUrl();
                    forwardView.setImageBitmap(webPageCaptures.get(url));
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // Moves both side images by the same dx so they stay attached to the center as it
            // slides.
            ViewCompat.offsetLeftAndRight(backView,dx);
            ViewCompat.offsetLeftAndRight(forwardView,dx);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            int left = centerView.getLeft();
            int back=0;
            if(flag==ViewDragHelper.EDGE_LEFT){
                // Back commits once the center passes half the width: with width 1080, left 600 ≥
                // 540 slides to 1080 and calls goBack, while left 400 returns to 0.
                if (width / 2 <= left) {
                    back= width;
                }else {
                    back= 0;
                }
                if(back!=0){
                    webView.goBack();
                }
            }else if(flag==ViewDragHelper.EDGE_RIGHT){
                // Forward drags move left, so the distance is |left|: left -700 exceeds 540 and
                // slides to -1080 with goForward, while -300 returns to 0.
                if (width / 2 >= Math.abs(left)) {
                    back= 0;
                }else {
                    back= -width;
                }
                if(back!=0){
                    webView.goForward();
                }
            }
            // Settling continues frame by frame in computeScroll until the helper goes idle, which
            // then triggers requestLayout.
            if (mDragHelper.smoothSlideViewTo(centerView, back, centerView.getTop())) {
                    ViewCompat.postInvalidateOnAnimation(BackView.this);
                    BackView.this.invalidate();
                }
        }

        @Override
        public boolean onEdgeLock(int edgeFlags) {
            // Reports the edge as locked when there is no history in that direction, so an empty
            // back or forward list cannot be dragged.
            if(flag==ViewDragHelper.EDGE_LEFT){
                return  !webView.canGoBack();
            }else if(flag==ViewDragHelper.EDGE_RIGHT){
                return !webView.canGoForward();
            }
            return false;
        }


        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            super.onEdgeDragStarted(edgeFlags, pointerId);
            Log.e(TAG, "onEdgeDragStarted");
            // Hands the center to this edge's helper using the touching pointer, starting the
            // drag.
            mDragHelper.captureChildView(centerView, pointerId);
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            super.onEdgeTouched(edgeFlags, pointerId);
            Log.e(TAG, "onEdgeTouched");
        }
    }
}
