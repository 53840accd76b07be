/*
 * Sets up the app's process-wide services when the process starts and records the start time that
 * the launch screen measures from. It also fetches the user's info in the background. The push
 * handler and the user info are read through the two getters, and both stay null until set. The
 * user info is set only when the server replies with a code outside FAILURE_CODES, so a failure
 * code or a network error leaves it null.
 */
package com.lorvidor.eatmelon.promote;

import android.app.Application;
import android.os.SystemClock;

import com.android.volley.VolleyError;
import com.lorvidor.eatmelon.promote.network.EMVolley;
import com.lorvidor.eatmelon.promote.network.EncryptedNetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.EncryptedReq;
import com.lorvidor.eatmelon.promote.network.NetworkRsp;
import com.lorvidor.eatmelon.promote.network.user.UserInfo;
import com.lorvidor.eatmelon.promote.network.user.UserInfoReq;
import com.lorvidor.eatmelon.promote.param.DeviceData;
import com.lorvidor.eatmelon.promote.pushService.PushIntentService;
import com.lorvidor.eatmelon.promote.pushService.PushReceiveHandler;
import com.lorvidor.eatmelon.promote.share.QqShare;
import com.lorvidor.eatmelon.promote.share.WeChatShare;
import com.lorvidor.eatmelon.promote.util.Constants;
import com.lorvidor.eatmelon.promote.util.FileCacheManager;
import com.lorvidor.eatmelon.promote.util.NetworkMonitor;
import com.lorvidor.eatmelon.promote.util.TokenManager;
import com.umeng.message.PushAgent;

public class MainApplication extends Application {

    static long startElapsedRealtime;
    private static PushReceiveHandler pushService;
    private UserInfo userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // Taken before any setup so the launch event's duration counts from process start;
        // SplashScreenActivity subtracts it from its own elapsedRealtime reading.
        startElapsedRealtime = SystemClock.elapsedRealtime();

        FileCacheManager.getInstance().init(this);
        TokenManager.getInstance().init(this);
        NetworkMonitor.init(this);
        WeChatShare.getInstance().register(this);
        QqShare.getInstance().register(this);
        PushAgent.getInstance(this).setPushIntentServiceClass(PushIntentService.class);
        pushService = new PushReceiveHandler(this);

        // The udid goes both to the communicator and into the request wrapper.
        String udid = DeviceData.getInstance(this).getUdid();
        new EncryptedNetworkCommunicator<UserInfo>(udid, EMVolley.getInstance(this),
                "http://test.api.example/api/user/info/", UserInfo.class) {
            @Override
            public void onReturn(NetworkRsp<UserInfo> rsp) {
                if (!Constants.FAILURE_CODES.contains(rsp.getCode())) {
                    userInfo = rsp.getData();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }.post(new EncryptedReq<>(udid, new UserInfoReq()));
    }

    /**
     * Static so callers without the Application object can reach it; it is null until onCreate has
     * run.
     */
    public static PushReceiveHandler getPushService() {
        return pushService;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
