/*
 * Base for video events tied to a user action: the payload holds the vid, cid and impression id
 * plus the action's string form under source.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VideoSourceEvent implements Event {

    /**
     * Protected so that subclasses such as VideoOverEvent can add keys after the base constructor
     * has filled it.
     */
    protected JSONObject params;

    public VideoSourceEvent(VideoData video, Constants.VideoAction source){
        try {
            // Created as the first step inside the try, so it exists even if a later put throws.
            params = new JSONObject();
            params.put("vid", video.getVid());
            params.put("cid", video.getCid());
            params.put("impression_id", video.getImpressionId());
            params.put("source", source.toString());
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
