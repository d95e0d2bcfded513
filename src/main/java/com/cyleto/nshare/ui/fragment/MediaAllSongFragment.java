/*
 * Shows every song in a one-column sticky-header grid, with a side bar of letters that jumps to
 * the first song of a section. Songs arrive from MediaAsyncTask in onLoadFinished, or from the
 * saved-state bundle when the view is recreated. Both paths refill mDataList in place, notify the
 * adapter and rebuild sectionPositionMap. They then show the side bar and hide the empty view only
 * when there are songs.
 */
package com.cyleto.nshare.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.nshare.R;
import com.cyleto.nshare.adapter.MediaAllSongAdapter;
import com.cyleto.nshare.async.MediaAsyncTask;
import com.cyleto.nshare.model.Column;
import com.cyleto.nshare.model.MediaInfo;
import com.cyleto.nshare.model.MediaTemp;
import com.cyleto.nshare.view.SideBar;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Filename       : MediaAllSongFragment
 * Description    : Hold music all songs
 */
public class MediaAllSongFragment extends BaseFragment implements MediaAsyncTask.LoaderCallbacks {

    public StickyGridHeadersGridView mGridView;

    private MediaAllSongAdapter mAdapter;

    /**
     * The adapter holds this list object, so it is only changed in place with clear and addAll.
     */
    private ArrayList<MediaInfo> mDataList = new ArrayList<MediaInfo>();

    private SideBar mSideBar;

    private View emptyView;

    private TextView mCharIndexTv;

    /**
     * Maps each section name to the index in mDataList of its first song; rebuilt by
     * classifySongBySection after every load or restore.
     */
    private HashMap<String, Integer> sectionPositionMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumn = getArguments().getParcelable("key_column");
        }
    }

    public static MediaAllSongFragment newInstance(Column column) {
        MediaAllSongFragment fragment = new MediaAllSongFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_column", column);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, then adapter, then listeners, then data: the side-bar listener and the restore
        // path both rely on the adapter already existing.
        View view = inflater.inflate(R.layout.fragment_media_all, container, false);
        initView(view);
        initWidget();
        setupListener(view);
        loadData(savedInstanceState);
        initRefreshLayout();
        return view;
    }

    private void initView(View view) {
        mGridView = (StickyGridHeadersGridView) view.findViewById(R.id.sticky_gv);
        mSideBar = (SideBar) view.findViewById(R.id.sidebar);
        mCharIndexTv = (TextView) view.findViewById(R.id.char_index_tv);
        mSideBar.setTextView(mCharIndexTv);
        // Hidden until data is present; the load and restore paths show it only once the list is
        // non-empty.
        mSideBar.setVisibility(View.GONE);
        emptyView = view.findViewById(R.id.empty_layout);
    }

    private void initRefreshLayout() {
    }

    private void initWidget() {
        mAdapter = new MediaAllSongAdapter(getActivity(), mDataList);
        mGridView.setAdapter(mAdapter);
        mGridView.setNumColumns(1);
    }

    private void setupListener(View view) {
        mAdapter.setOnSelectFileListener(mOnSelectFileListener);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {

                // Letters with no songs are ignored. The stored index becomes a grid position by
                // adding the adapter's getHeaderId for that index and subtracting one: index 10
                // with a header id of 2 selects position 11.
                if (sectionPositionMap.containsKey(s)) {
                    int position = sectionPositionMap.get(s);
                    int correctpos = (int) (position + mAdapter.getHeaderId(position) - 1);
                    mGridView.setSelection(correctpos);
                }

            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back under the same key in onRestoreInstanceData.
        outState.putParcelableArrayList("key_obj_list", mDataList);
        super.onSaveInstanceState(outState);
    }

    private void loadData(Bundle savedInstanceState) {
        // A null bundle means a fresh start and a background load; otherwise the songs come from
        // the bundle.
        if (savedInstanceState == null) {
            new MediaAsyncTask(getActivity(), MediaAsyncTask.TYPE_MEDIA_ALL_SONGS, this).execute();
        } else {
            onRestoreInstanceData(savedInstanceState);
        }
    }

    @Override
    protected void onRestoreInstanceData(Bundle savedState) {
        // Copied first: when the pager hands this same fragment back, the saved list is mDataList
        // itself. Cleared before adding, so a restore never duplicates songs.
        ArrayList<MediaInfo> mediaList = new ArrayList<MediaInfo>(savedState.<MediaInfo>getParcelableArrayList("key_obj_list"));
        mDataList.clear();
        mDataList.addAll(mediaList);
        mAdapter.notifyDataSetChanged();
        classifySongBySection();
        emptyView.setVisibility(mDataList.size() > 0 ? View.GONE : View.VISIBLE);
        mSideBar.setVisibility(mDataList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifyAdapterDataChanged() {
        // The null check lets this run before onCreateView has built the adapter; hooks are
        // cleared before the redraw.
        if (mAdapter != null) {
            mAdapter.clearAllHook();
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onLoadFinished(MediaTemp mediaTemp) {
        // A null result or null song list keeps the current data, but the loading dialog is
        // dismissed in every case.
        if (mediaTemp != null && mediaTemp.getMediaList() != null) {
            mDataList.clear();
            mDataList.addAll(mediaTemp.getMediaList());
            mAdapter.notifyDataSetChanged();
            classifySongBySection();
            emptyView.setVisibility(mDataList.size() > 0 ? View.GONE : View.VISIBLE);
            mSideBar.setVisibility(mDataList.size() > 0 ? View.VISIBLE : View.GONE);
        }
        dismissLoadingDialog();
    }

    // Records the first position of each section for the side bar
    private void classifySongBySection() {
        // Cleared first, so no entry from an earlier load stays in place.
        sectionPositionMap.clear();
        // Sections [A, A, B, C, C] give A to 0, B to 2 and C to 3.
        for (int i = 0; i < mDataList.size(); i++) {
            MediaInfo mediaInfo = mDataList.get(i);
            // Only the first index is kept for each section.
            if (!sectionPositionMap.containsKey(mediaInfo.getSectionName())) {
                sectionPositionMap.put(mediaInfo.getSectionName(), i);
            }
        }
    }

}
