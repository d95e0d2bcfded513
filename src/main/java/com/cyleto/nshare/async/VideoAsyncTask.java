/*
 * Finds videos by walking the external storage directory tree rather than querying MediaStore,
 * keeping files whose path ends in ".mp4" in any letter case. doInBackground first fills mDataList
 * through scanFile, then turns each file into a VideoInfo. It groups those into Bucket objects
 * keyed by parent directory, sorts the flat list by directory and numbers its sections.
 * onPostExecute passes both lists to the LoaderCallbacks listener on the UI thread.
 */
package com.cyleto.nshare.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.model.Bucket;
import com.cyleto.nshare.model.VideoInfo;
import com.cyleto.nshare.model.VideoTemp;
import com.cyleto.nshare.utils.AppUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VideoAsyncTask extends AsyncTask<Void, Void, VideoTemp> {
	private Context mContext;
	/**
	 * Filled by scanFile as a side effect and read afterwards by the loop in doInBackground, so
	 * scanFile must run first.
	 */
	private ArrayList<File> mDataList = new ArrayList<File>();
	private ArrayList<String> mFilterList = new ArrayList<String>();
	private LoaderCallbacks mListener;

	public interface LoaderCallbacks {
		void onLoadFinished(ArrayList<VideoInfo> dataList,
				ArrayList<Bucket<VideoInfo>> bucketList);
	}

	/**
	 * Evaluated once when the class loads, so it holds the storage path as it was at that moment.
	 */
	public final static String EXTERNAL_BASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public VideoAsyncTask(Context context, LoaderCallbacks listener) {
		mContext = context;
		mListener = listener;
		mFilterList.add(".mp4");
	}

	@Override
	protected VideoTemp doInBackground(Void... params) {

		File rootFile = new File(EXTERNAL_BASE_PATH);
		scanFile(rootFile);

		HashMap<String, Bucket<VideoInfo>> bucketMap = new HashMap<String, Bucket<VideoInfo>>();
		VideoInfo data;
		ArrayList<VideoInfo> mediaList = new ArrayList<VideoInfo>();

		// Buckets key on the directory string from AppUtils, and that same string becomes the
		// section name, so a bucket and a section cover the same files.
		for (Iterator<File> iterator = mDataList.iterator(); iterator
				.hasNext();) {
			File file = iterator.next();
			data = new VideoInfo();
			data.setPath(file.getAbsolutePath());
			data.setName(file.getName());
			String dir = AppUtils.getDirectoryByPath(file.getAbsolutePath());
			data.setDirectory(dir);
			data.setSectionName(dir);
			data.setType(KeyConstants.DATATYPE_VIDEO);
			data.setSize(file.length());
			String bucket = dir;
			Bucket<VideoInfo> mediaBucket = bucketMap.get(bucket);
			if (null == mediaBucket) {
				mediaBucket = new Bucket<VideoInfo>();
				ArrayList<VideoInfo> dataList = new ArrayList<VideoInfo>();
				mediaBucket.setName(bucket);
				mediaBucket.setDataList(dataList);
				bucketMap.put(bucket, mediaBucket);
			}

			mediaBucket.count++;
			mediaList.add(data);
			mediaBucket.dataList.add(data);
		}

		ArrayList<Bucket<VideoInfo>> bucketList = convertBucketMap2List(bucketMap);
		sortAndSectionMediaList(mediaList);
		VideoTemp videoTemp = new VideoTemp();
		videoTemp.setDataList(mediaList);
		videoTemp.setBucketList(bucketList);
		return videoTemp;
	}

	/**
	 * listFiles is used only for its filter callback: accept adds matching entries to mDataList
	 * and recurses into subdirectories, and the returned array is ignored. An entry matching the
	 * suffix is added before the directory check, so a directory whose name ends in ".mp4" is
	 * added and not descended into.
	 */
	public void scanFile(File rootPath) {
		rootPath.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (isFileValid(pathname)) {
					mDataList.add(pathname);
					return true;
				}

				if (pathname.isDirectory()) {
					scanFile(pathname);
					return true;
				}

				return false;
			}

		});
	}

	private boolean isFileValid(File file) {
		boolean flag = false;
		for (String str : mFilterList) {
			// Concatenating with "" gives the full path string, so the suffix test runs on the
			// whole lowercased path; "Clip.MP4" matches ".mp4".
			if ((file + "").toLowerCase().endsWith(str)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	protected void onPostExecute(VideoTemp result) {
		super.onPostExecute(result);
		if (null != mListener) {
			mListener.onLoadFinished(result.getDataList(),
					result.getBucketList());
		}

	}

	/**
	 * Values are copied in HashMap iteration order, so the bucket list has no defined order; an
	 * empty map gives an empty list.
	 */
	public ArrayList<Bucket<VideoInfo>> convertBucketMap2List(
			HashMap<String, Bucket<VideoInfo>> map) {
		ArrayList<Bucket<VideoInfo>> tmpList = new ArrayList<Bucket<VideoInfo>>();
		Iterator<Map.Entry<String, Bucket<VideoInfo>>> itr = map.entrySet()
				.iterator();

		while (itr.hasNext()) {
			Map.Entry<String, Bucket<VideoInfo>> entry = itr.next();
			tmpList.add(entry.getValue());
		}

		return tmpList;
	}

	/**
	 * Sorts by section name, then gives each distinct name the next number from 1 in sorted order;
	 * names "b", "a", "b" sort to "a", "b", "b" and get sections 1, 2, 2.
	 */
	private void sortAndSectionMediaList(ArrayList<VideoInfo> dataList) {
		if (null != dataList) {
			Map<String, Integer> sectionMap = new HashMap<String, Integer>();
			int section = 1;
			Collections.sort(dataList, new Comparator<VideoInfo>() {

				@Override
				public int compare(VideoInfo o1, VideoInfo o2) {
					return o1.getSectionName().compareTo(o2.getSectionName());
				}

			});
			for (VideoInfo data : dataList) {
				String ym = data.getSectionName();
				if (!sectionMap.containsKey(ym)) {
					data.setSection(section);
					sectionMap.put(ym, section);
					section++;
				} else {
					data.setSection(sectionMap.get(ym));
				}
			}
		}
	}
}
