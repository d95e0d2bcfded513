/*
 * Shows camera photos in a sticky-header grid backed by mDataList, a list this fragment fills and
 * its StickyGridAdapter displays. onCreateView binds the views, builds the adapter over that list,
 * wires the listeners and then loads the data. Loading first tries the photo data PhotoLoadUtils
 * already holds. If there is none, it starts a PhotoAsyncTask whose onLoadFinished callback
 * refills the list, closes the loading dialog, reports the count to the parent and shows or hides
 * the empty view. The adapter is created in initWidget, which must run before loadData because
 * loadData notifies it.
 */
package com.cyleto.nshare.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.R;
import com.cyleto.nshare.adapter.StickyGridAdapter;
import com.cyleto.nshare.async.PhotoAsyncTask;
import com.cyleto.nshare.model.Bucket;
import com.cyleto.nshare.model.Column;
import com.cyleto.nshare.model.PhotoInfo;
import com.cyleto.nshare.utils.PhotoLoadUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class PhotoCameraFragment extends BaseFragment implements PhotoAsyncTask.LoaderCallbacks {
    private ArrayList<PhotoInfo> mDataList = new ArrayList<>();
    private StickyGridAdapter mAdapter;
    @Bind(R.id.sticky_gv) public StickyGridHeadersGridView mGridView;
    private View emptyView;
    /**
     * A fragment rebuilt through this no-argument constructor has no mColumn set.
     */
    public PhotoCameraFragment() {
    }
    /**
     * The column is kept only in this field, not in the arguments bundle, so it is not carried
     * over when the system rebuilds the fragment.
     */
    public PhotoCameraFragment(Column column) {
        mColumn = column;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_photo_camera, container, false);

        initView(layout);
        initWidget();
        setupListener(layout);
        loadData(savedInstanceState);
        initRefreshLayout();

        return layout;
    }

    private void initView(View layout) {
        ButterKnife.bind(this, layout);
        mGridView = (StickyGridHeadersGridView) layout.findViewById(R.id.sticky_gv);
        emptyView = layout.findViewById(R.id.empty_layout);
    }
    private void initRefreshLayout(){};
    private void initWidget() {
        // The adapter is given mDataList itself; every later load clears and refills that same
        // list object, then calls notifyDataSetChanged.
        mAdapter = new StickyGridAdapter(getActivity(), mDataList, mGridView);
        mGridView.setAdapter(mAdapter);
    }


    private void setupListener(View layout) {
        mGridView.setOnHeaderClickListener(mOnHeaderClickListener);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // The adapter reports selections straight to mOnSelectFileListener, which
        // PhotoFragment.getFragmentList sets on this fragment when it creates it.
        mAdapter.setOnSelectFileListener(mOnSelectFileListener);
    }
    private void loadData(Bundle savedInstanceState) {
        if(savedInstanceState == null) {
            // camera pictures are type 0
            ArrayList<PhotoInfo> data = PhotoLoadUtils
                    .GetPhotoDataByType(0);
            // On this path neither mOnFileLoadListener nor the empty view is touched; both are
            // only updated in onLoadFinished.
            if (data.size() > 0) {
                mDataList.clear();
                mDataList.addAll(data);
                mAdapter.notifyDataSetChanged();
            } else {
                (new PhotoAsyncTask(getActivity(),
                        PhotoAsyncTask.TYPE_PHOTO_CAMERA, this)).execute();
            }
        } else {
            // A restored fragment loads its list again (see onRestoreInstanceData).
            onRestoreInstanceData(savedInstanceState);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The photo list stays out of the saved state, which a few thousand photos would take past
        // its size limit.
        super.onSaveInstanceState(outState);
    }

    /**
     * Passing null makes loadData take the fresh-start branch; passing the saved bundle would send
     * loadData back here again.
     */
    @Override
    protected void onRestoreInstanceData(Bundle savedState) {
        // The list is not saved, so it is loaded as on a fresh start.
        loadData(null);
    }
    @Override
    public void onDestroy() {
        // Runs the ViewBinder's unbind, which sets mGridView to null.
        ButterKnife.unbind(this);
        super.onDestroy();
    }
    @Override
    public void onLoadFinished(ArrayList<PhotoInfo> list, ArrayList<Bucket<PhotoInfo>> extra) {
        mDataList.clear();
        mDataList.addAll(list);
        mAdapter.notifyDataSetChanged();
        dismissLoadingDialog();
        if (mOnFileLoadListener != null) {
            mOnFileLoadListener.onFileLoadDone(KeyConstants.DATATYPE_PHOTO_CAMERA,mDataList.size());
        }
        // For example, zero photos shows the empty layout, while five hides it.
        emptyView.setVisibility(mDataList.size() > 0 ? View.GONE : View.VISIBLE);
    }
    @Override
    public void notifyAdapterDataChanged() {
        // mAdapter stays null until onCreateView has run initWidget, and the parent can call this
        // before that.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
