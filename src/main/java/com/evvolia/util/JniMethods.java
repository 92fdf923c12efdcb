/*
 * Answers whether the device has a connected network, read from the ConnectivityManager of the
 * stored activity, and checkNet also shows a toast when there is none. activity must be set before
 * either call, or both throw a NullPointerException.
 */
package com.evvolia.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.evvolia.slideking.R;

public class JniMethods {

    // Set by the host activity before anything asks for the network.
    public static Activity activity;

    /**
     * Like checkNetSilent, but tells the player when there is no connection.
     */
    public static boolean checkNet() {
        if (checkNetSilent()) {
            return true;
        }
        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
        return false;
    }

    public static boolean checkNetSilent() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, and that counts as offline.
        return info != null && info.isConnected();
    }
}
