/*
 * Sends analytics events as JSON POST requests through a shared Volley queue. buildLogJson merges
 * device and app fields into one object and adds the event's name, parameters and a time. send
 * puts a timestamp and a short signature from sign into the query string. The single instance is
 * created with the first Context passed in.
 */
package com.lorvidor.eatmelon.promote.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lorvidor.eatmelon.promote.network.EMVolley;
import com.lorvidor.eatmelon.promote.param.AppData;
import com.lorvidor.eatmelon.promote.param.DeviceData;
import com.lorvidor.eatmelon.promote.param.event.Event;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LogSender {
    private static LogSender instance = null;
    private DeviceData deviceData = null;
    private AppData appData = null;
    private RequestQueue requestQueue = null;

    private LogSender(Context context) {
        deviceData = DeviceData.getInstance(context);
        appData = AppData.getInstance(context);
        requestQueue = EMVolley.getInstance(context);
    }

    public static LogSender getInstance(Context context) {
        if (instance == null) {
            // Contexts passed on later calls are ignored.
            instance = new LogSender(context);
        }
        return instance;
    }

    private JSONObject buildLogJson(Event event) {
        JSONObject result = null;

        try {
            Gson g = new Gson();
            result = new JSONObject(g.toJson(deviceData));
            JSONObject appJson = new JSONObject(g.toJson(appData));

            Iterator<String> keys = appJson.keys();
            while( keys.hasNext() ){
                String key = keys.next();
                // App fields are copied onto the device object, so for a shared key the app value
                // wins.
                result.put(key, appJson.get(key));
            }

            result.put("time", System.currentTimeMillis() / 1000);
            result.put("event", event.getName());
            result.put("body", event.getParams());
        } catch (JSONException e) {
        }

        return result;
    }

    public void send(Event event) {
        JSONObject data = buildLogJson(event);
        Log.d("LogSender", data.toString());

        // The same seconds value goes into ts and into the signature, so the receiver can
        // recompute it.
        long curTime = System.currentTimeMillis() / 1000;
        String signature = sign(curTime);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                String.format("http://test.log.example/log/?sc=%s&ts=%d&chk=%s", "android", curTime, signature), data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        logResponse(response);
                    }

                    public void logResponse(JSONObject response) {
                        Log.d("LogSender", response.toString());
                    }
                }, null);

        requestQueue.add(jsonRequest);
    }

    /**
     * Sorts the timestamp, "android" and the key, joins them, takes the MD5 digest as 32 lowercase
     * hex characters, and keeps those at indices 2, 3, 5, 8 and 13. For example, a hex string
     * beginning "0123456789abcdef" gives "2358d". The result is empty if MD5 is unavailable.
     */
    private String sign(long curTime) {
        String sig = "";
        try{
            final String signKey = "YOUR_SIGN_KEY";
            String[] arr = {Long.toString(curTime), "android", signKey};
            // Sorting makes the joined string independent of the array literal's order.
            Arrays.sort(arr);

            String encoded = TextUtils.join("", arr);

            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(encoded.getBytes());

            byte[] digits = m.digest();
            String result = AesCrypto.bytesToHex(digits);

            // pick the characters at fixed positions of the digest
            StringBuilder sb = new StringBuilder();
            int[] positions = {2, 3, 5, 8, 13};
            for (int i : positions) {
                sb.append(result.charAt(i));
            }

            sig = sb.toString();
        }
        catch (NoSuchAlgorithmException e){
        }
        return sig;
    }
}
