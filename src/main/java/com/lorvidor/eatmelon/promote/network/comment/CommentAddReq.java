/*
 * Request body for adding a comment: it carries the target cid and the comment text, serialized as
 * cid and content.
 */
package com.lorvidor.eatmelon.promote.network.comment;

import com.google.gson.annotations.SerializedName;

public class CommentAddReq {

    @SerializedName(value = "cid")
    private long cid;
    @SerializedName(value = "content")
    private String content;

    public CommentAddReq(long cid, String content) {
        this.cid = cid;
        this.content = content;
    }
}
