/*
 * Copies only the video id out of a VideoData, autoboxing its long into the Long field.
 */
package com.lorvidor.eatmelon.promote.network.video.share;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;

public class VideoShare {
    private Long vid;

    public VideoShare(VideoData videoData) {
        this.vid = videoData.getVid();
    }
}
