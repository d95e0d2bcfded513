/*
 * Tests creating and joining a group from the share screen, stepping the main looper in 16 ms
 * frames while the choreographer is paused. Create follows the reveal into CreateShareActivity,
 * sends the hotspot-enabled broadcast and waits for the chat room as host. Join first meets the
 * location dialog, then scan results with and without the group, a double tap on retry, the tap on
 * the found group and the connected broadcast, ending in the room as guest. Both end with
 * UdtReceiver running.
 */
package com.cyleto.nshare.ui.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.R;
import com.cyleto.nshare.controller.WifiApManager;
import com.cyleto.nshare.transmit.Loopback;
import com.cyleto.nshare.transmit.core.UdtReceiver;
import com.cyleto.nshare.utils.SoundUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating and joining a group from the share screen. The phone's part (the hotspot coming up,
 * the scan results, the connection) is played here as the system would send it.
 */
@RunWith(RobolectricTestRunner.class)
public class NShareActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Loopback.reset();
        Loopback.registerSounds();
        // Frames only as the clock moves: the screens animate without end.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        Loopback.reset();
    }

    /** Lets the given time pass frame by frame. */
    private static void idle(long ms) {
        // The time is rounded up to whole frames: for 50 ms the loop runs at 0, 16, 32 and 48, so
        // 64 ms pass.
        for (long passed = 0; passed < ms; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Taps a button of the share screen and returns the screen its reveal opens. */
    private Intent tapAndReveal(NShareActivity share, int button) {
        // The reveal animation takes up to a second; after it the share screen has finished and
        // started the next screen.
        share.findViewById(button).performClick();
        idle(1000);
        assertTrue(share.isFinishing());
        return shadowOf(share).getNextStartedActivity();
    }

    private static ScanResult hotspot(String ssid) {
        // A scan result that sets only the SSID.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        return result;
    }

    @Test
    public void createOpensTheHotspotAndEntersTheRoomAsHost() {
        NShareActivity share = Robolectric.buildActivity(NShareActivity.class).setup().get();
        Intent create = tapAndReveal(share, R.id.create_group);
        assertEquals(CreateShareActivity.class.getName(), create.getComponent().getClassName());

        CreateShareActivity creating = Robolectric.buildActivity(CreateShareActivity.class, create).setup().get();
        // After 1500 ms the hotspot configuration must carry the default SSID.
        idle(1500);
        assertEquals(KeyConstants.DEFAULT_SSID, WifiApManager.getInstance(app).getWifiApConfiguration().SSID);
        // The hotspot-enabled broadcast is sent by hand.
        app.sendBroadcast(new Intent(WifiStateListenerBaseActivity.WIFI_AP_STATE_CHANGED_ACTION)
                .putExtra(WifiStateListenerBaseActivity.EXTRA_WIFI_AP_STATE, WifiApManager.WIFI_AP_STATE_ENABLED));
        idle(100);
        // The room waits for the ring to come round.
        assertFalse(creating.isFinishing());
        // 4000 more ms let the ring finish; then the room opens as host with the receiver running.
        idle(4000);

        assertTrue(creating.isFinishing());
        assertEquals(ChatroomActivity.class.getName(),
                shadowOf(creating).getNextStartedActivity().getComponent().getClassName());
        assertTrue(NShareApplication.isHost);
        assertTrue(UdtReceiver.getInstance().mIsRunning);
    }

    @Test
    public void joinAsksForLocationThenFindsTheGroupRetriesAndEntersTheRoom() throws Exception {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off, so the first tap on join brings up the location dialog instead of the
        // reveal.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        NShareActivity share = Robolectric.buildActivity(NShareActivity.class).setup().get();
        idle(1000);
        share.findViewById(R.id.join_group).performClick();
        TextView gpsMessage = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        assertEquals(app.getString(R.string.dialog_gps_message), gpsMessage.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        // Yes in the dialog opens the system's location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(share).getNextStartedActivity().getAction());

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent join = tapAndReveal(share, R.id.join_group);
        assertEquals(JoinShareActivity.class.getName(), join.getComponent().getClassName());

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Only a foreign network is in range: after 3000 ms the retry button shows, along with the
        // no-group toast.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(hotspot("HomeWifi"))));
        JoinShareActivity joining = Robolectric.buildActivity(JoinShareActivity.class, join).setup().get();
        idle(3000);
        View retry = joining.findViewById(R.id.btn_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(app.getString(R.string.toast_no_found_group), ShadowToast.getTextOfLatestToast());

        // The group's hotspot now shows up beside the home network.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(hotspot("HomeWifi"), hotspot("NShare_Pixel"))));
        // A double tap on retry: the scan sound of the first tap ends with the second.
        retry.performClick();
        // The first tap's player, read from the static mediaPlayer field of SoundUtils before the
        // second tap.
        MediaPlayer firstScanSound = (MediaPlayer) Loopback.getStatic(SoundUtils.class, "mediaPlayer");
        idle(50);
        retry.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstScanSound).getState());
        idle(1000);
        ViewGroup words = (ViewGroup) joining.findViewById(R.id.random_textview);
        // Only NShare_Pixel becomes a word; HomeWifi is left out.
        assertEquals(1, words.getChildCount());
        assertEquals("NShare_Pixel", ((TextView) words.getChildAt(0)).getText().toString());

        words.getChildAt(0).performClick();
        idle(2000);
        // contains, because getSSID may return the name in quotes.
        assertTrue(wifi.getConnectionInfo().getSSID().contains("NShare_Pixel"));
        // The connected network broadcast is sent by hand.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED)));
        idle(3000);

        // After 3000 ms the join screen has finished and opened the room as guest.
        assertTrue(joining.isFinishing());
        assertEquals(ChatroomActivity.class.getName(),
                shadowOf(joining).getNextStartedActivity().getComponent().getClassName());
        assertFalse(NShareApplication.isHost);
        assertTrue(UdtReceiver.getInstance().mIsRunning);
    }
}
