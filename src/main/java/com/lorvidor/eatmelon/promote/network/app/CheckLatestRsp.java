/*
 * Gson-filled description of the newest app build, with two values derived on demand: a readable
 * update time and the APK file name taken from the download URL.
 */
package com.lorvidor.eatmelon.promote.network.app;

import com.google.gson.annotations.SerializedName;
import com.lorvidor.eatmelon.promote.util.DateUtil;
import com.lorvidor.eatmelon.promote.util.StringUtil;

public class CheckLatestRsp {
    // 安装包文件名
    private String apkName;

    private String version;
    // App 描述
    private String document;
    // 推荐版本
    @SerializedName(value = "suggest_version")
    private String suggestVersion;
    // 版本更新时间，时间戳
    @SerializedName(value = "update_time")
    private Long updataTime;

    /**
     * Cache for getUpdateTimeStr, filled from updataTime on first use.
     */
    private String updateTimeStr;
    // App 大小
    @SerializedName(value = "p_size")
    private Float appSize;
    // 下载链接
    @SerializedName(value = "url")
    private String url;


    public String getApkName() {
        return apkName;
    }

    public String getVersion() {
        return version;
    }

    public String getDocument() {
        return document;
    }

    public String getSuggestVersion() {
        return suggestVersion;
    }

    public Long getUpdataTime() {
        return updataTime;
    }

    public Float getAppSize() {
        return appSize;
    }

    public String getUpdateTimeStr() {
        // Formats once and caches the text, reading updataTime as seconds; update_time must be
        // present, because the > 0 comparison unboxes it.
        if (StringUtil.isEmpty(updateTimeStr) && updataTime > 0) {
            updateTimeStr = DateUtil.formatDateTime(updataTime, DateUtil.TIMESTAMP_SECONDS);
        }
        return updateTimeStr;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Checks the URL and also sets apkName: for a URL ending in .apk, the last path segment
     * becomes the name, e.g. "dl/files/app-2.apk" gives "app-2.apk". Call it before getApkName,
     * which otherwise returns whatever Gson set.
     */
    public boolean isUrlRight() {
        if (url != null && url.endsWith(".apk")) {
            String[] ss = url.split("/");
            apkName = ss[ss.length - 1];
            return true;
        } else {
            return false;
        }
    }
}
