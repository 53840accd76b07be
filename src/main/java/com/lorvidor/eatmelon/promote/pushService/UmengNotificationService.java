/*
 * Shows one push notification at a time from a JSON message passed in the UmengMsg extra. Any
 * notification still tracked in the static currentMessage is first reported to Umeng as dismissed.
 * Then all of this app's notifications are cancelled and the new one is posted. Its tap and delete
 * PendingIntents point at NotificationBroadcast, which clears currentMessage. A PushShowEvent is
 * logged only when notifications are enabled for the app.
 */
package com.lorvidor.eatmelon.promote.pushService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;

import com.lorvidor.eatmelon.promote.R;
import com.lorvidor.eatmelon.promote.param.event.PushShowEvent;
import com.lorvidor.eatmelon.promote.util.Constants;
import com.lorvidor.eatmelon.promote.util.LogSender;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengNotificationService extends Service {

    private static final String TAG = UmengNotificationService.class.getName();
    /**
     * The message currently shown. It is set on show and cleared on tap or dismissal, so a
     * replacement can report it as dismissed.
     */
    public static UMessage currentMessage = null;

    public UmengNotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the process was killed brings no intent and nothing to show.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // A parse failure, or a non-numeric vid, cid or source reaching PushShowEvent, is caught
        // below before notify runs.
        String msg = intent.getStringExtra("UmengMsg");
        try {
            UMessage message = new UMessage(new JSONObject(msg));

            // The previous notification is about to be removed by cancelAll, so it is reported to
            // Umeng as dismissed first.
            if(currentMessage != null) {
                UTrack.getInstance(getApplicationContext()).setClearPrevMessage(true);
                UTrack.getInstance(getApplicationContext()).trackMsgDismissed(currentMessage);
            }

            showNotification(message);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        // Returns the base Service start mode for this start.
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressWarnings("deprecation")
    private void showNotification(UMessage message) {
        // Each notification gets a fresh random id, and because cancelAll runs first, at most one
        // of this app's notifications is visible at a time.
        Random generator = new Random(System.nanoTime());
        int rid = generator.nextInt();

        // Set before anything is built, so the message counts as current even if a later step
        // throws.
        currentMessage = message;

        NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Notification.Builder builder = new Notification.Builder(this);

        Resources resources = getResources();

        builder.setContentTitle(message.title)
                .setContentText(message.text)
                .setTicker(message.ticker)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.chigua_small)
                .setLargeIcon(BitmapFactory.decodeResource(resources,R.drawable.chigua_large))
                .setAutoCancel(true);
        // getNotification is the deprecated builder call that the SuppressWarnings annotation
        // covers.
        Notification notification = builder.getNotification();
        PendingIntent action = this.buildClickIntent(this, message);
        // Both swiping the notification away and tapping it go to NotificationBroadcast, carrying
        // the raw message with action 11 or 10.
        notification.deleteIntent = this.buildDismissIntent(this, message);
        notification.contentIntent = action;

        // notify is called either way, but the show event is logged only when the app's
        // notifications are enabled.
        if(NotificationManagerCompat.from(this.getApplicationContext()).areNotificationsEnabled()) {
            LogSender.getInstance(this.getApplicationContext()).send(
                    new PushShowEvent(message.msg_id,
                            Long.valueOf(message.extra.get("vid")),
                            Long.valueOf(message.extra.get("cid")),
                            Constants.PushChannel.values()[Integer.valueOf(message.extra.get("source"))]));
        }
        manager.notify(rid, notification);
    }

    /**
     * The request code is the current time truncated to an int, so each build gets its own
     * PendingIntent. FLAG_CANCEL_CURRENT replaces any matching earlier one instead of reusing its
     * extras.
     */
    public PendingIntent buildClickIntent(Context context, UMessage msg) {

        Intent launchIntent = new Intent();
        launchIntent.setClass(context, NotificationBroadcast.class);
        launchIntent.putExtra("MSG", msg.getRaw().toString());
        launchIntent.putExtra("ACTION", 10);

        return PendingIntent.getBroadcast(context, (int)System.currentTimeMillis(),
                launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public PendingIntent buildDismissIntent(Context context, UMessage msg) {

        Intent deleteIntent = new Intent();
        deleteIntent.setClass(context, NotificationBroadcast.class);
        deleteIntent.putExtra("MSG", msg.getRaw().toString());
        deleteIntent.putExtra("ACTION", 11);

        // Adding 1 makes this request code differ from the click intent's when both are built in
        // the same millisecond. Extras are not part of PendingIntent matching, so the same code
        // and target would otherwise collide.
        return PendingIntent.getBroadcast(context,
                (int)(System.currentTimeMillis() + 1),
                deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
