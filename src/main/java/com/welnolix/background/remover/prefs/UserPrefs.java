/*
 * Process-wide holder for user values in the preference store named UserData: a device id created
 * once and then reused, plus a token and its time. getInstance creates the single instance lazily
 * under a class lock, and getDeviceId caches its result in a field after the first call.
 */
package com.welnolix.background.remover.prefs;

import java.util.UUID;

import com.welnolix.background.remover.prefs2.SpManager;
import com.welnolix.background.remover.prefs2.SpPrefs;

public class UserPrefs {
    private SpPrefs store;

    private static UserPrefs instance;
    private String deviceId;

    private UserPrefs() {
        store = SpManager.getInstance().getPrefs("UserData");
    }

    public static UserPrefs getInstance() {
        if (instance == null) {
            synchronized (UserPrefs.class) {
                if (instance == null) {
                    instance = new UserPrefs();
                }
            }
        }
        return instance;
    }

    public String getDeviceId() {
        if (deviceId == null) {
            deviceId = store.getString("deviceId", null);
            if (deviceId == null) {
                // A UUID string is 36 characters with four hyphens. Removing them leaves 32 hex
                // characters, so the else branch applies and keeps the first 12 as the id.
                deviceId = UUID.randomUUID().toString();
                deviceId = deviceId.replaceAll("-", "");
                if (deviceId.length() < 12) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = deviceId.length(); i < 12; i++) {
                        sb.append("0");
                    }
                    sb.append(deviceId);
                    deviceId = sb.toString();
                } else {
                    deviceId = deviceId.substring(0, 12);
                }
                // Stored right away, so later calls and later runs read the same id instead of
                // creating a new one.
                store.putString("deviceId", deviceId);
            }
        }
        return deviceId;
    }

    public void setToken(String token) {
        store.putString("token", token);
    }

    public String getToken() {
        return store.getString("token", null);
    }

    public void setTokenTime(long tokenTime) {
        store.putLong("tokenTime", tokenTime);
    }

    public long getTokenTime() {
        // -1 is the default when no token time has been stored.
        return store.getLong("tokenTime", -1L);
    }
}
