/*
 * Local stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android, not
 * served here). Nothing leaves the device: every hit sent is kept in a list a caller can read.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

    public Tracker() {
    }

    public void send(Map<String, String> params) {
        sentHits.add(params);
    }

    public List<Map<String, String>> getSentHits() {
        return sentHits;
    }
}
