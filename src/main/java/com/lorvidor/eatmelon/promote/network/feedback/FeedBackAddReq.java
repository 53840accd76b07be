/*
 * Carries a user's feedback submission as a plain object whose fields Gson writes under the
 * snake_case keys set by each @SerializedName; the constructor fills every field once, and nothing
 * here reads or changes them afterwards.
 */
package com.lorvidor.eatmelon.promote.network.feedback;

import com.google.gson.annotations.SerializedName;

public class FeedBackAddReq {
    @SerializedName("contact")
    private String contact;   // 联系方式
    @SerializedName("content")
    private String content;   // 反馈内容
    @SerializedName("app_version")
    private String appVersion;   // 客户端版本号
    @SerializedName("pcid")
    private String pcid;
    @SerializedName("model")
    private String model;    // 手机型号
    @SerializedName("network")
    private String network; // 网络类型

    public FeedBackAddReq(String contact, String content, String appVersion, String pcid, String model, String network) {
        this.contact = contact;
        this.content = content;
        this.appVersion = appVersion;
        this.pcid = pcid;
        this.model = model;
        this.network = network;
    }
}
