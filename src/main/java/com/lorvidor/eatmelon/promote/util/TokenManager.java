/*
 * Fetches and caches an access token for this device from a token endpoint through Volley.
 * getToken holds the lock while it checks the cached value, so only one request at a time runs
 * through it. requestToken blocks its thread until Volley delivers a reply. The reply is read as
 * JSON with msg, code, time and data fields, and Gson parses data into TokenRsp.
 */
package com.lorvidor.eatmelon.promote.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lorvidor.eatmelon.promote.network.EMVolley;
import com.lorvidor.eatmelon.promote.network.NetworkRsp;
import com.lorvidor.eatmelon.promote.network.token.TokenReq;
import com.lorvidor.eatmelon.promote.network.token.TokenRsp;
import com.lorvidor.eatmelon.promote.param.DeviceData;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton. init must run before getToken or requestToken; otherwise the lock and the queue are
 * null.
 */
public class TokenManager {
    private static TokenManager instance;
    private RequestQueue volleyQueue;
    private String deviceId;
    /**
     * Cached token that stays null until a request succeeds and is not cleared by this class.
     */
    private String token;
    private Lock lock;

    private TokenManager() {
    }

    public void init(Context context) {
        volleyQueue = EMVolley.getInstance(context);
        deviceId = DeviceData.getInstance(context).getDeviceId();
        lock = new ReentrantLock();
    }

    public static TokenManager getInstance() {
        if (instance == null) {
            // The instance is created on first call, separately from init.
            instance = new TokenManager();
        }
        return instance;
    }

    /**
     * 获取token
     */
    public String getToken() {
        lock.lock();
        try {
            if (token == null) {
                requestToken();
            }
        } finally {
            lock.unlock();
        }
        // Read after unlocking, so it may still be null if the request failed.
        return token;
    }

    /**
     * 申请token
     */
    public void requestToken() {
        // The future serves as both the success and the error listener, so get() returns the body
        // or throws ExecutionException that wraps the Volley error.
        RequestFuture<String> rspFuture = RequestFuture.newFuture();
        TokenReq tokenReq = new TokenReq(deviceId); //deviceId，申请token时需要用到的设备id
        StringRequest volleyReq = new StringRequest(Request.Method.POST, "https://test.api.example/token/request/", rspFuture, rspFuture) {

            @Override
            public Map<String, String> getParams() {
                // Volley sends these pairs as the form-encoded POST body.
                return tokenReq.toMap();
            }
        };
        volleyQueue.add(volleyReq);

        try {
            String result = rspFuture.get();
            JSONObject response = new JSONObject(result);
            Gson gson = new Gson();
            NetworkRsp<TokenRsp> rsp = new NetworkRsp<>(response.getString("msg"), response.getString("code"), response.getLong("time"), gson.fromJson(response.getString("data"), TokenRsp.class));
            // The parsed token replaces any cached one; on the caught errors this line is skipped.
            token = rsp.getData().getToken();
        } catch (JSONException | InterruptedException | ExecutionException e) {
            //请求或解析出错时忽略，token保持不变
        }
    }
}
