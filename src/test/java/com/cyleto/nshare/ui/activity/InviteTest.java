/*
 * Tests the two invite screens: free invite serves the app's own package over HTTP on
 * FREE_SHARE_SERVER_PORT, and the Bluetooth invite hands the package to the system's Bluetooth
 * sender. openFromMenu reaches each screen the way a user does, and packageFile is the installed
 * package's file that each invite must deliver. The tests also check that a taken port or a phone
 * without Bluetooth leaves the screen open, and that the server stops when its screen is
 * destroyed.
 */
package com.cyleto.nshare.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.MainActivity;
import com.cyleto.nshare.R;
import com.cyleto.nshare.model.MenuInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /** Opens a screen as a user does: its entry in the start screen's menu. */
    private static <T extends Activity> ActivityController<T> openFromMenu(int entry, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.menu_listview);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Entries are matched by the string resource id that getName returns, not by position;
            // if none matches, no activity is started and the assertion below fails.
            if (((MenuInfo) menu.getAdapter().getItem(i)).getName() == entry) {
                menu.performItemClick(null, i, i);
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static File packageFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The installed package's sourceDir file, which is exactly what both invites must send.
        return new File(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir);
    }

    @Test
    public void freeInviteServesThePackageUntilTheScreenCloses() throws Exception {
        ActivityController<FreeInviteActivity> screen = openFromMenu(R.string.menu_free_invite, FreeInviteActivity.class);
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    new URL("http://127.0.0.1:" + KeyConstants.FREE_SHARE_SERVER_PORT + "/").openConnection();
            // The reply must be 200, of the package archive type, name the package file in
            // Content-Disposition, and carry its exact bytes.
            assertEquals(200, connection.getResponseCode());
            assertEquals("application/vnd.android.package-archive", connection.getContentType());
            assertTrue(connection.getHeaderField("Content-Disposition").contains(packageFile().getName()));
            try (InputStream in = connection.getInputStream()) {
                assertArrayEquals(Files.readAllBytes(packageFile().toPath()), in.readAllBytes());
            }
        } finally {
            // Runs in finally so the server is shut down even if an assertion fails.
            screen.pause().stop().destroy();
        }
        try {
            // Once the screen is destroyed, the connection must be refused.
            new Socket("127.0.0.1", KeyConstants.FREE_SHARE_SERVER_PORT).close();
            fail("the server still listens after the screen closed");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void freeInviteOnAPortAlreadyTakenKeepsTheScreenUp() throws Exception {
        try (ServerSocket taken = new ServerSocket(KeyConstants.FREE_SHARE_SERVER_PORT, 1, InetAddress.getByName("127.0.0.1"))) {
            // Built directly, because only the failure to start matters here.
            ActivityController<FreeInviteActivity> screen = Robolectric.buildActivity(FreeInviteActivity.class).setup();
            assertFalse(screen.get().isFinishing());
            // The failure appears as the first log under tag NShare.
            assertEquals("The server could not start.", ShadowLog.getLogsForTag("NShare").get(0).msg);
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void bluetoothInviteTurnsBluetoothOnThenSendsThePackage() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts off, so the tap has to turn it on first.
        shadowOf(adapter).setEnabled(false);
        BluetoothActivity screen = openFromMenu(R.string.menu_bluetooth, BluetoothActivity.class).get();

        screen.findViewById(R.id.bluetooth_invite).performClick();
        // Bluetooth turns on at once, but nothing is sent yet.
        assertTrue(adapter.isEnabled());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // After 500 ms the send goes to the Bluetooth OPP launcher, with the package file as its
        // stream.
        shadowOf(getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.android.bluetooth.opp.BluetoothOppLauncherActivity", send.getComponent().getClassName());
        assertEquals(Uri.fromFile(packageFile()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void bluetoothInviteOnAPhoneWithoutBluetoothKeepsTheScreenUp() {
        // Bluetooth support is switched back on in finally, so a failure here does not leave it
        // off.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        try {
            BluetoothActivity screen = openFromMenu(R.string.menu_bluetooth, BluetoothActivity.class).get();
            screen.findViewById(R.id.bluetooth_invite).performClick();
            shadowOf(getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            assertFalse(screen.isFinishing());
        } finally {
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
    }
}
