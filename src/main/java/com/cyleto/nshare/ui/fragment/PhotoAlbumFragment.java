/*
 * Shows photos by album in two stacked views: a list of buckets and a sticky-header grid of all
 * photos. Tapping a bucket hides the list and shows the grid, with that bucket's photos moved to
 * the front. loadData first uses photos and buckets already held by PhotoLoadUtils and starts
 * PhotoAsyncTask only when no photos are held; the task's results arrive in onLoadFinished. Both
 * paths refill, in place, the two lists the adapters were built over. Ticks in one view are passed
 * to the other through the section listeners, and the back key closes the grid before it leaves
 * the fragment.
 */
package com.cyleto.nshare.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.R;
import com.cyleto.nshare.adapter.PhotoAlbumAdapter;
import com.cyleto.nshare.adapter.StickyGridAdapter;
import com.cyleto.nshare.async.PhotoAsyncTask;
import com.cyleto.nshare.interfac.OnBucketSectionClickListener;
import com.cyleto.nshare.model.Bucket;
import com.cyleto.nshare.model.Column;
import com.cyleto.nshare.model.PhotoInfo;
import com.cyleto.nshare.utils.AppUtils;
import com.cyleto.nshare.utils.PhotoLoadUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;

/**
 * Suppresses the lint check raised by the Column constructor; the system recreates fragments
 * through the empty constructor.
 */
@SuppressLint("ValidFragment")
public class PhotoAlbumFragment extends BaseFragment implements PhotoAsyncTask.LoaderCallbacks {

    private ArrayList<Bucket<PhotoInfo>> mDataList = new ArrayList<Bucket<PhotoInfo>>();// 文件夹数据列表
    private PhotoAlbumAdapter mAdapter;// 文件夹适配器
    public ListView mListView;// 文件夹ListView

    private StickyGridAdapter mStickyAdapter;
    /**
     * Bound by ButterKnife and assigned again in initView. ButterKnife.unbind in onDestroy sets it
     * back to null, which is why onBackKeyPressed checks it.
     */
    @Bind(R.id.sticky_gv)
    public StickyGridHeadersGridView mGridView;// 具体某一个文件夹Grid 3Column

    private ArrayList<PhotoInfo> mStickyDataList = new ArrayList<PhotoInfo>();
    private View emptyView; // 空布局
    /**
     * Position of the bucket most recently opened from the list.
     */
    private int lastIndicatorIndex; // 最近点击的文件夹章节部分

    public PhotoAlbumFragment(Column column) {
        mColumn = column;
    }

    public PhotoAlbumFragment() {
        // Required empty public constructor
    }

