/*
 * Gson-filled model of one comment: the author's udid, nickname and icon, plus the comment id,
 * text and add time, all exposed read-only. A checked flag with no @SerializedName is the only
 * field with a setter.
 */
package com.lorvidor.eatmelon.promote.param;

import com.google.gson.annotations.SerializedName;

public class CommentData {
    @SerializedName("udid")
    private String udid;

    @SerializedName("nick_name")
    private String nickName;

    @SerializedName("comment_id")
    private long commentId;

    @SerializedName("user_icon")
    private String userIcon;

    @SerializedName("content")
    private String content;

    @SerializedName("add_time")
    private long addTime;

    /**
     * Starts false unless setChecked is called or the parsed JSON has a checked key.
     */
    private boolean checked;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getUdid() {
        return udid;
    }

    public String getNickName() {
        return nickName;
    }

    public long getCommentId() {
        return commentId;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getContent() {
        return content;
    }

    public long getAddTime() {
        return addTime;
    }
}
