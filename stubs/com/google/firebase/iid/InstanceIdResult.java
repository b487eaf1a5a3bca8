// Stand-in for Firebase Instance ID (Google's push service can't be had here): the install's token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
