/*
 * Offers this app's installed package for sending over Bluetooth. Tapping the invite view turns
 * Bluetooth on if it is off. Then, 500 ms later, it sends an ACTION_SEND intent aimed at the
 * system Bluetooth push launcher, with the package file as the stream. If that activity cannot be
 * started, a toast is shown instead.
 */
package com.cyleto.nshare.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.nshare.R;

import java.io.File;

public class BluetoothActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth);
		initTitle();
		findViewById(R.id.bluetooth_invite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// BluetoothAdapter.enable() only begins turning the adapter on and returns at
				// once, so the send is posted 500 ms later rather than run immediately. The delay
				// applies on every tap, even when Bluetooth was already on, and nothing rechecks
				// the adapter when the send fires.
				if (!isBlueToothEnable()) {
					enableBlueTooth();
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						SendByBluetooth();
					}
				}, 500);

			}
		});
	}

	private void initTitle() {
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.title_name)).setText(getString(R.string.title_bluetooth));
	}

	private boolean isBlueToothEnable() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter() returns null on a device without Bluetooth.
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
	} 
	
	private void enableBlueTooth() {
	    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    if (bluetoothAdapter != null) {
	        bluetoothAdapter.enable();
	    }
	  }

	private void SendByBluetooth() {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("*/*");
			// Naming this component explicitly skips the chooser. If the package or activity is
			// absent, startActivity throws ActivityNotFoundException and the catch shows the
			// toast.
			ComponentName comp = new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
			intent.setComponent(comp);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(GetApkFile()));
			
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.can_no_found_bluetooth_activity), Toast.LENGTH_SHORT).show();
		}
		
	}

	private File GetApkFile() {
		String path = "";
		PackageManager pm = getPackageManager();
		try {
			// sourceDir is the path of this app's installed package file. If the lookup throws,
			// the stack trace is printed and path keeps its initial value.
			ApplicationInfo appInfo  = pm.getApplicationInfo(getPackageName(), 0);
			path = appInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new File(path);
		
	}
}
