/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which Maven Central does
 * not serve here. Defaults come from an XML resource in the defaultsMap/entry/key/value form. There
 * is no config server: a fetch fails, so the defaults stay in force.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    /**
     * The library throws IllegalStateException when no default FirebaseApp has been initialized;
     * this stub needs no FirebaseApp.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setDefaults(int resourceId) {
        XmlResourceParser parser = applicationContext().getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            String text = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG && "entry".equals(parser.getName())) {
                    key = null;
                    value = null;
                } else if (event == XmlResourceParser.TEXT) {
                    text = parser.getText();
                } else if (event == XmlResourceParser.END_TAG) {
                    if ("key".equals(parser.getName())) key = text;
                    else if ("value".equals(parser.getName())) value = text;
                    else if ("entry".equals(parser.getName()) && key != null) defaults.put(key, value == null ? "" : value);
                    text = null;
                }
            }
        } catch (Exception e) {
            // The library logs a parse error in the defaults resource instead of throwing, as this
            // stub does.
            throw new IllegalArgumentException("Bad remote config defaults resource " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /** No config server can be reached: the fetch fails and nothing changes. */
    public Task<Void> fetch() {
        return Tasks.forException(new IOException("No remote config server"
                + (settings == null ? "" : " (minimum fetch interval " + settings.getMinimumFetchIntervalInSeconds() + " s)")));
    }

    /** Nothing was fetched, so there is nothing new to activate. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? DEFAULT_VALUE_FOR_STRING : value;
    }

    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to read the defaults from", e);
        }
    }
}
