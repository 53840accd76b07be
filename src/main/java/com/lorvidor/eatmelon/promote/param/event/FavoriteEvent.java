/*
 * Analytics event named favorite that records the video's vid, cid and impression id, and whether
 * it is collected.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteEvent implements Event {

    private JSONObject params = new JSONObject();

    public FavoriteEvent(VideoData video){
        try {
            params.put("vid", video.getVid());
            params.put("cid", video.getCid());
            params.put("impression_id", video.getImpressionId());
            // toggle_on takes isCollected() at construction time, so the payload reflects whatever
            // state the video holds when the event is built.
            params.put("toggle_on", video.isCollected());
        } catch (JSONException e) {
        }
    }

    @Override
    public String getName() {
        return "favorite";
    }

    @Override
    public JSONObject getParams() {
        return this.params;
    }
}
