/*
 * Robolectric tests for the notification list screen and for registering the push token with the
 * server. Notifications are written straight into the News table that DatabaseHandler opens, and
 * the screen is then opened from the main menu to show them. Registration runs against a local
 * RegistrationServer whose address is passed through the system property nshare.push.server, which
 * restore() sets back after each test. reset() clears the SharedPreferencesUtil statics and
 * registers a local-broadcast receiver that records each REGISTRATION_COMPLETE intent in
 * broadcasts, so tests can count them.
 */
package com.cyleto.nshare.gcm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.nshare.MainActivity;
import com.cyleto.nshare.R;
import com.cyleto.nshare.model.MenuInfo;
import com.cyleto.nshare.ui.activity.NotificationActivity;
import com.cyleto.nshare.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import pushserver.RegistrationServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is created, before the test changes the property; JUnit 4
     * creates a new instance for each test method, so this is that test's starting value.
     */
    private final String registrationUrl = System.getProperty("nshare.push.server");
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void reset() throws Exception {
        for (String name : new String[]{"sharedPreferencesUtil", "sp", "edit"}) {
            Field field = SharedPreferencesUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Records every REGISTRATION_COMPLETE local broadcast in broadcasts.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
    }

    @After
    public void restore() {
        System.setProperty("nshare.push.server", registrationUrl);
    }

    private NotificationActivity openFromMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.menu_listview);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuInfo) menu.getAdapter().getItem(i)).getName() == R.string.menu_notification) {
                menu.performItemClick(null, i, i);
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the screen from the intent the menu click recorded, since Robolectric does not
        // start it.
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    /** Stores a notification as a received push does. */
    private static void receive(SQLiteDatabase db, String title, String date) {
        ContentValues values = new ContentValues();
        values.put("name", title);
        values.put("date", date);
        values.put("seen", "N");
        values.put("link", "");
        values.put("code", "/nonexistent/news.png");
        db.insert("News", null, values);
    }

    @Test
    public void storedNotificationsShowAndCanBeMarkedSeenAndDeleted() {
        // With no rows the screen shows the empty layout and hides the list.
        NotificationActivity empty = openFromMenu();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.notification_listview).getVisibility());

        SQLiteDatabase db = new DatabaseHandler(context).getWritableDatabase();
        receive(db, "Welcome", "2016-01-02");
        receive(db, "New version", "2016-01-03");
        // The rows are inserted after the first screen was built, so a second screen is opened to
        // load them.
        NotificationActivity screen = openFromMenu();
        ListView list = screen.findViewById(R.id.notification_listview);
        assertEquals(View.GONE, screen.findViewById(R.id.empty_layout).getVisibility());
        // Makes the ListView create child views for the adapter's items without a layout pass, so
        // getChildAt returns rows.
        shadowOf(list).populateItems();
        // The row inserted last, with the later date, is at position 0.
        View newest = list.getChildAt(0);
        assertEquals("New version", ((TextView) newest.findViewById(R.id.text_title)).getText().toString());
        assertEquals("2016-01-03", ((TextView) newest.findViewById(R.id.text_detail)).getText().toString());

        // Pressing open marks the item seen: the button text becomes "Y" and so does the seen
        // column of that row; the list is repopulated to read the updated view.
        newest.findViewById(R.id.btn_open).performClick();
        shadowOf(list).populateItems();
        assertEquals("Y", ((Button) list.getChildAt(0).findViewById(R.id.btn_open)).getText().toString());
        try (Cursor seen = db.rawQuery("SELECT seen FROM News WHERE name = ?", new String[]{"New version"})) {
            assertTrue(seen.moveToFirst());
            assertEquals("Y", seen.getString(0));
        }

        // A click on the row opens a confirmation dialog; confirming removes the row from both the
        // adapter and the table, leaving only "Welcome".
        list.getChildAt(0).findViewById(R.id.item_parent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertEquals(1, list.getAdapter().getCount());
        try (Cursor left = db.rawQuery("SELECT name FROM News", null)) {
            assertEquals(1, left.getCount());
            assertTrue(left.moveToFirst());
            assertEquals("Welcome", left.getString(0));
        }
    }

    @Test
    public void tokenRefreshRegistersWithTheServer() throws Exception {
        // Port 0 lets the OS pick a free port; getListeningPort gives the one chosen.
        RegistrationServer server = new RegistrationServer("127.0.0.1", 0);
        server.start();
        try {
            System.setProperty("nshare.push.server", "http://127.0.0.1:" + server.getListeningPort() + "/");
            // The push service tells the app that its token changed.
            Robolectric.buildService(NInstanceIDListenerService.class,
                    new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(NRegistrationIntentService.class.getName(), started.getComponent().getClassName());

            Robolectric.buildService(NRegistrationIntentService.class, started).create().get().onHandleIntent(started);
            // Exactly one registration, with the configured app type and a non-empty token.
            assertEquals(1, server.registrations.size());
            assertEquals(GCM_Config.APP_TYPE, server.registrations.get(0).get("appType"));
            assertFalse(server.registrations.get(0).get("regId").isEmpty());
        } finally {
            server.stop();
        }
        // The default false means a missing entry fails; idling delivers the completion broadcast,
        // which must arrive exactly once.
        assertTrue(SharedPreferencesUtil.getInstance(context).getValue(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void registrationWithNoServerIsRecordedAsNotSent() throws Exception {
        // Opens and closes a socket on an OS-chosen port, leaving a port with nothing listening,
        // so the registration request cannot connect.
        int freePort;
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        System.setProperty("nshare.push.server", "http://127.0.0.1:" + freePort + "/");
        // Preset to true so that reading false afterwards, with true as the default, shows the
        // service wrote false itself.
        SharedPreferencesUtil.getInstance(context).setValue(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true);

        NRegistrationIntentService service = Robolectric.buildService(NRegistrationIntentService.class).create().get();
        service.onHandleIntent(new Intent(context, NRegistrationIntentService.class));

        assertFalse(SharedPreferencesUtil.getInstance(context).getValue(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true));
        shadowOf(getMainLooper()).idle();
        // The completion broadcast is still sent once when registration fails.
        assertEquals(1, broadcasts.size());
    }
}
