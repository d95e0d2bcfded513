/*
 * Writes three small PNG files to external storage, opens the preview screen at the last of them,
 * and checks the page shown, the number of thumbnails and that tapping the photo closes the
 * screen. Robolectric builds and runs the activity, and the test drains the main looper before
 * checking anything.
 */
package com.cyleto.nshare.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.cyleto.nshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewActivityTest {

    @Test
    public void showsThePhotosFromTheGivenOneAndATapCloses() throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File file = new File(Environment.getExternalStorageDirectory(), "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Real 8x8 PNGs are written so that each path handed to the activity names a file
                // that can be decoded; PNG is lossless, so the quality argument of 100 has no
                // effect.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(file.getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .putExtra("current_pos", 2).putStringArrayListExtra("gallery_datas", photos);
        PhotoPreviewActivity activity = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        // Runs any work the activity posted to the main looper during setup, so the checks below
        // see the screen in its settled state.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.photo_pager);
        assertEquals(2, pager.getCurrentItem());
        // The first child of the tabs view holds one view per photo, so three photos give three
        // children.
        assertEquals(3, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildCount());

        PhotoPreview page = null;
        // A ViewPager keeps neighbouring pages as children, in no fixed order; the page on screen
        // is the one whose left edge equals the pager's scroll offset. If no child matches, page
        // stays null and the click below throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = (PhotoPreview) pager.getChildAt(i);
            }
        }
        page.findViewById(R.id.iv_content_vpp).performClick();
        // A click on the page's image view must call finish on the activity for this to hold.
        assertTrue(activity.isFinishing());
    }
}
