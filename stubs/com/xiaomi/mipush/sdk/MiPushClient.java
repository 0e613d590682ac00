/*
 * Stand-in for the Xiaomi push SDK's MiPushClient, which no registry reachable here serves: only the
 * calls MiPushImpl makes. It does for this app what the push service would: keeps the registration and
 * the subscribed topics in the app's SharedPreferences, and cancels notifications.
 */
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class MiPushClient {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    private static void setTopic(Context context, String topic, boolean subscribed) {
        Set<String> topics = new HashSet<>(prefs(context).getStringSet("topics", new HashSet<String>()));
        if (subscribed) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        prefs(context).edit().putStringSet("topics", topics).apply();
    }

    public static void registerPush(Context context, String appId, String appKey) {
        prefs(context).edit().putString("appId", appId).putString("appKey", appKey).apply();
    }

    public static void subscribe(Context context, String topic, String category) {
        setTopic(context, topic, true);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        setTopic(context, topic, false);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static void clearNotification(Context context, int notifyId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
    }
}
