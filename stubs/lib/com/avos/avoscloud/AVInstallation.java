// Stand-in for the LeanCloud SDK: this install, with an id made once and kept in SharedPreferences.
package com.avos.avoscloud;

import android.content.SharedPreferences;

import java.util.UUID;

public final class AVInstallation {
    private static final String PREFS = "avoscloud_installation";
    private static final String KEY_ID = "installation_id";
    private static AVInstallation current;

    private AVInstallation() {
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
        }
        return current;
    }

    public synchronized String getInstallationId() {
        SharedPreferences prefs = AVOSCloud.applicationContext.getSharedPreferences(PREFS, 0);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
