/*
 * Request body holding just the id of the given VideoData; no other video fields are sent.
 */
package com.lorvidor.eatmelon.promote.network.video.view;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;

public class VideoViewReq {
    private Long vid;

    public VideoViewReq(VideoData videoData) {
        this.vid = videoData.getVid();
    }
}