    @SuppressLint("ValidFragment")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_album, container, false);
        initView(view);
        initWidget();
        setupListener(view);
        loadData(savedInstanceState);
        return view;
    }

    private void initView(View view) {
        // Bind runs first so the annotated field is set; the lookups that follow set the grid
        // again and find the other views.
        ButterKnife.bind(PhotoAlbumFragment.this, view);

        mListView = (ListView) view.findViewById(R.id.listview);
        mGridView = (StickyGridHeadersGridView) view.findViewById(R.id.sticky_gv);
        emptyView = view.findViewById(R.id.empty_layout);
    }

    private void initRefreshLayout() {

    }

    private void initWidget() {
        initAlbumWidget();
        initSpecificAlbumWidget();
    }

    private void initAlbumWidget() {
        // ListView
        mAdapter = new PhotoAlbumAdapter(getActivity(), mDataList);
        mListView.setAdapter(mAdapter);
    }

    private void initSpecificAlbumWidget() {
        // The grid adapter receives the grid view as well as the photo list.
        mStickyAdapter = new StickyGridAdapter(getActivity(), mStickyDataList, mGridView);
        mGridView.setAdapter(mStickyAdapter);
    }

    private void setupListener(View view) {
        mGridView.setOnHeaderClickListener(mOnHeaderClickListener);
        mListView.setOnItemClickListener(mAlbumItemClickListener);

        mStickyAdapter.setOnSelectFileListener(mOnSelectFileListener);
        mAdapter.setOnSelectFileListener(mOnSelectFileListener);
        mAdapter.setOnBucketSectionClickListener(new OnBucketSectionClickListener() {

            @Override
            public void onBucketSectionChangeClick(int section, String sectionText, boolean isCheck) {
                // A bucket ticked in the album list is passed on, by its section name, to the
                // grid's photo list.
                AppUtils.selectDataBySection(mStickyDataList, sectionText, isCheck); // 选择某个bucket下所有文件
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

    /**
     * 加载数据(子线程)
     *
     * @param savedInstanceState Boundle保存的数据
     */
    private void loadData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // 查看全局缓存中有无数据,无数据直接加载数据
            ArrayList<PhotoInfo> photoDatas = PhotoLoadUtils.GetPhotoDataByType(1);
            ArrayList<Bucket<PhotoInfo>> bucketList = PhotoLoadUtils.GetPhotoBucket();
            // Only the photo count decides whether held data is used: an empty photo list starts
            // the task even if buckets are held. On the held-data path onLoadFinished is not
            // called, so no load count is reported.
            if (photoDatas.size() > 0) {
                // 文件夹数据
                mDataList.clear();
                mDataList.addAll(bucketList);
                mAdapter.notifyDataSetChanged();

                // 具体文件夹数据
                mStickyDataList.clear();
                mStickyDataList.addAll(photoDatas);
                mStickyAdapter.notifyDataSetChanged();
            } else {
                // Results come back through onLoadFinished.
                new PhotoAsyncTask(getActivity(), PhotoAsyncTask.TYPE_PHOTO_BUCKET, this).execute();
            }
        } else {
            // 恢复时重新加载数据
            onRestoreInstanceData(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The photo lists stay out of the saved state, which a few thousand photos would take past
        // its size limit.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceData(Bundle savedState) {
        // The lists are not saved, so they are loaded as on a fresh start.
        loadData(null);

        // The base class handling runs after the reload has started.
        super.onRestoreInstanceData(savedState);
    }

    /**
     * 文件夹监听器，下一步进入具体文件夹内图片显示，Grid显示方式
     */
    private AdapterView.OnItemClickListener mAlbumItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            handleClickSpecificSection(position); // 点击部分操作
        }
    };

    /**
     * 具体文件夹部分操作
     *
     * @param position 点击的位置
     */
    private void handleClickSpecificSection(int position) {
        // Written on each bucket tap.
        lastIndicatorIndex = position;
        mListView.setVisibility(View.INVISIBLE);
        int dataindex = getPositionByBucketName(mDataList.get(position).getName()) + position * 3;
        // Reorders before the grid is shown, so its first rows belong to the chosen bucket.
        sortStickyDataList(position);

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
        // becomes visible.
        mStickyAdapter.notifyDataSetChanged();
    }

    /**
     * 排序(主要是将需要显示的文件夹数据与其它文件夹数据进行顺序调整)显示需要的位置
     *
     * @param selectPos 点击item
     */
    private void sortStickyDataList(int selectPos) {
        // mDataList, 选择的部分,根据部分命名相等,找出然后放到最前, 注意原来是已经是是无序的,所以应创建一个新的ArrayList,然后才赋值给mStickyDataList
        if (null == mDataList || mDataList.size() <= 0) {
            // With no buckets nothing is reordered; otherwise selectPos must be below mDataList's
            // size, or get throws.
            return;
        }

        // Stable partition by the bucket name. Example: sections A,B,A,C with bucket A give
        // A,A,B,C. Photos whose section name differs, including null, keep their relative order
        // after the matches.
        String bucketString = mDataList.get(selectPos).getName();
        ArrayList<PhotoInfo> selectStickyList = new ArrayList<PhotoInfo>();
        int stickyDatasize = mStickyDataList.size();
        for (int i = 0; i < stickyDatasize; i++) {
            PhotoInfo data = mStickyDataList.get(i);
            if (bucketString.equals(data.getSectionName())) {
                selectStickyList.add(data);
            }
        }

        stickyDatasize = mStickyDataList.size();
        for (int i = 0; i < stickyDatasize; i++) {
            PhotoInfo data = mStickyDataList.get(i);
            if (!bucketString.equals(data.getSectionName())) {
                selectStickyList.add(data);
            }
        }
        // Copied back into the same list object the grid adapter holds.
        mStickyDataList.clear();
        mStickyDataList.addAll(selectStickyList);
        mStickyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Sets the bound grid field to null, so later back presses skip the grid branch.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(ArrayList<PhotoInfo> stickyDatas, ArrayList<Bucket<PhotoInfo>> bucketList) {
        // 文件夹数据
        mDataList.clear();
        mDataList.addAll(bucketList);
        mAdapter.notifyDataSetChanged();

        // 具体文件夹数据
        mStickyDataList.clear();
        mStickyDataList.addAll(stickyDatas);
        mStickyAdapter.notifyDataSetChanged();

        // 数据加载完成之后回显个数
        if (null != mOnFileLoadListener) {
            // The count reported is the number of photos, not of buckets.
            mOnFileLoadListener.onFileLoadDone(KeyConstants.DATATYPE_PHOTO_ALBUM, mStickyDataList.size());
        }
        // The empty layout is shown only when no bucket was found.
        emptyView.setVisibility(mDataList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 获取指定列表的位置
     *
     * @param bucketName bucketName
     * @return position
     */
    private int getPositionByBucketName(String bucketName) {
        // Returns the index of the first photo in the bucket. It returns 0 when the name is null
        // or empty or no photo matches, which is indistinguishable from a match at index 0.
        // Example: sections B,A,A with name A return 1.
        if (!TextUtils.isEmpty(bucketName)) {
            int stickyDatasize = mStickyDataList.size();
            for (int i = 0; i < stickyDatasize; i++) {
                PhotoInfo data = mStickyDataList.get(i);
                if (bucketName.equals(data.getSectionName())) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public void notifyAdapterDataChanged() {
        // 包含两个adapter
        if (null != mAdapter) {
            // Clears the ticks in both adapters. The null checks cover calls made before
            // onCreateView has built them.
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
        // The null check covers calls made after onDestroy has unbound the grid.
        if (null != mGridView && mGridView.getVisibility() == View.VISIBLE) {
            // 显示的是具体的部分数据, 隐藏部分应该显示出来
            mListView.setVisibility(View.VISIBLE);
            // Resets the view's own scroll offset before it is hidden.
            mGridView.scrollTo(0, 0);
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
