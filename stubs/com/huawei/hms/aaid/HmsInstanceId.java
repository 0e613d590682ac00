/*
 * Stand-in for Huawei Push Kit's HmsInstanceId, which no registry reachable here serves: only the call
 * HWPushImpl makes. The app's token is made on first request and kept in its SharedPreferences.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken() {
        // Like the service's own call, which blocks, this is refused on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getToken must not run on the main thread");
        }
        SharedPreferences prefs = context.getSharedPreferences("hmspush", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
