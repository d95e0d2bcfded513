/*
 * Lists the files of one category (zip, e-book, document or keyword search) for picking. The
 * category and keyword come from the arguments. loadFileCategoryData clears the screen, writes
 * both back to the arguments and starts FileCategoryAsyncTask. onLoadFinished then fills the list
 * and switches between the list and the empty view. Tapping a row flips its selection and reports
 * it to OnSelectFileListener. For a search, apps in NShareApplication.mApkDatas whose names
 * contain the keyword are placed ahead of the task's results, so apps appear only once that shared
 * list has been filled.
 */
package com.cyleto.nshare.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalritec.android.horizontallistview.HorizontalListView;
import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.R;
import com.cyleto.nshare.adapter.FileListAdapter;
import com.cyleto.nshare.async.FileCategoryAsyncTask;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.ui.adapter.StorageTagAdapter;
import com.cyleto.nshare.utils.FileHelper;

import java.util.ArrayList;

public class FileCategoryFragment extends BaseFragment implements FileCategoryAsyncTask.LoaderCallbacks {
    /**
     * Stored as a Serializable under KEY_COLUMN, not as the Parcelable Column the other tabs keep
     * under that key.
     */
    private FileHelper.FileCategory mCategory;
    private String mKeyword;
    public ListView mListView;
    private HorizontalListView mTagListview;
    private FileListAdapter mAdapter;
    private StorageTagAdapter mTagAdapter;
    /**
     * Holds at most one label, the name of the current category. A category other than the four
     * checked gets no label.
     */
    private ArrayList<String> mTagList = new ArrayList<String>();
    private ArrayList<FileInfo> mDataList = new ArrayList<FileInfo>();
    private View emptyView;
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            performSelected(position);
        }
    };
    private AdapterView.OnItemClickListener mTagItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The arguments from newInstance are required; loadFileCategoryData writes to them
            // later and fails if there are none.
            mCategory = (FileHelper.FileCategory) getArguments().
                    getSerializable(KEY_COLUMN);
            mKeyword = getArguments().getString(KEY_WORD);
        }
    }

    public static FileCategoryFragment newInstance(FileHelper.FileCategory category,
            String keyword) {
        FileCategoryFragment fragment = new FileCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_COLUMN, category);
        args.putString(KEY_WORD, keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_category, container,
                false);
        initView(view);
        initWidget();
        setupListener();
        loadData(savedInstanceState);
        return view;
    }

    private void initView(View view) {
        mTagListview = (HorizontalListView) view.findViewById(R.id.taglistview);
        mListView = (ListView) view.findViewById(R.id.listview);
        emptyView = view.findViewById(R.id.empty_layout);
    }

    private void initWidget() {
        mAdapter = new FileListAdapter(getActivity(), mDataList);
        mListView.setAdapter(mAdapter);
        mTagAdapter = new StorageTagAdapter(getActivity(), mTagList);
        mTagListview.setAdapter(mTagAdapter);
    }

    private void setupListener() {
        mListView.setOnItemClickListener(mItemClickListener);
        mAdapter.setOnSelectFileListener(mOnSelectFileListener);
        mTagListview.setOnItemClickListener(mTagItemClickListener);
    }

    private void loadData(Bundle savedInstanceState) {
        // A fragment recreated from its state starts with an empty list too.
        if (savedInstanceState == null || mDataList.isEmpty()) {
            loadFileCategoryData(mCategory, mKeyword);
        }
    }

    /**
     * Public so a caller can switch the category of a live fragment. The view must already be
     * built, because mAdapter is used here without a null check.
     */
    public void loadFileCategoryData(FileHelper.FileCategory category,
            String keyword) {
        mCategory = category;
        mTagList.clear();
        // Both lists are emptied and redrawn first, so the old rows are gone while the new load
        // runs.
        mDataList.clear();
        mAdapter.notifyDataSetChanged();
        if (mTagAdapter != null) {
            mTagAdapter.notifyDataSetChanged();
        }
        if (category == FileHelper.FileCategory.Zip) {
            mTagList.add(getString(R.string.cateroty_zip));
        } else if (category == FileHelper.FileCategory.Ebook) {
            mTagList.add(getString(R.string.cateroty_eobbk));
        } else if (category == FileHelper.FileCategory.Doc) {
            mTagList.add(getString(R.string.cateroty_doc));
        } else if (category == FileHelper.FileCategory.Search) {
            mTagList.add(getString(R.string.cateroty_search));
            // Only a search replaces the stored keyword; other categories keep the previous one,
            // while the task always receives the keyword passed in.
            mKeyword = keyword;
        }
        // The arguments are saved with the fragment, so a recreated one loads this category again.
        getArguments().putSerializable(KEY_COLUMN, category);
        getArguments().putString(KEY_WORD, mKeyword);
        showLoadingDialog();
        // Every call starts a new task, and onLoadFinished rebuilds the list from its result. If
        // two loads overlap, the last one to finish decides what is shown.
        new FileCategoryAsyncTask(getActivity(), category, keyword, this)
                .execute();
    }

    private void performSelected(int position) {
        // Selection is an int flag. A value of 1 flips to 0 and is reported as removed; any other
        // value, 0 included, flips to 1 and is reported as added.
        FileInfo data = mDataList.get(position);
        if (data.getIsSelected() == 1) {
            data.setIsSelected(0);
            if (mOnSelectFileListener != null) {
                mOnSelectFileListener.onRemoveFile(data);
            }
        } else {
            data.setIsSelected(1);
            if (mOnSelectFileListener != null) {
                mOnSelectFileListener.onAddFile(data);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished(ArrayList<FileInfo> dataList) {
        dismissLoadingDialog();
        // Cleared again because the list is rebuilt whole from this result.
        mDataList.clear();
        // add apk
        if (mCategory == FileHelper.FileCategory.Search) {
            addApkType();
        }
        mDataList.addAll(dataList);
        mAdapter.notifyDataSetChanged();
        // The empty view and the list swap on the combined count, so a search with only app
        // matches still shows the list.
        emptyView.setVisibility(mDataList.size() > 0 ? View.GONE
                : View.VISIBLE);
        mListView.setVisibility(mDataList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void addApkType() {
        // An empty or null keyword adds no apps. The match is a case-insensitive substring test:
        // the keyword "Map" matches an app named "maps viewer".
        if (!TextUtils.isEmpty(mKeyword)) {
            for (FileInfo fileInfo : NShareApplication.mApkDatas) {
                if (fileInfo.getName().toLowerCase().contains(
                        mKeyword.toLowerCase())) {
                    mDataList.add(fileInfo);
                }
            }
        }
    }

    @Override
    public void notifyAdapterDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        return super.onBackKeyPressed();
    }
}
