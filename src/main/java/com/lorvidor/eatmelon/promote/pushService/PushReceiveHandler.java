/*
 * Runs on a Handler and receives push messages whose obj is a JSON message carrying msg_id and an
 * extra map with vid and cid. Every message with those fields is logged as a PushReceiveEvent,
 * using what as the channel ordinal. The message is shown only if the user's push switch allows it
 * and the vid has not been shown before. In that case the vid is recorded in preferences and the
 * JSON is handed to UmengNotificationService to display.
 */
package com.lorvidor.eatmelon.promote.pushService;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lorvidor.eatmelon.promote.param.event.PushReceiveEvent;
import com.lorvidor.eatmelon.promote.util.Constants;
import com.lorvidor.eatmelon.promote.util.LogSender;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiveHandler extends Handler {

    private Context context;
    SharedPreferences historyPrefs = null;

    public PushReceiveHandler(Context context){
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        JSONObject jo = (JSONObject)msg.obj;

        try {
            // A missing extra, vid or cid throws JSONException, which is caught below, so nothing
            // is logged or shown.
            JSONObject extra = ((JSONObject)jo.get("extra"));
            String vid = extra.getString("vid");
            String cid = extra.getString("cid");
            // The receive is logged before the switch and history checks, so it is counted even
            // when no notification follows.
            LogSender.getInstance(this.context.getApplicationContext())
                    .send(new PushReceiveEvent(
                            jo.getString("msg_id"),
                            Long.valueOf(vid),
                            Long.valueOf(cid),
                            Constants.PushChannel.values()[msg.what]));

            SharedPreferences setting = this.context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
            // Pushes are on by default: an absent push_switch passes, and a stored value passes
            // only when true, which matches getBoolean with a default of true.
            if(setting.contains("push_switch") == false ||
                    setting.contains("push_switch") == true && setting.getBoolean("push_switch", false) == true) {

                historyPrefs = this.context.getSharedPreferences("PUSH_VIDEO_HISTORY", Context.MODE_PRIVATE);
                // Each vid is shown at most once: it is marked true in PUSH_VIDEO_HISTORY before
                // the service starts, and any vid already marked is dropped.
                if (!TextUtils.isEmpty(vid) && !historyPrefs.getBoolean(vid, false)) {
                    SharedPreferences.Editor editor = historyPrefs.edit();
                    editor.putBoolean(vid, true);
                    // apply() writes to disk in the background, but the in-memory value is visible
                    // to the next message right away, so duplicates are caught at once.
                    editor.apply();

                    String msgJson = jo.toString();

                    Intent intent = new Intent();
                    intent.setClass(this.context, UmengNotificationService.class);
                    // UmengNotificationService parses this JSON string back into a UMessage.
                    intent.putExtra("UmengMsg", msgJson);

                    this.context.startService(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
