/*
 * Analytics event named mood that records the video's cid, vid and impression id along with the
 * mood reaction.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class MoodEvent implements Event {

    private JSONObject params = new JSONObject();

    public MoodEvent(VideoData video){
        try {
            params.put("cid", video.getCid());
            params.put("vid", video.getVid());
            params.put("impression_id", video.getImpressionId());
            // The mood is sent by name: the video's mood is used as the key into
            // Constants.REACTION_NAMES, not written as the raw value.
            params.put("mood", Constants.REACTION_NAMES.get(video.getMood()));
        } catch (JSONException e) {
        }
    }

    @Override
    public String getName() {
        return "mood";
    }

    @Override
    public JSONObject getParams() {
        return this.params;
    }
}
