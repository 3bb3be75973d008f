/*
 * Reports whether the device has a connected network. The result is false when there is no active
 * network, and otherwise it is the active network's connected state.
 */
package com.sydador.uralyuvelir.jd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityHelper {

    public static boolean isInternetConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
