/*
 * Request body for listing the comments of a cid: a length plus an optional start_id, with the
 * constructor chosen deciding whether start_id is sent.
 */
package com.lorvidor.eatmelon.promote.network.comment;

import com.google.gson.annotations.SerializedName;

public class CommentGetReq {

    @SerializedName(value = "cid")
    private long cid;
    @SerializedName(value = "length")
    private int length;
    @SerializedName(value = "start_id")
    private Long startId;

    public CommentGetReq(long cid, int length) {
        this.cid = cid;
        this.length = length;
        // A null start_id is dropped by Gson's default null handling, so this form sends only cid
        // and length.
        this.startId = null;
    }

    public CommentGetReq(long cid, int length, long startId) {
        this.cid = cid;
        this.length = length;
        this.startId = startId;
    }
}
