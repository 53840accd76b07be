/*
 * Request body carrying only a video id, serialized under the key vid.
 */
package com.lorvidor.eatmelon.promote.network.video.one;

public class VideoOneReq {
    private Long vid;

    public VideoOneReq(Long vid) {
        this.vid = vid;
    }
}
