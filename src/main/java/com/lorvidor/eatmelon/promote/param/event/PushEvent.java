/*
 * Base for the push events: the payload holds the message id, vid, cid, a timestamp in seconds and
 * the channel's string form, and each subclass supplies its name.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushEvent implements Event {

    private JSONObject params = new JSONObject();
    public PushEvent(String messageID, Long vid, Long cid, Constants.PushChannel channel) {
        try {
            params.put("message_id", messageID);
            // vid and cid are boxed Longs; when one is null its key is left out, because
            // JSONObject.put with a null value removes the mapping.
            params.put("vid", vid);
            params.put("cid", cid);
            params.put("time", System.currentTimeMillis() / 1000);
            params.put("from", channel.toString());
        } catch (JSONException e) {
        }

    }

    @Override
    public abstract String getName();


    @Override
    public JSONObject getParams() {
        return this.params;
    }
}
