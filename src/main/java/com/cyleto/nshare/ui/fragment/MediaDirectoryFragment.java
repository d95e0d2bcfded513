/*
 * Shows media grouped by folder in two stacked views: a list of buckets and a sticky-header grid
 * of every media item. Picking a bucket hides the list and shows the grid, with that bucket's
 * items moved to the front. On a fresh start, MediaAsyncTask delivers results to onLoadFinished,
 * which refills the two lists the adapters were built over. Ticks on one view reach the other
 * through the bucket-section listeners. The back key closes the grid before it leaves the
 * fragment.
 */
package com.cyleto.nshare.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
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

public class MediaDirectoryFragment extends BaseFragment implements MediaAsyncTask.LoaderCallbacks {

    /**
     * The same list object is handed to MediaAdapter in initWidget, so it is only updated in place
     * with clear and addAll.
     */
    private ArrayList<Bucket<MediaInfo>> mDataList = new ArrayList<Bucket<MediaInfo>>();// 文件夹数据列表
    private MediaAdapter mAdapter;// 文件夹适配器
    public ListView mListView;// 文件夹ListView

    private MediaStickyAdapter mStickyAdapter;
    public GridView mGridView;// 具体某一个文件夹Grid

    /**
     * Flat list of every media item for the grid; sortStickyDataList reorders it in place so the
     * chosen bucket's items come first.
     */
    private ArrayList<MediaInfo> mMediaList = new ArrayList<MediaInfo>(); // 媒体文件列表

