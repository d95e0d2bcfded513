/*
 * Shows the album tab as two views over shared data: a ListView of album buckets (mDataList,
 * through MediaAdapter) and a one-column sticky-header grid of every file (mMediaList, through
 * MediaStickyAdapter). Both lists are filled from MediaAsyncTask in onLoadFinished, or from the
 * saved-state bundle when the view is recreated. Tapping a bucket hides the list, moves that
 * bucket's files to the front of mMediaList and shows the grid at its first row. The back key
 * hides the grid and shows the list again. Checking a section in either adapter updates the
 * selection in the other view's list through AppUtils.
 */
package com.cyleto.nshare.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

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
import com.cyleto.nshare.utils.MusicLoadUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;

/**
 * Filename       : MediaAlbumFragment.java
 * Description    : 专辑分类的fragment，专辑列表和点击专辑后显示的文件列表
 */
public class MediaAlbumFragment extends BaseFragment implements MediaAsyncTask.LoaderCallbacks {

    /**
     * Shows the album buckets; hidden while the grid is up and shown again by onBackKeyPressed.
     */
    public ListView mListView;

    /**
     * Declared as GridView but cast to StickyGridHeadersGridView in setupListener, so the
     * sticky_gv view in the layout must be of that type.
     */
    public GridView mGridView;

    private MediaAdapter mAdapter;

    private MediaStickyAdapter mStickyAdapter;

    private View rootView;

    /**
     * Album buckets behind mAdapter; the adapter holds this same list object, so it is only
     * changed in place with clear and addAll, never reassigned.
     */
    private ArrayList<Bucket<MediaInfo>> mDataList = new ArrayList<Bucket<MediaInfo>>();

    /**
     * Flat list of every file behind mStickyAdapter, reordered in place by sortStickyDataList so
     * the tapped album comes first.
     */
    private ArrayList<MediaInfo> mMediaList = new ArrayList<MediaInfo>();

    private FragmentManager mFragmentManager;

    private View emptyView;

    /**
     * Position of the last tapped bucket, set in handleClickSpecificSection.
     */
    private int lastIndicatorIndex;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads back the Column that newInstance put into the arguments; mColumn belongs to
            // BaseFragment.
            mColumn = getArguments().getParcelable("key_column");
        }
    }

    /**
     * The column travels in the arguments bundle, which Android keeps when it recreates the
     * fragment, so onCreate can always read it back.
     */
    public static MediaAlbumFragment newInstance(Column column) {
        MediaAlbumFragment fragment = new MediaAlbumFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_column", column);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views must exist before adapters are set on them, and adapters must exist
        // before listeners are attached and before a restore notifies them.
        rootView = inflater.inflate(R.layout.fragment_media_album, container, false);
        initView(rootView);
        initWidget();
        setupListener();
        loadData(savedInstanceState);
        initRefreshLayout();
        return rootView;
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.listview);
        mGridView = (GridView) view.findViewById(R.id.sticky_gv);
        // One column, so the grid reads as a list of files under sticky section headers.
        mGridView.setNumColumns(1);
        emptyView = view.findViewById(R.id.empty_layout);
    }

    private void initRefreshLayout() {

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
        // A section checked in the bucket list marks the matching files in mMediaList, and a
        // header checked in the grid marks the matching bucket in mDataList, so both views show
        // the same selection.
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

    /**
     * Caps a list at SEND_FILE_LIMIT_NUM entries: within the limit the same list object is
     * returned; above it a new list holds the first entries, the rest get setIsSelected(0) and a
     * toast is shown. With a limit of 3 and 5 items, items 0 to 2 are kept and items 3 and 4 are
     * unselected.
     */
    private ArrayList<MediaInfo> checkSuperLimit(ArrayList<MediaInfo> list) {
        ArrayList<MediaInfo> newList = list;
        if (list.size() > OnSelectFileListener.SEND_FILE_LIMIT_NUM) {
            newList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (i < OnSelectFileListener.SEND_FILE_LIMIT_NUM) {
                    newList.add(list.get(i));
                } else {
                    list.get(i).setIsSelected(0);
                }
            }
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.send_file_num_limit), Toast.LENGTH_SHORT).show();
        }
        return newList;
    }

    private void loadData(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the data is loaded in the background and arrives
        // in onLoadFinished; otherwise both lists come back from the bundle.
        if (savedInstanceState == null) {
            MusicLoadUtils.GetMusicDataByType(2);
            MusicLoadUtils.GetMusicBucket(2);
            new MediaAsyncTask(getActivity(), MediaAsyncTask.TYPE_MEDIA_ALBUM, this).execute();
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
        // The saved lists are added to whatever the fields already hold; since the adapters share
        // these list objects, notifying them is enough to redraw.
        mMediaList.addAll(mediaList);
        mDataList.addAll(bucketList);
        mAdapter.notifyDataSetChanged();
        mStickyAdapter.notifyDataSetChanged();
        super.onRestoreInstanceData(savedState);
    }

    /**
     * 更新相册分类列表
     *
     * @param list
     */
    public void updateData(ArrayList<Bucket<MediaInfo>> list) {
        // Replaces only the bucket list; mMediaList and the grid adapter are left as they are.
        mDataList.clear();
        mDataList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished(MediaTemp mediaTemp) {
        // Both lists are replaced in place and each adapter notified; the empty view and the count
        // sent to the load listener with the album data type both depend on the bucket count only.
        mDataList.clear();
        mDataList.addAll(mediaTemp.getBucketList());
        mAdapter.notifyDataSetChanged();
        mMediaList.clear();
        mMediaList.addAll(mediaTemp.getMediaList());
        mStickyAdapter.notifyDataSetChanged();
        emptyView.setVisibility(mDataList.size() > 0 ? View.GONE : View.VISIBLE);
        if (mOnFileLoadListener != null) {
            mOnFileLoadListener.onFileLoadDone(KeyConstants.DATATYPE_MEDIA_ALBUM, mDataList.size());
        }

    }

    /**
     * 单击专辑listview的item事件，显示该专辑下的文件
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            handleClickSpecificSection(position);
        }
    };

    /**
     * 显示点击相册的列表的item的所有文件
     *
     * @param position 该item的位置
     */
    private void handleClickSpecificSection(int position) {
        // The list is made INVISIBLE rather than GONE, so it keeps its layout space while hidden.
        lastIndicatorIndex = position;
        mListView.setVisibility(View.INVISIBLE);
        sortStickyDataList(position);
        // The grid appears 100 ms later on a Handler bound to the calling thread's looper, while
        // the notify at the end of this method runs at once, before that delay ends.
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

    /**
     * 把点击的相册分类下的所有文件置于指定list的最前方
     *
     * @param position 点击的列表所在位置
     */
    private void sortStickyDataList(int position) {
        // An empty bucket list leaves mMediaList untouched; otherwise position must index a
        // bucket. Two passes make a stable split: with sections [A, B, A, C] and bucket A tapped,
        // the result is [A, A, B, C], each group keeping its order. TextUtils.equals treats two
        // nulls as equal, so a null bucket name matches files with no section name.
        if (mDataList != null && mDataList.size() > 0) {
            String bucketName = mDataList.get(position).getName();
            ArrayList<MediaInfo> mediasList = new ArrayList<>();
            MediaInfo data;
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
        // While the grid is showing, back returns to the bucket list and is consumed by returning
        // true; otherwise the base class decides.
        if (mGridView != null && mGridView.getVisibility() == View.VISIBLE) {
            mListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return super.onBackKeyPressed();
    }

}
