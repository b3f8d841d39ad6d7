// Stand-in for the LeanCloud SDK: initialization keeps the application context.
package com.avos.avoscloud;

import android.content.Context;

public final class AVOSCloud {
    static Context applicationContext;

    private AVOSCloud() {
    }

    public static void initialize(Context context, String appId, String appKey) {
        applicationContext = context.getApplicationContext();
    }
}
