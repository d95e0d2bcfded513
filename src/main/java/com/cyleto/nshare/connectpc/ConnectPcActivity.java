/*
 * Runs a local web server on the phone so a computer on the same network can connect, and shows
 * the address to open. During creation it sets the install directory, unpacks the web content
 * archive from the assets into external storage when the app version code is newer than the stored
 * one, and then posts a message that starts the server service. One message handler, which is also
 * passed to the service, drives server start, the accept-connection dialog, polling each second
 * for a local IP address, and the connect animation. checkNetworkState picks one of four panels
 * from the static LOGIN_STATE and the network status, and the Wi-Fi hotspot is switched through
 * hidden WifiManager methods called by reflection.
 */
package com.cyleto.nshare.connectpc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyleto.nshare.DP;
import com.cyleto.nshare.MainActivity;
import com.cyleto.nshare.R;
import com.cyleto.nshare.ui.dialog.NotifyDialog;
import com.cyleto.nshare.upgrade.NetworkHelper;
import com.cyleto.nshare.utils.SharedPreferencesUtil;
import com.cyleto.nshare.view.ProgressHelper;
import com.cyleto.nshare.view.SuccessTickView;
import com.pnikosis.materialishprogress.ProgressWheel;

import de.fun2code.android.pawserver.PawServerActivity;
import de.fun2code.android.pawserver.PawServerService;
import de.fun2code.android.pawserver.listener.ServiceListener;
import de.fun2code.android.pawserver.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements ServiceListener so the service reports start and stop results to onServiceStart and
 * onServiceStop while the activity is registered between onResume and onDestroy.
 */
public class ConnectPcActivity extends PawServerActivity implements ServiceListener {

    /**
     * Preference key that holds the version code whose web content was last extracted;
     * checkShouldUpdateResource compares it with the current version code.
     */
    public static final String WEBAPP_RESOURCE_VERSION = "webapp_resource_version";

    private ProgressHelper mProgressHelper;
    /**
     * The handler codes 9993 to 9999 and 10001 to 10003 are all distinct, so the one switch in
     * initPawServer can dispatch every message without collisions.
     */
    private static final int CONNECTION_ANIMATION_STATE_SUCCESS= 9993;
    private static final int CONNECTION_ANIMATION_STATE_PROGRESS= 9994;
    public static final int PAW_SERVER_START = 9995;

    private static final int LOGIN_STATE_RESET= 9999;
    public static final int LOGIN_STATE_CHECK= 9998;
    public static final int LOGIN_STATE_LOGOUT= 9997;
    public static final int LOGIN_STATE_FILEUPLOAD_PROCESS =9996;

    private static final int LOGIN_STATE_RESET_DELAY=2000;
    /**
     * Static and public, so the value is shared by every instance and outlives the activity. It
     * takes the values -1 READY, 0 DILE (dialog open), 1 ACCEPT and 2 REJECT. It returns to READY
     * 2000 ms after the dialog is answered, on disconnect, and when the service stops.
     */
    public static  int LOGIN_STATE=-1;
    public static final int LOGIN_STATE_DILE=0;
    public static final int LOGIN_STATE_ACCEPT=1;
    public static final int LOGIN_STATE_REJECT=2;
    public static final int LOGIN_STATE_READY=-1;

    /**
     * START waits one second, PROCESS repeats once per second until showIP succeeds, and END
     * refreshes the visible panel.
     */
    private static final int CHECK_NETWORK_START= 10001;
    private static final int CHECK_NETWORK_PROCESS= 10002;
    private static final int CHECK_NETWORK_END= 10003;


    private TextView hotspotViewUrl;
    private TextView viewUrl;
    private FrameLayout mSuccessFrame;
    private FrameLayout mProgressFrame;
    private TextView connectedWifiName;

    private View parentView_withWifi;
    private View parentView_hotspot;
    private View parentView_noWifi;
    private View parentView_connected;
    private RelativeLayout connectNoticeView;

    private WifiManager mWifiManager;
    private SuccessTickView mSuccessTickView;
    private ProgressWheel mProgressWheel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        configPawServer();
        super.onCreate(savedInstanceState);
        initPawServer();

        setContentView(R.layout.activity_connectpc);

        initTitle();

