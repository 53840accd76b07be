/*
 * Holds app identity values that are read once from PackageManager and shared through a lazily
 * created singleton. It is also Parcelable, writing and reading its five strings in one fixed
 * order. If the package lookup fails, every field except pcId becomes an empty string.
 */
package com.lorvidor.eatmelon.promote.param;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppData implements Parcelable {
    private static AppData instance = null;

    @SerializedName("vname")
    private String versionName;   // 客户端版本名

    @SerializedName("app_name")
    private String appName;   // 客户端名称

    @SerializedName("vapp")
    private String versionCode;  // 客户端版本号

    @SerializedName("pname")
    private String packageName; // 包名

    /**
     * Fixed default that neither the Context constructor nor any method here changes; only
     * unparcelling can give it another value.
     */
    @SerializedName("pcid")
    private String pcId = "upgrade";

    private AppData(Context context) {
        PackageManager manager = context.getPackageManager();

        try {
            packageName = context.getPackageName();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionName = info.versionName;
            // Stores versionCode as a decimal string, so 12 becomes "12".
            versionCode = Integer.toString(info.versionCode);
            // The app name is a literal in code, not read from the package label.
            appName = "吃瓜实拍";
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
            versionCode = "";
            appName = "";
            packageName = "";
        }
    }

    /**
     * The Context is used only on the first call; later calls return the cached instance and
     * ignore their argument.
     */
    public static AppData getInstance(Context context) {
        if (instance == null) {
            instance = new AppData(context);
        }

        return instance;
    }


    public static final Parcelable.Creator<AppData> CREATOR = new Parcelable.Creator<AppData>() {
        public AppData createFromParcel(Parcel source) {
            return new AppData(source);
        }

        public AppData[] newArray(int size) {
            return new AppData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pcId);
        dest.writeString(this.versionName);
        dest.writeString(this.versionCode);
        dest.writeString(this.appName);
        dest.writeString(this.packageName);
    }

    /**
     * Must read in the order writeToParcel writes, pcId first. The copy it builds is separate from
     * the singleton.
     */
    protected AppData(Parcel source) {
        this.pcId = source.readString();
        this.versionName = source.readString();
        this.versionCode = source.readString();
        this.appName = source.readString();
        this.packageName = source.readString();
    }
}
