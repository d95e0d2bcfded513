/*
 * Shows the artist tab as a ListView of artist buckets (mDataList, through MediaAdapter) and a
 * one-column sticky-header grid of every file (mMediaList, through MediaStickyAdapter). A fresh
 * start loads both lists with MediaAsyncTask behind a loading dialog that onLoadFinished
 * dismisses; a recreated view takes them from the saved-state bundle. Tapping an artist hides the
 * list, moves that artist's files to the front of mMediaList and shows the grid at its first row,
 * and the back key returns to the list. Checking a section in either adapter updates the selection
 * in the other list through AppUtils.
 */
package com.cyleto.nshare.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.R;
import com.cyleto.nshare.adapter.MediaAdapter;
import com.cyleto.nshare.adapter.MediaStickyAdapter;
import com.cyleto.nshare.async.MediaAsyncTask;
import com.cyleto.nshare.interfac.OnBucketSectionClickListener;
import com.cyleto.nshare.model.Bucket;
import com.cyleto.nshare.model.Column;
import com.cyleto.nshare.model.MediaInfo;
import com.cyleto.nshare.model.MediaTemp;
import com.cyleto.nshare.utils.AppUtils;
import com.cyleto.nshare.utils.DebugTools;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;

/**
 * Filename       : MediaArtistFragment
 * Description    : Hold artist info
 */
public class MediaArtistFragment extends BaseFragment implements MediaAsyncTask.LoaderCallbacks {

    /**
     * Shows the artist buckets; hidden while the grid is up and shown again by onBackKeyPressed.
     */
    public ListView mListView;

    /**
     * Declared as GridView but cast to StickyGridHeadersGridView in setupListener, so the
     * sticky_gv view in the layout must be of that type.
     */
    public GridView mGridView;

    private MediaAdapter mAdapter;

    private MediaStickyAdapter mStickyAdapter;

    /**
     * Artist buckets behind mAdapter; changed only in place, since the adapter holds this list
     * object.
     */
    private ArrayList<Bucket<MediaInfo>> mDataList = new ArrayList<Bucket<MediaInfo>>();

