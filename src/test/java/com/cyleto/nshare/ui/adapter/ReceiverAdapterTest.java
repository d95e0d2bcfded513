/*
 * Checks that the adapter's progress percent is 75 for both a sending and a receiving transfer of
 * 40,000,000 bytes after 30,000,000 bytes have moved. At that size, 30,000,000 × 100 =
 * 3,000,000,000, which is beyond int's 2,147,483,647, so the check fails if the percent were
 * reckoned as bytes times 100 in an int.
 */
package com.cyleto.nshare.ui.adapter;

import android.os.Handler;
import android.os.Looper;

import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.model.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReceiverAdapterTest {

    @Test
    public void percentStaysRightPastTwentyOneMegabytes() {
        ReceiverAdapter adapter = new ReceiverAdapter(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper()));

        FileInfo sent = new FileInfo(1, "sent.mp4", 40000000L, "/sdcard/sent.mp4", 1003);
        sent.setSender(NShareApplication.defaultName, 0);
        adapter.onPrepareSendingFiles(new ArrayList<>(Arrays.asList(sent)), 1);
        // 30,000,000 of 40,000,000 bytes gives 30,000,000 × 100 / 40,000,000 = 75.
        adapter.updateSendingProcess(sent, 30000000L);
        assertEquals(75, adapter.getItem(0).mProgress);

        FileInfo received = new FileInfo(2, "received.mp4", 40000000L, "/sdcard/received.mp4", 1003);
        // Unlike the sent file, which uses the app's default name, this file gets another sender
        // name and goes through the receiving path.
        received.setSender("Peer", 0);
        adapter.onPrepareReceivingFiles(new ArrayList<>(Arrays.asList(received)), "127.0.0.1", 8888, 2);
        adapter.onProgress(received, 30000000L, 40000000L);
        assertEquals(75, adapter.getItem(0).mProgress);
    }
}
