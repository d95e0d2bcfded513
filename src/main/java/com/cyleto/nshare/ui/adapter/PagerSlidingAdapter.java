/*
 * Serves a view pager whose page count and titles come from a column list and whose fragments come
 * from a separate fragment list at the same index, so the two lists must line up. As a
 * FragmentStatePagerAdapter, it recreates pages from the fragment list when needed.
 * getItemPosition keeps fragments that are still present, and updatePageTitle renames a column by
 * type and refreshes the tabs.
 */
package com.cyleto.nshare.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyleto.nshare.model.Column;
import com.cyleto.nshare.ui.fragment.BaseFragment;

import java.util.ArrayList;

public class PagerSlidingAdapter extends FragmentStatePagerAdapter {

    private ArrayList<BaseFragment> mFragmentList;
    private ArrayList<Column> mColumnList;

    /**
     * Both lists are held by reference; entry i of fragmentList must belong to entry i of
     * columnList.
     */
    public PagerSlidingAdapter(FragmentManager fm,
                               ArrayList<BaseFragment> fragmentList, ArrayList<Column> columnList) {
        super(fm);
        mFragmentList = fragmentList;
        mColumnList = columnList;
    }

    /**
     * Replaces the reference only; the pager picks up the change after notifyDataSetChanged.
     */
    public void setFragments(ArrayList<BaseFragment> fragmentList) {
        mFragmentList = fragmentList;
    }

    public void setColumns(ArrayList<Column> columnList) {
        mColumnList = columnList;
    }


    @Override
    public Fragment getItem(int index) {
        return mFragmentList.get(index);
    }

    /**
     * A page whose fragment is no longer in the list is rebuilt at notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        // Example: after the fragment at index 1 is removed from a list of three, the old third
        // fragment reports index 1 and the removed fragment reports POSITION_NONE.
        int index = mFragmentList.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mColumnList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mColumnList.get(position).getName();
    }

    /**
     * Renames the first column with this type, then calls notifyDataSetChanged so the tabs read
     * the titles again; when no column matches, data is null and setName throws
     * NullPointerException.
     */
    public void updatePageTitle(int type, String pageTitle) {
        Column data = getTargetColumn(type);
        data.setName(pageTitle);
        notifyDataSetChanged();
    }

    private Column getTargetColumn(int type) {
        for (Column column : mColumnList) {
            if (column.getType() == type) {
                return column;
            }
        }
        return null;
    }
}
