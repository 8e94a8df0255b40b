/*
 * Local stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID), which no
 * registry here serves pre-AndroidX. The token is a random UUID made once per install and kept in
 * the stand-in's own preferences. The context comes from FirebaseInstanceIdService.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    static Context appContext;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** Like the real one, returns null while no token is available (no context yet). */
    public String getToken() {
        if (appContext == null) {
            return null;
        }
        SharedPreferences prefs = appContext.getSharedPreferences("stand_in_firebase_iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
