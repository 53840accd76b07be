/*
 * Simulates a push message through the app's broadcast receiver and its notification service, then
 * checks the posted notifications, the intent sent by a tap and the logged events. receive builds
 * a MiPushMessage with JSON content and vid, cid and source extras, broadcasts it, idles the main
 * looper and, if a service was started, creates UmengNotificationService and runs its start
 * command. tap fires the notification's content PendingIntent and returns the activity it started.
 * Tests cover the tap with and without the feed running, a repeated vid, the push switch, bad
 * content, a missing source and a dismissal.
 */
package com.lorvidor.eatmelon.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.lorvidor.eatmelon.promote.pushService.NotificationBroadcast;
import com.lorvidor.eatmelon.promote.pushService.UmengNotificationService;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

import stub.api.ApiStandIn;

/** A Xiaomi pass-through push, its notification and its tap. */
public class PushTest extends AppTestCase {

    /**
     * A JSON object; its "text" field becomes the notification's content text.
     */
    private static final String CONTENT = "{\"title\":\"吃瓜\",\"text\":\"新视频\",\"ticker\":\"吃瓜\"}";

    /**
     * Initialized per test instance: the sixth catalogue video.
     */
    private final long vid = ApiStandIn.catalogueVids().get(5);

    /** Broadcasts the push as Xiaomi's service does and runs the notification service it starts. */
    private static void receive(String content, long vid) {
        // A numeric source, so the push is accepted.
        receive(content, vid, "1");
    }

    private static void receive(String content, long vid, String source) {
        MiPushMessage message = new MiPushMessage();
        // The message id is derived from the vid, so sending the same vid twice repeats the id
        // too.
        message.setMessageId("msg" + vid);
        message.setContent(content);
        message.getExtra().put("vid", String.valueOf(vid));
        message.getExtra().put("cid", "50005");
        // A null source leaves the extra out entirely.
        if (source != null) {
            message.getExtra().put("source", source);
        }
        Application app = (Application) context();
        // The action is the one the push SDK's receiver listens for, with the message under its
        // extra key.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        // Idling the main looper runs the broadcast, so the receiver has finished before the
        // started service is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // No service is started when the receiver drops the push.
        if (started != null) {
            // Runs the start command with flags 0 and startId 1, which posts the notification.
            Robolectric.buildService(UmengNotificationService.class, started).create().startCommand(0, 1);
        }
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void tappedPushStartsTheFeedWithThePushedVideoFirst() throws Exception {
        receive(CONTENT, vid);
        // Exactly one notification.
        assertEquals(1, notifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("新视频", shadowOf(notification).getContentText());

        // The tap's intent is taken as the activity it started.
        Intent start = tap(notification);
        // With no feed running, the tap goes through the splash, with vid and cid as strings and
        // from set to "Push".
        assertEquals(SplashScreenActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(String.valueOf(vid), start.getStringExtra("vid"));
        assertEquals("50005", start.getStringExtra("cid"));
        assertEquals("Push", start.getStringExtra("from"));

        // launch checks that the splash goes on to the feed, then the pushed video must play.
        PlayVideoActivity feed = FeedTest.launch(start);
        waitFor("the pushed video playing", () -> ApiStandIn.views(vid) >= 1);
        // The current pager item holds the pushed vid, so it plays first.
        assertEquals(vid, FeedTest.vid(feed, ((ViewPager) feed.findViewById(R.id.video_pager)).getCurrentItem()));
        // All four push-related events must eventually be logged, in any order.
        waitFor("the push events logged", () -> logged("push_receive") && logged("push_show") && logged("push_click") && logged("client_show"));
    }

    private static boolean logged(String event) {
        return ApiStandIn.logRecords().stream().anyMatch(r -> event.equals(r.get("event")));
    }

    /** With the feed open, the tap hands the push to it and it plays the pushed video first. */
    @Test
    public void tapWhileTheFeedRunsPlaysThePushedVideoThere() throws Exception {
        // The feed is built directly, without the splash or an intent.
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class).setup();
        PlayVideoActivity feed = controller.get();
        waitFor("the feed", () -> FeedTest.pages(feed).size() > 0);
        // The running-task list shows the feed on top, so the app sees the feed as open.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = feed.getComponentName();
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        receive(CONTENT, vid);
        Intent start = tap(notifications().getAllNotifications().get(0));
        // With the feed on top, the tap goes straight to PlayVideoActivity instead of the splash.
        assertEquals(PlayVideoActivity.class.getName(), start.getComponent().getClassName());
        // Delivers the intent to the running instance through onNewIntent.
        controller.newIntent(start);
        waitFor("the pushed video playing", () -> ApiStandIn.views(vid) >= 1);
        assertEquals(vid, FeedTest.vid(feed, ((ViewPager) feed.findViewById(R.id.video_pager)).getCurrentItem()));
    }

    private static Intent tap(Notification notification) throws Exception {
        // send fires the PendingIntent; idling the looper lets the start complete.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((Application) context()).getNextStartedActivity();
    }

    @Test
    public void sameVidAgainPostsNone() {
        receive(CONTENT, vid);
        ((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        receive(CONTENT, vid);
        assertEquals(0, notifications().size());
    }

    @Test
    public void pushSwitchOffPostsNone() {
        // With the push switch off, the push posts nothing.
        context().getSharedPreferences("SETTING", Context.MODE_PRIVATE).edit().putBoolean("push_switch", false).commit();
        receive(CONTENT, vid);
        assertEquals(0, notifications().size());
    }

    @Test
    public void contentNotAJsonObjectIsDropped() {
        // A JSON array, not an object.
        receive("[\"吃瓜\"]", vid);
        assertEquals(0, notifications().size());
        // The receiver drops it before any service is started.
        assertNull(shadowOf((Application) context()).getNextStartedService());
    }

    /** A push without a numeric source is dropped, and a restart of the killed service brings no intent. */
    @Test
    public void pushWithoutSourceIsDroppedAndARestartWithoutIntentShowsNothing() {
        // A null source leaves the source extra out.
        receive(CONTENT, vid, null);
        assertEquals(0, notifications().size());
        // Calls onStartCommand with a null intent, as happens when a killed service restarts, with
        // startId 2.
        Robolectric.buildService(UmengNotificationService.class).create().get().onStartCommand(null, 0, 2);
        assertEquals(0, notifications().size());
    }

    @Test
    public void dismissIsTracked() {
        receive(CONTENT, vid);
        // The dismiss PendingIntent's saved intent carries ACTION 11.
        Intent dismiss = shadowOf(notifications().getAllNotifications().get(0).deleteIntent).getSavedIntent();
        assertEquals(11, dismiss.getIntExtra("ACTION", -1));
        // The receiver is run directly with that intent; a dismissal must open no activity.
        new NotificationBroadcast().onReceive(context(), dismiss);
        assertNull(shadowOf((Application) context()).getNextStartedActivity());
    }
}
