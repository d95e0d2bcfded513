/*
 * A storage overview panel that shows used and total space and file counts for three categories,
 * and opens child panels in its content area: a storage browser or a category or search file list.
 * Clicks on the category rows and the storage row, and Enter in the search box, all lead into
 * addFragment. addFragment finds or creates the child by tag, hides every other tracked child,
 * shows the chosen one and reveals the container. Category counts arrive later through
 * onLoadFileCategory from a task started while the view is built. Back presses go first to the
 * storage browser and then close the content area.
 */
package com.cyleto.nshare.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.R;
import com.cyleto.nshare.async.FileCategorySimpleInfoAsyncTask;
import com.cyleto.nshare.model.CategoryInfo;
import com.cyleto.nshare.model.Column;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.utils.FileHelper;
import com.cyleto.nshare.utils.SDCardInfo;
import com.cyleto.nshare.utils.StorageUtil;

import java.util.ArrayList;

public class FileCategoryPanFragment extends BaseFragment implements FileCategorySimpleInfoAsyncTask.OnLoadFileCategoryListener,
        View.OnClickListener {

    /**
     * Only ever the starting value of mType; addFragment is never called with this tag.
     */
    private static final String TAG_CATEGORY_PAN_FRAGMENT = "tag_category_pan_fragment";

    /**
     * Child fragment manager tag for the category and search list; addFragment reuses the child it
     * finds under this tag, so at most one such list exists.
     */
    private static final String TAG_SPECIFIC_CATEGORY_FILE_FRAGMENT = "tag_specific_category_file_fragment";

    /**
     * Child fragment manager tag for the storage browser, which onBackKeyPressed casts to
     * FileFragment.
     */
    private static final String TAG_STORAGE_DEVICE_FRAGMENT = "tag_storage_device_fragment";

    /**
     * Tag of the last chosen child, written just before each handleClickSpecificCategory call.
     */
    private String mType = TAG_CATEGORY_PAN_FRAGMENT;

    /**
     * Count labels are rewritten by onLoadFileCategory as the category label followed by the count
     * in brackets.
     */
    private TextView mDocCountTv;

    private TextView mZipCountTv;

    private TextView mEbookCountTv;

    private TextView mStorageOccupy;

    private TextView mStorageTotal;

    private ProgressBar mStorageProgressBar;

    private EditText mSearchEt;

    /**
     * Child fragment manager set in initWidget; it stays null until onCreateView has run, which
     * onBackKeyPressed checks for.
     */
    private FragmentManager mFragmentManager;

    /**
     * Every child ever created here, kept so hide-all and notifyAdapterDataChanged can reach them;
     * entries are never removed.
     */
    private ArrayList<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();

    /**
     * The R.id.content container holding the children; its visibility tells onBackKeyPressed
     * whether a child panel is open.
     */
    private LinearLayout mFileContentLl;

    /**
     * Public no-argument constructor, which Android needs to re-create the fragment; arguments go
     * through newInstance instead.
     */
    public FileCategoryPanFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come only from newInstance; mColumn is inherited from BaseFragment.
        if (getArguments() != null) {
            mColumn = getArguments().getParcelable("key_column");
        }
    }

    public static FileCategoryPanFragment newInstance(Column column) {
        FileCategoryPanFragment fragment = new FileCategoryPanFragment();
        Bundle args = new Bundle();
        // Stored under "key_column", the same key onCreate reads back.
        args.putParcelable("key_column", column);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnSelectFileListener; the listener is handed to every
        // child so that file selections reach the activity. If the cast fails, a new exception
        // naming the activity is thrown.
        try {
            mOnSelectFileListener = (OnSelectFileListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_file_category_pan, container, false);
        // initView must run before loadData, which writes into the bound labels; initWidget sets
        // mFragmentManager, which later clicks depend on.
        initView(view);
        initWidget();
        setupListener(view);
        loadData(savedInstanceState);
        return view;
    }

    private void initView(View view) {
        mDocCountTv = (TextView) view.findViewById(R.id.doc_count_tv);
        mZipCountTv = (TextView) view.findViewById(R.id.zip_count_tv);
        mEbookCountTv = (TextView) view.findViewById(R.id.ebook_count_tv);
        mStorageOccupy = (TextView) view.findViewById(R.id.storage_info_tv);
        mStorageTotal = (TextView) view.findViewById(R.id.storage_total_tv);
        mStorageProgressBar = (ProgressBar) view.findViewById(R.id.storage_progress);
        mSearchEt = (EditText) view.findViewById(R.id.search_et);
        // Enter opens the category child in Search mode, and addFragment reads the box's current
        // text as the query.
        mSearchEt.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the EditText still process the key itself, so Enter also
                // reaches the text field after the search opens. The search runs on key down only.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mType = TAG_SPECIFIC_CATEGORY_FILE_FRAGMENT;
                    handleClickSpecificCategory(mType, FileHelper.FileCategory.Search);
                }
                return false;
            }
        });
        // Focus moves off the search field onto the ebook count label, so the screen does not open
        // with the search box focused.
        mSearchEt.clearFocus();
        mEbookCountTv.requestFocus();
        mFileContentLl = (LinearLayout) view.findViewById(R.id.content);
    }

    private void initWidget() {
        // A child manager keeps the panels inside this fragment's content area and restores them
        // along with it.
        mFragmentManager = getChildFragmentManager();
        // Children restored after a recreation are tracked and served like the ones created here.
        for (String tag : new String[]{TAG_STORAGE_DEVICE_FRAGMENT, TAG_SPECIFIC_CATEGORY_FILE_FRAGMENT}) {
            BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentByTag(tag);
            // The contains check prevents duplicates when the view is rebuilt while this instance
            // and its list survive.
            if (fragment != null && !mFragmentList.contains(fragment)) {
                fragment.setOnSelectFileListener(mOnSelectFileListener);
                mFragmentList.add(fragment);
            }
        }
    }

    private void setupListener(View view) {
        // The path row opens the storage browser; the three category rows open the category list.
        view.findViewById(R.id.path_category_rl).setOnClickListener(this);
        view.findViewById(R.id.doc_ll).setOnClickListener(this);
        view.findViewById(R.id.zip_ll).setOnClickListener(this);
        view.findViewById(R.id.ebook_ll).setOnClickListener(this);
    }

    private void loadData(Bundle state) {
        loadStorageData();
        // Counts are fetched on every start, as a recreated view shows only the labels' layout text.
        new FileCategorySimpleInfoAsyncTask(getActivity(), this).execute();
    }

    private void loadStorageData() {
        // Used space is derived as total minus free, and both are formatted by
        // StorageUtil.convertStorage.
        SDCardInfo mSystemInfo = StorageUtil.getSystemSpaceInfo(getActivity());
        long nAvailableBlock = mSystemInfo.free;

        long TotalBlocks = mSystemInfo.total;

        String occupyStr = StorageUtil.convertStorage(TotalBlocks - nAvailableBlock);

        String totalStr = StorageUtil.convertStorage(TotalBlocks);
        // The shared total is kept with a leading slash, while the label here shows the plain
        // total.
        NShareApplication.storage_total = "/" + totalStr;
        NShareApplication.storage_occupy = occupyStr;
        //已用存储
        mStorageOccupy.setText(occupyStr);
        mStorageTotal.setText(totalStr);
        // Multiplying by 100L before dividing keeps the percent integral, e.g. 30 used of 64 gives
        // 3000 / 64 = 46. A total of zero (no storage mounted) shows 0.
        int percentStore = TotalBlocks > 0 ? (int) ((((TotalBlocks - nAvailableBlock) * 100L) / TotalBlocks)) : 0;
        mStorageProgressBar.setProgress(percentStore);
        NShareApplication.storage_occupy_percent = percentStore;
    }


    @Override
    public void notifyAdapterDataChanged() {
        // Fans out to every tracked child, hidden ones included.
        for (int i = 0; i < mFragmentList.size(); i++) {
            BaseFragment fragment = mFragmentList.get(i);
            fragment.notifyAdapterDataChanged();
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        if (mFragmentManager != null) {
            mFragmentManager.getBackStackEntryCount();
            // The cast holds because addFragment only ever creates FileFragment under this tag.
            // The browser gets the first chance, so a press that pops one of its folder levels
            // goes no further.
            FileFragment fileFragment = (FileFragment) mFragmentManager.findFragmentByTag(TAG_STORAGE_DEVICE_FRAGMENT);
            if (fileFragment != null) {
                if (fileFragment.onBackKeyPressed()) {
                    return true;
                }
            }
            // Otherwise an open container is hidden with INVISIBLE and the press is consumed; once
            // it is hidden, false leaves the back key to the host.
            if (mFileContentLl.getVisibility() == View.VISIBLE) {
                mFragmentManager.popBackStack();
                mFileContentLl.setVisibility(View.INVISIBLE);
                return true;
            }
        }
        return false;
    }


    /**
     * On first use the child is created: a storage browser, or a category list seeded with the
     * category and the search text. On reuse, an existing category list is reloaded instead. For
     * example, tapping Doc and then Zip reaches the same child, which gets
     * loadFileCategoryData(Zip, text).
     */
    private void addFragment(String tagType, FileHelper.FileCategory categoryType) {
        BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentByTag(tagType);
        if (fragment == null) {
            if (TAG_STORAGE_DEVICE_FRAGMENT.equals(tagType)) {
                fragment = FileFragment.newInstance();
            } else if (TAG_SPECIFIC_CATEGORY_FILE_FRAGMENT.equals(tagType)) {
                // The search box text is passed for every category, not only for Search.
                fragment = FileCategoryFragment.newInstance(categoryType, mSearchEt.getText().toString());
            }
            fragment.setOnSelectFileListener(mOnSelectFileListener);
            if (fragment != null && !fragment.isAdded()) {
                mFragmentList.add(fragment);
            }
        } else {
            if (TAG_SPECIFIC_CATEGORY_FILE_FRAGMENT.equals(tagType)) {
                FileCategoryFragment categoryFragment = (FileCategoryFragment) fragment;
                categoryFragment.loadFileCategoryData(categoryType, mSearchEt.getText().toString());
            }
        }

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        // Only one child is visible in R.id.content at a time; hidden children stay added and keep
        // their state, such as the browser's folder depth.
        for (Fragment fragmentTemp : mFragmentList) {
            if (fragmentTemp.isAdded() && fragmentTemp != fragment) {
                ft.hide(fragmentTemp);
            }
        }
        // A child restored or added earlier is only shown; adding it again under the same tag is
        // avoided.
        if (!fragment.isAdded()) {
            ft.add(R.id.content, fragment, tagType);
        }
        ft.show(fragment);
        ft.commit();
        if (mFileContentLl.getVisibility() != View.VISIBLE) {
            mFileContentLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void finishWithResult(FileInfo file) {
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Called once per category; types other than Ebook, Zip and Doc are ignored. For example, Zip
     * with a count of 12 sets the zip label followed by "(12)".
     */
    @Override
    public void onLoadFileCategory(FileHelper.FileCategory type, CategoryInfo data) {
        if (type == FileHelper.FileCategory.Ebook) {
            mEbookCountTv.setText(getString(R.string.file_ebook) + "(" + data.getCount() + ")");
        } else if (type == FileHelper.FileCategory.Zip) {
            mZipCountTv.setText(getString(R.string.file_zip) + "(" + data.getCount() + ")");
        } else if (type == FileHelper.FileCategory.Doc) {
            mDocCountTv.setText(getString(R.string.file_doc) + "(" + data.getCount() + ")");
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.doc_ll:
                mType = TAG_SPECIFIC_CATEGORY_FILE_FRAGMENT;
                handleClickSpecificCategory(mType, FileHelper.FileCategory.Doc);
                break;
            case R.id.zip_ll:
                mType = TAG_SPECIFIC_CATEGORY_FILE_FRAGMENT;
                handleClickSpecificCategory(mType, FileHelper.FileCategory.Zip);
                break;
            case R.id.ebook_ll:
                mType = TAG_SPECIFIC_CATEGORY_FILE_FRAGMENT;
                handleClickSpecificCategory(mType, FileHelper.FileCategory.Ebook);
                break;
            case R.id.path_category_rl:
                mType = TAG_STORAGE_DEVICE_FRAGMENT;
                handleClickSpecificCategory(mType, null);
                break;
        }
    }

    private void handleClickSpecificCategory(String type, FileHelper.FileCategory categoryType) {
        addFragment(type, categoryType);
    }

}