    public MediaDirectoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mColumn is inherited from BaseFragment and is read back from the key_column argument
            // set by newInstance.
            mColumn = getArguments().getParcelable("key_column");
        }
    }

    /**
     * Keeps the column in the arguments rather than a constructor, because the system recreates
     * fragments through the empty constructor and restores their arguments.
     */
    public static MediaDirectoryFragment newInstance(Column column) {
        MediaDirectoryFragment fragment = new MediaDirectoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_column", column);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_directory, container, false);
        initView(view);
        initWidget();
        setupListener();
        // Runs last because loading notifies the adapters that initWidget has just created.
        loadData(savedInstanceState);
        return view;
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.listview);
        mGridView = (GridView) view.findViewById(R.id.sticky_gv);
        // One item per grid row.
        mGridView.setNumColumns(1);
    }

    private void initWidget() {
        // 初始化文件夹Adapter
        mAdapter = new MediaAdapter(getActivity(), mDataList);
        mListView.setAdapter(mAdapter);
        // 初始化具体文件夹Adapter
        mStickyAdapter = new MediaStickyAdapter(getActivity(), mMediaList);
        mGridView.setAdapter(mStickyAdapter);
    }

    private void setupListener() {
        ((StickyGridHeadersGridView) mGridView).setOnHeaderClickListener(mOnHeaderClickListener);
        mListView.setOnItemClickListener(mItemClickListener);

        // Both adapters report file selections to the same listener, which is inherited from
        // BaseFragment.
        mStickyAdapter.setOnSelectFileListener(mOnSelectFileListener);
        mAdapter.setOnSelectFileListener(mOnSelectFileListener);
        mAdapter.setOnBucketSectionClickListener(new OnBucketSectionClickListener() {

            @Override
            public void onBucketSectionChangeClick(int section, String sectionText, boolean isCheck) {
                // A bucket ticked in the folder list is passed on, by its section name, to the
                // grid's item list.
                AppUtils.selectDataBySection(mMediaList, sectionText, isCheck); // 选择某个bucket下所有文件
            }
        });

        mStickyAdapter.setOnBucketSectionClickListener(new OnBucketSectionClickListener() {

            @Override
            public void onBucketSectionChangeClick(int section, String sectionText, boolean isCheck) {
                // The reverse path: a section header ticked in the grid is passed on to the bucket
                // list by name.
                AppUtils.selectBucketDataBySection(mDataList, sectionText, isCheck); // 选择某个bucket下所有文件
            }
        });
    }

    private void loadData(Bundle savedInstanceState) {
        // Only a fresh start queries media; after recreation the work goes to
        // onRestoreInstanceData instead.
        if (savedInstanceState == null) {
            new MediaAsyncTask(getActivity(), MediaAsyncTask.TYPE_MEDIA_DIRECTORY, this).execute();
            // The dialog is dismissed in onLoadFinished once the task delivers its results.
            showLoadingDialog();
        } else {
            onRestoreInstanceData(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bucket list goes in as a Serializable, so every Bucket it holds must be serializable
        // when the state is written.
        outState.putParcelableArrayList("key_obj_list", mMediaList);
        outState.putSerializable("key_bucket_list", mDataList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceData(Bundle savedState) {
    }

    @Override
    public void onLoadFinished(MediaTemp tmp) {
        // 文件夹数据
        mDataList.clear();
        // Filled in place because the adapters were built over these list objects.
        mDataList.addAll(tmp.getBucketList());
        mAdapter.notifyDataSetChanged();

        // 具体文件夹数据
        mMediaList.clear();
        mMediaList.addAll(tmp.getMediaList());
        dismissLoadingDialog();

        // 数据加载完成之后回显个数
        if (null != mOnFileLoadListener) {
            // The count reported is the number of buckets, not of media items.
            mOnFileLoadListener.onFileLoadDone(KeyConstants.DATATYPE_MEDIA_DIRECTORY, mDataList.size());
        }
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            handleClickSpecificSection(position); // 点击部分操作
        }
    };

    /**
     * Hides the list at once, reorders the grid data, then shows the grid about 100 ms later and
     * scrolls it to the first row, where the chosen bucket now starts.
     */
    private void handleClickSpecificSection(int position) {
        mListView.setVisibility(View.INVISIBLE);
        // Reorders before the grid becomes visible, so its first rows belong to the chosen bucket.
        sortStickyDataList(position);
        int dataindex = position * 3 + position; // 每一部分的对应在列表中的位置
        DebugTools.d("sticky2 index: " + dataindex);

        // A Handler built with no arguments uses the calling thread's looper, which is the main
        // thread inside a click callback.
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
        // Runs at once, before the delayed runnable, so the grid already has the new order when it
        // is shown.
        mStickyAdapter.notifyDataSetChanged();
    }

    /**
     * Stable partition of mMediaList by the bucket's name: matching items keep their order at the
     * front, and all others follow in their order. Example: sections A,B,A,C with bucket A give
     * A,A,B,C. A new list collects the result while mMediaList is read. selectPos must be a valid
     * index into mDataList, or get throws.
     */
    private void sortStickyDataList(int selectPos) {
        String bucketString = mDataList.get(selectPos).getName();
        ArrayList<MediaInfo> selectStickyList = new ArrayList<MediaInfo>();
        int stickyDatasize = mMediaList.size();
        for (int i = 0; i < stickyDatasize; i++) {
            MediaInfo data = mMediaList.get(i);
            if (bucketString.equals(data.getSectionName())) {
                selectStickyList.add(data);
            }
        }

        stickyDatasize = mMediaList.size();
        for (int i = 0; i < stickyDatasize; i++) {
            MediaInfo data = mMediaList.get(i);
            // Items with a null section name never equal the bucket name, so they land in this
            // back part.
            if (!bucketString.equals(data.getSectionName())) {
                selectStickyList.add(data);
            }
        }
        // Copied back into the same list object that the grid adapter holds.
        mMediaList.clear();
        mMediaList.addAll(selectStickyList);
        mStickyAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyAdapterDataChanged() {
        // Clears the ticks in each adapter. The null checks cover calls made before onCreateView
        // has built the adapters.
        if (null != mAdapter) {
            mAdapter.clearAllHeaderHook();
            mAdapter.notifyDataSetChanged();
        }

        if (null != mStickyAdapter) {
            mStickyAdapter.clearAllHook();
            mStickyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        boolean consumed = false;
        // A visible grid means a bucket is open. Back then closes it, shows the list again and
        // consumes the event; otherwise BaseFragment decides.
        if (mGridView.getVisibility() == View.VISIBLE) {
            // 显示的是具体的部分数据, 隐藏部分应该显示出来
            mListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            consumed = true;
        } else {
            // 返回上一层
            consumed = super.onBackKeyPressed();
        }
        return consumed;
    }

}
