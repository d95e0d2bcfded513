/*
 * Lists videos in two views: a ListView of buckets (mDataList) and a one-column sticky-header grid
 * of every video (mStickyDataList). A single VideoMediaStoreAsyncTask result fills both. Tapping a
 * bucket hides the list, moves that bucket's videos to the front of the grid data and shows the
 * grid; a back press from the grid returns to the list. A section toggle in either adapter is
 * applied through AppUtils to the other view's data, which keeps selections matched across both
 * views. Each adapter is given its list once, so both lists are cleared and refilled in place and
 * then notified.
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
import com.cyleto.nshare.async.VideoMediaStoreAsyncTask;
import com.cyleto.nshare.interfac.OnBucketSectionClickListener;
import com.cyleto.nshare.model.Bucket;
import com.cyleto.nshare.model.Column;
import com.cyleto.nshare.model.VideoInfo;
import com.cyleto.nshare.utils.AppUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;

public class VideoFragment extends BaseFragment implements
		VideoMediaStoreAsyncTask.LoaderCallbacks {
	private ArrayList<Bucket<VideoInfo>> mDataList = new ArrayList<Bucket<VideoInfo>>();
	private ArrayList<VideoInfo> mStickyDataList = new ArrayList<VideoInfo>();
	private VideoAdapter mAdapter;
	public ListView mListView;
	public GridView mGridView;
	private int lastIndicatorIndex;
	private VideoStickyAdapter mStickyAdapter;
	private View  emptyView;
	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * @param column
	 * 
	 * @return A new instance of fragment VideoFragment.
	 */

	public static VideoFragment newInstance(Column column) {
		// The column goes into the arguments bundle, and onCreate reads it back from there.
		VideoFragment fragment = new VideoFragment();
		Bundle args = new Bundle();
		args.putParcelable("key_column", column);
		fragment.setArguments(args);
		return fragment;
	}

	public VideoFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mColumn = getArguments().getParcelable("key_column");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View layout = inflater.inflate(R.layout.fragment_video, container, false);
		initView(layout);
		initWidget();
		setupListener();
		loadData(savedInstanceState);
		initRefreshLayout();
		return layout;
	}

	private void initView(View layout) {
		mListView = (ListView) layout.findViewById(R.id.listview);
		mGridView = (GridView) layout.findViewById(R.id.sticky_gv);
		// With one column the grid shows one video per row beneath its bucket headers.
		mGridView.setNumColumns(1);
		emptyView = layout.findViewById(R.id.empty_layout);
	}

	private void initRefreshLayout() {

	}

	private void initWidget() {
		mAdapter = new VideoAdapter(getActivity(), mDataList);
		mListView.setAdapter(mAdapter);
		mStickyAdapter = new VideoStickyAdapter(getActivity(), mStickyDataList,
				mGridView);
		mGridView.setAdapter(mStickyAdapter);

	}

	private void setupListener() {
		((StickyGridHeadersGridView) mGridView).setOnHeaderClickListener(mOnHeaderClickListener);
		mListView.setOnItemClickListener(mItemClickListener);
		mStickyAdapter.setOnSelectFileListener(mOnSelectFileListener);
		mAdapter.setOnSelectFileListener(mOnSelectFileListener);

		// A section toggled in the bucket list marks or unmarks the grid videos whose section
		// matches bucketTitle.
		mAdapter.setOnBucketSectionClickListener(new OnBucketSectionClickListener() {

			@Override
			public void onBucketSectionChangeClick(int bucketPosition,
					String bucketTitle, boolean isSelected) {
				AppUtils.selectDataBySection(mStickyDataList, bucketTitle,
						isSelected);
			}
		});
		// The reverse direction: a header toggled in the grid updates the matching bucket in
		// mDataList.
		mStickyAdapter
				.setOnBucketSectionClickListener(new OnBucketSectionClickListener() {

					@Override
					public void onBucketSectionChangeClick(int bucketPosition,
							String bucketTitle, boolean isSelected) {
						AppUtils.selectBucketDataBySection(mDataList, bucketTitle, isSelected);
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
			mOnSelectFileListener = (BaseFragment.OnSelectFileListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	private void loadData(Bundle savedInstanceState) {
		// When a saved state exists no task is started, so nothing is loaded here.
		if (savedInstanceState == null) {
			// The loading dialog stays up until onLoadFinished dismisses it.
			showLoadingDialog();
			(new VideoMediaStoreAsyncTask(getActivity(), this)).execute();
		}
	}

	/*
	 * Deal listview item click action
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position is used as an index into mDataList by sortStickyDataList.
			handleClickSpecificSection(position);
		}
	};

	@Override
	public void onLoadFinished(ArrayList<VideoInfo> list,
			ArrayList<Bucket<VideoInfo>> data) {
		mDataList.clear();
		mDataList.addAll(data);
		mAdapter.notifyDataSetChanged();
		mStickyDataList.clear();
		mStickyDataList.addAll(list);
		mStickyAdapter.notifyDataSetChanged();
		// The empty view depends on the number of buckets, not the number of videos.
		emptyView.setVisibility(mDataList.size() > 0 ? View.GONE : View.VISIBLE);
		dismissLoadingDialog();
	}

	/*
	 * deal click action
	 * @param position
	 */
	private void handleClickSpecificSection(int position) {
		lastIndicatorIndex = position;
		// Hides the list at once; the grid is shown after 100 ms, once the reordered data has gone
		// to the adapter, at its first row so the chosen bucket shows first.
		mListView.setVisibility(View.INVISIBLE);

		// The grid data is reordered before the grid is made visible.
		sortStickyDataList(position);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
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

	/*
	 * according to user click action sorting content,Sort out clicked video
	 * bucket to the header.
	 * @param position
	 */
	private void sortStickyDataList(int position) {
		// With no buckets loaded the grid data is left unchanged.
		if (mDataList == null || mDataList.size() <= 0) {
			return;
		}
		String bucketName = mDataList.get(position).getName();

		VideoInfo item;
		ArrayList<VideoInfo> sortIcons=new ArrayList<VideoInfo>();
		int size=mStickyDataList.size();
		// Two passes: the first keeps the clicked bucket's videos and the second keeps all the
		// others, each pass in its existing order. For example, sections A,B,A,C with A clicked
		// become A,A,B,C, and every video appears exactly once.
		for (int i = 0; i < size; i++) {
			item=mStickyDataList.get(i);
			if(bucketName.equals(item.getSectionName())){
				sortIcons.add(item);
			}
		}
		
		int listSize=mStickyDataList.size();
		for(int i=0;i<listSize;i++){
			item=mStickyDataList.get(i);
			if(!bucketName.equals(item.getSectionName())){
				sortIcons.add(item);
			}
		}
		// The list is refilled in place because the sticky adapter was given this same object.
		mStickyDataList.clear();
		mStickyDataList.addAll(sortIcons);
		mStickyAdapter.notifyDataSetChanged();
	}
	@Override
	public void notifyAdapterDataChanged() {
		if (mAdapter != null) {
			// Header hooks are cleared before either adapter is notified, so the redraw that
			// follows reflects the cleared state.
			mAdapter.clearAllHeaderHook();
		}
		if (mStickyAdapter != null) {
			mStickyAdapter.notifyDataSetChanged();
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public boolean onBackKeyPressed() {
		boolean consumed = false;
		 // While the grid is showing, back returns to the bucket list and is reported as consumed;
		 // otherwise BaseFragment decides.
		 if(mGridView.getVisibility() == View.VISIBLE){
			 mListView.setVisibility(View.VISIBLE);
			 mGridView.setVisibility(View.GONE);
			    mAdapter.notifyDataSetChanged();
			    consumed=true;
		 }else{
			 consumed=super.onBackKeyPressed();
		 }
		
	    return consumed;
	}
}
