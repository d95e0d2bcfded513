/*
 * Builds an ImagePagerAdapter over the path list from the launching intent and makes a tap on any
 * page finish the activity. It then binds the ViewPager to the PagerSlidingTabStrip so that the
 * pages and the thumbnail tabs move together.
 */
package com.cyleto.nshare.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.cyleto.nshare.R;
import com.cyleto.nshare.ui.adapter.ImagePagerAdapter;
import com.cyleto.nshare.view.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * Full-screen photos of "gallery_datas", opened at "current_pos", with a strip of thumbnails; a
 * tap on a photo closes it.
 */
public class PhotoPreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photopreview);
        ArrayList<String> photos = getIntent().getStringArrayListExtra("gallery_datas");
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, photos);
        adapter.setViewClickListener(new ImagePagerAdapter.ViewClickListener() {
            @Override
            public void click() {
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.photo_pager);
        pager.setAdapter(adapter);
        // This is set before setViewPager, so the strip's first notifyDataSetChanged marks this
        // position; when the extra is missing, the first photo opens.
        pager.setCurrentItem(getIntent().getIntExtra("current_pos", 0));
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);
    }
}
