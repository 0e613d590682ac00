/*
 * Wraps two push backends, each loaded by reflection and cached in a static field, and also posts
 * local notifications and opens app screens. registMiPush and hwInit create their handler on the
 * first call that succeeds, then pass the setup values on to it. The other Mi and Huawei calls,
 * and clearNotification, forward to the cached handler. They do nothing if that handler was never
 * created or failed to load. createNotification posts a notification on a silent "push" channel
 * and then plays a sound from the app's assets. The open and intent helpers build explicit
 * intents, by class name, for a web screen or the main screen.
 */
package com.galdaria.pushlibrary;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.galdaria.pushlibrary.a.HwPushHandler;
import com.galdaria.pushlibrary.a.MiPushHandler;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class PushUtils {
    /**
     * Read by createNotification as the small icon. Passing an icon to registMiPush or hwInit does
     * not set this field.
     */
    public static int iconNotification;
    /**
     * Stays null until registMiPush instantiates the implementation class. While it is null, every
     * Mi forwarding method is a no-op.
     */
    private static MiPushHandler miPush;
    public static boolean isOpen;

    /**
     * Same lifecycle as miPush, filled by hwInit.
     */
    private static HwPushHandler hwPush;
    public static String sound;
    //  MI ==================================================================
    public static void registMiPush(Context context, String appId, String appKey, boolean open, int iconNotification, String subscribeNumber) {

        try {
            // The handler is created once and reused, so calling registMiPush again only repeats
            // the regist call.
            if (miPush == null) {
                miPush = (MiPushHandler) Class
                        .forName("com.galdaria.pushlibrary.mi.MiPushImpl")
                        .getDeclaredConstructor().newInstance();

            }

            // Exceptions thrown by regist itself are not among those caught below, so they reach
            // the caller. InvocationTargetException here comes only from the constructor.
            miPush.regist(context, appId, appKey, open, iconNotification, subscribeNumber);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }


    public static void miSubscribeTag(Context context, String tag) {
        if (miPush != null) {
            miPush.subscribeTag(context, tag);
        }
    }

    public static void miUnsubscrbeTag(Context context, String tag) {
        if (miPush != null) {
            miPush.unsubscribeTag(context, tag);
        }
    }

    public static void miPushClose(Context context) {
        if (miPush != null) {
            miPush.close(context);
        }
    }

    /**
     * Clearing goes only through the Mi handler, so nothing is cleared when only Huawei push was
     * set up.
     */
    public static void clearNotification(Context context, int messageID) {
        if (miPush != null) {
            miPush.clear(context, messageID);
        }
    }


    //  HW ==================================================================

    public static void hwInit(Context context, int iconNotification, boolean open, String subscribeNumber) {
        try {
            // If HWPushImpl cannot be loaded, hwPush stays null and hwGetToken does nothing.
            if (hwPush == null) {
                hwPush = (HwPushHandler) Class
                        .forName("com.galdaria.pushlibrary.hw.HWPushImpl")
                        .getDeclaredConstructor().newInstance();

            }
            hwPush.init(context, iconNotification, open, subscribeNumber);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }




    public static void hwGetToken(Activity activity) {
        if (hwPush != null) {
            hwPush.getToken(activity);
        }
    }


    /**
     *  创建一个Notification
     * @param context
     * @param resultPendingIntent
     * @param messageID
     * @param title
     * @param content
     * @param sound
     */
    public static void createNotification(Context context, PendingIntent resultPendingIntent, int messageID, String title, String content, String sound) {

        // The same ID names both the builder's channel and the channel registered below on Android
        // O and later. A null title throws at setContentTitle, and an empty title is shown as
        // "title".
        String CHANNEL_ID = "push";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        //设置点击通知时触发的PendingIntent
        builder.setContentIntent(resultPendingIntent);
        //设置点击之后的行为，这里设置为true代表设置完点击，状态栏通知消失
        builder.setAutoCancel(true);
        //设置通知内容
        builder.setContentText(content);
        //设置通知标题，为空时显示 “title”
        builder.setContentTitle(title.equals("") ? "title" : title);
        //设置小图标，用于状态栏显示
        builder.setSmallIcon(iconNotification);
        //设置通知优先级
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // getIdentifier returns 0 when the app has no mipmap named ic_launcher. In that case the
        // large icon is skipped.
        int drawLargeID = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
        if (drawLargeID != 0) {
            // 设置通知大图标，显示 app icon
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), drawLargeID);
            builder.setLargeIcon(bmp);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 渠道重要程度：高
        int importance = NotificationManager.IMPORTANCE_HIGH;

        // Channels exist only on API 26 and later. On older versions, the builder's priority
        // decides how the notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_NAME = "消息推送";

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, importance);
            //失能声音
            channel.setSound(null, null);
            // 启动呼吸灯
            channel.enableLights(true);
            // app图标上显示数字
            channel.setShowBadge(true);
            //启动震动
            channel.enableVibration(true);
            // 设置锁屏可见性 VISIBILITY_SECRET=锁屏不显示
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            // 设置 是否绕过免打扰模
            channel.setBypassDnd(true);

            // Creating a channel whose ID already exists does not apply a new importance to it, so
            // the settings from the first call remain.
            manager.createNotificationChannel(channel);
            builder.setChannelId(CHANNEL_ID);
        }
        // The notification is posted before the sound is attempted, so a bad sound path never
        // stops it. Reusing a messageID replaces the earlier notification.
        manager.notify(messageID, builder.build());


        // The channel's own sound is disabled, so this player is the only source of sound.
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Released when the sound ends, or at once when it can't be played.
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        try {
            AssetManager assetManager = context.getAssets();
            // The sound string is an asset path. openFd throws IOException for a missing asset and
            // for one stored compressed.
            AssetFileDescriptor afd = assetManager.openFd(sound);

            mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
            // The descriptor is closed only after setDataSource has taken what it needs.
            afd.close();
            // prepare() is synchronous, so start() can follow at once.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            // An IOException at any step releases the player here, because the completion listener
            // would never fire.
            mediaPlayer.release();
            e.printStackTrace();
        }
    }


    public static void openUrlActivity(Context context, String title , String url) {
        Intent intent = new Intent();
        // The class is named by string, so it must exist in the host app's package, or
        // startActivity fails.
        intent.setClassName(context, "com.bslyun.app.activity.WebActivity");
        // NEW_TASK is required because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("titleText", title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static Intent intentUrlActivity(Context context, String title , String url) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.bslyun.app.activity.WebActivity");
        // CLEAR_TOP brings an existing instance forward instead of stacking a second one. The URL
        // and title extras use the same keys as openUrlActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("titleText", title);
        intent.putExtras(bundle);
        return intent;
    }


    public static void openMainActivity(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.bslyun.app.activity.MainActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * This builds the same intent as openMainActivity but returns it unstarted, for example to
     * wrap in a PendingIntent.
     */
    public static Intent intentMainActivity(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.bslyun.app.activity.MainActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
