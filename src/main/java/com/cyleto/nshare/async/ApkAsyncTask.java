/*
 * Lists installed packages on a worker thread and turns each one that has a version name into an
 * ApkInfo with label, package name, version, file size and install path. Packages flagged as
 * system or updated-system go into the system section, and they are kept only when the constructor
 * asked for them. The app's own package is passed to onAddParticularApp instead of being added to
 * the list. While the loop runs, snapshots of the list go to onLoadPartData, and the full list
 * reaches onLoadFinished on the main thread after doInBackground returns.
 */
package com.cyleto.nshare.async;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.R;
import com.cyleto.nshare.model.ApkInfo;
import com.cyleto.nshare.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkAsyncTask extends AsyncTask<Void, Void, ArrayList<ApkInfo>> {
    private Context mContext;
    private LoaderCallbacks mListener;
    /**
     * When false, system packages are still built and labelled but are left out of the returned
     * list.
     */
    private boolean mIsLoadSysPackage = false;

    public interface LoaderCallbacks {
        public void onLoadFinished(ArrayList<ApkInfo> appList);

        public void onLoadPartData(ArrayList<ApkInfo> appList);

        public void onAddParticularApp(ApkInfo app);
    }

    public ApkAsyncTask(Context context, LoaderCallbacks listener, boolean isLoadSysPackage) {
        mContext = context;
        mListener = listener;
        mIsLoadSysPackage = isLoadSysPackage;
    }

    @Override
    protected ArrayList<ApkInfo> doInBackground(Void... params) {
        PackageManager packageManager = mContext.getPackageManager();
        ArrayList<ApkInfo> dataList = new ArrayList<ApkInfo>();
        ApkInfo data = null;
        // Flags 0 ask for no extra package detail; the label and paths come from applicationInfo.
        List<PackageInfo> packs = packageManager.getInstalledPackages(0);
        for(int i=0;i<packs.size();i++) {
            PackageInfo p = packs.get(i);
            // Packages without a version name are skipped before any ApkInfo is built, though they
            // still advance i for the every-20 snapshot check.
            if (p.versionName == null) {
                continue ;
            }
            data = new ApkInfo();
            String name = p.applicationInfo.loadLabel(packageManager).toString();
            data.setAppname(name);
            data.setPname(p.packageName);
            data.setVersionName(p.versionName);
            data.setVersionCode(p.versionCode);
            String dir = p.applicationInfo.publicSourceDir;
            // The size is the byte length of the public APK file; File.length gives 0 when the
            // file cannot be read.
            int size = (int) new File(dir).length();
            String sizeValue = CommonUtils.convertByte2M(size);
            data.setSizeStr(sizeValue);
            data.setSize(size);
            data.setName(name);
            data.setMessage(p.packageName);
            data.setType(KeyConstants.DATATYPE_APK);
            String path = p.applicationInfo.sourceDir;
            data.setPath(path);

            if (isSystemApp(p) || isSystemUpdateApp(p)) {
                data.setSectionName(mContext.getString(R.string.tab_sysapp));
                if (mIsLoadSysPackage) {
                    dataList.add(data);
                }
            } else {
                data.setSectionName(mContext.getString(R.string.tab_localapp));
                // The app's own package goes only to the listener, so it never appears in the
                // returned list.
                if (TextUtils.equals(data.getPname(), mContext.getPackageName())) {
                    if (mListener != null) {
                        mListener.onAddParticularApp(data);
                    }
                } else {
                    dataList.add(data);
                }
            }
            // Fires for i = 0, 20, 40 and so on, counting skipped packages too. It runs on the
            // worker thread and passes a copy, since the list itself is still being filled.
            if (i % 20 == 0 && mListener != null) {
                mListener.onLoadPartData(new ArrayList<ApkInfo>(dataList));
            }
        }
        return dataList;
    }

    @Override
    protected void onPostExecute(ArrayList<ApkInfo> result) {
        super.onPostExecute(result);
        if (mListener != null) {
            mListener.onLoadFinished(result);
        }
    }

    /**
     * Sorts by section name, then numbers the sections from 1 in the order they first appear.
     * After sorting, equal names sit together, so names A, A, B get 1, 1, 2.
     */
    private void sortAndSectionMediaList(ArrayList<ApkInfo> dataList) {
        if (dataList != null) {
            Collections.sort(dataList, new Comparator<ApkInfo>() {

                @Override
                public int compare(ApkInfo o1, ApkInfo o2) {
                    return o1.getSectionName().compareTo(o2.getSectionName());
                }
            });

            int section = 1;
            Map<String, Integer> sectionMap = new HashMap<String, Integer>();
            for (ApkInfo data : dataList) {
                String sectionName = data.getSectionName();
                if (! sectionMap.containsKey(sectionName)) {
                    data.setSection(section);
                    sectionMap.put(sectionName, section);
                    section ++ ;
                } else {
                    data.setSection(sectionMap.get(sectionName));
                }
            }
        }
    }

    /**
     * True when FLAG_SYSTEM is set in the application flags.
     */
    public static boolean isSystemApp(PackageInfo pInfo) {
        return (pInfo.applicationInfo.flags
                & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * True for an updated system app, which is marked by FLAG_UPDATED_SYSTEM_APP.
     */
    public static boolean isSystemUpdateApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }
}
