/*
 * Runs PushUtils under Robolectric and checks its effects through what the push clients leave
 * behind: the mipush and hmspush SharedPreferences, the shadow NotificationManager and the
 * activities started on the application. PushUtils keeps its handlers, icon and open flag in
 * static fields. The @Before step resets only the two handler fields by reflection, so tests that
 * post notifications set the icon themselves. The Huawei token test polls, because the token and
 * subscribe run on another thread.
 */
package com.galdaria.pushlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference files the Xiaomi and Huawei clients write, read back to see what was
     * registered and subscribed.
     */
    private final SharedPreferences mi = app.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    private final SharedPreferences hms = app.getSharedPreferences("hmspush", Context.MODE_PRIVATE);
    /**
     * Shadow of the notification service, used to look up posted notifications by id.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** The handlers are static, so each test starts as an app that has registered nothing. */
    @Before
    public void forgetHandlers() throws Exception {
        // These names must match PushUtils's private static fields. After a rename there,
        // getDeclaredField throws NoSuchFieldException and every test fails in setup.
        for (String name : new String[]{"miPush", "hwPush"}) {
            java.lang.reflect.Field field = PushUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            // A null receiver works because the fields are static. Setting them to null makes
            // PushUtils behave as if no handler was ever loaded.
            field.set(null, null);
        }
    }

    private Set<String> topics(SharedPreferences prefs) {
        // The empty default lets assertions run before anything has been subscribed.
        return prefs.getStringSet("topics", Collections.<String>emptySet());
    }

    @Test
    public void registMiPushRegistersAndSubscribesTheNumber() {
        PushUtils.registMiPush(app, "id1", "key1", true, 42, "100");
        assertEquals("id1", mi.getString("appId", null));
        assertEquals("key1", mi.getString("appKey", null));
        // Registration leaves only the subscribe number in topics, and no other entry.
        assertEquals(Collections.singleton("100"), topics(mi));
        assertEquals(42, PushUtils.iconNotification);
        assertTrue(PushUtils.isOpen);
    }

    @Test
    public void miTagsAreSubscribedThenUnsubscribed() {
        PushUtils.registMiPush(app, "id1", "key1", false, 42, "100");
        PushUtils.miSubscribeTag(app, "news");
        assertTrue(topics(mi).contains("news"));
        PushUtils.miUnsubscrbeTag(app, "news");
        // Unsubscribing removes only the tag; the number from regist stays.
        assertEquals(Collections.singleton("100"), topics(mi));
    }

    @Test
    public void miPushCloseDropsRegistrationAndTopics() {
        PushUtils.registMiPush(app, "id1", "key1", false, 42, "100");
        // close wipes the whole mipush file, so both appId and the topics are gone.
        PushUtils.miPushClose(app);
        assertNull(mi.getString("appId", null));
        assertTrue(topics(mi).isEmpty());
    }

    @Test
    public void callsBeforeRegisteringDoNothing() {
        // With both handler fields null, these calls are expected to return without throwing and
        // leave both preference files untouched.
        PushUtils.miSubscribeTag(app, "news");
        PushUtils.hwGetToken(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(topics(mi).isEmpty());
        assertNull(hms.getString("token", null));
    }

    @Test
    public void clearNotificationRemovesOnlyThatId() {
        // A real drawable is passed because the notification's small icon comes from
        // iconNotification.
        PushUtils.registMiPush(app, "id1", "key1", false, android.R.drawable.ic_dialog_info, "100");
        PushUtils.createNotification(app, null, 1, "a", "first", "none.mp3");
        PushUtils.createNotification(app, null, 2, "b", "second", "none.mp3");
        PushUtils.clearNotification(app, 1);
        assertNull(notifications.getNotification(1));
        assertNotNull(notifications.getNotification(2));
    }

    @Test
    public void hwGetTokenKeepsATokenAndSubscribesTheNumber() throws InterruptedException {
        PushUtils.hwInit(app, 43, true, "200");
        assertEquals(43, PushUtils.iconNotification);
        assertTrue(PushUtils.isOpen);
        PushUtils.hwGetToken(Robolectric.buildActivity(Activity.class).setup().get());
        // Polls up to 100 times at 50 ms, about 5 s in all, because subscribe runs on HWPushImpl's
        // background thread. The loop stops as soon as "200" appears.
        for (int i = 0; i < 100 && !topics(hms).contains("200"); i++) {
            Thread.sleep(50);
        }
        assertEquals(Collections.singleton("200"), topics(hms));
        // The token is created and stored on that same background thread, before the subscribe.
        assertNotNull(hms.getString("token", null));
    }

    @Test
    public void createNotificationPostsOnPushChannelWithoutTheSoundAsset() {
        PushUtils.iconNotification = android.R.drawable.ic_dialog_info;
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures the MediaPlayer that createNotification creates, so its final state can be
        // checked.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        PushUtils.createNotification(app, null, 7, "", "hello", "missing.mp3");
        // END means the player was released; the missing sound asset does not stop the
        // notification from posting.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        Notification n = notifications.getNotification(7);
        // Notifications are expected on the channel with id "push".
        assertEquals("push", n.getChannelId());
        assertEquals("title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(android.R.drawable.ic_dialog_info, n.getSmallIcon().getResId());
    }

    @Test
    public void urlActivityCarriesUrlAndTitle() {
        PushUtils.openUrlActivity(app, "Docs", "https://example.org");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bslyun.app.activity.WebActivity", started.getComponent().getClassName());
        assertEquals("https://example.org", started.getStringExtra("url"));
        assertEquals("Docs", started.getStringExtra("titleText"));
        // The flags must be exactly NEW_TASK. Android needs it when an activity is started from an
        // application context rather than an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        Intent intent = PushUtils.intentUrlActivity(app, "Docs", "https://example.org");
        assertEquals("Docs", intent.getStringExtra("titleText"));
        // The intent-only variant adds CLEAR_TOP to NEW_TASK, unlike what openUrlActivity starts.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
    }

    @Test
    public void mainActivityIsOpenedInANewTask() {
        PushUtils.openMainActivity(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bslyun.app.activity.MainActivity", started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        // The main-activity intent carries NEW_TASK alone, without the CLEAR_TOP the URL intent
        // has.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, PushUtils.intentMainActivity(app).getFlags());
    }
}
