package com.cyleto.nshare.connectpc;

import com.cyleto.nshare.R;

import de.fun2code.android.pawserver.PawServerService;

public class BuildOwnPawServerService extends PawServerService {

    @Override
    public void onCreate() {
        // init runs after super.onCreate, so every field set there replaces what the superclass
        // put in place.
        super.onCreate();
        init();
    }

    /**
     * The paths read ConnectPcActivity.INSTALL_DIR, which the activity must set before the service
     * is created.
     */
    private void init() {
        // This string will be prepended to all log messages
        this.TAG = getString(R.string.app_name);

        this.startedOnBoot = false;

        this.isRuntime = false;

        // Set the config file for server settings and content providers
        this.serverConfig = ConnectPcActivity.INSTALL_DIR+"/conf/server.xml";

        // Set the pawHome variable
        this.pawHome = ConnectPcActivity.INSTALL_DIR+"/";

        // Use wake lock
        this.useWakeLock = true;

        // Remove the notification bar icon
        this.hideNotificationIcon = true;

        this.execAutostartScripts = false;

        // Don't show the URL in status bar
        this.showUrlInNotification = false;

        // Activity to return to from the service
        this.activityClass = "com.cyleto.nshare.connectpc.ConnectPcActivity";
    }

}
