/*
 * Receives Xiaomi pass-through pushes and turns each one into a JSON message shaped like a Umeng
 * message. The message goes to the application's push handler with the Xiaomi channel ordinal in
 * what. From there, PushReceiveHandler logs the receive and may pass the JSON to
 * UmengNotificationService to show. If the content cannot be parsed as JSON, the stack trace is
 * printed and nothing is forwarded.
 */
package com.lorvidor.eatmelon.promote.pushService;

import android.content.Context;
import android.os.Message;

import com.lorvidor.eatmelon.promote.MainApplication;
import com.lorvidor.eatmelon.promote.util.Constants;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushMessageReceiver extends PushMessageReceiver {

    private JSONObject lastMessage;

    /**
     * Reshapes the message into the layout that UmengNotificationService parses into a UMessage:
     * msg_id, a notification display type, a random_min of 0, the parsed body and a flat extra
     * map. It throws JSONException when the content is not a JSON object.
     */
    private JSONObject buildMessageJson(MiPushMessage message) throws JSONException {
        JSONObject body = new JSONObject(message.getContent());
        JSONObject root = new JSONObject();
        JSONObject extra = new JSONObject();

        root.put("msg_id", message.getMessageId());
        root.put("display_type", "notification");
        root.put("random_min", 0);
        root.put("body", body);

        Map<String, String> rawExtra = message.getExtra();
        for(Map.Entry<String, String> entry : rawExtra.entrySet()){
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with a null key are skipped, because JSONObject does not accept null names.
            if(key != null) {
                extra.put(key, value);
            }
        }

        root.put("extra", extra);

        return root;
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message){
        try {
            lastMessage = buildMessageJson(message);

            Message msg = Message.obtain();
            msg.obj = lastMessage;
            // what carries the channel's ordinal, which PushReceiveHandler maps back to a
            // PushChannel through values().
            msg.what = Constants.PushChannel.Xiaomi.ordinal();
            MainApplication.getPushService().sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message){

    }

}
