/*
 * Gathers the parameters for a feed request at construction: the requested length, the network
 * type from DeviceInfo, the device model and OS version from the DeviceData singleton, and the app
 * name and version name from the AppData singleton.
 */
package com.lorvidor.eatmelon.promote.network.video.feed;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lorvidor.eatmelon.promote.param.AppData;
import com.lorvidor.eatmelon.promote.param.DeviceData;
import com.lorvidor.eatmelon.promote.util.DeviceInfo;

public final class VideoFeedReq {

    /**
     * These unannotated fields are serialized under their Java names: length, net and model.
     */
    private int length;
    private int net;
    private String model;    // 手机型号

    @SerializedName("vos")
    private String vOS;    // Android 版本号

    @SerializedName("app_name")
    private String appName;   // 客户端名称

    @SerializedName("vname")
    private String vName;   // 客户端版本名

    public VideoFeedReq(Context context) {
        // Uses a length of 8 when none is given.
        this(context, 8);
    }

    public VideoFeedReq(Context context, int length) {
        this.length = length;
        this.net = DeviceInfo.getNetworkType(context);

        DeviceData deviceData = DeviceData.getInstance(context);
        this.model = deviceData.getModel();
        this.vOS = deviceData.getOsVersion();

        AppData appData = AppData.getInstance(context);
        this.appName = appData.getAppName();
        this.vName = appData.getVersionName();
    }

}
