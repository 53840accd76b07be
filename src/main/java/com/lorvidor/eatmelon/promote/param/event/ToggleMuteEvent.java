/*
 * Analytics event named toggle_mute that records the video's cid, vid and impression id and the
 * mute state passed in by the caller.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

public class ToggleMuteEvent implements Event {
    private JSONObject params = new JSONObject();

    public ToggleMuteEvent(VideoData video, boolean isMute){
        try {
            params.put("cid", video.getCid());
            params.put("vid", video.getVid());
            params.put("impression_id", video.getImpressionId());
            params.put("is_mute", isMute);
        } catch (JSONException e) {
        }
    }

    @Override
    public String getName() {
        return "toggle_mute";
    }

    @Override
    public JSONObject getParams() {
        return this.params;
    }
}
