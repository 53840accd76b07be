/*
 * Tracks whether the device's active network is Wi-Fi and notifies registered Handlers when
 * connectivity changes. init builds the single instance once, reads the state and registers a
 * receiver for connectivity broadcasts. getInstance returns null until init has run. Each
 * broadcast re-reads the state into the shared field and sends every registered Handler an empty
 * message with what set to 1 or 2.
 */
package com.lorvidor.eatmelon.promote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor {
    private static NetworkMonitor instance;
    /**
     * Null when there is no active network, true for Wi-Fi, and false for any other network type.
     */
    private Boolean connected = null;
    private ConnectivityManager connectivityManager;
    private List<Handler> handlers;

    private NetworkMonitor(Context context) {
        // 获取网络连接管理服务
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        handlers = new ArrayList<>();
        // 注册广播，监听网络连接状态的改变
        BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connected = checkConnected();
                for (Handler handler : handlers) {
                    // A null state and a non-Wi-Fi network both send 2.
                    handler.sendEmptyMessage((connected != null && connected) ? 1 : 2);
                }
            }
        };
        connected = checkConnected();
        context.registerReceiver(networkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void init(Context context) {
        // Later calls keep the first context and receiver.
        if (instance == null) instance = new NetworkMonitor(context);
    }

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public Boolean getConnected() {
        return connected;
    }

    private Boolean checkConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) return null;
        return info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * receive the result
     * 1:wifi connected
     * 2:wifi disconnected or no network
     */
    public void addHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler))
            handlers.add(handler);
    }
}
