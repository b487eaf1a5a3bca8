// Stand-in for Firebase Remote Config (Google's config service can't be had here): fetch() reads
// the settings file stubs/remote_config.properties from the classpath, at most once per cache
// expiration, and activateFetched() makes those values the ones served.
package com.google.firebase.remoteconfig;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo();
    private Properties fetched;
    private Properties active = new Properties();
    private long lastFetch = -1;

    /**
     * Unlike the library's getInstance, which needs the default FirebaseApp to be initialized and
     * throws IllegalStateException otherwise, this stub returns its single instance at once.
     */
    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = SystemClock.elapsedRealtime();
        if (lastFetch >= 0 && now - lastFetch < cacheExpirationSeconds * 1000) {
            return Tasks.forResult(null);
        }
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("/remote_config.properties")) {
            Properties values = new Properties();
            values.load(in);
            fetched = values;
            lastFetch = now;
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        return active.getProperty(key, "");
    }

    public synchronized long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
