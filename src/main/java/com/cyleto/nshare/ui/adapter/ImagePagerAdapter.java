/*
 * Pages through a list of photo paths, creating a PhotoPreview for each page that loads its path
 * and forwards taps to an optional ViewClickListener. Pages are plain views: instantiateItem adds
 * the view to the container and returns it as the page key, destroyItem removes it, and
 * isViewFromObject compares by identity. As an icon tab provider, it supplies each photo's path
 * instead of an icon resource.
 */
package com.cyleto.nshare.ui.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.nshare.ui.activity.PhotoPreview;
import com.cyleto.nshare.view.PagerSlidingTabStrip;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

    private List<String> photos;
    private Activity mContext;
    private ViewClickListener mViewClickListener;

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.mViewClickListener = viewClickListener;
    }

    public ImagePagerAdapter(Activity context, List<String> photos) {
        this.photos = photos;
        this.mContext = context;
    }

    /**
     * A null list gives zero pages; the list is held by reference, so changes to it need
     * notifyDataSetChanged.
     */
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // A new preview is built for every page that is instantiated; nothing is reused between
        // pages.
        PhotoPreview photo = new PhotoPreview(mContext);
        container.addView(photo);
        photo.loadImage(photos.get(position));
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewClickListener != null) {
                    mViewClickListener.click();
                }

            }
        });
        return photo;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getPageIconResId(int position) {
        return 0;
    }

    @Override
    public String getPageIconPath(int position) {
        return photos.get(position);
    }

    public interface ViewClickListener {
        void click();
    }
}
