/*
 * A folder browser that stacks one FileListFragment per directory level in a child fragment
 * manager, starting at external storage. Choosing a folder pushes a new list for it onto the back
 * stack, named by its path, and appends the folder name to a horizontal breadcrumb. mPath tracks
 * the level on show: it is set on each push and re-derived from the top back stack entry in
 * onBackStackChanged. The back key and breadcrumb taps pop levels and trim the breadcrumb to
 * match. Each list fragment is tagged with its absolute path, which is how the current one is
 * found.
 */
package com.cyleto.nshare.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jalritec.android.horizontallistview.HorizontalListView;
import com.cyleto.nshare.R;
import com.cyleto.nshare.model.Column;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.ui.adapter.StorageTagAdapter;

import java.io.File;
import java.util.ArrayList;

public class FileFragment extends BaseFragment implements FragmentManager.OnBackStackChangedListener,
        FileListFragment.Callbacks {
    /**
     * Saves mPath across recreation in onSaveInstanceState.
     */
    public final static String KEY_PATH = "key_path";
    public final static String PATH = "path";
    /**
     * Read once when the class loads; it is the root level's path and its fragment tag.
     */
    public final static String EXTERNAL_BASE_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    private HorizontalListView mTagListview;
    /**
     * Breadcrumb labels: index 0 is the root label, followed by one folder name per back stack
     * entry, so the count minus one equals the depth.
     */
    private ArrayList<String> mTagList = new ArrayList<String>();
    private StorageTagAdapter mTagAdapter;

    /**
     * Absolute path of the level on show; it is also that level's fragment tag and, below the
     * root, its back stack entry name.
     */
    private String mPath;

    private FragmentManager mFragmentManager;


    public FileFragment() {
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumn = getArguments().getParcelable("key_column");
        }
    }

    public static FileFragment newInstance(Column column) {
        FileFragment fragment = new FileFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_column", column);
        fragment.setArguments(args);
        return fragment;
    }

    public static FileFragment newInstance() {
        // Arguments are empty, so onCreate reads a null mColumn.
        FileFragment fragment = new FileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        View view = inflater.inflate(R.layout.fragment_file, container, false);
        mTagListview = (HorizontalListView) view.findViewById(R.id.taglistview);
        // The view may be rebuilt while this instance lives on, so the breadcrumb restarts from
        // the root label, followed by a label for each folder level on the back stack.
        mTagList.clear();
        mTagList.add(getString(R.string.tab_file));

        mTagAdapter = new StorageTagAdapter(getActivity(), mTagList);
        mTagListview.setAdapter(mTagAdapter);
        mTagListview.setOnItemClickListener(mTagItemClickListener);

        mFragmentManager = getChildFragmentManager();
        // This keeps mPath in step with every pop, whether it comes from the back key, a
        // breadcrumb tap or the system.
        mFragmentManager.addOnBackStackChangedListener(this);
        for (int i = 0; i < mFragmentManager.getBackStackEntryCount(); i++) {
            mTagList.add(getNameFromPath(mFragmentManager.getBackStackEntryAt(i).getName()));
        }

        // On recreation the child manager restores the list fragments of every level itself; only
        // the listeners, which are not saved, are reattached.
        if (savedInstanceState == null) {
            mPath = EXTERNAL_BASE_PATH;
            addFragment();
        } else {
            mPath = savedInstanceState.getString(KEY_PATH);
            // Index -1 stands for the root level, which is tagged EXTERNAL_BASE_PATH but never put
            // on the back stack; every other level is tagged with its back stack entry name.
            for (int i = -1; i < mFragmentManager.getBackStackEntryCount(); i++) {
                FileListFragment fileFragment = (FileListFragment) mFragmentManager.findFragmentByTag(
                        i < 0 ? EXTERNAL_BASE_PATH : mFragmentManager.getBackStackEntryAt(i).getName());
                if (fileFragment != null) {
                    fileFragment.setListener(this);
                    fileFragment.setOnSelectFileListener(mOnSelectFileListener);
                }
            }
        }

        return view;
    }

    @Override
    public void notifyAdapterDataChanged() {
        // Finds the visible list by its tag, so this relies on mPath matching that fragment's tag.
        FileListFragment fragment = (FileListFragment) mFragmentManager
                .findFragmentByTag(mPath);
        fragment.notifyAdapterDataChanged();
    }

    @Override
    public boolean onBackKeyPressed() {
        int count = mFragmentManager.getBackStackEntryCount();
        // A count of zero means the root is on show; false leaves the key to the parent.
        if (count > 0) {
            // Removes the last breadcrumb entry equal to the current folder's name, the current
            // level's own one.
            removeTitle(mPath);
            mFragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Used only for the root level, which is added without a back stack entry so that popping can
     * never remove it.
     */
    private void addFragment() {
        FileListFragment fragment = (FileListFragment) mFragmentManager
                .findFragmentByTag(mPath);
        if (fragment == null) {
            fragment = FileListFragment.newInstance(mPath);
        }
        fragment.setOnSelectFileListener(mOnSelectFileListener);
        fragment.setListener(this);

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (fragment != null && !fragment.isAdded()) {
            ft.add(R.id.content, fragment, mPath);
        }

        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }

    private void replaceFragment(FileInfo file) {
        mPath = file.getPath();
        // A fresh list is created on every push, because the back stack entry and the tag both
        // carry the path. Example: choosing a folder named Music sets mPath to its full path,
        // pushes that path and appends "Music" to the breadcrumb.
        FileListFragment fragment = FileListFragment.newInstance(mPath);
        fragment.setListener(this);
        fragment.setOnSelectFileListener(mOnSelectFileListener);

        mFragmentManager
                .beginTransaction()
                .replace(R.id.content, fragment, mPath)
                .setTransition(FragmentTransaction.TRANSIT_NONE)
                .addToBackStack(mPath).commit();
        addTitle(mPath);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_PATH, mPath);
        super.onSaveInstanceState(outState);
    }

    private void finishWithResult(FileInfo file) {
    }


    /**
     * *********FOR FILE FRAGMENT LISTENER****************
     */
    @Override
    public void onFileSelected(FileInfo file) {
        if (file != null) {
            // A getIsFile of 0 marks a folder, which opens a new level; any other value goes to
            // finishWithResult.
            if (file.getIsFile() == 0) {
                replaceFragment(file);
            } else {
                finishWithResult(file);
            }
        } else {
            Toast.makeText(getActivity(), R.string.error_selecting_file,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onBackStackChanged() {
        int count = mFragmentManager.getBackStackEntryCount();
        if (count > 0) {
            // The top entry is the deepest level, whose name is its path.
            FragmentManager.BackStackEntry entry = mFragmentManager.getBackStackEntryAt(count - 1);
            mPath = entry.getName();
        } else {
            mPath = EXTERNAL_BASE_PATH;
        }
    }

    // Tapping a path tag pops back to that level and drops the deeper tags
    private AdapterView.OnItemClickListener mTagItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Example: with breadcrumb [root, A, B], tapping A (position 1) gives totalDepth 2 and
            // num 1, so one level is popped and index 2 is removed. Tapping the last label gives
            // num 0 and changes nothing. mPath follows later through onBackStackChanged.
            int totalDepth = mTagAdapter.getCount() - 1;
            int num = totalDepth - position;
            int count;
            for (int i = 0; i < num; i++) {
                count = mFragmentManager.getBackStackEntryCount();
                if (count > 0) {
                    mFragmentManager.popBackStack();
                }
                mTagList.remove(totalDepth - i);
            }

            mTagAdapter.notifyDataSetChanged();
        }
    };

    private void addTitle(String path) {
        mTagList.add(getNameFromPath(path));
        mTagAdapter.notifyDataSetChanged();
    }

    private void removeTitle(String path) {
        // lastIndexOf picks the deepest match when names repeat; for a/x/a, the trailing "a" is
        // removed and not the first.
        int index = mTagList.lastIndexOf(getNameFromPath(path));
        if (index >= 0) {
            mTagList.remove(index);
        }
        mTagAdapter.notifyDataSetChanged();
    }

    private String getNameFromPath(String path) {
        // File.getName yields the last path segment, which is what the breadcrumb shows.
        File file = new File(path);
        return file.getName();
    }


}
