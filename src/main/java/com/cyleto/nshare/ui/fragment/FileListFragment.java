/*
 * Reads its folder path from the arguments that newInstance sets, falling back to
 * FileFragment.EXTERNAL_BASE_PATH when there are no arguments, and starts a FileLoader for that
 * path once the activity exists. Loaded entries are copied into mDataList, the same list the
 * FileListAdapter was built on, so the adapter is notified rather than replaced. Row taps go to
 * the Callbacks set through setListener, and the adapter's tick goes to mOnSelectFileListener.
 */
package com.cyleto.nshare.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyleto.nshare.R;
import com.cyleto.nshare.adapter.FileListAdapter;
import com.cyleto.nshare.async.FileLoader;
import com.cyleto.nshare.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder level of the storage browser: lists the folder through FileLoader; a row tap goes to
 * the Callbacks (a folder opens), the tick selects.
 */
public class FileListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<FileInfo>> {
    /**
     * The fragment uses one loader, so a fixed id is enough; on re-creation, initLoader reuses the
     * existing loader instead of starting a new load.
     */
    private static final int LOADER_ID = 0;

    /**
     * The adapter shares this list, so it must be changed in place and never reassigned.
     */
    private ArrayList<FileInfo> mDataList = new ArrayList<FileInfo>();
    private FileListAdapter mAdapter;
    private String mPath;
    private Callbacks mListener;

    public interface Callbacks {
        public void onFileSelected(FileInfo file);
    }

    public FileListFragment() {
    }

    public static FileListFragment newInstance(String path) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putString(FileFragment.PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Callbacks listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments that exist but have no PATH give a null path, not the fallback.
        mPath = getArguments() != null ? getArguments().getString(FileFragment.PATH) : FileFragment.EXTERNAL_BASE_PATH;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setEmptyView(view.findViewById(R.id.empty_layout));
        mAdapter = new FileListAdapter(getActivity(), mDataList);
        mAdapter.setOnSelectFileListener(mOnSelectFileListener);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When no listener is set, a row tap does nothing.
                if (mListener != null) {
                    mListener.onFileSelected(mAdapter.getItem(position));
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starting the loader here, after onCreateView, means mAdapter already exists when
        // onLoadFinished uses it.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<List<FileInfo>> onCreateLoader(int id, Bundle args) {
        return new FileLoader(getActivity(), mPath);
    }

    @Override
    public void onLoadFinished(Loader<List<FileInfo>> loader, List<FileInfo> data) {
        // Clearing and refilling keeps the same list object the adapter was given.
        mDataList.clear();
        mDataList.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<FileInfo>> loader) {
        mAdapter.clear();
    }

    @Override
    public void notifyAdapterDataChanged() {
        // mAdapter is null until onCreateView runs, so the call is skipped before then.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
