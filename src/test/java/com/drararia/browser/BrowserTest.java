/*
 * Robolectric tests of the browser screens. They cover loading the "data1" url, edge swipes on
 * BackView that go back or forward in the page history, pull-to-refresh only near the top of the
 * page, and the back key of AdBrowerseActivity. open builds an activity from an intent, browse
 * gives it a two-page history, and swipe feeds it a synthetic drag.
 */
package com.drararia.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.drararia.browser.view.ScrollSwipeRefreshLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private <T extends BrowerseActivity> T open(Class<T> cls, String url) {
        // A null url leaves "data1" empty, which the activity replaces with home_url.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("data1", url);
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        // Robolectric's WebView never takes the frame it is laid out to: give it its measured size.
        a.browserView.setRight(a.browserView.getMeasuredWidth());
        a.browserView.setBottom(a.browserView.getMeasuredHeight());
        return a;
    }

    /** Opens page a, then follows a link to page b. */
    private <T extends BrowerseActivity> T browse(Class<T> cls) {
        T a = open(cls, "https://example.com/a");
        // After both pushes, page b is current with page a behind it, so exactly one step back is
        // possible.
        shadowOf(a.browserView).pushEntryToHistory("https://example.com/a");
        shadowOf(a.browserView).pushEntryToHistory("https://example.com/b");
        return a;
    }

    /** Drags from the left (from 0) or right (from 1) edge to the given fraction of the width. */
    private void swipe(View view, float from, float to, boolean letGo) {
        long t = SystemClock.uptimeMillis();
        // A swipe from 0 starts 1 px inside the left edge, and any other from starts 1 px inside
        // the right edge. For example, with a width of 320 and to=0.75 from the left, x=1 and
        // dx=239, so the drag ends at 240.
        float x = from == 0 ? 1 : view.getWidth() - 1;
        float dx = view.getWidth() * to - x;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 16 ms apart, each cover i/10 of dx, so the finger moves evenly to the end
            // point.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        if (letGo) {
            // Lifting the finger at the end point lets the panel decide between finishing the
            // gesture and springing back.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y, 0));
            // Lets the panel settle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void loadsThePageOfData1OrTheHomePage() {
        assertEquals("https://example.com/a", shadowOf(open(BrowerseActivity.class, "https://example.com/a").browserView).getLastLoadedUrl());
        BrowerseActivity home = open(BrowerseActivity.class, null);
        assertEquals(home.getString(R.string.home_url), shadowOf(home.browserView).getLastLoadedUrl());
    }

    @Test
    public void edgeSwipePastHalfGoesBackOrForwardAndIsLockedWithoutHistory() {
        BrowerseActivity a = browse(BrowerseActivity.class);
        WebView web = a.browserView;
        // Stopping at 0.3 of the width stays short of half, so no goBack happens.
        swipe(a.backView, 0, 0.3f, true);
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        // Going past half triggers one goBack. Page a is now current, with nothing behind it and
        // page b ahead.
        swipe(a.backView, 0, 0.75f, true);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // No page left to go back to: the panel stays put under the finger.
        swipe(a.backView, 0, 0.75f, false);
        assertEquals(0, a.backView.getChildAt(1).getLeft());
        // A drag from the right edge to a quarter of the width passes half the other way and goes
        // forward to page b.
        swipe(a.backView, 1, 0.25f, true);
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
    }

    /** Whether the refresh layout takes a pull down from near the top of the screen. */
    private boolean takesPull(ScrollSwipeRefreshLayout refresh) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down 10 px from the top and then moves straight down to 200 in one move.
        refresh.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 10, 0));
        // Only the answer to the move counts; the down event only starts the tracking.
        return refresh.onInterceptTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, 160, 200, 0));
    }

    @Test
    public void pullIsTakenForRefreshOnlyNearTheTopOfThePage() {
        BrowerseActivity a = open(BrowerseActivity.class, "https://example.com/a");
        ScrollSwipeRefreshLayout refresh = a.findViewById(R.id.refresh);
        assertTrue(takesPull(refresh));
        // Once the page is scrolled 100 px, it is no longer near its top, so the same pull must be
        // refused.
        a.browserView.setScrollY(100);
        assertFalse(takesPull(refresh));
    }

    @Test
    public void adBrowserBackWalksHistoryThenOpensTheBrowser() {
        AdBrowerseActivity a = browse(AdBrowerseActivity.class);
        // The first back press still has history, so it goes back and the screen stays open.
        a.onBackPressed();
        assertEquals(1, shadowOf(a.browserView).getGoBackInvocations());
        assertFalse(a.isFinishing());
        // With the history used up, back must start BrowerseActivity and finish the ad browser.
        a.onBackPressed();
        assertEquals(BrowerseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
