/*
 * Analytics event named client_show that records a shown video's vid, cid and impression id, the
 * push target it came from, and a timestamp.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientShowEvent implements Event  {

    private JSONObject params = new JSONObject();

    public ClientShowEvent(VideoData video, Constants.PushTarget source){
        try {
            params.put("vid", video.getVid());
            params.put("cid", video.getCid());
            params.put("impression_id", video.getImpressionId());
            params.put("source", source.toString());
            // Epoch seconds, truncated from milliseconds and stamped when this object is
            // constructed.
            params.put("time", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
        }
    }

    @Override
    public String getName() { return "client_show"; }

    @Override
    public JSONObject getParams() { return this.params; }
}
