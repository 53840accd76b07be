/*
 * Request body that sets whether a video is collected: vid names the video and on gives the target
 * state, both serialized under those names.
 */
package com.lorvidor.eatmelon.promote.network.collect;

import com.google.gson.annotations.SerializedName;

public class CollectVideoToggleReq {

    @SerializedName(value = "vid")
    private long vid;
    @SerializedName(value = "on")
    private boolean on;

    public CollectVideoToggleReq(long vid, boolean on) {
        this.vid = vid;
        this.on = on;
    }
}
