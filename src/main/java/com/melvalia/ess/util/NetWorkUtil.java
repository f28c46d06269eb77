/*
 * Reports whether the device has an active network that is available; a null active network counts
 * as disconnected.
 */
package com.melvalia.ess.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 用以检查网络状态
 */
public class NetWorkUtil {
    //判断网络是否连接
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null ? info.isAvailable() : false;
    }
}
