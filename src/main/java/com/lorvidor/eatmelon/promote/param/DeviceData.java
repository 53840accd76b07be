package com.lorvidor.eatmelon.promote.param;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * Process-wide device details. The udid is made once per install and kept in the preferences; it
 * is the token request's id and the AES IV source, so it is at least 16 characters long.
 */
public class DeviceData {
    private static DeviceData instance = null;

    @SerializedName("udid")
    private String udid;

    @SerializedName("model")
    private String model;    // 手机型号

    @SerializedName("vos")
    private String osVersion;    // Android 版本号

    private DeviceData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DEVICE", Context.MODE_PRIVATE);
        udid = prefs.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("udid", udid).commit();
        }
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
    }

    public static DeviceData getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceData(context);
        }
        return instance;
    }

    public String getUdid() {
        return udid;
    }

    public String getDeviceId() {
        return udid;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }
}
