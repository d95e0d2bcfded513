/*
 * Hosts the music tabs: a ViewPager with a sliding tab strip whose pages are child fragments built
 * from the columns that AppUtils.getMediaColumnList returns, picked by column type. Each child
 * gets the activity's file-selection listener and this fragment as its load listener. The selected
 * tab is tracked in mIndex, and back presses and refresh requests are forwarded to the children.
 * The activity must implement OnSelectFileListener, which onAttach checks. This check runs before
 * onCreateView, where the children receive the listener while the pager is built.
 */
package com.cyleto.nshare.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.R;
import com.cyleto.nshare.interfac.OnFileLoadListener;
import com.cyleto.nshare.model.Column;
import com.cyleto.nshare.ui.adapter.PagerSlidingAdapter;
import com.cyleto.nshare.utils.AppUtils;
import com.cyleto.nshare.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class MusicFragment extends BaseFragment implements OnFileLoadListener {

    public ViewPager mViewPager;// ViewPager
    private PagerSlidingTabStrip mTabStrip;// 滑动Tab
    private PagerSlidingAdapter mAdapter;

    private ArrayList<BaseFragment> mFragmentList;// Fragment集合
    /**
     * Index of the selected page, set by the tab strip's page listener; it starts at 0, the first
     * tab.
     */
    private int mIndex; // 当前选中Tab的index
    private ArrayList<Column> mColumnList;

    public MusicFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mColumn is inherited from BaseFragment and comes from the key_column argument
            // written by newInstance.
            mColumn = getArguments().getParcelable("key_column");
        }
    }

    /**
     * Stores the column in the arguments so it is restored when the system recreates the fragment
     * through the empty constructor.
     */
    public static MusicFragment newInstance(Column column) {
        MusicFragment fragment = new MusicFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_column", column);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        initView(view);
        initWidget(view);
        setupListener();
        return view;
    }

    private void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.content_vp);
    }

    private void initWidget(View view) {
        initViewPagerWidget(view);
    }

    private void setupListener() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity serves as the selection listener; an activity of another type
            // ends in a ClassCastException.
            mOnSelectFileListener = (OnSelectFileListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    private void loadData() {
    }

    private void initViewPagerWidget(View view) {
        // 初始化分类信息
        mColumnList = AppUtils.getMediaColumnList(getActivity());
        // 设置分类
        mFragmentList = getFragmentList(mColumnList);
        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        mAdapter = new PagerSlidingAdapter(getChildFragmentManager(), mFragmentList, mColumnList);
        mViewPager.setAdapter(mAdapter);
        // Pages within two of the current one keep their views and loaded data; pages further away
        // may be destroyed.
        mViewPager.setOffscreenPageLimit(2);

        mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setScrollSmooth(false);
        mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Remembered so that onBackKeyPressed sends the key to the tab the user is on.
                mIndex = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        mTabStrip.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Maps each column's type to its fragment and wires the listeners before adding it. The result
     * keeps the order of categoryList, and the adapter receives both lists, so tab titles and
     * pages line up by index.
     */
    private ArrayList<BaseFragment> getFragmentList(ArrayList<Column> categoryList) {
        ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
        for (Column column : categoryList) {
            BaseFragment fragment = null;
            if (KeyConstants.DATATYPE_MEDIA_ALL_SONG == column.getType()) {
                fragment = MediaAllSongFragment.newInstance(column);
            } else if (KeyConstants.DATATYPE_MEDIA_ARTIST == column.getType()) {
                fragment = MediaArtistFragment.newInstance(column);
            } else if (KeyConstants.DATATYPE_MEDIA_ALBUM == column.getType()) {
                fragment = MediaAlbumFragment.newInstance(column);
            } else if (KeyConstants.DATATYPE_MEDIA_DIRECTORY == column.getType()) {
                fragment = MediaDirectoryFragment.newInstance(column);
            }

            fragment.setOnSelectFileListener(mOnSelectFileListener);
            fragment.setOnFileLoadListener(this);
            // Fragments that are already added are left out of the pager list.
            if (fragment != null && !fragment.isAdded()) {
                fragmentList.add(fragment);
            }
        }
        return fragmentList;
    }

    @Override
    public void notifyAdapterDataChanged() {
        // Every tab is refreshed, so a hidden tab keeps no tick of a cleared selection.
        if (null != mFragmentList) {
            for (BaseFragment fragment : mFragmentList) {
                fragment.notifyAdapterDataChanged();
            }
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        // mIndex indexes the same list the pages come from, so the visible tab handles the key and
        // decides whether it is consumed.
        BaseFragment fragment = mFragmentList.get(mIndex);
        return fragment.onBackKeyPressed();
    }

    @Override
    public void onFileLoadDone(int type, int count) {

    }
}
