package com.cyleto.nshare.controller;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.cyleto.nshare.DP;
import com.cyleto.nshare.KeyConstants;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The group's hotspot: the host opens it, a guest scans for it and connects to it. The hotspot
 * methods of WifiManager are hidden, so they are called by reflection.
 */
public class WifiApManager {

    /**
     * WifiManager.WIFI_AP_STATE_ENABLED, the state the AP-state broadcast carries once the
     * hotspot is up.
     */
    public static final int WIFI_AP_STATE_ENABLED = 13;

    /**
     * Single shared instance; destroy clears it, so the next getInstance builds a fresh one with
     * an unset network id.
     */
    private static WifiApManager mInstance;
    private WifiManager mWifiManager;
    /**
     * -1 means no network was added here, so destroy removes nothing.
     */
    private int mNetworkId = -1;

    private WifiApManager(Context context) {
        // Holds the application context, so the shared instance does not keep an Activity alive.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiApManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WifiApManager(context);
        }
        return mInstance;
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    /**
     * Opens the hotspot KeyConstants.DEFAULT_SSID, secured with KeyConstants.DEFAULT_PASSWORD.
     * Wi-Fi is turned off first, since the radio cannot run both.
     */
    public boolean startWifiAp() {
        // The hotspot config takes the SSID and key unquoted, unlike the client config in
        // connectHotSpotBySSID.
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = KeyConstants.DEFAULT_SSID;
        config.preSharedKey = KeyConstants.DEFAULT_PASSWORD;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
        // The stored configuration is set before enabling; its result is ignored.
        invoke("setWifiApConfiguration", new Class[]{WifiConfiguration.class}, config);
        // A failed reflective call returns null, which counts as false here.
        return Boolean.TRUE.equals(invoke("setWifiApEnabled",
                new Class[]{WifiConfiguration.class, boolean.class}, config, true));
    }

    public boolean stopWifiAp() {
        return Boolean.TRUE.equals(invoke("setWifiApEnabled",
                new Class[]{WifiConfiguration.class, boolean.class}, getWifiApConfiguration(), false));
    }

    public boolean isWifiApEnabled() {
        return Boolean.TRUE.equals(invoke("isWifiApEnabled", new Class[0]));
    }

    public WifiConfiguration getWifiApConfiguration() {
        return (WifiConfiguration) invoke("getWifiApConfiguration", new Class[0]);
    }

    public boolean startScan() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        return mWifiManager.startScan();
    }

    /**
     * Keeps the hotspots of this app, whose SSID starts with KeyConstants.SSID_PREFIX.
     */
    public List<ScanResult> filterAccessPoint(List<ScanResult> scanResults) {
        List<ScanResult> results = new ArrayList<ScanResult>();
        // A null scan list gives an empty result, never null.
        if (scanResults != null) {
            for (ScanResult result : scanResults) {
                if (result.SSID != null && result.SSID.startsWith(KeyConstants.SSID_PREFIX)) {
                    results.add(result);
                }
            }
        }
        return results;
    }

    /**
     * Joins a group's hotspot with the password every group uses.
     */
    public boolean connectHotSpotBySSID(Context context, String ssid) {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        // Client network configs need the SSID and key wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + KeyConstants.DEFAULT_PASSWORD + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // The id is kept so destroy can forget this network again.
        mNetworkId = mWifiManager.addNetwork(config);
        mWifiManager.enableNetwork(mNetworkId, true);
        return mWifiManager.reconnect();
    }

    /**
     * Leaving the group: the hotspot is closed and the group's network forgotten.
     */
    public void destroy(Context context) {
        if (isWifiApEnabled()) {
            stopWifiAp();
        }
        if (mNetworkId != -1) {
            mWifiManager.removeNetwork(mNetworkId);
        }
        // Same lock as the static synchronized getInstance.
        synchronized (WifiApManager.class) {
            mInstance = null;
        }
    }

    /**
     * Any failure, including a missing method, is logged and yields null, so callers read it as
     * false or no config.
     */
    private Object invoke(String name, Class[] types, Object... args) {
        try {
            Method method = mWifiManager.getClass().getMethod(name, types);
            return method.invoke(mWifiManager, args);
        } catch (Exception e) {
            DP.E("wifi ap " + name + ": " + e);
            return null;
        }
    }
}
