/*
 * Implements the Xiaomi handler by forwarding each call to MiPushClient's static methods, passing
 * null for every category argument. regist sets PushUtils's shared icon and open flag, registers
 * the app id and key, and subscribes subscribeNumber as the first topic. close unregisters, which
 * removes the stored registration and every topic together.
 */
package com.galdaria.pushlibrary.mi;

import android.content.Context;

import com.galdaria.pushlibrary.PushUtils;
import com.galdaria.pushlibrary.a.MiPushHandler;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushImpl implements MiPushHandler {

    @Override
    public void regist(Context context, String appId, String appKey, boolean open, int iconNotification, String subscribeNumber) {
        PushUtils.iconNotification = iconNotification;
        PushUtils.isOpen = open;
        MiPushClient.registerPush(context, appId, appKey);
        // After this call the stored topic set holds just the number, for example {"100"} when the
        // number is "100".
        MiPushClient.subscribe(context, subscribeNumber, null);
    }

    @Override
    public void subscribeTag(Context context, String tag) {
        MiPushClient.subscribe(context, tag, null);
    }

    @Override
    public void unsubscribeTag(Context context, String tag) {
        MiPushClient.unsubscribe(context, tag, null);
    }

    @Override
    public void close(Context context) {
        // unregisterPush clears the whole mipush preference file, so topics from both regist and
        // subscribeTag go with it.
        MiPushClient.unregisterPush(context);
    }

    @Override
    public void clear(Context context, int messageID) {
        // Cancels only the notification with this id, so others stay posted.
        MiPushClient.clearNotification(context, messageID);
    }
}
