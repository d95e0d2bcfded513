// Stand-in for the PAW server library's PawServerActivity (de.fun2code), which no package registry serves.
package de.fun2code.android.pawserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Activity that installs the server's files and starts and stops PawServerService.
 */
public class PawServerActivity extends Activity {

    /** Where the server's files (configuration and web content) are installed. */
    public static String INSTALL_DIR;

    protected String TAG = "PawServer";

    protected boolean calledFromRuntime;

    /** Handler through which the service and the server's scripts talk to the activity. */
    protected MessageHandler messageHandler;

    public static class MessageHandler extends Handler {
        protected final PawServerActivity activity;

        public MessageHandler(PawServerActivity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }
    }

    /**
     * Unpacks a zip archive into the target directory. Entries named in keepFiles are not
     * overwritten when they already exist.
     */
    protected void extractZip(InputStream in, String targetDir, HashMap<String, Integer> keepFiles)
            throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                if (keepFiles.containsKey(entry.getName()) && target.exists()) {
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int read;
                    while ((read = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    public void startService() {
        startService(new Intent(this, PawServerService.class));
    }

    public void stopService() {
        stopService(new Intent(this, PawServerService.class));
    }
}
