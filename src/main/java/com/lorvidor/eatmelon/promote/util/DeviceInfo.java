/*
 * Looks up the system connectivity service and reports the type of the active network, so a caller
 * can tell whether any network is up and of which kind.
 */
package com.lorvidor.eatmelon.promote.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceInfo {

    /**
     * The active network's ConnectivityManager type, or -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}
