// Stand-in for Firebase Remote Config's client settings (Google's config service can't be had
// here): developer mode is off, as in a released app.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public boolean isDeveloperModeEnabled() {
        // Fixed false here; the library returns what the builder's setDeveloperModeEnabled set.
        return false;
    }
}
