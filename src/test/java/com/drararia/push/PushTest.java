/*
 * Robolectric tests of the push path. AppStart.postPush hands a message to MyPushIntentService and
 * returns the notification it posted, and tap fires that notification's content intent. message
 * builds the push JSON, and views inflates RemoteViews so that their texts and icons can be read.
 * The tests cover downloaded icons, icons that cannot be fetched, types other than "custom", and
 * which screen a tap opens.
 */
package com.drararia.push;

import static com.drararia.AppStart.app;
import static com.drararia.AppStart.open;
import static com.drararia.AppStart.postPush;
import static com.drararia.AppStart.serveAds;
import static com.drararia.AppStart.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.drararia.analytics.MobclickAgent;
import com.drararia.browser.AdBrowerseActivity;
import com.drararia.push.activity.AppDetailActivity;
import com.drararia.push.activity.AppListActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static String message(String displayType, String custom) {
        // For example, message("custom", "\"pushId\": 1") gives {"display_type": "custom", "body":
        // {"custom": {"pushId": 1}}}.
        return "{\"display_type\": \"" + displayType + "\", \"body\": {\"custom\": {" + custom + "}}}";
    }

    private static View views(RemoteViews remoteViews) {
        return remoteViews.apply(app(), new FrameLayout(app()));
    }

    private static int iconWidth(View view, int id) {
        // This throws ClassCastException when the image view holds anything other than a
        // BitmapDrawable, which fails the test.
        return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void customMessagePostsItsNotificationWithTheIconAndRecordsArrival() throws Exception {
        // The icon urls reach the local server through the proxy that serveAds sets, and that
        // server was started with the stubs/sample folder.
        HttpServer server = serveAds(null);
        Notification n = postPush(message("custom", "\"title\": \"Hello\", \"text\": \"Two apps\", \"pushId\": 7,"
                + "\"icon\": \"http://ads.example:8089/ad.png\", \"bigIcon\": \"http://ads.example:8089/ad.png\""));
        // The server is stopped before the assertions, so a failed assertion cannot leave it
        // running.
        server.stop(0);
        // The notification is posted under pushId as its id, here 7.
        assertEquals(n, shadowOf(app().getSystemService(NotificationManager.class)).getNotification(7));
        View view = views(n.contentView);
        assertEquals("Hello", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Two apps", ((TextView) view.findViewById(R.id.notification_text)).getText().toString());
        // The served icon is expected to be 96 px wide in both the normal and the big layout.
        assertEquals(96, iconWidth(view, R.id.notification_large_icon));
        assertEquals(96, iconWidth(views(n.bigContentView), R.id.iv_bigicon));
        // Only MobclickAgent.onKillProcess writes this file, so finding the event here shows that
        // the service both recorded and flushed it.
        String events = new String(Files.readAllBytes(new File(app().getFilesDir(), MobclickAgent.EVENTS_FILE).toPath()), "UTF-8");
        assertTrue(events, events.contains("\"event\":\"pushArrivaled\"") && events.contains("\"pushId\":7"));
    }

    @Test
    public void iconsThatAreNotServedAreLeftOut() throws Exception {
        HttpServer server = serveAds(null);
        Notification n = postPush(message("custom", "\"title\": \"Hello\", \"icon\": \"http://ads.example:8089/missing.png\","
                + "\"bigIcon\": \"http://ads.example:8089/missing.png\""));
        server.stop(0);
        // Without the image, the large icon slot holds something else, and the big icon is hidden.
        assertTrue(iconWidth(views(n.contentView), R.id.notification_large_icon) != 96);
        assertEquals(View.GONE, views(n.bigContentView).findViewById(R.id.iv_bigicon).getVisibility());
    }

    @Test
    public void otherDisplayTypePostsNothingAndOpensNothing() throws Exception {
        String notCustom = message("notification", "\"title\": \"Hello\", \"appId\": [\"a1\"]");
        assertNull(postPush(notCustom));
        // The click broadcast carries the same non-custom body and must not start any screen.
        app().sendBroadcast(new Intent(app().getPackageName() + ".broad.actionclick").putExtra("body", notCustom));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void tapOpensTheListTheDetailOrTheAdBrowser() throws Exception {
        // The older notification keeps its content intent even after postPush cancels every
        // notification for the next post.
        Notification older = postPush(message("custom", "\"pushId\": 1, \"appId\": [\"a1\", \"a2\"]"));
        // A single app id opens the detail screen directly.
        Intent detail = tap(postPush(message("custom", "\"pushId\": 2, \"appId\": [\"a1\"]")));
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a1", detail.getStringExtra("dataa1"));
        // Two app ids open the list with both ids.
        Intent list = tap(older);
        assertEquals(AppListActivity.class.getName(), list.getComponent().getClassName());
        assertArrayEquals(new String[] {"a1", "a2"}, list.getStringArrayExtra("dataa1"));
        AppListActivity apps = (AppListActivity) open(list);
        // Row 1 holds "a2", so tapping it opens the detail screen for "a2".
        shadowOf(apps.getListView()).performItemClick(1);
        assertEquals("a2", shadowOf(apps).getNextStartedActivity().getStringExtra("dataa1"));
        Intent web = tap(postPush(message("custom", "\"pushId\": 3, \"webUrl\": \"https://example.com/p\"")));
        // The target is found through resolveActivity, not read from getComponent.
        assertEquals(AdBrowerseActivity.class.getName(),
                app().getPackageManager().resolveActivity(web, 0).activityInfo.name);
        assertEquals("https://example.com/p", web.getStringExtra("data1"));
    }
}
