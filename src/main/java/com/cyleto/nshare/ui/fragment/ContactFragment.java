/*
 * Shows a list of buckets that can switch to a sticky-header grid of their items, using the video
 * layout and adapters. Tapping a bucket moves that bucket's items to the top of the grid and swaps
 * the list for the grid; the back key swaps them back. Choosing a whole section in either adapter
 * is copied into the other view's data through AppUtils, so both views agree. On a fresh creation,
 * ContactAsyncTask runs behind the loading dialog.
 */
package com.cyleto.nshare.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.cyleto.nshare.R;
import com.cyleto.nshare.adapter.VideoAdapter;
import com.cyleto.nshare.adapter.VideoStickyAdapter;
import com.cyleto.nshare.async.ContactAsyncTask;
import com.cyleto.nshare.interfac.OnBucketSectionClickListener;
import com.cyleto.nshare.model.Bucket;
import com.cyleto.nshare.model.Column;
import com.cyleto.nshare.model.ContactInfo;
import com.cyleto.nshare.model.VideoInfo;
import com.cyleto.nshare.utils.AppUtils;

import java.util.ArrayList;

public class ContactFragment extends BaseFragment implements ContactAsyncTask.LoaderCallbacks {
	public ListView mListView;
	public GridView mGridView;
	private View emptyView;
	private VideoAdapter mAdapter;
	private VideoStickyAdapter mStickyAdapter;
	/**
	 * Positions in this list match list-view positions, which sortStickyDataList relies on when it
	 * looks up the tapped bucket by index.
	 */
	private ArrayList<Bucket<VideoInfo>> mDataList = new ArrayList<Bucket<VideoInfo>>();
	/**
	 * Reordered in place by sortStickyDataList, so the sticky adapter keeps working on this same
	 * list object.
	 */
	private ArrayList<VideoInfo> mStickyDataList = new ArrayList<VideoInfo>();
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			handleClickSpecificSection(position);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mColumn = getArguments().getParcelable(KEY_COLUMN);
		}
	}

	public static ContactFragment newInstance(Column column) {
		ContactFragment fragment = new ContactFragment();
		Bundle args = new Bundle();
		args.putParcelable(KEY_COLUMN, column);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video, container, false);
		initView(view);
		initWidget();
		setupListener();
		loadData(savedInstanceState);
		return view;
	}

	private void initView(View view) {
		mListView = (ListView) view.findViewById(R.id.listview);
		mGridView = (GridView) view.findViewById(R.id.sticky_gv);
		// A single column makes the grid read as a list with sticky section headers.
		mGridView.setNumColumns(1);
		emptyView = view.findViewById(R.id.empty_layout);
	}

	private void initWidget() {
		mAdapter = new VideoAdapter(getActivity(), mDataList);
		mListView.setAdapter(mAdapter);
		mStickyAdapter = new VideoStickyAdapter(getActivity(), mStickyDataList,
				mGridView);
		mGridView.setAdapter(mStickyAdapter);
	}

	private void setupListener() {
		mListView.setOnItemClickListener(mItemClickListener);
		mStickyAdapter.setOnSelectFileListener(mOnSelectFileListener);
		mAdapter.setOnSelectFileListener(mOnSelectFileListener);
		// A section ticked in the bucket list marks the matching items in the grid data. The grid
		// adapter's listener below does the reverse on the buckets.
		mAdapter.setOnBucketSectionClickListener(new OnBucketSectionClickListener() {
			@Override
			public void onBucketSectionChangeClick(int position,
					String section, boolean isAdd) {
				AppUtils.selectDataBySection(mStickyDataList, section, isAdd);
			}
		});
		mStickyAdapter
				.setOnBucketSectionClickListener(new OnBucketSectionClickListener() {
					@Override
					public void onBucketSectionChangeClick(int position,
							String section, boolean isAdd) {
						AppUtils.selectBucketDataBySection(mDataList, section,
								isAdd);
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// This must succeed before onCreateView, where the listener is passed to both
			// adapters.
			mOnSelectFileListener = (OnSelectFileListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	private void loadData(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			// onLoadFinished dismisses the dialog; this screen has no contact list to fill yet.
			showLoadingDialog();
			new ContactAsyncTask(getActivity(), this).execute();
		}
	}

	@Override
	public void onLoadFinished(ArrayList<ContactInfo> contacts) {
		dismissLoadingDialog();
	}

	private void handleClickSpecificSection(int position) {
		// The list is hidden before reordering. The grid is shown 100 ms later at its first row, so
		// the reordered data is in place first.
		mListView.setVisibility(View.INVISIBLE);
		sortStickyDataList(position);

		// The Handler is created on the UI thread, since this runs from an item click, so the
		// delayed Runnable runs there as well.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				mGridView.setVisibility(View.VISIBLE);
				// Once its first layout has applied the reordered data, which keeps the old
				// position, the grid goes to its first row.
				mGridView.post(new Runnable() {
					@Override
					public void run() {
						mGridView.setSelection(0);
					}
				});
			}
		}, 100);
		mStickyAdapter.notifyDataSetChanged();
	}

	// Moves the items of the selected bucket to the front of the sticky list
	private void sortStickyDataList(int index) {
		// Two passes keep the relative order. With grid items A1, B1, A2, C1 and bucket B, the
		// first pass takes B1 and the second adds A1, A2, C1. An item whose section name is null
		// lands in the second group.
		String bucket = mDataList.get(index).getName();
		ArrayList<VideoInfo> mediasList = new ArrayList<VideoInfo>();
		int size = mStickyDataList.size();
		for (int i = 0; i < size; i++) {
			VideoInfo data = mStickyDataList.get(i);
			if (bucket.equals(data.getSectionName())) {
				mediasList.add(data);
			}
		}
		int stickyDatasize = mStickyDataList.size();
		for (int i = 0; i < stickyDatasize; i++) {
			VideoInfo data = mStickyDataList.get(i);
			if (!bucket.equals(data.getSectionName())) {
				mediasList.add(data);
			}
		}
		// The list is cleared and refilled rather than replaced, because the sticky adapter holds
		// this same list.
		mStickyDataList.clear();
		mStickyDataList.addAll(mediasList);
		mStickyAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyAdapterDataChanged() {
		if (mStickyAdapter != null) {
			mStickyAdapter.notifyDataSetChanged();
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onBackKeyPressed() {
		// While the grid is showing, back returns to the bucket list and is consumed. The list is
		// refreshed because section picks in the grid may have changed bucket selections.
		if (mGridView.getVisibility() == View.VISIBLE) {
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			return true;
		}
		return super.onBackKeyPressed();
	}
}
