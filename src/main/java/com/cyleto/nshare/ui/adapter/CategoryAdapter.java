/*
 * Builds one tab page per configured column and serves those fragments to a view pager. The
 * constructor reads the column list from AppUtils and maps each column type to a matching fragment
 * subclass. It stores each fragment and its title at the same index of two parallel lists, which
 * getItem, getCount and getPageTitle then read by position. Pages appear in the order the column
 * list returns them.
 */
package com.cyleto.nshare.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.model.Column;
import com.cyleto.nshare.ui.fragment.ApkFragment;
import com.cyleto.nshare.ui.fragment.BaseFragment;
import com.cyleto.nshare.ui.fragment.FileCategoryPanFragment;
import com.cyleto.nshare.ui.fragment.MusicFragment;
import com.cyleto.nshare.ui.fragment.PhotoFragment;
import com.cyleto.nshare.ui.fragment.VideoFragment;
import com.cyleto.nshare.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends FragmentPagerAdapter {

    /**
     * Pages in display order; index i here always pairs with index i of mFragmentTitles.
     */
    private final List<BaseFragment> mFragments = new ArrayList<>();
    private final List<String> mFragmentTitles = new ArrayList<>();

    public CategoryAdapter(Context context, FragmentManager fm) {
        super(fm);
        initFragmentlist(context);
    }

    /**
     * A column whose type matches none of the five constants leaves fragment null and gets no
     * page, so the page count can be smaller than the column count.
     */
    private void initFragmentlist(Context context) {
        ArrayList<Column> mColumnList = AppUtils.getColumnList(context);

        // column types: 1001 photo, 1002 music, 1003 video, 1004 apps, 1006 files
        for (Column column : mColumnList) {
            BaseFragment fragment = null;
            if (KeyConstants.DATATYPE_FILE == column.getType()) {
                fragment = FileCategoryPanFragment.newInstance(column);
            } else if (KeyConstants.DATATYPE_APK == column.getType()) {
                fragment = ApkFragment.newInstance(column);
            } else if (KeyConstants.DATATYPE_PHOTO == column.getType()) {
                fragment = PhotoFragment.newInstance(column);
            } else if (KeyConstants.DATATYPE_MUSIC == column.getType()) {
                fragment = MusicFragment.newInstance(column);
            } else if (KeyConstants.DATATYPE_VIDEO == column.getType()) {
                fragment = VideoFragment.newInstance(column);
            }

            // A fragment that reports itself as already added is skipped and never enters this
            // pager.
            if (fragment != null && !fragment.isAdded()) {
                addFragment(fragment, column.getName());
            }
        }
    }

    public List<BaseFragment> getFragments() {
        return mFragments;
    }

    /**
     * Appends to both lists together so that a fragment and its title keep the same position; a
     * page added after the adapter is attached to a pager also needs notifyDataSetChanged before
     * the pager shows it.
     */
    public void addFragment(BaseFragment fragment, String title) {
        mFragments.add(fragment);
        mFragmentTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitles.get(position);
    }

}
