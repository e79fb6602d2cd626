package com.drararia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.browser.R;
import com.drararia.browser.SplashActivity;
import com.drararia.push.service.MyPushIntentService;
import com.sun.net.httpserver.HttpServer;

import adserver.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app as a device would and prints what each screen shows. Not part of the test run:
 * run it with -Dtest=AppStart (see README), with the ad server stand-in as the HTTP proxy, and
 * -Dpush=FILE to hand a push message to the push service. Its static helpers drive the device for
 * the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // setup() runs create, start and resume, so the splash begins loading its ad.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView ad = splash.findViewById(R.id.fl_ad_splash_bg);
        // Prints false when no image arrives within await's 10 s.
        System.out.println("splash: ad image shown: " + await(() -> adShown(ad)));
        // Without this the splash's timer never fires and nothing opens.
        passSplash();
        show(shadowOf(splash).getNextStartedActivity());
        String push = System.getProperty("push");
        if (push != null) {
            Notification n = postPush(new String(Files.readAllBytes(new File(push).toPath()), "UTF-8"));
            if (n == null) {
                System.out.println("push: no notification posted");
                return;
            }
            // RemoteViews.apply inflates the notification's layout, so its texts can be read.
            View view = n.contentView.apply(app(), new FrameLayout(app()));
            TextView title = view.findViewById(R.id.notification_title);
            TextView text = view.findViewById(R.id.notification_text);
            System.out.println("push: notification \"" + title.getText() + "\": " + text.getText());
            System.out.println("push: tapped");
            show(tap(n));
        }
    }

    private static void show(Intent intent) throws Exception {
        if (intent == null) {
            System.out.println("nothing opened");
            return;
        }
        Activity screen = open(intent);
        StringBuilder line = new StringBuilder("screen: " + screen.getClass().getName());
        // getExtras() is null for an intent with no extras. An empty bundle lets the loop run
        // unchanged.
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            line.append(' ').append(key).append('=')
                    .append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
        }
        // Only the browser screens have this id. Other screens print no url.
        WebView web = screen.findViewById(R.id.webview);
        if (web != null) {
            line.append(" url=").append(shadowOf(web).getLastLoadedUrl());
        }
        System.out.println(line);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the ad server stand-in on a free port and points the app's HTTP proxy at it. */
    public static HttpServer serveAds(File adJson) throws Exception {
        // Port 0 lets the system choose a free port, which is then read back from the address.
        HttpServer server = AdServer.start(0, adJson, new File("stubs/sample"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** Runs the main looper while background work goes on, until done or 10 s pass. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what background threads posted to the main thread, such as image display.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each 20 ms pause gives the background threads time to progress between checks.
            Thread.sleep(20);
        }
    }

    public static boolean adShown(ImageView ad) {
        return ad.getDrawable() instanceof BitmapDrawable;
    }

    /** Lets the splash's 4 s pass. */
    public static void passSplash() {
        // The paused main looper moves fake time, so this returns at once and runs tasks due
        // within 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Hands a message to the push service as the push SDK does; returns what it posted. */
    public static Notification postPush(String message) throws InterruptedException {
        Intent intent = new Intent(app(), MyPushIntentService.class).putExtra(MyPushIntentService.BODY, message);
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // Clearing first means the notification returned below belongs to this message.
        nm.cancelAll();
        ServiceController<MyPushIntentService> service = Robolectric.buildService(MyPushIntentService.class, intent);
        // Flags 0 and start id 1, as for a first start.
        service.create().startCommand(0, 1);
        // Waits up to 10 s for the service to stop itself.
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        return shadowOf(nm).size() == 0 ? null : shadowOf(nm).getAllNotifications().get(0);
    }

    /** Fires a notification's content intent; returns the screen it starts. */
    public static Intent tap(Notification n) throws Exception {
        // Runs whatever the notification's PendingIntent targets. Receivers run on the main
        // looper, hence the idle after it.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Launches the activity that the intent resolves to. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        // Resolution also covers intents that name only an action, not a class.
        String name = app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }
}
