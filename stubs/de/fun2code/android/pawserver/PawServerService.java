// Stand-in for the PAW server library's PawServerService (de.fun2code), which no package registry serves.
package de.fun2code.android.pawserver;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import de.fun2code.android.pawserver.listener.ServiceListener;
import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Service that serves the files under pawHome over HTTP, on the port that the serverPort entry
 * of the serverConfig file (a properties XML file) gives. The server listens on the address in
 * the system property nshare.listen, or on all interfaces when it is not set.
 */
public class PawServerService extends Service {

    protected String TAG = "PawServer";
    protected boolean startedOnBoot;
    protected boolean isRuntime;
    protected String serverConfig;
    protected String pawHome;
    protected boolean useWakeLock;
    protected boolean hideNotificationIcon;
    protected boolean execAutostartScripts;
    protected boolean showUrlInNotification;
    protected String activityClass;

    private static PawServerService service;
    private static Handler activityHandler;
    private static PawServerActivity activity;
    private static final List<ServiceListener> listeners = new CopyOnWriteArrayList<ServiceListener>();

    private PawServer pawServer;

    public static class Server {
        public String protocol = "http";
    }

    public static class PawServer extends NanoHTTPD {
        public final Server server = new Server();
        public final int serverPort;
        private final File home;

        PawServer(String host, int port, File home) {
            super(host, port);
            this.serverPort = port;
            this.home = home;
        }

        @Override
        public Response serve(IHTTPSession session) {
            File file = new File(home, session.getUri());
            if (file.isDirectory()) {
                file = new File(file, "index.html");
            }
            if (!file.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
            }
            try {
                return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                        new FileInputStream(file), file.length());
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (pawServer == null) {
            boolean success = false;
            try {
                Properties conf = new Properties();
                InputStream in = new FileInputStream(serverConfig);
                try {
                    conf.loadFromXML(in);
                } finally {
                    in.close();
                }
                pawServer = new PawServer(System.getProperty("nshare.listen"),
                        Integer.parseInt(conf.getProperty("serverPort").trim()), new File(pawHome));
                pawServer.start();
                success = true;
            } catch (Exception e) {
                Log.e(TAG, "The server could not start", e);
            }
            for (ServiceListener listener : listeners) {
                listener.onServiceStart(success);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (pawServer != null) {
            pawServer.stop();
            pawServer = null;
        }
        service = null;
        for (ServiceListener listener : listeners) {
            listener.onServiceStop(true);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public PawServer getPawServer() {
        return pawServer;
    }

    /** The running service, or null when none is running. */
    public static PawServerService getService() {
        return service;
    }

    public static void setActivityHandler(Handler handler) {
        activityHandler = handler;
    }

    /** The activity's handler, to which the web app's server-side scripts post their messages. */
    public static Handler getActivityHandler() {
        return activityHandler;
    }

    public static void setActivity(PawServerActivity pawServerActivity) {
        activity = pawServerActivity;
    }

    public static void registerServiceListener(ServiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterServiceListener(ServiceListener listener) {
        listeners.remove(listener);
    }
}
