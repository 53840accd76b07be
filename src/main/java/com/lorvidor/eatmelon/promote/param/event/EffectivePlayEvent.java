/*
 * Analytics event named effective_play that carries only the shared video fields and action source
 * that VideoSourceEvent fills in.
 */
package com.lorvidor.eatmelon.promote.param.event;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.util.Constants;

public class EffectivePlayEvent extends VideoSourceEvent {
    public EffectivePlayEvent(VideoData video, Constants.VideoAction source) {
        super(video, source);
    }

    @Override
    public String getName() {
        return "effective_play";
    }
}
