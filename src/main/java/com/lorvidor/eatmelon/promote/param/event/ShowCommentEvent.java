/*
 * Analytics event named show_comment that adds the interaction type under source to the standard
 * video fields.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.util.Constants;

import org.json.JSONException;

public class ShowCommentEvent extends VideoEvent {
    public ShowCommentEvent(VideoData video, Constants.InteractionType type) {
        super(video);
        try {
            // The base field is private, so source is added through getParams(), after the
            // VideoEvent fields are already in place.
            this.getParams().put("source", type.toString());
        } catch (JSONException e) {
        }
    }
    @Override
    public String getName() {
        return "show_comment";
    }
}