        initView();
        setListener();
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        checkNetworkState();
    }

    private void configPawServer() {
        this.TAG = "BuildOwnPawServer";
        // BuildOwnPawServerService reads this same value to build its config path, so with this
        // setting the server config is INSTALL_DIR + "/conf/server.xml" inside the NshareWeb
        // folder.
        INSTALL_DIR = Environment.getExternalStorageDirectory().getPath()+ "/NshareWeb";
        calledFromRuntime = true;
    }

    private void initPawServer() {
        // This message handler provides the communication between the server service and the activity.
        // So the activity can start a server, if pawserver is stopped and the services can talk back to the activity.
        messageHandler = new MessageHandler(this) {

            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case PAW_SERVER_START:
                        startService();
                        break;
                    case LOGIN_STATE_CHECK:
                        // Only READY opens the dialog, and the state moves to DILE before the
                        // dialog is shown. Example: two CHECK messages arrive; the first sees -1,
                        // sets 0 and shows the dialog; the second sees 0 and does nothing.
                        if(LOGIN_STATE==LOGIN_STATE_READY) {
                            LOGIN_STATE=LOGIN_STATE_DILE;
                            AcceptDialog();
                        }
                        break;
                    case LOGIN_STATE_LOGOUT:
                        disconnected();
                        break;
                    case LOGIN_STATE_FILEUPLOAD_PROCESS:
                        // The upload progress string arrives in the message bundle under the key
                        // "tprogress" and is only logged here.
                        Bundle b = msg.getData();
                        String fileProgress = b.getString("tprogress");
                        DP.D("file upload process result:"+fileProgress);

                        break;
                    case CHECK_NETWORK_START:
                        messageHandler.sendEmptyMessageDelayed(CHECK_NETWORK_PROCESS, 1000L);
                        break;
                    case CHECK_NETWORK_PROCESS:
                        // There is no retry cap. The loop ends only when showIP returns true or
                        // onDestroy clears the queue.
                        if(showIP()){
                            messageHandler.sendEmptyMessage(CHECK_NETWORK_END);
                        }else{
                            messageHandler.sendEmptyMessageDelayed(CHECK_NETWORK_PROCESS,1000L);
                        }
                        break;
                    case CHECK_NETWORK_END:
                        checkNetworkState();
                        break;
                    case LOGIN_STATE_RESET:
                        LOGIN_STATE=LOGIN_STATE_READY;
                        break;
                    case CONNECTION_ANIMATION_STATE_PROGRESS:
                        // Shows the progress wheel in the theme colour, then replaces it with the
                        // success tick 600 ms later.
                        changeAlertType(1);
                        mProgressHelper.setBarColor(getResources().getColor(R.color.theme_light_blue));
                        messageHandler.sendEmptyMessageDelayed(CONNECTION_ANIMATION_STATE_SUCCESS,600L);
                        break;
                    case CONNECTION_ANIMATION_STATE_SUCCESS:
                        changeAlertType(0);
                        break;
                }
            }
        };

        // Copy all needed files from assets to "external storage"
        checkInstallation();


        // messageHandler is needed to respond to pause/resume events
        // The setter has to be executed to ensure to refer to the correct messageHandler as during a configChange
        // there may be already a new Activity running and it is been tried to pause/resume the old instance
        BuildOwnPawServerService.setActivityHandler(messageHandler);

        // This reference is needed to update the webserver url if pawserver is restarted
        BuildOwnPawServerService.setActivity(this);

    }

    /**
     * The back button returns to MainActivity and finishes this screen. The info button fades the
     * connect notice in over 300 ms; the notice's own click listener fades it back out.
     */
    private void initTitle() {
        ((TextView) findViewById(R.id.title_name)).setText(getString(R.string.title_connectpc));
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConnectPcActivity.this, MainActivity.class));
                finish();
            }
        });
        ImageButton infoButton = (ImageButton) findViewById(R.id.title_info);
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectNoticeView.setVisibility(View.VISIBLE);
                connectNoticeView.animate()
                        .alpha(1.0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                            }
                        });
            }
        });
    }

    /**
     * Must run before setListener, which attaches a click listener to connectNoticeView.
     */
    private void initView(){
        viewUrl=(TextView)findViewById(R.id.host_address);
        hotspotViewUrl=(TextView)findViewById(R.id.host_hotpot_address);
        parentView_withWifi=findViewById(R.id.parent_wifi_connected);
        parentView_noWifi=findViewById(R.id.parent_nonet);
        parentView_connected=findViewById(R.id.parent_pc_connected);
        connectNoticeView=(RelativeLayout)findViewById(R.id.ic_connect_notice);
        parentView_hotspot=findViewById(R.id.parent_hotpot_connected);
        connectedWifiName=(TextView)findViewById(R.id.wifi_name);
        initProgressWheel();
    }

    private void initProgressWheel() {
        mSuccessTickView= (SuccessTickView) findViewById(R.id.success_tick);
        mProgressWheel= (ProgressWheel) findViewById(R.id.progressWheel);
        mSuccessFrame=(FrameLayout)findViewById(R.id.success_frame);
        mProgressFrame=(FrameLayout)findViewById(R.id.progress_dialog);
        mProgressHelper=new ProgressHelper(this);
        mProgressHelper.setProgressWheel(mProgressWheel);
    }

    /**
     * restore hides both frames first, so at most one frame is visible afterwards. Type 1 shows
     * the progress frame, type 0 shows the success frame and plays the tick, and any other value
     * leaves both hidden.
     */
    private void changeAlertType(int alerttype) {
        restore();
        switch (alerttype) {
            case 1:
                mProgressFrame.setVisibility(View.VISIBLE);
                break;

            case 0:
                mSuccessFrame.setVisibility(View.VISIBLE);
                playAnimation();
                break;
        }
    }
    private void playAnimation() {
        mSuccessTickView.startTickAnim();
    }
    private void restore() {
        mSuccessFrame.setVisibility(View.GONE);
        mProgressFrame.setVisibility(View.GONE);
        mSuccessTickView.clearAnimation();
    }

    /**
     * Each network action schedules CHECK_NETWORK_START, which adds its own second before the
     * first check. Example: tapping the hotspot setting gives 1000 ms plus 1000 ms, so the first
     * showIP runs about 2 s after the tap, while the scan button runs it after 1.5 s.
     */
    private void setListener() {

        findViewById(R.id.connectpc_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFreeHotspot();
                messageHandler.sendEmptyMessageDelayed(CHECK_NETWORK_START,500L);
            }
        });
        findViewById(R.id.wifi_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                // Polling starts at once, so the panel can update after the user returns from the
                // system Wi-Fi settings.
                messageHandler.sendEmptyMessage(CHECK_NETWORK_START);
            }
        });
        findViewById(R.id.hotpot_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFreeHotspot();
                messageHandler.sendEmptyMessageDelayed(CHECK_NETWORK_START,1000L);
            }
        });
        findViewById(R.id.connectpc_hotpot_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeHotspot();
            }
        });
        findViewById(R.id.connectpc_disconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnected();
            }
        });
        connectNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectNoticeView.animate()
                        .alpha(0.0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Setting the view to GONE after the fade stops the invisible
                                // notice from keeping its layout space and catching taps.
                                connectNoticeView.setVisibility(View.GONE);
                            }
                        });
            }
        });
    }

    /**
     * Resets LOGIN_STATE so the next connection request opens the dialog again. finish leads to
     * onDestroy, which closes the hotspot and stops the server.
     */
    private void disconnected(){
        LOGIN_STATE = LOGIN_STATE_READY;
        finish();
        startActivity(new Intent(this,MainActivity.class));

    }
    /**
     * Accepting sets ACCEPT and refreshes the panels, which shows the connected panel only while
     * the device reports a connected network. Both answers schedule LOGIN_STATE_RESET, so ACCEPT
     * or REJECT stays visible to readers of LOGIN_STATE for 2000 ms before it becomes READY.
     */
    private void AcceptDialog(){
        final NotifyDialog mAcceptDialog=new NotifyDialog(this,false);
        mAcceptDialog.setDialogClickListener(new NotifyDialog.DialogButtonClickListener() {
            @Override
            public void OkClick() {
                LOGIN_STATE=LOGIN_STATE_ACCEPT;
                checkNetworkState();
                mAcceptDialog.dismiss();
                messageHandler.sendEmptyMessageDelayed(LOGIN_STATE_RESET,LOGIN_STATE_RESET_DELAY);
            }

            @Override
            public void CancelClick() {
                LOGIN_STATE=LOGIN_STATE_REJECT;
                mAcceptDialog.dismiss();
                messageHandler.sendEmptyMessageDelayed(LOGIN_STATE_RESET,LOGIN_STATE_RESET_DELAY);
            }
        });
        mAcceptDialog.ShowDialog(R.string.connectpc_dialog_accept,R.string.connectpc_dialog_reject,R.string.connectpc_dialog_Message);
    }
    /**
     * Checks in priority order: accepted, then hotspot, then Wi-Fi, then mobile. Example: with a
     * network connected and LOGIN_STATE equal to 1, mode 3 wins even when the hotspot is on. With
     * a network connected but none of the four checks matching, no panel changes. Without a
     * network, an accepted state is ignored.
     */
    private void checkNetworkState(){
        if(NetworkHelper.isNetworkConnected(this)){
            if(LOGIN_STATE==LOGIN_STATE_ACCEPT){
                switchToMode(3);//connected the pc
            }else if(isWifiApEnabled()){
                switchToMode(1);//hotspot
            }else if(NetworkHelper.isWifiConnected(this)){
                switchToMode(0);//connected the same wifi
            }else if(NetworkHelper.isMobileConnected(this)){
                switchToMode(2);// mobile or other ways
            }
        }else {
            if(isWifiApEnabled()){
                switchToMode(1);//hotspot
            }else switchToMode(2); //nonet
        }
    }
    /**
     * Each mode shows one of the four panels and hides the other three. Mode 3 also starts the
     * progress-then-tick animation, and mode 1 labels the network with the same resource name that
     * openWifiAp uses as the hotspot SSID.
     */
    private void switchToMode(int value){
        switch (value){
            case 0://wifi
                parentView_withWifi.setVisibility(View.VISIBLE);
                if(mWifiManager!=null){
                    WifiInfo info=mWifiManager.getConnectionInfo();
                    String wifiName=info.getSSID();
                    connectedWifiName.setText("WIFI:"+wifiName);
                }
                parentView_hotspot.setVisibility(View.GONE);
                parentView_noWifi.setVisibility(View.GONE);
                parentView_connected.setVisibility(View.GONE);
                break;
            case 1://hotspot
                parentView_hotspot.setVisibility(View.VISIBLE);
                connectedWifiName.setText("WIFI:"+getString(R.string.connectpc_hotpot_name));
                parentView_withWifi.setVisibility(View.GONE);
                parentView_noWifi.setVisibility(View.GONE);
                parentView_connected.setVisibility(View.GONE);
                break;
            case 2://no wifi
                parentView_noWifi.setVisibility(View.VISIBLE);
                parentView_withWifi.setVisibility(View.GONE);
                parentView_hotspot.setVisibility(View.GONE);
                parentView_connected.setVisibility(View.GONE);
                break;
            case 3://connected
                parentView_connected.setVisibility(View.VISIBLE);
                messageHandler.sendEmptyMessage(CONNECTION_ANIMATION_STATE_PROGRESS);
                parentView_withWifi.setVisibility(View.GONE);
                parentView_hotspot.setVisibility(View.GONE);
                parentView_noWifi.setVisibility(View.GONE);
                break;
        }
    }
    private void startQrScanner(){

    }
    /**
     * The panel switches without waiting for the hotspot to come up; the network poll scheduled by
     * the caller then fills in the address.
     */
    private void createFreeHotspot(){
        openWifiAp();
        parentView_hotspot.setVisibility(View.VISIBLE);
        parentView_noWifi.setVisibility(View.GONE);
        parentView_withWifi.setVisibility(View.GONE);
    }
    /**
     * Shows the no-network panel directly instead of re-running checkNetworkState.
     */
    private void closeHotspot(){
        closeWifiAp();
        parentView_hotspot.setVisibility(View.GONE);
        parentView_noWifi.setVisibility(View.VISIBLE);
    }

    /**
     * Turns off Wi-Fi client mode first, then starts an open hotspot named by the
     * connectpc_hotpot_name resource. Returns the result of setWifiApEnabled.
     */
    private boolean openWifiAp() {
        closeWifi();
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = getString(R.string.connectpc_hotpot_name);
        setWifiConfigOpen(configuration);
        return setWifiApEnabled(configuration, true);
    }

    /**
     * Calls WifiManager.setWifiApEnabled, which is not in the public API, through reflection. Any
     * failure, such as a missing method, a denied permission or an exception thrown inside the
     * call, is caught, so the method returns false.
     */
    public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
        try {
            if (enabled) { // disable WiFi in any case
                mWifiManager.setWifiEnabled(false);
            }
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, Boolean.TYPE);
            return (Boolean) method.invoke(mWifiManager, wifiConfig, enabled);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void closeWifi() {
        if(mWifiManager.isWifiEnabled()){
            mWifiManager.setWifiEnabled(false);
        }
    }

    /**
     * KeyMgmt.NONE with no auth algorithms makes the hotspot joinable without a passphrase.
     */
    private void setWifiConfigOpen(WifiConfiguration wifiConfig) {
        wifiConfig.hiddenSSID = false;
        wifiConfig.status = WifiConfiguration.Status.DISABLED;
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
    }

    /**
     * Does nothing when the hotspot is already off; otherwise it disables the hotspot with its
     * current configuration.
     */
    private void closeWifiAp() {
        if (isWifiApEnabled()) {
            setWifiApEnabled(getWifiApConfiguration(), false);
        }
    }
    /**
     * Reflection call to a hidden WifiManager method; returns null when the call fails.
     */
    public WifiConfiguration getWifiApConfiguration() {
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            return (WifiConfiguration) method.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false when the reflection call fails, so on such devices checkNetworkState never
     * selects the hotspot mode.
     */
    public boolean isWifiApEnabled() {
        try {
            Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean showIP() {
        PawServerService s;
        boolean retVal=true;
        s = BuildOwnPawServerService.getService();
        String ip = Utils.getLocalIpAddress();
        String url = s.getPawServer().server.protocol + "://" + ip + ":" + s.getPawServer().serverPort;

        if(ip != null) {
            if(this.isWifiApEnabled()){
                hotspotViewUrl.setText("http://192.168.43.1:" + s.getPawServer().serverPort);
            }else{
                // Any private (LAN) range: 192.168.x, 10.x or 172.16.x to 172.31.x.
                if(ip.startsWith("192.168") || ip.startsWith("10.") || ip.matches("172\\.(1[6-9]|2[0-9]|3[01])\\..*")){
                    viewUrl.setText(url);
                }else retVal=false;
            }
        } else {
            viewUrl.setText("Connecting...");
            hotspotViewUrl.setText("Connecting...");
            retVal=false;
        }
        return retVal;
    }

    /**
     * Registered on each resume; the matching unregister happens in onDestroy.
     */
    @Override protected void onResume() {
        super.onResume();
        BuildOwnPawServerService.registerServiceListener(this);
    }

    /**
     * The hotspot is closed before the server is stopped. Exceptions from stopping the service or
     * unregistering the listener are caught and ignored, so activity teardown continues.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        // Pending messages (the network check among them) end with the screen.
        messageHandler.removeCallbacksAndMessages(null);
        closeWifiAp();
        try {
            stopService();
            BuildOwnPawServerService.unregisterServiceListener(this);
        } catch (Exception e) {
        }
    }

    /**
     * On success, the address is shown once without starting the polling loop; on failure, both
     * address fields show "Error!".
     */
    @Override
    public void onServiceStart(boolean success) {
        if (success) {
            showIP();
        } else {
            viewUrl.setText("Error!");
            hotspotViewUrl.setText("Error!");

        }
    }

    /**
     * Resetting to READY lets the next LOGIN_STATE_CHECK open the accept dialog.
     */
    @Override
    public void onServiceStop(boolean success) {
        LOGIN_STATE=LOGIN_STATE_READY;
    }

    /**
     * A missing preference reads as 0. Example: on the first run with version code 3, 3 > 0
     * returns true; if version 5 is stored and the app is now 6, it also returns true, and the
     * install directory is rebuilt.
     */
    private boolean checkShouldUpdateResource() {
        int lastversion = SharedPreferencesUtil.getInstance(this).getValue(WEBAPP_RESOURCE_VERSION, 0);
        int nowVersion = getVersion();
        return nowVersion > lastversion;
    }
    /**
     * Returns 0 when the package lookup fails; since the stored value is never below 0,
     * checkShouldUpdateResource then returns false.
     */
    public int getVersion()
    {
        int retVal = 0;
        try
        {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            retVal = info.versionCode;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return retVal;
    }
/**
 * A newer version wipes the whole install directory, and a missing directory triggers extraction
 * of content.zip. The version is saved only after extraction succeeds. After a failure, the
 * directory exists but the stored version is still old, so the next start wipes it and extracts
 * again.
 */
private void checkInstallation() {
    // This method will be called on every start.
    if (checkShouldUpdateResource()) {
        File installdir = new File(this.INSTALL_DIR);
        deleteDir(installdir);

    }
    if (!(new File(this.INSTALL_DIR).exists()) ) {
        // Create install dir on sdcard and extract the webapp an configuration files
        (new File(this.INSTALL_DIR)).mkdirs();
        HashMap<String, Integer> keepFiles;

        keepFiles = new HashMap<String, Integer>();

        try {
            extractZip(getAssets().open("content.zip"), INSTALL_DIR, keepFiles);
            SharedPreferencesUtil.getInstance(this).setValue(WEBAPP_RESOURCE_VERSION, getVersion());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    //Start PawServer
    messageHandler.sendEmptyMessageDelayed(PAW_SERVER_START, 0);

}

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. listFiles returns
     * null for a plain file, which ends the recursion. Failed deletions are not reported.
     */
    private void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }


    /**
     * checkInstallationTmp - copies the asset files to external storage in the background and starts the server
     */
    private void checkInstallationTmp() {
        new File(this.INSTALL_DIR);

        // The copy runs on a single background thread, and the service start at the end does not
        // wait for the copy to finish.
        ExecutorService mThreadpool = Executors.newSingleThreadExecutor();
        mThreadpool.execute(new Runnable() {
            public void run() {
                copyFileOrDir("");
            }
        });

        startService();
    }


    /**
     * copyFileOrDir - Reads all files from the assets folder and copies the to external storage
     *
     * @param path asset path to copy, "" for the assets root
     */
    private void copyFileOrDir(String path) {
        AssetManager assetManager = this.getAssets();
        String assets[] = null;
        try {
            assets = assetManager.list(path);
            // AssetManager.list returns an empty array for a file path, so an empty result is
            // treated as a single file to copy.
            if (assets.length == 0) {
                copyFile(path);
            } else {
                // The full path name of the directory to create on external storage
                String fullPath = INSTALL_DIR + "/" + path;
                File dir = new File(fullPath);

                // if directory doesn't exists, create it
                if (!dir.exists())
                    if (!dir.mkdirs())
                        ;

                // Copy all files to the new external storage directory
                for (int i = 0; i < assets.length; ++i) {
                    String p;
                    // An empty path means the assets root, so no leading slash is added. Example:
                    // "" lists "www", which recurses into "www"; that lists "index.html", which
                    // recurses into "www/index.html" and is copied by copyFile.
                    if (path.equals(""))
                        p = "";
                    else
                        p = path + "/";
                    //Recursivly call this metode to copy all subfolders too
                    copyFileOrDir(p + assets[i]);
                }
            }
        } catch (IOException ex) {
            DP.I("I/O Exception", ex);
        }
    }

    /**
     * copyFile - Copies a single file from the assets folder to external storage
     *
     * @param filename asset path of the file to copy
     */
    private void copyFile(String filename) {
        AssetManager assetManager = this.getAssets();
        String newFileName = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            DP.I("copyFile() " + filename);
            in = assetManager.open(filename);

            // Example: the asset "www/logo.png.jpg" has its last four characters removed and is
            // written to INSTALL_DIR + "/www/logo.png".
            if (filename.endsWith(".jpg")) {// strip the ".jpg" suffix from the target name
                newFileName = INSTALL_DIR + "/"
                        + filename.substring(0, filename.length() - 4);
            } else {
                newFileName = INSTALL_DIR + "/" + filename;
            }
            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            DP.E("Exception in copyFile() of " + newFileName);
            DP.E("Exception in copyFile() " + e.toString());
        }

    }

    /**
     * Stop the server
     */
    @Override
    public void stopService() {
        // Uses the application context, but it names the same service component as startService,
        // so it stops the same service instance.
        Intent serviceIntent = new Intent(getApplicationContext(), BuildOwnPawServerService.class);
        stopService(serviceIntent);
    }

    /**
     * Start the server
     */
    @Override
    public void startService() {
        // If the service is already running, Android delivers another start command to it instead
        // of creating a second instance.
        Intent serviceIntent = new Intent(this, BuildOwnPawServerService.class);
        startService(serviceIntent);
    }

}
