package com.galdaria.pushlibrary.a;

import android.content.Context;

/**
 * Xiaomi push, as PushUtils calls it; implemented by mi.MiPushImpl, which PushUtils loads by name.
 */
public interface MiPushHandler {
    void regist(Context context, String appId, String appKey, boolean open, int iconNotification, String subscribeNumber);

    void subscribeTag(Context context, String tag);

    void unsubscribeTag(Context context, String tag);

    void close(Context context);

    void clear(Context context, int messageID);
}
