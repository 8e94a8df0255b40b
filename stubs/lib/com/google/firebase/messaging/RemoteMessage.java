/*
 * Local stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging, not
 * served here pre-AndroidX). A message has a sender, a data map and an optional notification.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** A data-only message: getNotification() returns null. */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = new HashMap<String, String>(data);
        this.notification = null;
    }

    public RemoteMessage(String from, Map<String, String> data, String title, String body) {
        this.from = from;
        this.data = new HashMap<String, String>(data);
        this.notification = new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
