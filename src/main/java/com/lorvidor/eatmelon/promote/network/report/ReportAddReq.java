/*
 * Bundles a complaint about one video: the chosen report item id, a free-text reason and client
 * details such as app version, pcid, model and network, each written by Gson under its
 * @SerializedName key.
 */
package com.lorvidor.eatmelon.promote.network.report;

import com.google.gson.annotations.SerializedName;

public class ReportAddReq {
    @SerializedName("vid")
    private long vid;
    @SerializedName("app_version")
    private String appVersion;   // 客户端版本号
    @SerializedName("report_id")
    private String reportId;  // 投诉项id
    @SerializedName("pcid")
    private String pcid;
    @SerializedName("model")
    private String model;    // 手机型号
    @SerializedName("network")
    private String network; // 网络类型
    @SerializedName("report_reason")
    private String reportReason; // 投诉理由

    /**
     * Arguments are assigned by name, so callers must pass reportId before reportReason, as the
     * parameter list orders them.
     */
    public ReportAddReq(long vid, String appVersion, String reportId, String pcid, String model, String network, String reportReason) {
        this.vid = vid;
        this.appVersion = appVersion;
        this.reportId = reportId;
        this.reportReason = reportReason;
        this.model = model;
        this.pcid = pcid;
        this.network = network;
    }
}
