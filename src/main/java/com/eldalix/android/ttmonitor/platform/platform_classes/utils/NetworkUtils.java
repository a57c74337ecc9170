/*
 * Answers whether an active network exists and is connected, using the connectivity service
 * obtained from the application context.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager conMan = (ConnectivityManager) context
                .getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing connectivity service is treated as no network.
        if(conMan == null) {
            return false;
        }
        NetworkInfo active = conMan.getActiveNetworkInfo();
        // A null active network, as when none is up, yields false.
        return (active != null) && active.isConnected();
    }

}
