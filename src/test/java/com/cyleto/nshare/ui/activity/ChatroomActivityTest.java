/*
 * Tests ChatroomActivity from start to finish against a Loopback.Peer. Each test enters the room
 * through enterRoom, which sets the host flag, starts the UdtReceiver server and builds the
 * activity. The peer then joins, serves, offers files or tells lines. Loopback.await polls until
 * the room's list, friend bar or message line, or the traffic the peer has received, reaches the
 * expected state. Loopback.reset runs before and after every test, and tearDown closes the peer,
 * so receiver and port state do not carry from one test to the next. File sends begin in
 * MainActivity through pick.
 */
package com.cyleto.nshare.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.nshare.MainActivity;
import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.PickerMediaProvider;
import com.cyleto.nshare.R;
import com.cyleto.nshare.controller.WifiApManager;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.model.HistoryFile;
import com.cyleto.nshare.model.TransmitState;
import com.cyleto.nshare.model.TransmittableFile;
import com.cyleto.nshare.transmit.FileSendAsyncTask;
import com.cyleto.nshare.transmit.Loopback;
import com.cyleto.nshare.transmit.core.UdtReceiver;
import com.cyleto.nshare.ui.adapter.ReceiverAdapter;
import com.cyleto.nshare.utils.SharedPreferencesUtil;
import com.jalritec.android.horizontallistview.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat room against another phone played at the wire level on this machine (Loopback.Peer).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatroomActivityTest {

    private Application app;
    /**
     * Own name, as passed to peer.received and used in the lines the peer tells the room.
     */
    private String me;
    /**
     * Created by the first enterRoom of a test and reused if the test enters a second room; closed
     * in tearDown.
     */
    private Loopback.Peer peer;
    private ChatroomActivity room;

    @Before
    public void setUp() throws Exception {
        // Clears the shared Loopback state left by an earlier test before this one builds
        // anything.
        Loopback.reset();
        app = RuntimeEnvironment.getApplication();
        me = NShareApplication.defaultName;
    }

    @After
    public void tearDown() throws Exception {
        if (peer != null) {
            peer.close();
        }
        Loopback.reset();
    }

    /** Enters the room as CreateShareActivity (host) or JoinShareActivity (guest) leaves for it. */
    private void enterRoom(boolean host) throws Exception {
        // Set before the receiver starts and the activity is built, so both run in the role the
        // test asks for.
        NShareApplication.isHost = host;
        UdtReceiver.getInstance().StartServer();
        // A second enterRoom in the same test keeps the peer that is already connected.
        if (peer == null) {
            peer = new Loopback.Peer();
        }
        room = Robolectric.buildActivity(ChatroomActivity.class).setup().get();
    }

    /**
     * Adapter of the transfer list, with one row per file that was offered or received.
     */
    private ReceiverAdapter rows() {
        return (ReceiverAdapter) ((ListView) room.findViewById(R.id.receiver_listview)).getAdapter();
    }

    /**
     * The friend bar counts this phone as its first entry, so a count of 1 means alone and 2 means
     * the peer has joined.
     */
    private HorizontalListView friendBar() {
        return (HorizontalListView) room.findViewById(R.id.hlvCustomListWithDividerAndFadingEdge);
    }

    private String message() {
        return ((TextView) room.findViewById(R.id.chat_message)).getText().toString();
    }

    private File writeFile(String name, byte[] bytes) throws Exception {
        // Files go to the root of external storage, where both the picker and the peer's pull find
        // them by path.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Names of all entries in the current history, read from SharedPreferencesUtil.
     */
    private List<String> historyNames() {
        List<String> names = new ArrayList<>();
        for (HistoryFile entry : SharedPreferencesUtil.getInstance(app).getNowHistory()) {
            names.add(entry.getFileInfo().getName());
        }
        return names;
    }

    /** The start screen (or the one the room's send button opens), with the picked files. */
    private MainActivity pick(Intent intent, File... files) {
        // The media provider and the storage figures (1000 blocks, with 250 free and 250
        // available) are registered before MainActivity is built, so the screen has both to read
        // when it starts.
        Robolectric.setupContentProvider(PickerMediaProvider.class, "media");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (File file : files) {
            // Each file is added as the picker would add it: its hash as the id, then its name,
            // length and path.
            main.onAddFile(new FileInfo(file.hashCode(), file.getName(), file.length(), file.getPath(), 1006));
        }
        return main;
    }

    /**
     * Polls the peer's channel 0 for a message from this phone; the tests wait on this as the
     * handshake request.
     */
    private Callable<Boolean> handshakeFromMe() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return !peer.received(0, me).isEmpty();
            }
        };
    }

    @Test
    public void sentSelectionWaitsForAFriendAndThePeerGetsItsBytes() throws Exception {
        // 600 KiB of random data from a fixed seed, so the byte comparison after the transfer
        // catches any truncation or reordering; diary.txt gets the same bytes but is never picked.
        byte[] bytes = new byte[600 * 1024];
        new Random(1).nextBytes(bytes);
        writeFile("diary.txt", bytes);
        MainActivity main = pick(null, writeFile("notes.txt", bytes));
        // With no friend yet, send opens NShareActivity and resets the selected count to 0.
        main.findViewById(R.id.send_btn).performClick();
        assertEquals(NShareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(main.getString(R.string.main_selected_count, 0),
                ((TextView) main.findViewById(R.id.selected_count_tv)).getText().toString());

        enterRoom(false);
        peer.join(true);
        Loopback.await("the handshake request", 5000, handshakeFromMe());
        byte[] request = peer.received(0, me).get(0);
        // The peer's answer carries the int that ByteBuffer reads big-endian at byte offset 8 of
        // the request.
        peer.answerHandshake(ByteBuffer.wrap(request).getInt(8));

        // filesOf lists the paths offered in the request; pulling the first one must return
        // exactly the written bytes.
        String offered = Loopback.Peer.filesOf(request).get(0);
        assertArrayEquals(bytes, peer.pull(offered));
        // A file beside it that was not picked stays on the phone.
        assertEquals(0, peer.pull(offered.replace("notes.txt", "diary.txt")).length);
        // Reads the single row through the adapter on each poll until it shows TRANSMIT_FINISHED.
        Loopback.await("the finished row", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return rows().getCount() == 1 && rows().getItem(0).mState == TransmitState.TRANSMIT_FINISHED;
            }
        });
        assertEquals(room.getString(R.string.chat_room_receiving_complete), message());
        assertTrue(historyNames().contains("notes.txt"));
        // Child 0 of the bar is this phone and child 1 is the peer.
        assertEquals("Peer", ((TextView) friendBar().getChildAt(1).findViewById(R.id.avatar_name)).getText());
    }

    @Test
    public void inAGroupTheSelectionGoesOutAtOnceAndTheRoomComesBack() throws Exception {
        enterRoom(false);
        peer.join(true);
        // With the peer already in the bar, the room's send button opens the picker; the intent it
        // starts is handed to pick.
        Loopback.await("the peer in the bar", 5000, friendsAre(2));
        room.findViewById(R.id.btn_send).performClick();
        Intent picking = shadowOf(room).getNextStartedActivity();

        MainActivity main = pick(picking, writeFile("song.txt", new byte[1000]));
        main.findViewById(R.id.send_btn).performClick();
        // Unlike a send with no friend, MainActivity finishes at once and the room comes back
        // without the share screen.
        assertTrue(main.isFinishing());
        Loopback.await("the handshake request", 5000, handshakeFromMe());
        assertTrue(Loopback.Peer.filesOf(peer.received(0, me).get(0)).get(0).contains("song.txt"));
    }

    @Test
    public void offeredPhotoLandsInTheAppFolderAndOpensInThePreview() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "beach.png");
        // A real 16x16 PNG, so the received copy can be compared byte for byte.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        enterRoom(false);
        // The file server is released before peer.serve, as in every test here in which the peer
        // serves.
        Loopback.releaseFileServer();
        peer.serve();
        peer.join(true);
        // The peer offers the photo under id 77, giving the source path; the room fetches it and
        // saves its own copy.
        peer.offer(77, new FileInfo(5, "beach", photo.length(), photo.getPath(), 1001));

        Loopback.await("the received photo", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return rows().getCount() == 1 && rows().getItem(0).mState == TransmitState.TRANSMIT_FINISHED;
            }
        });
        Loopback.await("the answer to the offer", 5000, new Callable<Boolean>() {
            public Boolean call() {
                // Channel 1 from Peer is what the test awaits as the room's answer to the offer.
                return !peer.received(1, "Peer").isEmpty();
            }
        });
        TransmittableFile row = rows().getItem(0);
        File saved = new File(row.mInfo.getSavePath());
        // The offered name is beach, yet the copy is saved as beach.png in the Photos folder under
        // com.cyleto.NShare/NShare.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "com.cyleto.NShare/NShare/Photos/beach.png"),
                saved);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(saved.toPath()));
        assertTrue(historyNames().contains("beach"));
        assertEquals(room.getString(R.string.chat_room_receiving_complete), message());

        // getView builds a new row view; for a finished photo its image_delete view opens the
        // preview rather than deleting anything.
        View view = rows().getView(0, null, (ListView) room.findViewById(R.id.receiver_listview));
        view.findViewById(R.id.image_delete).performClick();
        Intent preview = shadowOf(room).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // gallery_datas holds one entry only: the saved path.
        assertEquals(Arrays.asList(saved.getPath()), preview.getStringArrayListExtra("gallery_datas"));
    }

    private int friends() {
        // The count includes this phone's own entry.
        return friendBar().getAdapter().getCount();
    }

    private Callable<Boolean> friendsAre(final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return friends() == count;
            }
        };
    }

    private Callable<Boolean> peerWasTold(final String line) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // True once the peer's requests contain this exact text line.
                return peer.requests().contains(line);
            }
        };
    }

    private void confirmDialog() {
        // Confirms whichever dialog was shown last.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
    }

    @Test
    public void ownJoinEchoIsRepeatedUntilAForeignAnswerWhichJoinsTheBar() throws Exception {
        enterRoom(false);
        // While the guest is alone, its own join on channel 8 comes back to it and it sends the
        // join again; three copies at the peer show that it repeats.
        Loopback.await("repeats on the own echo", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return peer.received(8, me).size() >= 3;
            }
        });
        // Echoes of its own join never add an entry to the bar.
        assertEquals(1, friends());

        peer.join(true);
        Loopback.await("the peer in the bar", 5000, friendsAre(2));
        Loopback.await("the join message", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return message().equals("Peer " + room.getString(R.string.chat_room_message_join_group));
            }
        });
        // After a 300 ms settle, the count must not grow over the next 600 ms, which shows that
        // the repeats stop once a foreign answer has arrived.
        Thread.sleep(300);
        int sent = peer.received(8, me).size();
        Thread.sleep(600);
        assertEquals(sent, peer.received(8, me).size());
    }

    @Test
    public void ownJoinEchoStopsAtTheRetryCap() throws Exception {
        enterRoom(false);
        Loopback.await("repeats on the own echo", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return peer.received(8, me).size() >= 2;
            }
        });
        final UdtReceiver receiver = UdtReceiver.getInstance();
        // Setting the counter to 97 leaves three repeats before it reaches 100, the value at which
        // the test expects sending to stop.
        Loopback.setField(receiver, "friendjoinretrycount", 97);
        Loopback.await("the cap", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Integer) Loopback.getField(receiver, "friendjoinretrycount") == 100;
            }
        });
        // The same 300 ms then 600 ms check shows that nothing more is sent after the cap.
        Thread.sleep(300);
        int sent = peer.received(8, me).size();
        Thread.sleep(600);
        assertEquals(sent, peer.received(8, me).size());
        assertEquals(1, friends());
    }

    @Test
    public void hostKicksAFriendWhoIsToldAndLeavesTheBar() throws Exception {
        enterRoom(true);
        Loopback.releaseFileServer();
        peer.serve();
        peer.join(false);
        // The host sends the join back out as 8_, then the peer's name, a colon and the
        // R.drawable.avator_2 resource id.
        Loopback.await("the relayed join", 5000, peerWasTold("8_Peer:" + R.drawable.avator_2));
        Loopback.await("the peer in the bar", 5000, friendsAre(2));

        // Lets the bar lay out, so child 1 has a position to tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View friend = friendBar().getChildAt(1);
        // The tap lands on the horizontal middle of the peer's entry at y 10, as a down and an up
        // 50 ms apart.
        float x = friend.getLeft() + friend.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        friendBar().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        friendBar().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        // Advances 400 ms so the tap is handled and the kick dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The observer is registered before the confirm; it records whether the bar already holds
        // one entry at the moment it is notified.
        final boolean[] barTold = {false};
        friendBar().getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                barTold[0] = friends() == 1;
            }
        });
        confirmDialog();
        // The bar hears of the change together with the list, not one message later.
        assertTrue(barTold[0]);

        // The kicked friend receives 4_ followed by its name.
        Loopback.await("the kick", 5000, peerWasTold("4_Peer"));
        Loopback.await("the peer out of the bar", 5000, friendsAre(1));
        // FriendNum leaves out this phone, so it falls to 0.
        assertEquals(0, NShareApplication.FriendNum);
        // Runs the main looper so the leave toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Peer " + room.getString(R.string.chat_room_message_leave_group), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTellsTheFriendsAndClosesTheRoom() throws Exception {
        enterRoom(false);
        Loopback.releaseFileServer();
        peer.serve();
        peer.join(true);
        Loopback.await("the peer in the bar", 5000, friendsAre(2));
        // Makes sure a WifiApManager instance for app exists before the leave runs.
        WifiApManager.getInstance(app);

        // Back asks for confirmation; yes sends 2_ and this phone's name to the peer.
        room.onBackPressed();
        confirmDialog();
        Loopback.await("the leave", 5000, peerWasTold("2_" + me));
        // 250 ms lets the room finish and start MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        assertTrue(room.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        // isConnectedNow is read only after the room's teardown has ended.
        Loopback.awaitTeardown();
        assertEquals(false, NShareApplication.isConnectedNow);
    }

    @Test
    public void kickedGuestLeavesTheRoom() throws Exception {
        enterRoom(false);
        peer.join(true);
        Loopback.await("the peer in the bar", 5000, friendsAre(2));
        WifiApManager.getInstance(app);

        // The peer sends the kick line that names this phone.
        peer.tell("4_" + me);
        Loopback.await("the room closing", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return room.isFinishing();
            }
        });
        assertEquals(room.getString(R.string.chat_room_message_kickout_group), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        Loopback.awaitTeardown();

        // A connection that sends nothing, once the room is closed, ends the file server's loop;
        // the next room starts it again and hears its kick too.
        new Socket("127.0.0.1", Loopback.FILE_PORT).close();
        ((Thread) Loopback.getField(FileSendAsyncTask.getInstance(app), "mServerDaemon")).join(5000);
        // Reuses the peer from the first room.
        enterRoom(false);
        peer.tell("4_" + me);
        Loopback.await("the next room closing", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return room.isFinishing();
            }
        });
    }
}
