package com.galdaria.pushlibrary.a;

import android.app.Activity;
import android.content.Context;

/**
 * Huawei push, as PushUtils calls it; implemented by hw.HWPushImpl, which PushUtils loads by name.
 */
public interface HwPushHandler {
    void init(Context context, int iconNotification, boolean open, String subscribeNumber);

    void getToken(Activity activity);
}
