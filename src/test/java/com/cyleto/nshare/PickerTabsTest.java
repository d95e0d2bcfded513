/*
 * Drives MainActivity under Robolectric: each test fills the fake MediaStore or the file system,
 * starts the activity, taps tabs, ticks, headers and rows through real views, and reads the shown
 * "Selected: n" counter and the visible texts. Helpers search the whole view tree by id, since
 * pages, inner tabs and folder lists are reached only by tapping, and the main looper is idled
 * after each action so posted work runs. AsyncTasks run inline, but folder lists filled by a
 * loader thread are polled with real waits until they show rows.
 */
package com.cyleto.nshare;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyleto.nshare.async.ContactAsyncTask;
import com.cyleto.nshare.model.Bucket;
import com.cyleto.nshare.model.ContactInfo;
import com.cyleto.nshare.ui.activity.PhotoPreviewActivity;
import com.cyleto.nshare.ui.adapter.CategoryAdapter;
import com.cyleto.nshare.ui.fragment.FileCategoryPanFragment;
import com.cyleto.nshare.ui.fragment.FileFragment;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The five picking tabs of the start screen, driven as a user does, over a MediaStore in SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTabsTest {
    /**
     * Re-read after each recreate, since rotate replaces the activity.
     */
    private MainActivity mActivity;
    /**
     * Kept so rotate can recreate the activity and saved state can be taken.
     */
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        // These application-wide static lists outlive a test, so they are emptied or data of an
        // earlier test would show.
        NShareApplication.mApkDatas.clear();
        NShareApplication.myApkList.clear();
        NShareApplication.mPhotoDatas.clear();
        NShareApplication.mPhotoAlbumDatas.clear();
        NShareApplication.mMusicDatas.clear();
        // AsyncTasks run at once on the calling thread, so their results are in place after the
        // next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registered before start so every MediaStore query of the activity reads these SQLite
        // tables.
        Robolectric.setupContentProvider(PickerMediaProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1000 blocks with 250 free and 250 available: 750 of 1000 in use, matching the 75 the
        // file tab test expects.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
    }

    private void start() {
        // setup creates, starts and resumes the activity; window focus is then given as on a
        // device.
        mController = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        mActivity = mController.get();
        idle();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving the clock; delayed tasks
        // need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tab strip's tab and returns the page's view. */
    private View openTab(int index) {
        ViewGroup strip = (ViewGroup) mActivity.findViewById(R.id.category_tabs);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(index).performClick();
        idle();
        return page(index);
    }

    /** The view of the page at this index, shown or kept beside the shown one. */
    private View page(int index) {
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.category_vp);
        // Read through the pager's adapter, so pages kept beside the shown one can be reached; a
        // page never created has no view.
        return ((CategoryAdapter) pager.getAdapter()).getFragments().get(index).getView();
    }

    /**
     * Depth-first, root before children, so results follow tree order and an id repeated across
     * rows yields every match.
     */
    private static List<View> find(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : find(root, id)) {
            // Hidden views are skipped, so pages or lists left in the tree but not shown add no
            // texts.
            if (view instanceof TextView && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private static void insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Every value is stored as text; SQLite's INTEGER affinity turns numeric text back
            // into numbers, so sizes and dates still sort and sum as numbers.
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://media/external/" + table), values);
    }

    private static void insertPhoto(String path, String bucket, long dateAdded) {
        // bucket_id is the name's hash, so photos of one bucket share an id.
        insert("images/media", "_data", path, "title", new File(path).getName(), "mime_type", "image/jpeg",
                "_size", 1000, "date_added", dateAdded, "bucket_display_name", bucket, "bucket_id", bucket.hashCode());
    }

    /** The shown view with this id inside root. */
    private static View shown(View root, int id) {
        for (View view : find(root, id)) {
            if (view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The section header of the grid with this title. */
    private static View header(View grid, String title) {
        for (int i = 0; i < ((ViewGroup) grid).getChildCount(); i++) {
            View header = ((StickyGridHeadersGridView) grid).getHeaderAt(i);
            // getHeaderAt gives null for rows without a header, which are skipped.
            if (header != null && title.contentEquals(((TextView) header.findViewById(R.id.header)).getText())) {
                return header;
            }
        }
        return null;
    }

    /** Taps the tick of the grid's section header with this title, by a finger's down and up on the grid. */
    private static void tapHeader(View grid, String title) {
        for (int i = 0; i < ((ViewGroup) grid).getChildCount(); i++) {
            if (((StickyGridHeadersGridView) grid).getHeaderAt(i) == header(grid, title)) {
                View row = ((ViewGroup) grid).getChildAt(i);
                // The touch lands 20 pixels in from the grid's right edge, at the vertical middle
                // of the header's row.
                float x = grid.getWidth() - 20, y = row.getTop() + row.getHeight() / 2f;
                grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                // Down and up at one point 50 ms apart make a tap, not a drag or a long press.
                grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
                // Half a second of clock lets posted and delayed click work run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return;
            }
        }
        throw new AssertionError("no header " + title);
    }

    private static void insertSong(String path, String title, String artist, String album) {
        // All songs share size and length, so only path, title, artist and album tell them apart.
        insert("audio/media", "_data", path, "title", title, "mime_type", "audio/mpeg", "artist", artist,
                "album", album, "_size", 3000000, "duration", 180000);
    }

    private static void insertVideo(String path) {
        insert("video/media", "_data", path, "title", new File(path).getName(), "mime_type", "video/mp4",
                "duration", 60000, "_size", 5000000);
    }

    /** The list row that shows this name. */
    private static View row(ListView list, String name) {
        for (View text : find(list, R.id.name_tv)) {
            if (name.contentEquals(((TextView) text).getText())) {
                View row = text;
                // Climbs from the name text to the list's direct child, the row the list clicks
                // on.
                while (row.getParent() != list) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        return null;
    }

    /** The tick of the list row that shows this name, in any list under root. */
    private static View hook(View root, String name) {
        for (View list : find(root, R.id.listview)) {
            View row = row((ListView) list, name);
            if (row != null) {
                // hook_ib is the row's tick button.
                return row.findViewById(R.id.hook_ib);
            }
        }
        return null;
    }

    /** Taps the inner tab of a Photos or Music page. */
    private static void openInnerTab(View page, int index) {
        ((ViewGroup) ((ViewGroup) page.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(index).performClick();
        idle();
    }

    private static void insertFile(String path) {
        insert("file", "_display_name", new File(path).getName(), "_data", path, "_size", 100, "date_modified", 0);
    }

    /** Waits for the folder list that a loader thread fills. */
    private static ListView loadedList(View page) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, before giving up.
        for (int i = 0; i < 250; i++) {
            // Idling each round shows results the loader thread posted to the main looper.
            idle();
            ListView list = (ListView) shown(page, R.id.listview);
            if (list != null && list.getChildCount() > 0) {
                return list;
            }
            // The loader runs on its own thread, so real time must pass; idling the looper alone
            // is not enough.
            Thread.sleep(20);
        }
        throw new AssertionError("the folder did not load");
    }

    private String selectedCount() {
        return ((TextView) mActivity.findViewById(R.id.selected_count_tv)).getText().toString();
    }

    private static void installApp(String pkg, String label, int flags) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = flags;
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir =
                new File(Environment.getExternalStorageDirectory(), pkg + ".apk").getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    @Test
    public void appsTabListsTheInstalledAppsThisOneFirstAndATickIsPicked() {
        installApp("com.example.notes", "Notes", 0);
        // A system app; the list below expects only this app and Notes, so it must be left out.
        installApp("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        start();

        View page = openTab(1);
        assertEquals(List.of("NShare", "Notes"), texts(page, R.id.name_tv));

        // name_tv sits two levels below the row, so two getParent calls reach the clickable row;
        // index 1 is Notes since NShare is listed first.
        View notes = (View) find(page, R.id.name_tv).get(1).getParent().getParent();
        notes.performClick();
        assertEquals("Selected: 1", selectedCount());
    }

    @Test
    public void photoCameraPageTicksAWholeMonthAndALongPressPreviewsThePhotos() {
        insertPhoto("/sdcard/DCIM/Camera/a.jpg", "Camera", 1457000000L); // 2016-03
        insertPhoto("/sdcard/DCIM/Camera/b.jpg", "Camera", 1457100000L); // 2016-03
        // c.jpg is alone in a later month, and d.jpg is in another bucket, so the camera grid
        // shows three photos.
        insertPhoto("/sdcard/DCIM/Camera/c.jpg", "Camera", 1460000000L); // 2016-04
        insertPhoto("/sdcard/Pictures/Shots/d.jpg", "Shots", 1460000000L);
        start();

        View grid = shown(openTab(2), R.id.sticky_gv);
        assertEquals(3, find(grid, R.id.photo_iv).size());
        // Ticking the earlier month's header picks its two photos at once.
        tapHeader(grid, "2016-03");
        assertEquals("Selected: 2", selectedCount());

        ((View) find(grid, R.id.photo_iv).get(2).getParent()).performLongClick();
        Intent preview = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The third tile opens the preview at position 2 of a list ordered c, a, b, the later
        // month first.
        assertEquals(2, preview.getIntExtra("current_pos", -1));
        assertEquals(List.of("/sdcard/DCIM/Camera/c.jpg", "/sdcard/DCIM/Camera/a.jpg", "/sdcard/DCIM/Camera/b.jpg"),
                preview.getStringArrayListExtra("gallery_datas"));
    }

    @Test
    public void photoAlbumsPageOpensAnAlbumPicksEachFileOnceAndBackReturnsToTheList() {
        insertPhoto("/sdcard/DCIM/Camera/a.jpg", "Camera", 1457000000L);
        insertPhoto("/sdcard/Pictures/Shots/d.jpg", "Shots", 1460000000L);
        insertPhoto("/sdcard/Pictures/Shots/e.jpg", "Shots", 1460000000L);
        start();
        View page = openTab(2);
        ((View) find(shown(page, R.id.sticky_gv), R.id.photo_iv).get(0).getParent()).performClick();
        assertEquals("Selected: 1", selectedCount());
        openInnerTab(page, 1);

        ListView albums = (ListView) shown(page, R.id.listview);
        assertEquals(List.of("Camera", "Shots"), texts(albums, R.id.name_tv));
        // Row 1 is Shots, since the albums are listed Camera, Shots.
        albums.performItemClick(albums.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View grid = ((View) albums.getParent()).findViewById(R.id.sticky_gv);
        assertTrue(grid.isShown());
        // The album's grid must open with its Shots section at the very top.
        assertEquals(0, header(grid, "Shots").getTop());
        // The album page holds its own copy of the camera photo: picking it again adds nothing.
        ((View) find(grid, R.id.photo_iv).get(2).getParent()).performClick();
        assertEquals("Selected: 1", selectedCount());

        // Back must close the album grid and show the list again without finishing the activity.
        mActivity.onBackPressed();
        idle();
        assertEquals(View.GONE, grid.getVisibility());
        assertTrue(albums.isShown());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void musicTabListsSongsByLetterAndReachesArtistsAndFolders() {
        insertSong("/sdcard/Music/Rock/alpha.mp3", "Alpha", "Ann", "First");
        insertSong("/sdcard/Music/Jazz/zulu.mp3", "Zulu", "Bob", "Second");
        start();
        View page = openTab(3);
        // View.NO_ID matches the tab labels, which carry no id of their own.
        assertEquals(List.of("Songs", "Artists", "Albums", "Folders"), texts(page.findViewById(R.id.tabs), View.NO_ID));

        View songs = shown(page, R.id.sticky_gv);
        assertEquals(List.of("Alpha", "Zulu"), texts(songs, R.id.name_tv));
        View sideBar = shown(page, R.id.sidebar);
        // Middle of the 26th of 27 equal bands: 25.5 / 27 of the height maps to index 25, which
        // SideBar shows as Z.
        float zY = sideBar.getHeight() * 25.5f / 27;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, zY, 0));
        // Only a DOWN is sent; SideBar shows the letter at once and hides it only at UP or CANCEL.
        assertEquals("Z", ((TextView) shown(page, R.id.char_index_tv)).getText().toString());
        ((View) find(songs, R.id.name_tv).get(1).getParent().getParent().getParent()).performClick();
        assertEquals("Selected: 1", selectedCount());

        openInnerTab(page, 1);
        // Inner tab 1 lists the artists by name.
        assertEquals(List.of("Ann", "Bob"), texts(shown(page, R.id.listview), R.id.name_tv));
    }

    @Test
    public void theGroupOfSongsWithNoArtistOrAlbumOpensToo() {
        insertSong("/sdcard/Music/alpha.mp3", "Alpha", "Ann", "First");
        // Beta has no artist or album, so on both group pages it falls into the group without a
        // name.
        insert("audio/media", "_data", "/sdcard/Music/beta.mp3", "title", "Beta", "mime_type", "audio/mpeg",
                "_size", 3000000, "duration", 180000);
        start();
        View page = openTab(3);
        // Inner tabs 1 and 2 are the artist and album pages; each must open its unnamed group.
        for (int index : new int[]{1, 2}) {
            openInnerTab(page, index);
            ListView groups = (ListView) shown(page, R.id.listview);
            for (int i = 0; i < groups.getCount(); i++) {
                if (((Bucket<?>) groups.getItemAtPosition(i)).getName() == null) {
                    groups.performItemClick(groups.getChildAt(i), i, i);
                }
            }
            // The clock is moved so the delayed work of opening the group runs before the grid is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(2, texts(shown(page, R.id.sticky_gv), R.id.name_tv).size());
        }
    }

    @Test
    public void songsPageComesBackWithItsSongsAndSideBarAfterTheOtherMusicPages() {
        insertSong("/sdcard/Music/Rock/alpha.mp3", "Alpha", "Ann", "First");
        insertSong("/sdcard/Music/Jazz/zulu.mp3", "Zulu", "Bob", "Second");
        start();
        View page = openTab(3);
        // Visits each other music page and then returns to songs, which must still show its songs
        // and a working side bar.
        for (int index : new int[]{1, 2, 3, 0}) {
            openInnerTab(page, index);
        }
        assertEquals(List.of("Alpha", "Zulu"), texts(shown(page, R.id.sticky_gv), R.id.name_tv));
        View sideBar = shown(page, R.id.sidebar);
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() * 25.5f / 27, 0));
        assertEquals("Z", ((TextView) shown(page, R.id.char_index_tv)).getText().toString());
    }

    @Test
    public void sendTakesBackTheTicksOfFoldersAndAlbumsOnHiddenPagesToo() {
        insertPhoto("/sdcard/Pictures/Shots/d.jpg", "Shots", 1460000000L);
        insertSong("/sdcard/Music/Rock/alpha.mp3", "Alpha", "Ann", "First");
        insertVideo("/sdcard/Movies/Trip/a.mp4");
        start();
        View music = openTab(3);
        // Pages 2 and 4 sit beside the shown page 3, so the pager keeps their views without a tap
        // on their tabs.
        View photos = page(2), videos = page(4);
        openInnerTab(photos, 1);
        // One photo per album, so the album tick adds one to the count.
        hook(photos, "Shots").performClick();
        // Inner tabs are switched back so the ticked album and folder lists are hidden when send
        // runs.
        openInnerTab(photos, 0);
        openInnerTab(music, 2);
        hook(music, "First").performClick();
        openInnerTab(music, 0);
        hook(videos, "Trip").performClick();
        assertEquals("Selected: 3", selectedCount());

        // Send must clear every tick, also on lists now hidden, bringing the count to zero.
        mActivity.findViewById(R.id.send_btn).performClick();
        idle();
        assertEquals("Selected: 0", selectedCount());
        // Each tick picks again at the next tap, where a tick left over would take it back.
        hook(videos, "Trip").performClick();
        assertEquals("Selected: 1", selectedCount());
        openInnerTab(music, 2);
        hook(music, "First").performClick();
        assertEquals("Selected: 2", selectedCount());
        openInnerTab(photos, 1);
        hook(photos, "Shots").performClick();
        assertEquals("Selected: 3", selectedCount());
    }

    @Test
    public void videoTabTicksAFolderAndATapOpensItsVideos() {
        insertVideo("/sdcard/Movies/Trip/a.mp4");
        insertVideo("/sdcard/Movies/Trip/b.mp4");
        insertVideo("/sdcard/DCIM/Clips/c.mp4");
        start();
        View page = openTab(4);
        ListView folders = (ListView) shown(page, R.id.listview);

        // Ticking the Trip folder picks both its videos.
        row(folders, "Trip").findViewById(R.id.hook_ib).performClick();
        assertEquals("Selected: 2", selectedCount());

        // The row's place among the list's children is passed as its position.
        folders.performItemClick(row(folders, "Clips"), folders.indexOfChild(row(folders, "Clips")), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View grid = shown(page, R.id.sticky_gv);
        // Opening Clips shows its single video, c.mp4.
        assertEquals("c.mp4", ((TextView) find(grid, R.id.album_name_tv).get(0)).getText().toString());
    }

    @Test
    public void theSelectionStopsAtThirtyFiles() {
        // 31 videos in one folder, one more than the cap of 30.
        for (int i = 0; i < 31; i++) {
            insertVideo("/sdcard/Movies/Trip/v" + i + ".mp4");
        }
        insertVideo("/sdcard/DCIM/Clips/c.mp4");
        start();
        ListView folders = (ListView) shown(openTab(4), R.id.listview);

        row(folders, "Trip").findViewById(R.id.hook_ib).performClick();
        // The folder tick stops at 30 and a toast names the limit.
        assertEquals("Selected: 30", selectedCount());
        assertEquals("You can send at most 30 files at a time", ShadowToast.getTextOfLatestToast());
        // Once the selection is full, another folder's tick adds nothing.
        row(folders, "Clips").findViewById(R.id.hook_ib).performClick();
        assertEquals("Selected: 30", selectedCount());

        // Unticking Trip takes back all 30 it picked.
        row(folders, "Trip").findViewById(R.id.hook_ib).performClick();
        assertEquals("Selected: 0", selectedCount());
    }

    @Test
    public void fileTabCountsCategoriesShowsStorageAndSearchesFilesAndAppsOncePerEnter() {
        insertFile("/sdcard/Documents/report.pdf");
        insertFile("/sdcard/Documents/notes.txt");
        insertFile("/sdcard/Download/pack.zip");
        insertFile("/sdcard/Books/novel.epub");
        // report.jpg falls in none of the three counted categories but still matches the search.
        insertFile("/sdcard/DCIM/report.jpg");
        // An app whose label holds the search word, expected in the results as Reports.apk.
        installApp("com.example.reports", "Reports", 0);
        start();
        View page = openTab(0);
        assertEquals(List.of("Documents(2)", "Archives(1)", "E-books(1)"), List.of(
                ((TextView) page.findViewById(R.id.doc_count_tv)).getText().toString(),
                ((TextView) page.findViewById(R.id.zip_count_tv)).getText().toString(),
                ((TextView) page.findViewById(R.id.ebook_count_tv)).getText().toString()));
        // 750 of the 1000 blocks given in setUp are in use, so 75.
        assertEquals(75, ((ProgressBar) page.findViewById(R.id.storage_progress)).getProgress());

        EditText search = (EditText) page.findViewById(R.id.search_et);
        search.setText("report");
        // Enter is sent as a down and an up; the search must still run once, which the single
        // result list checks.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        View content = page.findViewById(R.id.content);
        assertEquals(1, find(content, R.id.listview).size());
        // The app comes before the files, and both matching files are listed.
        assertEquals(List.of("Reports.apk", "report.pdf", "report.jpg"), texts(content, R.id.name_tv));

        // Back hides the results but stays on the page.
        mActivity.onBackPressed();
        idle();
        assertFalse(content.isShown());
        search.setText("");
        page.findViewById(R.id.doc_ll).performClick();
        idle();
        assertEquals(List.of("report.pdf", "notes.txt"), texts(content, R.id.name_tv));
        ListView docs = (ListView) shown(content, R.id.listview);
        // Tapping a row of the category list picks its file, here notes.txt.
        docs.performItemClick(docs.getChildAt(1), 1, 1);
        assertEquals("Selected: 1", selectedCount());
    }

    @Test
    public void storageRowBrowsesFoldersAndBackClimbsOneLevel() throws Exception {
        // Real folders and files on disk, which the storage browser reads directly rather than
        // through the MediaStore.
        File root = new File(FileFragment.EXTERNAL_BASE_PATH);
        new File(root, "Docs").mkdirs();
        new File(root, "Music").mkdirs();
        new File(root, "Docs/a.txt").createNewFile();
        new File(root, "notes.txt").createNewFile();
        start();
        View page = openTab(0);
        page.findViewById(R.id.path_category_rl).performClick();

        ListView list = loadedList(page);
        List<String> names = texts(list, R.id.name_tv);
        // Folders come before files, each group in name order.
        assertTrue(names.indexOf("Docs") < names.indexOf("Music") && names.indexOf("Music") < names.indexOf("notes.txt"));
        list.performItemClick(row(list, "Docs"), list.indexOfChild(row(list, "Docs")), 0);
        list = loadedList(page);
        assertEquals(List.of("a.txt"), texts(list, R.id.name_tv));
        // The breadcrumb starts at Files and gains one entry per folder opened.
        assertEquals(List.of("Files", "Docs"), texts(shown(page, R.id.taglistview), R.id.text_title));
        row(list, "a.txt").findViewById(R.id.hook_ib).performClick();
        assertEquals("Selected: 1", selectedCount());

        // The first back climbs to the root folder; the second leaves browsing without finishing
        // the activity.
        mActivity.onBackPressed();
        list = loadedList(page);
        assertTrue(texts(list, R.id.name_tv).contains("notes.txt"));
        assertEquals(List.of("Files"), texts(shown(page, R.id.taglistview), R.id.text_title));
        mActivity.onBackPressed();
        idle();
        assertFalse(page.findViewById(R.id.content).isShown());
        assertFalse(mActivity.isFinishing());
    }

    /** The phone's MediaStore while storage is unmounted: every query gives no cursor. */
    public static class UnmountedMediaProvider extends PickerMediaProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }
    }

    @Test
    public void withNoCursorFromTheMediaStoreTheMediaTabsShowEmpty() {
        // Replaces, for this test only, the provider registered in setUp.
        Robolectric.setupContentProvider(UnmountedMediaProvider.class, "media");
        start();
        View photos = openTab(2);
        openInnerTab(photos, 1);
        assertNotNull(shown(photos, R.id.empty_layout));
        View music = openTab(3);
        openInnerTab(music, 2);
        assertNotNull(shown(music, R.id.empty_layout));
        // Each media page must show its empty layout when the query gives no cursor.
        assertNotNull(shown(openTab(4), R.id.empty_layout));
    }

    @Test
    public void contactsTaskHandsThePhoneRowsToItsListener() {
        // The same SQLite provider serves contacts; Phone.CONTENT_URI ends in data/phones, so rows
        // land in the phones table.
        Robolectric.setupContentProvider(PickerMediaProvider.class, ContactsContract.AUTHORITY);
        ContentValues values = new ContentValues();
        // NUMBER and DISPLAY_NAME are the data1 and display_name columns of that table.
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "555 0100");
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Ann");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
        List<ArrayList<ContactInfo>> results = new ArrayList<>();
        // The listener collects each result list; with AsyncTasks inline, the task has finished
        // after idle.
        new ContactAsyncTask(RuntimeEnvironment.getApplication(), results::add).execute();
        idle();
        assertEquals("Ann", results.get(0).get(0).getName());
        // The task is expected to carry the phone number in the contact's path field.
        assertEquals("555 0100", results.get(0).get(0).getPath());
    }

    @Test
    public void aFolderOpensAtItsFirstVideoAfterAnotherFolderWasScrolled() {
        for (int i = 0; i < 15; i++) {
            insertVideo("/sdcard/Movies/Trip/v" + i + ".mp4");
        }
        insertVideo("/sdcard/DCIM/Clips/c.mp4");
        start();
        View page = openTab(4);
        ListView folders = (ListView) shown(page, R.id.listview);
        folders.performItemClick(row(folders, "Trip"), folders.indexOfChild(row(folders, "Trip")), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GridView grid = (GridView) shown(page, R.id.sticky_gv);
        // Scrolls the Trip grid down to its 13th video before leaving it.
        grid.setSelection(12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        mActivity.onBackPressed();
        idle();

        folders.performItemClick(row(folders, "Clips"), folders.indexOfChild(row(folders, "Clips")), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The same grid view is reused for Clips and must start at the top again.
        assertEquals(0, grid.getFirstVisiblePosition());
        assertEquals("c.mp4", ((TextView) find(grid, R.id.album_name_tv).get(0)).getText().toString());
    }

    /** The view of the last item that the grid shows once scrolled to its end. */
    private static View lastItem(GridView grid) {
        // Scrolling to the end lays out the last item so it can be found in the tree.
        grid.setSelection(grid.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<View> covers = find(grid, R.id.hook_cover);
        // hook_cover sits directly in each item view, so the parent of the last one found is the
        // grid's last item.
        return (View) covers.get(covers.size() - 1).getParent();
    }

    /** Picks the grid's last item, ticks the section header, then taps the item again. */
    private void tickSectionAfterPickingItsLastItem(GridView grid, String header) {
        lastItem(grid).performClick();
        assertEquals("Selected: 1", selectedCount());
        grid.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tapHeader(grid, header);
        // Ticking the 31-item section stops at the cap of 30, and the item picked earlier must be
        // among them.
        assertEquals("Selected: 30", selectedCount());
        // The item is still picked, so a tap on it takes it back.
        lastItem(grid).performClick();
        assertEquals("Selected: 29", selectedCount());
    }

    @Test
    public void aMonthTickKeepsThePhotoPastTheThirtiethThatWasPickedBefore() {
        for (int i = 0; i < 31; i++) {
            // 31 photos one second apart all fall in one month and so one section.
            insertPhoto("/sdcard/DCIM/Camera/p" + i + ".jpg", "Camera", 1457000000L + i);
        }
        start();
        tickSectionAfterPickingItsLastItem((GridView) shown(openTab(2), R.id.sticky_gv), "2016-03");
    }

    @Test
    public void anAlbumTickKeepsTheSongPastTheThirtiethThatWasPickedBefore() {
        for (int i = 0; i < 31; i++) {
            // 31 songs of one album, Big, one more than the cap.
            insertSong("/sdcard/Music/s" + i + ".mp3", "Song " + i, "Ann", "Big");
        }
        start();
        View page = openTab(3);
        openInnerTab(page, 2);
        View album = hook(page, "Big");
        // Climbs from the tick to the row that is a direct child of the album list.
        while (!(album.getParent() instanceof ListView)) {
            album = (View) album.getParent();
        }
        ListView albums = (ListView) album.getParent();
        albums.performItemClick(album, albums.indexOfChild(album), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The album grid's header shows the album name with its song count.
        tickSectionAfterPickingItsLastItem((GridView) ((View) albums.getParent()).findViewById(R.id.sticky_gv), "Big(31)");
    }

    /** The view of the shown fragment of this class, searched through the nested fragments. */
    private static View fragmentView(List<Fragment> fragments, Class<?> type) {
        // A null fragment list is searched as an empty one.
        for (Fragment fragment : fragments == null ? new ArrayList<Fragment>() : fragments) {
            if (fragment != null && type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
            // Child fragment managers are searched only for fragments that are added.
            View view = fragment == null || !fragment.isAdded() ? null
                    : fragmentView(fragment.getChildFragmentManager().getFragments(), type);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private void rotate() {
        // recreate saves state, destroys the activity and builds a new one, as a rotation does.
        mController.recreate();
        mActivity = mController.get();
        idle();
    }

    @Test
    public void filesTabComesBackFromARotationWithItsBreadcrumbAndWorkingFolders() throws Exception {
        File root = new File(FileFragment.EXTERNAL_BASE_PATH);
        new File(root, "Docs/Old").mkdirs();
        new File(root, "Docs/Old/a.txt").createNewFile();
        insertFile("/sdcard/Documents/report.pdf");
        start();
        View page = openTab(0);
        page.findViewById(R.id.path_category_rl).performClick();
        for (String folder : new String[]{"Docs", "Old"}) {
            ListView list = loadedList(page);
            list.performItemClick(row(list, folder), list.indexOfChild(row(list, folder)), 0);
        }
        loadedList(page);
        page.findViewById(R.id.doc_ll).performClick();
        idle();

        rotate();
        // The old page view went with the old activity, so the panel is found again among the new
        // fragments.
        page = fragmentView(mActivity.getSupportFragmentManager().getFragments(), FileCategoryPanFragment.class);
        assertEquals("Documents(1)", ((TextView) page.findViewById(R.id.doc_count_tv)).getText().toString());
        page.findViewById(R.id.path_category_rl).performClick();
        loadedList(page);
        // The category list restored with the panel is hidden like one made before the rotation.
        assertEquals(1, find(page.findViewById(R.id.content), R.id.listview).stream().filter(View::isShown).count());
        assertEquals(List.of("Files", "Docs", "Old"), texts(shown(page, R.id.taglistview), R.id.text_title));
        View tags = shown(page, R.id.taglistview);
        ((AdapterView<?>) tags).performItemClick(((ViewGroup) tags).getChildAt(1), 1, 0);
        ListView list = loadedList(page);
        assertEquals(List.of("Files", "Docs"), texts(tags, R.id.text_title));
        list.performItemClick(row(list, "Old"), list.indexOfChild(row(list, "Old")), 0);
        // Folders still open after the rotation: Old shows a.txt.
        assertEquals(List.of("a.txt"), texts(loadedList(page), R.id.name_tv));
    }

    /** Waits until the shown folder list shows this name. */
    private static void awaitRow(View page, String name) throws InterruptedException {
        // Same polling as loadedList, but waits for a given name instead of any row.
        for (int i = 0; i < 250; i++) {
            idle();
            ListView list = (ListView) shown(page, R.id.listview);
            if (list != null && row(list, name) != null) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(name + " did not show");
    }

    @Test
    public void storageListShowsEachFileThatComesIntoTheFolder() throws Exception {
        File docs = new File(FileFragment.EXTERNAL_BASE_PATH, "Docs");
        docs.mkdirs();
        new File(docs, "a.txt").createNewFile();
        start();
        View page = openTab(0);
        page.findViewById(R.id.path_category_rl).performClick();
        ListView list = loadedList(page);
        list.performItemClick(row(list, "Docs"), list.indexOfChild(row(list, "Docs")), 0);
        awaitRow(page, "a.txt");
        for (String name : new String[]{"b.txt", "c.txt"}) {
            // Files made after the folder is shown must appear without any tap, so the list
            // follows changes on disk.
            new File(docs, name).createNewFile();
            awaitRow(page, name);
        }
    }

    @Test
    public void photoListsStayOutOfTheSavedStateAndComeBackAfterARotation() {
        // 3000 photos make lists large enough that holding them in the saved state would break the
        // size bound below.
        for (int i = 0; i < 3000; i++) {
            insertPhoto("/sdcard/DCIM/Camera/IMG_" + i + ".jpg", "Camera", 1457000000L + i);
        }
        start();
        openInnerTab(openTab(2), 1);
        Bundle state = new Bundle();
        mController.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // The state is flattened into a Parcel to measure its real size in bytes.
        state.writeToParcel(parcel, 0);
        System.out.println("saved state bytes: " + parcel.dataSize());
        // 200 * 1024 is 204800 bytes.
        assertTrue(parcel.dataSize() + " bytes", parcel.dataSize() < 200 * 1024);
        parcel.recycle();

        rotate();
        View albums = fragmentView(mActivity.getSupportFragmentManager().getFragments(),
                com.cyleto.nshare.ui.fragment.PhotoAlbumFragment.class);
        // After recreation the album list must be filled again, showing the one Camera album.
        assertEquals(List.of("Camera"), texts(albums, R.id.name_tv));
    }
}
