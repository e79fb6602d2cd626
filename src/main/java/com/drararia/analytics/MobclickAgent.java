package com.drararia.analytics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records events in memory; onKillProcess appends them, one JSON object a line with the event id
 * under "event", to the file EVENTS_FILE in the app's files folder.
 */
public class MobclickAgent {
    public static final String EVENTS_FILE = "mobclick_events";
    /**
     * Both methods are static synchronized, so this list is only touched under the class lock.
     */
    private static final List<JSONObject> events = new ArrayList<JSONObject>();

    public static synchronized void onEvent(Context context, String eventId, Map<String, Object> map) {
        try {
            // A map entry named "event" is replaced by eventId.
            events.add(new JSONObject(map).put("event", eventId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void onKillProcess(Context context) {
        try {
            // Opened in append mode, so each call adds lines after the earlier ones.
            FileWriter out = new FileWriter(new File(context.getFilesDir(), EVENTS_FILE), true);
            for (JSONObject event : events) {
                out.write(event + "\n");
            }
            out.close();
            // Cleared only after the writer closes, so events stay queued when writing throws.
            events.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
