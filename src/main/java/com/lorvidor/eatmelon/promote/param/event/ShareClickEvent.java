/*
 * Analytics event named share_click that carries the video ids and share method filled in by
 * ShareEvent.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.util.Constants;

public class ShareClickEvent extends ShareEvent {

    public ShareClickEvent(VideoData video, Constants.ShareChannel channel) {
        super(video, channel);
    }

    @Override
    public String getName() {
        return "share_click";
    }

}