    /**
     * Every file behind mStickyAdapter, reordered in place when an artist is tapped.
     */
    private ArrayList<MediaInfo> mMediaList = new ArrayList<MediaInfo>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumn = getArguments().getParcelable("key_column");
        }
    }

    public static MediaArtistFragment newInstance(Column column) {
        MediaArtistFragment fragment = new MediaArtistFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_column", column);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: adapters need the views, listeners need the adapters, and a restore
        // notifies the adapters.
        View view = inflater.inflate(R.layout.fragment_media_artist, container, false);
        initView(view);
        initWidget();
        setupListener();
        loadData(savedInstanceState);
        return view;
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.listview);
        mGridView = (GridView) view.findViewById(R.id.sticky_gv);
        mGridView.setNumColumns(1);
    }

    private void initWidget() {
        mAdapter = new MediaAdapter(getActivity(), mDataList);
        mListView.setAdapter(mAdapter);
        mStickyAdapter = new MediaStickyAdapter(getActivity(), mMediaList);
        mGridView.setAdapter(mStickyAdapter);
    }

    private void setupListener() {
        ((StickyGridHeadersGridView) mGridView).setOnHeaderClickListener(mOnHeaderClickListener);
        mListView.setOnItemClickListener(mItemClickListener);
        mStickyAdapter.setOnSelectFileListener(mOnSelectFileListener);
        mAdapter.setOnSelectFileListener(mOnSelectFileListener);
        // A section checked in the artist list marks matching files in mMediaList, and a header
        // checked in the grid marks the matching bucket in mDataList, keeping both selections in
        // step.
        mAdapter.setOnBucketSectionClickListener(new OnBucketSectionClickListener() {
            @Override
            public void onBucketSectionChangeClick(int position, String section, boolean isCheck) {
                AppUtils.selectDataBySection(mMediaList, section, isCheck);
            }
        });
        mStickyAdapter.setOnBucketSectionClickListener(new OnBucketSectionClickListener() {
            @Override
            public void onBucketSectionChangeClick(int position, String section, boolean isCheck) {
                AppUtils.selectBucketDataBySection(mDataList, section, isCheck);
            }
        });
    }

    private void loadData(Bundle savedInstanceState) {
        // The dialog is shown once the task is started and closed in onLoadFinished; a restore
        // from the bundle shows no dialog.
        if (savedInstanceState == null) {
            new MediaAsyncTask(getActivity(), MediaAsyncTask.TYPE_MEDIA_ARTIST, this).execute();
            showLoadingDialog();
        } else {
            onRestoreInstanceData(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onRestoreInstanceData; files go in as a Parcelable list,
        // buckets as Serializable.
        outState.putParcelableArrayList("key_obj_list", mMediaList);
        outState.putSerializable("key_bucket_list", mDataList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceData(Bundle savedState) {
        ArrayList<MediaInfo> mediaList = savedState.getParcelableArrayList("key_obj_list");
        ArrayList<Bucket<MediaInfo>> bucketList = (ArrayList<Bucket<MediaInfo>>) savedState.getSerializable("key_bucket_list");
        // The saved lists are added to whatever the fields already hold, and the shared-list
        // adapters are then notified to redraw.
        mMediaList.addAll(mediaList);
        mDataList.addAll(bucketList);
        mAdapter.notifyDataSetChanged();
        mStickyAdapter.notifyDataSetChanged();
        super.onRestoreInstanceData(savedState);
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            DebugTools.d("item2 onclick position: " + position);
            handleClickSpecificSection(position);
        }
    };

    private void handleClickSpecificSection(int position) {
        // INVISIBLE rather than GONE, so the list keeps its layout space while hidden.
        mListView.setVisibility(View.INVISIBLE);
        sortStickyDataList(position);
        // index is position times four, so position 2 gives 8; it is only written to the debug
        // log, and the grid always scrolls to row 0.
        int index = position * 3 + position;
        DebugTools.d("sticky2 index: " + index);
        // The grid appears 100 ms later on a Handler bound to the calling thread's looper, while
        // the notify at the end of this method runs at once.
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

    // Moves the files of the clicked bucket to the front of the list
    private void sortStickyDataList(int position) {
        // Unlike the album tab, there is no empty-list check here, so position must be a valid
        // index into mDataList. Songs with no artist share a bucket whose name is null.
        String bucketName = mDataList.get(position).getName();
        ArrayList<MediaInfo> mediasList = new ArrayList<>();
        MediaInfo data;
        // The first pass collects the tapped artist's files in order and the second adds the rest
        // in order, so sections [X, Y, X] with X tapped become [X, X, Y].
        int stickyDatasize = mMediaList.size();
        for (int i = 0; i < stickyDatasize; i++) {
            data = mMediaList.get(i);
            if (TextUtils.equals(bucketName, data.getSectionName())) {
                mediasList.add(data);
            }
        }
        stickyDatasize = mMediaList.size();
        for (int i = 0; i < stickyDatasize; i++) {
            data = mMediaList.get(i);
            if (!TextUtils.equals(bucketName, data.getSectionName())) {
                mediasList.add(data);
            }
        }
        // Refilled in place rather than replaced, since mStickyAdapter holds this list object.
        mMediaList.clear();
        mMediaList.addAll(mediasList);
        mStickyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished(MediaTemp mediaTemp) {
        // Both lists are replaced in place; no empty view is toggled here, and the bucket count
        // goes to the load listener with the artist data type.
        mDataList.clear();
        mDataList.addAll(mediaTemp.getBucketList());
        mAdapter.notifyDataSetChanged();
        mMediaList.clear();
        mMediaList.addAll(mediaTemp.getMediaList());
        mStickyAdapter.notifyDataSetChanged();
        dismissLoadingDialog();
        if (mOnFileLoadListener != null) {
            mOnFileLoadListener.onFileLoadDone(KeyConstants.DATATYPE_MEDIA_ARTIST, mDataList.size());
        }
    }

    @Override
    public void notifyAdapterDataChanged() {
        // The null checks let this run before onCreateView has built the adapters; hooks are
        // cleared before each redraw.
        if (mAdapter != null) {
            mAdapter.clearAllHeaderHook();
            mAdapter.notifyDataSetChanged();
        }
        if (mStickyAdapter != null) {
            mStickyAdapter.clearAllHook();
            mStickyAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onBackKeyPressed() {
        // While the grid is showing, back returns to the artist list and is consumed by returning
        // true; otherwise the base class decides.
        if (mGridView.getVisibility() == View.VISIBLE) {
            mListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return super.onBackKeyPressed();
    }

}
