/*
 * A lazily created singleton over the "share_date" preferences file of the Application held by
 * utilcode's Utils. DeviceInfo writes the same file, so keys such as "env" and "userId" are
 * shared. Writes use apply, which updates memory at once, so a get right after a put already sees
 * the new value. track sends only an event name to the analytics SDK.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

/**
 * The app's key-value store for values that outlive a run (start-up settings, device id, flags).
 */
public class EventTracker {

    private static EventTracker instance;

    /**
     * synchronized so that two threads cannot each create their own instance.
     */
    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        // Looked up on every call rather than stored; the framework caches the object per file
        // name.
        return Utils.getApp().getSharedPreferences("share_date", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key gives "" rather than null, so callers cannot tell a missing value from an
        // empty one.
        return preferences().getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    /** Sends the named event to the app's analytics. */
    public void track(String event) {
        SensorsDataAPI.sharedInstance().track(event);
    }

    /**
     * After removal, the next get returns the default passed to it.
     */
    public void remove(String key) {
        preferences().edit().remove(key).apply();
    }

    /** The same as getString(key). */
    public String getProperty(String key) {
        return getString(key);
    }
}
