package com.cyleto.nshare;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.nshare.ui.adapter.CategoryAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The five picking tabs of the start screen, driven as a user does, over a MediaStore in SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTabsTest {
    private MainActivity mActivity;

    @Before
    public void setUp() {
        NShareApplication.mApkDatas.clear();
        NShareApplication.myApkList.clear();
        NShareApplication.mPhotoDatas.clear();
        NShareApplication.mPhotoAlbumDatas.clear();
        NShareApplication.mMusicDatas.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(PickerMediaProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
    }

    private void start() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tab strip's tab and returns the page's view. */
    private View openTab(int index) {
        ViewGroup strip = (ViewGroup) mActivity.findViewById(R.id.category_tabs);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(index).performClick();
        idle();
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.category_vp);
        return ((CategoryAdapter) pager.getAdapter()).getFragments().get(index).getView();
    }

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
            if (view.getVisibility() == View.VISIBLE && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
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
        installApp("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        start();

        View page = openTab(1);
        assertEquals(List.of("NShare", "Notes"), texts(page, R.id.name_tv));

        View notes = (View) find(page, R.id.name_tv).get(1).getParent().getParent();
        notes.performClick();
        assertEquals("Selected: 1", selectedCount());
    }
}
