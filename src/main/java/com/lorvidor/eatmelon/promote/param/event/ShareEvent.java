/*
 * Base for the share events: the payload holds the video's vid, cid and impression id plus the
 * share channel, and subclasses supply the name.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShareEvent implements Event {

    private JSONObject params = new JSONObject();

    public ShareEvent(VideoData video, Constants.ShareChannel channel){
        try {
            params.put("vid", video.getVid());
            params.put("cid", video.getCid());
            params.put("impression_id", video.getImpressionId());
            // method stores the share channel's string form.
            params.put("method",channel.toString());
        } catch (JSONException e) {
        }
    }

    @Override
    public abstract String getName();

    @Override
    public JSONObject getParams() { return this.params; }
}
