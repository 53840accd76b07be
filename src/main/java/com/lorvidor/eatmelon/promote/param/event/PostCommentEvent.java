/*
 * Analytics event named post_comment that carries only the video fields VideoEvent puts in the
 * payload.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;

public class PostCommentEvent extends VideoEvent {
    public PostCommentEvent(VideoData video) {
        super(video);
    }

    @Override
    public String getName() {
        return "post_comment";
    }
}
