/*
 * Base for video events whose payload is just the vid, cid and impression id; each subclass
 * supplies its name.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VideoEvent implements Event {

    /**
     * Private, so subclasses add their own keys through getParams().
     */
    private JSONObject params = new JSONObject();

    public VideoEvent(VideoData video){
        try {
            params.put("vid", video.getVid());
            params.put("cid", video.getCid());
            params.put("impression_id", video.getImpressionId());
        } catch (JSONException e) {
        }
    }

    @Override
    public abstract String getName();

    @Override
    public JSONObject getParams() { return this.params; }
}
