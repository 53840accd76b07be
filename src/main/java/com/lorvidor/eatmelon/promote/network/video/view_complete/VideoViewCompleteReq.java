/*
 * Request body for a finished view: the video's id plus watchTime, which is sent as watch_time and
 * may be null.
 */
package com.lorvidor.eatmelon.promote.network.video.view_complete;

import com.google.gson.annotations.SerializedName;
import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;

public class VideoViewCompleteReq {
    private Long vid;

    @SerializedName("watch_time")
    private Integer watchTime;

    public VideoViewCompleteReq(VideoData videoData, Integer watchTime) {
        this.vid = videoData.getVid();
        this.watchTime = watchTime;
    }
}
