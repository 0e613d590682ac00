/*
 * Implements the Huawei handler in two steps. init writes the icon and open flag into PushUtils's
 * static fields and keeps the number to subscribe. getToken later fetches the device token and
 * subscribes that number on a background thread. init must run first, because the number getToken
 * subscribes is only set there.
 */
package com.galdaria.pushlibrary.hw;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galdaria.pushlibrary.PushUtils;
import com.galdaria.pushlibrary.a.HwPushHandler;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;

public class HWPushImpl implements HwPushHandler {
    /**
     * Topic that getToken subscribes; it stays null until init runs.
     */
    private String subscribeNumber;

    @Override
    public void init(Context context, int iconNotification, boolean open, String subscribeNumber) {
        // Both values go into PushUtils's shared static fields, which MiPushImpl.regist also
        // writes, so whichever call ran last decides the icon and flag.
        PushUtils.iconNotification = iconNotification;
        PushUtils.isOpen = open;
        this.subscribeNumber = subscribeNumber;
    }

    @Override
    public void getToken(final Activity activity) {
        // getToken blocks until the push service answers, so it must not run on the main thread.
        new Thread() {
            @Override
            public void run() {
                // The token is only logged. If getToken throws, this thread ends and the subscribe
                // below never runs.
                String token = HmsInstanceId.getInstance(activity).getToken();
                Log.i("HWPushImpl", "token: " + token);
                HmsMessaging.getInstance(activity).subscribe(subscribeNumber);
            }
        }.start();
    }
}
