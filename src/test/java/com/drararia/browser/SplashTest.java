/*
 * Robolectric tests of the splash screen against a local HTTP server. AppStart.serveAds starts
 * that server from an ad JSON file and sets it as the HTTP proxy. Each test builds SplashActivity,
 * waits with await where an ad is expected, and checks which screen the splash starts: the browser
 * after the 4 s or on skip, or the ad browser when the ad is tapped.
 */
package com.drararia.browser;

import static com.drararia.AppStart.adShown;
import static com.drararia.AppStart.await;
import static com.drararia.AppStart.passSplash;
import static com.drararia.AppStart.serveAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.drararia.browser.bus.RxBus;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private HttpServer server;
    private SplashActivity splash;
    private ImageView ad;

    @After
    public void stopServer() {
        // Each test starts a server in launch, and this stops it even when an assertion fails.
        server.stop(0);
    }

    private void launch(File adJson) throws Exception {
        // The proxy must be set before the activity is built, since the SplashAd is created in
        // onCreate.
        server = serveAds(adJson);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ad = splash.findViewById(R.id.fl_ad_splash_bg);
    }

    private String next() {
        // getNextStartedActivity removes the intent it returns, so each call yields a screen not
        // seen before, or null.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void showsTheAdThenDismissesIntoTheBrowser() throws Exception {
        launch(new File("stubs/sample/ad.json"));
        assertTrue(await(() -> adShown(ad)));
        // Having the ad on screen starts nothing before the 4 s pass.
        assertNull(next());
        passSplash();
        assertEquals(BrowerseActivity.class.getName(), next());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tappingTheAdOpensItsPageInTheAdBrowser() throws Exception {
        launch(new File("stubs/sample/ad.json"));
        assertTrue(await(() -> adShown(ad)));
        // A click on the ad image counts as a click on the ad. The expected url is the webUrl
        // given in the sample ad.json.
        ad.performClick();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(AdBrowerseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.example.com/", intent.getStringExtra("data1"));
    }

    @Test
    public void skipOpensTheBrowserOnce() throws Exception {
        launch(new File("stubs/sample/ad.json"));
        // The skip button is pressed without waiting for the ad.
        splash.findViewById(R.id.bt_ad_jump).performClick();
        assertEquals(BrowerseActivity.class.getName(), next());
        passSplash();
        // No second screen is started when the 4 s later pass after a skip.
        assertNull(next());
    }

    @Test
    public void withoutAnAnswerOrImageShowsNoAdAndStillDismisses() throws Exception {
        // The second case is an answer whose imageUrl is empty, so there is no image to load.
        File noImage = File.createTempFile("noimage", ".json");
        Files.write(noImage.toPath(), "{\"imageUrl\": \"\", \"webUrl\": \"https://www.example.com/\"}".getBytes("UTF-8"));
        // missing.json names no file, which is the case without an ad answer.
        for (File adJson : new File[] {new File("missing.json"), noImage}) {
            launch(adJson);
            // No image ever appears to wait for, so the test waits until the RxBus pool has
            // finished every task handed to it.
            ThreadPoolExecutor fetch = RxBus.get().threadPoolExecutor;
            assertTrue(await(() -> fetch.getCompletedTaskCount() == fetch.getTaskCount()));
            assertFalse(adShown(ad));
            passSplash();
            assertEquals(BrowerseActivity.class.getName(), next());
            // Each pass of the loop starts its own server in launch, so each one is stopped before
            // the next pass.
            server.stop(0);
        }
    }
}
