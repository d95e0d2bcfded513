/*
 * Shares the app package over an open hotspot so nearby devices can download it. onCreate switches
 * station Wi-Fi off and enables an AP with an SSID from resources and no key management. It does
 * this through WifiManager methods found by reflection, then starts a web server built around the
 * package file. onDestroy stops the server and then turns the AP off. The reflective helpers catch
 * every exception and return false or null instead of throwing.
 */
package com.cyleto.nshare.ui.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.nshare.DP;
import com.cyleto.nshare.R;
import com.cyleto.nshare.webserver.FreeInviteServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class FreeInviteActivity extends AppCompatActivity {
	private WifiManager mWifiManager;
	private FreeInviteServer mWebServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotpot);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.title_hotspot));
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The web server is started whatever the hotspot request returns.
		createFreeHotspot();

		//start server
		mWebServer = new FreeInviteServer(GetApkFile());
		try {
			mWebServer.start();
		} catch (IOException e) {
			DP.D("The server could not start.");
			Toast.makeText(this, R.string.hotspot_server_failed, Toast.LENGTH_LONG).show();
		}
	}

	private File GetApkFile() {
		String path = "";
		PackageManager pm = getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), 0);
			path = appInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new File(path);

	}

	private void createFreeHotspot() {
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		openWifiAp();
	}

	private boolean openWifiAp() {
		// Station Wi-Fi is turned off before the AP is configured and enabled.
		closeWifi();
		final WifiConfiguration config = new WifiConfiguration();
		config.SSID = getString(R.string.hotspot_name);
		setWifiConfigOpen(config);
		return setWifiApEnabled(config, true);
	}

	/**
	 * Enables or disables the AP through the hidden WifiManager method.
	 * 
	 * @return {@code true} if the call succeeded
	 */
	public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
		boolean success = false;
		try {
			if (enabled) {
				// With enabled false, station Wi-Fi is left as it is.
				mWifiManager.setWifiEnabled(false);
			}
			// setWifiApEnabled is not public WifiManager API, so it is looked up at run time. A
			// missing method, a refused call or any other exception lands in the catch and leaves
			// success false.
			Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			success = (Boolean) method.invoke(mWifiManager, wifiConfig, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	private void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}

	}

	private void setWifiConfigOpen(WifiConfiguration wifiConfiguration) {
		wifiConfiguration.hiddenSSID = false;
		wifiConfiguration.status = WifiConfiguration.Status.DISABLED;
		// KeyMgmt.NONE means the network has no passphrase. The protocol and cipher bits below are
		// set alongside it.
		wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wifiConfiguration.allowedAuthAlgorithms.clear();
		wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
	}

	private void closeWifiAp() {
		if (isWifiApEnabled()) {
			// The current AP configuration is read back and passed in with enabled false to switch
			// the AP off.
			setWifiApEnabled(getWifiApConfiguration(), false);
		}
	}

	public WifiConfiguration getWifiApConfiguration() {
		WifiConfiguration config = null;
		try {
			Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
			// Returns null when the reflective lookup or call fails.
			config = (WifiConfiguration) method.invoke(mWifiManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return config;
	}

	public boolean isWifiApEnabled() {
		boolean success = false;
		try {
			Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
			success = (Boolean) method.invoke(mWifiManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The server is stopped before the AP is closed.
		if (mWebServer != null) {
			mWebServer.stop();
		}
		closeWifiAp();
	}
}
