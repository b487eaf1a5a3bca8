// Stand-in for Firebase Cloud Messaging's message (Google's push service can't be had here): the
// data map and the optional notification that a run hands the messaging service.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        /**
         * Fields only; Firebase's class offers getTitle() and getBody().
         */
        final String title;
        final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }
}
