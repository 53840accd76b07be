/*
 * Request body naming one comment to delete, serialized as comment_id.
 */
package com.lorvidor.eatmelon.promote.network.comment;

import com.google.gson.annotations.SerializedName;

public class CommentDeleteReq {

    @SerializedName(value = "comment_id")
    private long commentId;

    public CommentDeleteReq(long commentId) {
        this.commentId = commentId;
    }
}
