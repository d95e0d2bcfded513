/*
 * Robolectric tests that reach the Connect-to-PC screen the way a user does, through the start
 * screen's menu, and then check its local web server, the web app it installs, its network panel,
 * the login dialog the web app triggers and what happens when the screen is left. Before each
 * test, reset() clears the SharedPreferencesUtil statics and the static LOGIN_STATE so that no
 * test sees another's leftovers. Every screen openFromMenu builds is recorded in opened, and
 * close() destroys each one afterwards. Work the screen posts to the main looper runs only when a
 * test idles that looper, so each test idles it explicitly before checking results.
 */
package com.cyleto.nshare.connectpc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.nshare.MainActivity;
import com.cyleto.nshare.R;
import com.cyleto.nshare.model.MenuInfo;
import com.cyleto.nshare.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.fun2code.android.pawserver.PawServerService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectPcActivityTest {

    /**
     * Holds the controllers of the screens openFromMenu built, for close() to tear down; a test
     * that destroys one itself must remove it first, or close() would destroy it a second time.
     */
    private final List<ActivityController<ConnectPcActivity>> opened = new ArrayList<>();

    @Before
    public void reset() throws Exception {
        // Nulls the three static fields of SharedPreferencesUtil by reflection, so no test starts
        // with the instance or editor a previous test left behind.
        for (String name : new String[]{"sharedPreferencesUtil", "sp", "edit"}) {
            Field field = SharedPreferencesUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // LOGIN_STATE is static and the login test moves it to REJECT and then ACCEPT, so it is
        // put back to READY to keep the tests independent of their order.
        ConnectPcActivity.LOGIN_STATE = ConnectPcActivity.LOGIN_STATE_READY;
    }

    @After
    public void close() {
        for (ActivityController<ConnectPcActivity> controller : opened) {
            // Runs the rest of the lifecycle in the platform's order for every screen still open.
            controller.pause().stop().destroy();
        }
    }

    /** Opens the screen as a user does: the "Connect to PC" entry of the start screen's menu. */
    private ConnectPcActivity openFromMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.menu_listview);
        // Compares each entry's name resource id with menu_connectpc and clicks the entry that
        // matches; the ids are ints, so == is a value comparison.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuInfo) menu.getAdapter().getItem(i)).getName() == R.string.menu_connectpc) {
                menu.performItemClick(null, i, i);
            }
        }
        // Under Robolectric the click only records the intent, so the test checks that
        // MainActivity targets ConnectPcActivity and then builds the screen from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConnectPcActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ConnectPcActivity> controller =
                Robolectric.buildActivity(ConnectPcActivity.class, intent).setup();
        opened.add(controller);
        // Runs work the screen posted during setup, so the assertions see the state after
        // start-up.
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void servesTheWebAppPageOverLoopbackAtThePortItShows() throws Exception {
        ConnectPcActivity activity = openFromMenu();
        // The screen asks for BuildOwnPawServerService to start; Robolectric only records that, so
        // the service is built and started here from the recorded intent.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(BuildOwnPawServerService.class.getName(), started.getComponent().getClassName());

        ServiceController<BuildOwnPawServerService> service =
                Robolectric.buildService(BuildOwnPawServerService.class, started).create().startCommand(0, 1);
        try {
            // The port that showIP() prints.
            int port = BuildOwnPawServerService.getService().getPawServer().serverPort;
            // Fetches the root page over loopback from the port the running server reports.
            try (InputStream in = new URL("http://127.0.0.1:" + port + "/").openStream()) {
                String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // The page itself is the failure message, so a mismatch shows what was served.
                assertTrue(page, page.contains("served by the NShare app"));
            }
        } finally {
            // Destroyed in finally so the service is stopped even when the request or the
            // assertion fails.
            service.destroy();
        }
    }

    @Test
    public void aNewerAppVersionReplacesTheInstalledWebApp() throws Exception {
        // Pre-creates the install directory with a stray file, standing for an installation made
        // by an older version, before the screen is opened.
        File installed = new File(Environment.getExternalStorageDirectory(), "NshareWeb");
        File old = new File(installed, "old.html");
        // mkdirs returns false when the directory already exists, so this also requires the
        // directory to be absent at the start; && skips createNewFile if mkdirs failed.
        assertTrue(installed.mkdirs() && old.createNewFile());

        openFromMenu();
        assertFalse(old.exists());
        assertTrue(new File(installed, "conf/server.xml").exists());
        // The default 0 means a missing entry fails this check; the screen must have written
        // version 1.
        assertEquals(1, SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication())
                .getValue(ConnectPcActivity.WEBAPP_RESOURCE_VERSION, 0));
    }

    @Test
    public void panelFollowsTheNetworkState() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fakes a connected Wi-Fi network as both the active network and the TYPE_WIFI entry, with
        // the SSID HomeNet in the connection info.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifiManager).setConnectionInfo(info);

        ConnectPcActivity onWifi = openFromMenu();
        assertEquals(View.VISIBLE, onWifi.findViewById(R.id.parent_wifi_connected).getVisibility());
        assertEquals(View.GONE, onWifi.findViewById(R.id.parent_nonet).getVisibility());
        assertTrue(((TextView) onWifi.findViewById(R.id.wifi_name)).getText().toString().contains("HomeNet"));

        // Only the active network is cleared; each openFromMenu builds a new screen, so the second
        // one reads the offline state when it starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        ConnectPcActivity offline = openFromMenu();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.parent_nonet).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.parent_wifi_connected).getVisibility());
    }

    @Test
    public void aLogInFromTheWebAppConnectsOnlyWhenTheUserAccepts() {
        ConnectPcActivity activity = openFromMenu();
        // The web app's server-side script posts to the handler that the service keeps.
        Handler webApp = PawServerService.getActivityHandler();

        // A CHECK message from the web app shows the accept/reject dialog; rejecting must set
        // LOGIN_STATE to REJECT and keep the PC panel hidden.
        webApp.sendEmptyMessage(ConnectPcActivity.LOGIN_STATE_CHECK);
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Reject", ((TextView) dialog.findViewById(R.id.dialog_cancle)).getText().toString());
        dialog.findViewById(R.id.dialog_cancle).performClick();
        assertEquals(ConnectPcActivity.LOGIN_STATE_REJECT, ConnectPcActivity.LOGIN_STATE);
        assertEquals(View.GONE, activity.findViewById(R.id.parent_pc_connected).getVisibility());

        // Advances the looper's clock by two seconds, running any delayed work the rejection
        // scheduled, before the web app asks again.
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        webApp.sendEmptyMessage(ConnectPcActivity.LOGIN_STATE_CHECK);
        shadowOf(getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Accepting sets LOGIN_STATE to ACCEPT and shows the PC panel with its progress view;
        // after 600 ms of looper time the success frame has replaced the progress view.
        dialog.findViewById(R.id.dialog_yes).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(ConnectPcActivity.LOGIN_STATE_ACCEPT, ConnectPcActivity.LOGIN_STATE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.parent_pc_connected).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_dialog).getVisibility());
        shadowOf(getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.success_frame).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_dialog).getVisibility());

        assertFalse(activity.isFinishing());
        // A LOGOUT message finishes the screen and starts MainActivity.
        webApp.sendEmptyMessage(ConnectPcActivity.LOGIN_STATE_LOGOUT);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheScreenEndsItsPendingNetworkCheck() {
        ConnectPcActivity activity = openFromMenu();
        activity.findViewById(R.id.wifi_setting).performClick();
        // Destroys the only screen opened and removes its controller from opened, so close() does
        // not destroy it again; the click above may have scheduled a network check.
        opened.remove(0).pause().stop().destroy();
        // No service is running now: a check still pending would throw in showIP.
        shadowOf(getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(activity.isDestroyed());
    }
}
