/*
 * Registers one BroadcastReceiver in onCreate and unregisters it in onDestroy, so the callbacks
 * only arrive between those two calls. The receiver sends each action to an empty hook method: the
 * hotspot state as an int, the scan results fetched from WifiManager, or a network change split
 * into connected and disconnected. Subclasses override only the hooks they need. WifiManager is
 * looked up through WifiApManager each time it is used.
 */
package com.cyleto.nshare.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.cyleto.nshare.controller.WifiApManager;

import java.util.List;

/**
 * A screen that hears the Wi-Fi broadcasts while it exists: the hotspot state, finished scans and
 * the network connection, each handed to a callback that subclasses override.
 */
public class WifiStateListenerBaseActivity extends Activity {

    /**
     * WifiManager.WIFI_AP_STATE_CHANGED_ACTION and WifiManager.EXTRA_WIFI_AP_STATE (hidden).
     */
    public static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    public static final String EXTRA_WIFI_AP_STATE = "wifi_state";

    private BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {
                // A broadcast without the extra is passed on as state 0.
                onWifiApStateChanged(intent.getIntExtra(EXTRA_WIFI_AP_STATE, 0));
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // The results are read from WifiManager when the broadcast arrives; the intent
                // does not carry them.
                onScanFinished(getWifiManager().getScanResults());
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Without network info the change cannot be judged, so the broadcast is ignored.
                if (networkInfo == null) {
                    return;
                }
                if (networkInfo.isConnected()) {
                    onConnectNetworkSucceeded(networkInfo, getWifiManager().getConnectionInfo());
                } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                    onConnectNetworkFailed(networkInfo);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WIFI_AP_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mWifiStateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // This undoes the registration from onCreate; if the receiver stayed registered after
        // destroy, it would keep this activity alive.
        unregisterReceiver(mWifiStateReceiver);
        super.onDestroy();
    }

    private WifiManager getWifiManager() {
        return WifiApManager.getInstance(this).getWifiManager();
    }

    public void onWifiApStateChanged(int state) {
    }

    public void onScanFinished(List<ScanResult> scanResults) {
    }

    public void onConnectNetworkSucceeded(NetworkInfo networkInfo, WifiInfo wifiInfo) {
    }

    public void onConnectNetworkFailed(NetworkInfo networkInfo) {
    }
}
