/*
 * Holds one application-wide NetWorkChange, so every queued task waits on the same receiver and
 * the receiver is registered at most once.
 */
package kl.toolkit.util;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import kl.toolkit.net.NetWorkChange;

/**
 * Application base: owns the receiver that re-runs queued requests when the network is back.
 */
public class WbApplication extends Application {
    private NetWorkChange netWorkChange;

    /**
     * Made and registered for connectivity changes on first use.
     */
    public synchronized NetWorkChange getNetWorkChangeReceiver() {
        // synchronized keeps two threads from each creating and registering a receiver on the
        // first call.
        if (netWorkChange == null) {
            netWorkChange = new NetWorkChange();
            registerReceiver(netWorkChange, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return netWorkChange;
    }
}
