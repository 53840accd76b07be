/*
 * Models one feed video. Gson fills the annotated fields from their JSON keys, and the client-side
 * state (localUrl, the ready and collected flags, mood) has no annotation, so Gson would match it
 * only by its Java name. Parcelable lets the object travel in a Bundle or Intent, with the Parcel
 * constructor reading fields in exactly the order writeToParcel writes them. The cached file path
 * is derived from playUrl through FileCacheManager and HashUtil, and isReady combines the stored
 * flag with a check that this file exists.
 */
package com.lorvidor.eatmelon.promote.network.video.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorvidor.eatmelon.promote.util.FileCacheManager;
import com.lorvidor.eatmelon.promote.util.HashUtil;

import java.io.File;
import java.io.Serializable;

public class VideoData implements Parcelable, Serializable {

    /**
     * Parcelable contract: createFromParcel delegates to the Parcel constructor, and newArray
     * returns an empty array of the requested size.
     */
    public static final Parcelable.Creator<VideoData> CREATOR = new Parcelable.Creator<VideoData>() {
        public VideoData createFromParcel(Parcel source) {
            return new VideoData(source);
        }

        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };
    @SerializedName("update_time")
    private long updateTime;
    @SerializedName("vid")
    private long vid;
    @SerializedName("cid")
    private long cid;
    @SerializedName("comment_num")
    private int commentNum;
    @SerializedName("play_num")
    private int playNum;
    @SerializedName("height")
    private int height;
    @SerializedName("width")
    private int width;
    @SerializedName("duration")
    private int duration;
    /**
     * The JSON key is cover, but the field and its accessors call it logo.
     */
    @SerializedName("cover")
    private String logo;
    @SerializedName("logo_height")
    private int logoHeight;
    @SerializedName("logo_width")
    private int logoWidth;
    @SerializedName("play_url")
    private String playUrl;
    @SerializedName("size")
    private int videoSize;
    @SerializedName("operation_time")
    private int operationTime;

    @SerializedName("impression_id")
    private String impressionId;

    /**
     * getLocalUrl does not return this field; it recomputes the path from playUrl on each call.
     */
    private String localUrl;
    /**
     * Stored readiness flag; the public isReady() also requires the cached file to exist.
     */
    private boolean isReady = false;
    private boolean isColected = false;
    /**
     * Boxed so that null can mean no mood set; writeValue and readValue keep that null across
     * parceling.
     */
    private Integer mood;

    /**
     * Reads fields in the same order writeToParcel writes them. Changing the order, or adding a
     * field to only one side, shifts every later value.
     */
    protected VideoData(Parcel in) {
        this.updateTime = in.readLong();
        this.vid = in.readLong();
        this.cid = in.readLong();
        this.commentNum = in.readInt();
        this.playNum = in.readInt();
        this.height = in.readInt();
        this.width = in.readInt();
        this.duration = in.readInt();
        this.logo = in.readString();
        this.logoHeight = in.readInt();
        this.logoWidth = in.readInt();
        this.playUrl = in.readString();
        this.videoSize = in.readInt();
        this.operationTime = in.readInt();
        this.impressionId = in.readString();
        this.localUrl = in.readString();
        this.isReady = in.readByte() != 0;
        this.isColected = in.readByte() != 0;
        this.mood = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    /**
     * Counter updates change only this in-memory copy and return the new value.
     */
    public int increaseCommentNum() {
        this.commentNum += 1;
        return this.commentNum;
    }

    /**
     * There is no lower bound, so calling this at 0 yields -1.
     */
    public int decreaseCommentNum() {
        this.commentNum -= 1;
        return this.commentNum;
    }

    public int increasePlayNum() {
        this.playNum += 1;
        return this.playNum;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLogoHeight(int logoHeight) {
        this.logoHeight = logoHeight;
    }

    public void setLogoWidth(int logoWidth) {
        this.logoWidth = logoWidth;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setVideoSize(int videoSize) {
        this.videoSize = videoSize;
    }

    public void setOperationTime(int operationTime) {
        this.operationTime = operationTime;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }

    public void setColected(boolean colected) {
        isColected = colected;
    }

    public void setMood(Integer mood) {
        this.mood = mood;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getVid() {
        return vid;
    }

    public long getCid() {
        return cid;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getPlayNum() {
        return playNum;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getDuration() {
        return duration;
    }

    public String getLogo() {
        return logo;
    }

    public int getLogoHeight() {
        return logoHeight;
    }

    public int getLogoWidth() {
        return logoWidth;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public int getVideoSize() {
        return videoSize;
    }

    public int getOperationTime() {
        return operationTime;
    }

    /**
     * Concatenates the internal cache path, the HashUtil.md5 name of playUrl and ".mp4" with no
     * separator, so the cache path itself must end with one. The same play URL always maps to the
     * same file name.
     */
    public String getLocalUrl() {
        String path = FileCacheManager.getInstance().getInternalCachePath();
        String name = HashUtil.md5(this.getPlayUrl());
        return path + name + ".mp4";
    }

    /**
     * Returns true only when setReady(true) was called and the file at getLocalUrl exists. If the
     * file is deleted, this returns false without clearing the flag.
     */
    public boolean isReady() {
        File myFile = new File(this.getLocalUrl());
        return isReady && myFile.exists();
    }

    public boolean isCollected() {
        return isColected;
    }

    public Integer getMood() {
        return mood;
    }

    public String getImpressionId() {
        return impressionId;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as byte 1 or 0, and mood goes through writeValue, which tags its type
     * so that null survives.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.updateTime);
        dest.writeLong(this.vid);
        dest.writeLong(this.cid);
        dest.writeInt(this.commentNum);
        dest.writeInt(this.playNum);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        dest.writeInt(this.duration);
        dest.writeString(this.logo);
        dest.writeInt(this.logoHeight);
        dest.writeInt(this.logoWidth);
        dest.writeString(this.playUrl);
        dest.writeInt(this.videoSize);
        dest.writeInt(this.operationTime);
        dest.writeString(this.impressionId);
        dest.writeString(this.localUrl);
        dest.writeByte(this.isReady ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isColected ? (byte) 1 : (byte) 0);
        dest.writeValue(this.mood);
    }

}
