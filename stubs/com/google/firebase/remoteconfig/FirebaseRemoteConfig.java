// Plain stand-in for Firebase Remote Config (no remote-config server answers here): it serves the
// in-app defaults resource, and every fetch fails.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final HashMap<String, String> values = new HashMap<String, String>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    // no fetch ever reaches a server, so the fetch interval changes nothing
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * Reads <defaultsMap><entry><key/><value/></entry>... from the application's xml resource.
     */
    public void setDefaultsAsync(int xmlResId) {
        // Applies the defaults at once and returns nothing, where the real call is asynchronous
        // and returns a Task.
        values.clear();
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(xmlResId);
        try {
            String tag = null, key = null;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG)
                    tag = parser.getName();
                else if (e == XmlPullParser.END_TAG)
                    tag = null;
                else if (e == XmlPullParser.TEXT && "key".equals(tag))
                    key = parser.getText().trim();
                else if (e == XmlPullParser.TEXT && "value".equals(tag))
                    values.put(key, parser.getText().trim());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad remote config defaults", e);
        } finally {
            parser.close();
        }
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, reads as true here; real Remote Config also accepts values
        // such as "1", "yes" and "on".
        return Boolean.parseBoolean(values.get(key));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(values.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Task<Boolean> fetchAndActivate() {
        return new Task<Boolean>(null, new IOException("no remote config server answers here"));
    }
}
