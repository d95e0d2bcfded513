/*
 * Loads one directory's entries as FileInfo items for the support loader framework, subfolders
 * first and then files, each group sorted with FileSystemUtils.sComparator. The loader keeps its
 * last list in mData and delivers it again on start. A FileObserver on the directory reports
 * creates, deletes, moves and modifications, and these trigger a reload through onContentChanged.
 * Starting loads only when there is no cached list or a change was recorded; reset stops the
 * observer and drops the list.
 */
package com.cyleto.nshare.async;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.utils.FileSystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileLoader extends AsyncTaskLoader<List<FileInfo>> {
    private List<FileInfo> mData;
    /**
     * These are the events that change the directory listing or the watched directory itself.
     */
    private static final int FILE_OBSERVER_MASK = FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.MODIFY | FileObserver.MOVE_SELF;
    private String mPath;
    private FileObserver mFileObserver;

    public FileLoader(Context context, String path) {
        super(context);
        mPath = path;
    }

    @Override
    public List<FileInfo> loadInBackground() {
        ArrayList<FileInfo> list = new ArrayList<FileInfo>();
        File pathDir = new File(mPath);

        // listFiles returns null when the path is not a readable directory, which leaves that
        // group empty.
        File[] dirs = pathDir.listFiles(FileSystemUtils.sDirFilter);
        if (dirs != null) {
            Arrays.sort(dirs, FileSystemUtils.sComparator);
            for (File dir : dirs) {
                list.add(convertFile2FileInfo(dir));
            }
        }

        File[] files = pathDir.listFiles(FileSystemUtils.sFileFilter);
        if (files != null) {
            Arrays.sort(files, FileSystemUtils.sComparator);
            for (File file : files) {
                list.add(convertFile2FileInfo(file));
            }
        }

        return list;
    }

    private FileInfo convertFile2FileInfo(File file) {
        FileInfo data = new FileInfo();
        // File.length on a directory gives an unspecified value, not the total size of its
        // contents.
        data.setSize(file.length());
        data.setPath(file.getPath());
        data.setName(file.getName());
        data.setType(KeyConstants.DATATYPE_FILE);
        // isFile is 1 for a regular file and 0 for anything else.
        if (file.isFile()) {
            data.setIsFile(1);
        } else {
            data.setIsFile(0);
        }
        return data;
    }

    @Override
    public void deliverResult(List<FileInfo> data) {
        // After reset, a late result is released instead of stored.
        if (isReset()) {
            onReleaseResources(data);
        } else {
            // The new list is cached before delivery so that a later onStartLoading can deliver it
            // again.
            List<FileInfo> oldData = mData;
            mData = data;

            if (isStarted()) {
                super.deliverResult(data);
            }

            // The previous list is released only when it is a different object from the one just
            // delivered.
            if (oldData != null && oldData != data) {
                onReleaseResources(oldData);
            }
        }
    }

    @Override
    protected void onStartLoading() {
        // Hands back the cached list at once so there is data to show while any reload runs.
        if (mData != null) {
            deliverResult(mData);
        }

        // The observer is created once and kept across stop and start; only onReset drops it.
        if (mFileObserver == null) {
            mFileObserver = new FileObserver(mPath, FILE_OBSERVER_MASK) {
                @Override
                public void onEvent(int event, String path) {
                    // Runs on the observer's own thread, so the change is handed to the main
                    // thread. onContentChanged reloads right away if the loader is started;
                    // otherwise it marks the change for takeContentChanged.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onContentChanged();
                        }
                    });
                }
            };
        }

        mFileObserver.startWatching();

        // Reloads when a change arrived while stopped or when nothing has been loaded yet.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Cancels an in-flight load while the observer keeps watching, so changes made while
        // stopped are recorded and picked up at the next start.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Reset first stops loading, then stops and drops the observer, then releases and clears
        // the cached list.
        onStopLoading();
        if (mFileObserver != null) {
            mFileObserver.stopWatching();
            mFileObserver = null;
        }
        if (mData != null) {
            onReleaseResources(mData);
            mData = null;
        }
    }

    @Override
    public void onCanceled(List<FileInfo> data) {
        // A canceled load's list is never delivered, so it is released here.
        super.onCanceled(data);
        onReleaseResources(data);
    }

    /**
     * A list holds nothing to release. The observer outlives each list and is stopped and dropped
     * at reset; the next onStartLoading creates a new one.
     */
    protected void onReleaseResources(List<FileInfo> data) {
    }

}
