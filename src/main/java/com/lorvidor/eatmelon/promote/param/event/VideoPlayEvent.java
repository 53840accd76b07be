/*
 * Analytics event named video_play that carries only the video fields and action source set by
 * VideoSourceEvent.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.util.Constants;

public final class VideoPlayEvent extends VideoSourceEvent {

    public VideoPlayEvent(VideoData video, Constants.VideoAction source) {
        super(video, source);
    }

    @Override
    public String getName() {
        return "video_play";
    }
}
