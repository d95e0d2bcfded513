/*
 * Tests the history screen as it is opened from the start screen's menu. finishTransfer writes a
 * received file and stores its entry through SharedPreferencesUtil. Each test then opens the
 * screen and checks the order of rows, what the open button starts, the row dialog's two delete
 * choices and clear all, against both the list and the store. resetPrefs runs before every test,
 * so each one starts with empty history.
 */
package com.cyleto.nshare.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.nshare.MainActivity;
import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.R;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.model.HistoryFile;
import com.cyleto.nshare.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Before
    public void resetPrefs() throws Exception {
        // Clears the three static fields behind the SharedPreferencesUtil singleton, so
        // getInstance builds a new one for this test's application instead of keeping the previous
        // test's history.
        for (String name : new String[]{"sharedPreferencesUtil", "sp", "edit"}) {
            Field f = SharedPreferencesUtil.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Saves an entry the way ReceiverAdapter.saveAsHistoryFile does when a transfer ends. */
    private static FileInfo finishTransfer(String sender, String name, long date) throws Exception {
        // Every entry has size 5, which matches the five bytes of hello written below, and a
        // source path under /sdcard/src.
        return finishTransfer(new FileInfo(1, name, 5, "/sdcard/src/" + name + ".txt", 1006), sender, date);
    }

    private static FileInfo finishTransfer(FileInfo info, String sender, long date) throws Exception {
        info.setSender(sender, 0);
        // The date orders the rows, with the newest first.
        info.setSendDate(date);
        // A real file is written where formatFileSavePath points, so open and delete with file
        // have something to act on.
        File saved = new File(info.formatFileSavePath());
        saved.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(saved)) {
            w.write("hello");
        }
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication())
                .addTransmitHistory(new HistoryFile(info, 3));
        return info;
    }

    private static HistoryActivity openFromMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) main.findViewById(R.id.menu_listview);
        // Menu entry 0 opens the history screen.
        menu.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        // Runs the main looper so the list rows exist before a test reads its children.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(HistoryActivity activity) {
        return (ListView) activity.findViewById(R.id.history_listview);
    }

    private static Dialog tapRow(HistoryActivity activity, int row) {
        // Tapping a row's item_parent opens its dialog, which is returned as the latest dialog.
        list(activity).getChildAt(row).findViewById(R.id.item_parent).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void finishedTransfersShowNewestFirstAndDeleteWithFileRemovesTheFile() throws Exception {
        finishTransfer("Bob", "older", 1000L);
        FileInfo received = finishTransfer("Bob", "newer", 2000L);
        HistoryActivity activity = openFromMenu();

        ListView listView = list(activity);
        assertEquals(2, listView.getAdapter().getCount());
        // newer (date 2000) is listed above older (date 1000).
        assertEquals("newer", ((TextView) listView.getChildAt(0).findViewById(R.id.text_title)).getText().toString());

        // A row's image_delete view opens the saved file with ACTION_VIEW on a file: URI.
        listView.getChildAt(0).findViewById(R.id.image_delete).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("file://" + received.getSavePath(), open.getData().toString());

        Dialog dialog = tapRow(activity, 0);
        // Item 2, delete with file, is enabled for an entry received from someone else.
        assertTrue(dialog.findViewById(R.id.dialog_item2).isEnabled());
        dialog.findViewById(R.id.dialog_item2).performClick();

        // The file is gone, the dialog is closed, and both the list and the store drop to one
        // entry.
        assertFalse(new File(received.getSavePath()).exists());
        assertFalse(dialog.isShowing());
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(1, SharedPreferencesUtil.getInstance(activity).getNowHistory().size());

        // Back finishes the screen and returns to MainActivity.
        activity.findViewById(R.id.title_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openOnAnArchiveOrOnAnInstalledAppWithoutLauncherOffersTheFile() throws Exception {
        // The Files tab's archives carry no type.
        FileInfo archive = finishTransfer(new FileInfo(1, "photos", 5, "/sdcard/src/photos.zip", 0), "Bob", 1000L);
        // The apk's message holds its package name; that package is then installed below.
        FileInfo tool = new FileInfo(2, "Tool", 5, "/sdcard/src/tool.apk", 1004);
        tool.setMessage("com.example.tool");
        finishTransfer(tool, "Bob", 2000L);
        // The package has only an ApplicationInfo and no launcher activity, so open offers the
        // file instead of starting the app.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.tool";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "com.example.tool";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        HistoryActivity activity = openFromMenu();

        // Row 0 is the tool (date 2000): open gives the apk with the package archive type.
        list(activity).getChildAt(0).findViewById(R.id.image_delete).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(tool.getSavePath())), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Row 1 is the archive, which opens as a plain ACTION_VIEW of its file.
        list(activity).getChildAt(1).findViewById(R.id.image_delete).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(new File(archive.getSavePath())), open.getData());
    }

    @Test
    public void ownSentEntryOffersOnlyRecordDelete() throws Exception {
        // The sender is this phone's default name, which makes the entry one it sent itself.
        FileInfo sent = finishTransfer(NShareApplication.defaultName, "mine", 1000L);
        HistoryActivity activity = openFromMenu();

        Dialog dialog = tapRow(activity, 0);
        // Delete with file is disabled; item 1 removes only the record, so the file stays.
        assertFalse(dialog.findViewById(R.id.dialog_item2).isEnabled());
        dialog.findViewById(R.id.dialog_item1).performClick();

        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals(0, SharedPreferencesUtil.getInstance(activity).getNowHistory().size());
        assertTrue(new File(sent.getSavePath()).exists());
    }

    @Test
    public void clearAllAsksThenEmptiesListAndStore() throws Exception {
        finishTransfer("Bob", "a", 1000L);
        finishTransfer("Ann", "b", 2000L);
        HistoryActivity activity = openFromMenu();

        // Clear all asks first; only yes empties both the list and the store.
        activity.findViewById(R.id.title_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_yes).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals(0, SharedPreferencesUtil.getInstance(activity).getNowHistory().size());
    }
}
