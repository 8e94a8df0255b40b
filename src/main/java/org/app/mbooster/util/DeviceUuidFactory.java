package org.app.mbooster.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * A UUID for this device, made once from ANDROID_ID (or at random when that is missing or the
 * known broken value) and kept in the "device_id" preferences.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    private final String uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                id = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
            } else {
                id = UUID.randomUUID().toString();
            }
            prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
        }
        uuid = id;
    }

    public String getDeviceUuid() {
        return uuid;
    }
}
