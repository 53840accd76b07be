/*
 * Request body for a change to a video's mood, holding the video id and an optional mood value.
 */
package com.lorvidor.eatmelon.promote.network.mood;

import com.google.gson.annotations.SerializedName;

public class MoodToggleReq {
    @SerializedName("vid")
    private long vid;
    @SerializedName("user_mood")
    private Integer userMood;

    public MoodToggleReq(long vid) {
        this.vid = vid;
        // Left null so that, under Gson's default settings, no user_mood key is written.
        this.userMood = null;
    }

    public MoodToggleReq(long vid, int userMood) {
        this.vid = vid;
        this.userMood = userMood;
    }
}
