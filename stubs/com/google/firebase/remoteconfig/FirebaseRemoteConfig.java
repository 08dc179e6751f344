// Stand-in for Firebase Remote Config (not served here): the published values are a local properties
// file, named by the system property remote.config.file (default remote-config.properties in the
// working directory).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Fetched values wait until activate(); getLong reads the active ones. */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;
    private Properties active = new Properties();
    private Properties fetched;
    private long lastFetchMillis = -1;

    private FirebaseRemoteConfig() {}

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * Reads the published file unless the last successful fetch is younger than the interval (then
     * succeeds without reading); an unreadable file fails the task and changes nothing.
     */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        long now = System.currentTimeMillis();
        if (lastFetchMillis >= 0 && now - lastFetchMillis < minimumFetchIntervalInSeconds * 1000)
            return Tasks.forResult(null);
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("remote.config.file", "remote-config.properties"))) {
            values.load(in);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        fetched = values;
        lastFetchMillis = now;
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values active; true if there were any not yet active. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) return Tasks.forResult(false);
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    /** The active value as a long; 0 when there is none or it is not a number. */
    public synchronized long getLong(String key) {
        try {
            return Long.parseLong(active.getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
