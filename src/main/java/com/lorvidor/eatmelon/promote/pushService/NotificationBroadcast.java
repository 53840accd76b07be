/*
 * Handles the tap and dismiss broadcasts that UmengNotificationService attaches to each
 * notification. Both cases report to Umeng and clear UmengNotificationService.currentMessage. A
 * tap also logs a PushClickEvent and opens the app. If this package already has a task on top, the
 * tap goes to PlayVideoActivity; otherwise it goes to the splash screen. In both cases every push
 * extra is copied onto the launch intent. getTopActivity makes that choice by scanning the running
 * tasks.
 */
package com.lorvidor.eatmelon.promote.pushService;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lorvidor.eatmelon.promote.PlayVideoActivity;
import com.lorvidor.eatmelon.promote.SplashScreenActivity;
import com.lorvidor.eatmelon.promote.param.event.PushClickEvent;
import com.lorvidor.eatmelon.promote.util.Constants;
import com.lorvidor.eatmelon.promote.util.LogSender;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBroadcast extends BroadcastReceiver {

    private static final String TAG = NotificationBroadcast.class.getName();


    @Override
    public void onReceive(Context context, Intent intent) {
        // MSG is the raw UMessage JSON. ACTION is the code set by UmengNotificationService's
        // PendingIntents: 10 for a tap, 11 for a dismissal, and a default of -1 when it is absent,
        // which matches neither case.
        String json = intent.getStringExtra("MSG");
        int action = intent.getIntExtra("ACTION", -1);

        try {
            UMessage msg = new UMessage(new JSONObject(json));
            switch(action) {
                case 10:
                    //onPress
                    UTrack.getInstance(context).setClearPrevMessage(true);
                    // The same reset as on dismissal: once tapped, this notification is no longer
                    // the current one.
                    UmengNotificationService.currentMessage = null;

                    UTrack.getInstance(context).trackMsgClick(msg);

                    Intent launchIntent = new Intent();
                    // When the app has a task of its own on top, the player is reused: SINGLE_TOP
                    // with CLEAR_TOP brings an existing PlayVideoActivity forward and hands it
                    // this intent. Otherwise the launch starts cold from the splash screen.
                    if (getTopActivity(context) != null) {
                        launchIntent.setClass(context, PlayVideoActivity.class);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        launchIntent.setClass(context, SplashScreenActivity.class);
                    }
                    // Required because a receiver's context is not an activity.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Every push extra, including vid and cid, travels to the launched activity as
                    // a string extra.
                    putMessageExtras(launchIntent, msg);
                    launchIntent.putExtra("from", "Push");

                    // extra must hold vid, cid and source as decimal strings. source is an index
                    // into PushChannel.values(), so "0" selects the first channel.
                    LogSender.getInstance(context).send(
                            new PushClickEvent(msg.msg_id,
                                    Long.valueOf(msg.extra.get("vid")),
                                    Long.valueOf(msg.extra.get("cid")),
                                    Constants.PushChannel.values()[Integer.valueOf(msg.extra.get("source"))]));

                    context.startActivity(launchIntent);
                    break;
                case 11:
                    //onDismiss
                    UTrack.getInstance(context).setClearPrevMessage(true);
                    // Cleared so that the next push does not report it dismissed again.
                    UmengNotificationService.currentMessage = null;
                    UTrack.getInstance(context).trackMsgDismissed(msg);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every extra entry that has a non-null key into the intent, then returns the same
     * intent. The caller relies on this mutation and ignores the return value.
     */
    private Intent putMessageExtras(Intent intent, UMessage message) {
        if (intent == null || message == null || message.extra == null) {
            return intent;
        }
        Iterator<Map.Entry<String, String>> iterator = message.extra.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if (key != null) {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    /**
     * Returns the top activity of the first running task whose top activity belongs to this
     * package, or null when none does. A null result is what routes a tap to the splash screen.
     */
    public static ComponentName getTopActivity(Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo =
                manager.getRunningTasks(Integer.MAX_VALUE);

        // An empty list returns null here, which is the same result the loop gives when nothing
        // matches.
        if (runningTaskInfo.size() == 0) {
            return null;
        }

        for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfo) {
            if (taskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                return taskInfo.topActivity;
            }
        }
        return null;
    }
}
