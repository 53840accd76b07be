/*
 * Analytics event named input_comment that carries only the video fields VideoEvent puts in the
 * payload.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;

public class InputCommentEvent extends VideoEvent {
    public InputCommentEvent(VideoData video) {
        super(video);
    }

    @Override
    public String getName() {
        return "input_comment";
    }
}
