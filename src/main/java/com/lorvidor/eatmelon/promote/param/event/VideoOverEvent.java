/*
 * Analytics event named video_over that extends the video and source fields with comment duration,
 * play duration and play end point, all passed in as ints.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.util.Constants;

import org.json.JSONException;

public class VideoOverEvent extends VideoSourceEvent {

    public VideoOverEvent(VideoData video, Constants.VideoAction source, int commentDuration, int playDuration, int playEndPoint){
        super(video, source);
        try {
            // Writes directly into the protected params, which VideoSourceEvent has already filled
            // by the time super returns.
            params.put("comment_duration", commentDuration);
            params.put("play_duration", playDuration);
            params.put("play_end_point", playEndPoint);

        } catch (JSONException e) {
        }
    }

    @Override
    public String getName() {
        return "video_over";
    }

}
