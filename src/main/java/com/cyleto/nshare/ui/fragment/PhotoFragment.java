/*
 * Hosts the photo pages in a ViewPager with a tab strip, one child fragment per column returned by
 * AppUtils.getPhotoColumnList. onAttach takes the activity as the selection listener, and
 * onCreateView then builds the pages, giving each child that listener and this fragment as its
 * load listener. onPageSelected keeps mIndex on the visible page, so a back press goes to that
 * page's fragment. notifyAdapterDataChanged passes the refresh on to every page. The column
 * argument reaches the fragment only through newInstance, because onCreate reads it from the
 * arguments bundle.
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

public class PhotoFragment extends BaseFragment implements OnFileLoadListener {
	private ArrayList<Column> mColumnList;
	private ArrayList<BaseFragment> mFragmentList;
	private PagerSlidingAdapter mAdapter;
	public ViewPager mViewPager;
	private PagerSlidingTabStrip mTabStrip;
	private int mIndex = 0;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param column
	 * 
	 * @return A new instance of fragment PhotoFragment.
	 */

	public static PhotoFragment newInstance(Column column) {
		// Putting the column in the arguments bundle lets onCreate read it back, including after
		// the system rebuilds the fragment.
		PhotoFragment fragment = new PhotoFragment();
		Bundle args = new Bundle();
		args.putParcelable("key_column", column);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mColumn = getArguments().getParcelable("key_column");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The activity must implement BaseFragment.OnSelectFileListener; otherwise the
			// ClassCastException is thrown again with the activity named in its message.
			mOnSelectFileListener = (BaseFragment.OnSelectFileListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_photo, container, false);
		initView(layout);
		initWidget(layout);
		setupListener(layout);
		loadData();
		return layout;
	}

	private void loadData() {

	}

	private void setupListener(View layout) {

	}

	private void initView(View layout) {
		mViewPager = (ViewPager) layout.findViewById(R.id.content_vp);
	}

	private void initWidget(View layout) {
		initViewPagerWidget(layout);
	}

	private void initViewPagerWidget(View layout) {
		// onAttach runs before onCreateView, so mOnSelectFileListener is already set when the
		// children are built and given it.
		mColumnList = AppUtils.getPhotoColumnList(getActivity());
		mFragmentList = getFragmentList(mColumnList);
		// Using the child fragment manager makes the pages belong to this fragment rather than to
		// the activity.
		mAdapter = new PagerSlidingAdapter(getChildFragmentManager(), mFragmentList,
				mColumnList);
		mViewPager.setAdapter(mAdapter);
		// Up to two pages on each side of the current one stay created while the user swipes.
		mViewPager.setOffscreenPageLimit(2);
		mTabStrip = ((PagerSlidingTabStrip) layout.findViewById(R.id.tabs));
		mTabStrip.setScrollSmooth(false);
		mTabStrip.setViewPager(mViewPager);
		mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				// mIndex tracks the visible page for onBackKeyPressed.
				mIndex = index;
			}
		});
		// Both the adapter and the strip are notified once the pager, the strip and the listener
		// are all set up.
		mAdapter.notifyDataSetChanged();
		mTabStrip.notifyDataSetChanged();
	}

	private ArrayList<BaseFragment> getFragmentList(ArrayList<Column> columnList) {
		BaseFragment fragment;
		ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
		for (Column column : columnList) {
			fragment = null;
			// 1007: camera photos, 1008: photo albums
			if (KeyConstants.DATATYPE_PHOTO_CAMERA == column.getType()) {
				fragment = new PhotoCameraFragment(column);
			} else if (KeyConstants.DATATYPE_PHOTO_ALBUM == column.getType()) {
				fragment = new PhotoAlbumFragment(column);
			}
			// Each child sends selections to the activity and its load results to this fragment's
			// onFileLoadDone.
			fragment.setOnSelectFileListener(mOnSelectFileListener);
			fragment.setOnFileLoadListener(this);
			if (fragment == null || fragment.isAdded()) {
				continue;
			}
			// Pages follow the order of columnList, which is the list the adapter also receives,
			// so page i, tab i and mFragmentList.get(i) all refer to the same column.
			fragmentList.add(fragment);
		}
		return fragmentList;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFileLoadDone(int type, int size) {

	}

	@Override
	public void notifyAdapterDataChanged() {
		// Every page is refreshed, so a hidden page keeps no tick of a cleared selection.
		if (mFragmentList != null) {
			// Each child refreshes its own adapter; VideoFragment, for example, also clears its
			// header hooks first.
			for (BaseFragment fragment : mFragmentList) {
				fragment.notifyAdapterDataChanged();
			}
		}
	}

	@Override
	public boolean onBackKeyPressed() {
		// mIndex starts at 0, so before any swipe the back press goes to the first page.
		BaseFragment fragment = mFragmentList.get(mIndex);
		return fragment.onBackKeyPressed();
	}
}
