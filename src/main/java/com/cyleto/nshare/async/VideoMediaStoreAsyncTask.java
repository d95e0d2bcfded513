/*
 * Loads every row of the external MediaStore video table on a background thread and reports the
 * videos to a listener on the UI thread. Each row becomes a VideoInfo whose directory, taken from
 * its DATA path by AppUtils, serves as both its Bucket key and its section name. After the cursor
 * is closed, the buckets are listed and the flat list is sorted by directory and numbered by
 * section. Both lists then go into a VideoTemp, which onPostExecute unpacks into the
 * LoaderCallbacks call.
 */
package com.cyleto.nshare.async;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.model.Bucket;
import com.cyleto.nshare.model.VideoInfo;
import com.cyleto.nshare.model.VideoTemp;
import com.cyleto.nshare.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VideoMediaStoreAsyncTask extends AsyncTask<Void, Void, VideoTemp> {
	public interface LoaderCallbacks {
		void onLoadFinished(ArrayList<VideoInfo> dataList,
				ArrayList<Bucket<VideoInfo>> bucketList);
	}

	private Context mContext;
	private LoaderCallbacks mListener;

	public VideoMediaStoreAsyncTask(Context context, LoaderCallbacks listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected VideoTemp doInBackground(Void... params) {
		// 将相同路径视为相同分类
		HashMap<String, Bucket<VideoInfo>> bucketMap = new HashMap<String, Bucket<VideoInfo>>();
		ArrayList<VideoInfo> mediaList = new ArrayList<VideoInfo>();
		VideoInfo data;

		ContentResolver cr = mContext.getContentResolver();
		// No selection and no sort order are given, so every external video is returned, and the
		// later sort sets the final order.
		Cursor cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				VideoInfo.COLUMNS, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				long _id = cur.getLong(cur
						.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				long size = cur
						.getLong(cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				long duration = cur
						.getLong(cur
								.getColumnIndex(MediaStore.Video.Media.DURATION));
				String path = cur.getString(cur
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				String name = cur.getString(cur
						.getColumnIndex(MediaStore.Video.Media.TITLE));

				String directory = AppUtils.getDirectoryByPath(path);

				String bucket = directory;
				Bucket<VideoInfo> mediaBucket = bucketMap.get(bucket);
				if (null == mediaBucket) {
					mediaBucket = new Bucket<VideoInfo>();
					ArrayList<VideoInfo> dataList = new ArrayList<VideoInfo>();
					mediaBucket.setName(bucket);
					mediaBucket.setDataList(dataList);
					bucketMap.put(bucket, mediaBucket);
				}

				// count rises once per row, so it always matches the number of items added to that
				// bucket's dataList below.
				mediaBucket.count++;

				data = new VideoInfo();
				data.setId(_id);
				data.setSize(size);
				data.setDuration(duration);
				data.setPath(path);
				data.setName(name);
				data.setDirectory(directory);
				data.setType(KeyConstants.DATATYPE_VIDEO);
				data.setSectionName(bucket);
				// Rows are appended in cursor order, unlike the photo tasks that insert at the
				// front; sortAndSectionMediaList reorders them afterwards.
				mediaList.add(data);
				mediaBucket.dataList.add(data);

			} while (cur.moveToNext());
		}

		// A null cursor or an empty result skips the loop, leaving both lists empty in the
		// returned VideoTemp.
		if (null != cur && !cur.isClosed()) {
			cur.close();
		}

		ArrayList<Bucket<VideoInfo>> bucketList = convertBucketMap2List(bucketMap);
		sortAndSectionMediaList(mediaList);
		VideoTemp videoTemp = new VideoTemp();
		videoTemp.setDataList(mediaList);
		videoTemp.setBucketList(bucketList);
		return videoTemp;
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
	 * Items with equal section names end up adjacent after the sort, and each distinct directory
	 * gets the next number from 1; directories "/x", "/a", "/x" become "/a"=1, "/x"=2, "/x"=2.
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
