// Stand-in for the QQ SDK's Tencent entry point (the SDK is not served, and QQ itself is not on
// this device): a share is answered with an error, as the SDK does when QQ is missing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.open.a.f;

public class Tencent {
    private final String appId;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        com.tencent.open.d.c.a(context);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        f.c("openSDK_LOG.Tencent", "shareToQQ " + appId + " " + params.getString("targetUrl"));
        listener.onError(new UiError(-6, "QQ is not installed", null));
    }
}
