/*
 * Request body for fetching collected videos, with a length and an optional start_time.
 */
package com.lorvidor.eatmelon.promote.network.collect;

import com.google.gson.annotations.SerializedName;

public class CollectedVideoGetReq {

    @SerializedName(value = "length")
    private long length;
    @SerializedName(value = "start_time")
    private Long startTime;

    public CollectedVideoGetReq(long length) {
        this.length = length;
        // Left null so that Gson, which skips null fields by default, omits start_time from the
        // JSON.
        this.startTime = null;
    }

    public CollectedVideoGetReq(long length, long time) {
        this.length = length;
        this.startTime = time;
    }
}
