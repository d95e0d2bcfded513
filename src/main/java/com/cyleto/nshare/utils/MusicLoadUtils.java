/*
 * Groups the app-wide music list for the song, artist, album and directory tabs.
 * GetMusicDataByType rewrites each track's section name in place on the shared list, then sorts it
 * and numbers its sections. GetMusicBucket leaves the tracks alone and gathers them into buckets
 * keyed by artist, album or directory. Because the first path mutates
 * NShareApplication.mMusicDatas itself, loading one tab replaces the section labels and order left
 * by another.
 */
package com.cyleto.nshare.utils;

import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.async.MediaAsyncTask;
import com.cyleto.nshare.model.Bucket;
import com.cyleto.nshare.model.MediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MusicLoadUtils {

	/**
	 * 获取各个音乐数据
	 */
	public static ArrayList<MediaInfo> GetMusicDataByType(int actionType) {
		ArrayList<MediaInfo> musicDatas = NShareApplication.mMusicDatas;

		// All-songs sections come from each name's first letter. Other types copy a field, and an
		// unrecognized type leaves every section name null.
		if (actionType == MediaAsyncTask.TYPE_MEDIA_ALL_SONGS) {
			for (MediaInfo media : musicDatas) {
				String firstLetter = CommonUtils.getFirstLetter(media.getName());
				media.setSectionName(firstLetter);
			}
			sortAndSectionMediaList(musicDatas);
		} else {
			for (MediaInfo media : musicDatas) {
				String sectionName = null;
				if (actionType == MediaAsyncTask.TYPE_MEDIA_ARTIST) {
					sectionName = media.getArtist();
					 
				} else if (actionType == MediaAsyncTask.TYPE_MEDIA_ALBUM) {
					sectionName = media.getAlbum();
				} else if(actionType == MediaAsyncTask.TYPE_MEDIA_DIRECTORY){
					sectionName = media.getDirectory();
				}
				media.setSectionName(sectionName);
			}
			sortAndSectionMediaList(musicDatas);
		}

		return musicDatas;
	}

	public static ArrayList<Bucket<MediaInfo>> GetMusicBucket(int actionType) {
		ArrayList<MediaInfo> musicDatas = NShareApplication.mMusicDatas;
		HashMap<String, Bucket<MediaInfo>> bucketMap = new HashMap<String, Bucket<MediaInfo>>();

		// 将各个音乐按歌手、专辑或文件夹分组
		for (int iLoop = 0; iLoop < musicDatas.size(); iLoop++) {
			MediaInfo info = musicDatas.get(iLoop);
			Bucket<MediaInfo> bucket = null;
			String sectionName = null;
			if (actionType == MediaAsyncTask.TYPE_MEDIA_ARTIST) {
				sectionName = info.getArtist();
			} else if (actionType == MediaAsyncTask.TYPE_MEDIA_ALBUM) {
				sectionName = info.getAlbum();
			}else if(actionType == MediaAsyncTask.TYPE_MEDIA_DIRECTORY){
				sectionName = info.getDirectory();
			}
			// HashMap accepts a null key, so tracks with no value share a single bucket whose name
			// is null.
			bucket = bucketMap.get(sectionName);
			if (bucket == null) {
				bucket = new Bucket<MediaInfo>();
				ArrayList<MediaInfo> dataList = new ArrayList<MediaInfo>();
				bucket.setName(sectionName);
				bucket.setDataList(dataList);
				bucketMap.put(sectionName, bucket);
			}
			// count rises with each add, so it matches the bucket's list size.
			++bucket.count;
			bucket.getDataList().add(info);
		}

		return convertBucketMap2List(bucketMap);
	}

	public static ArrayList<Bucket<MediaInfo>> convertBucketMap2List(
			HashMap<String, Bucket<MediaInfo>> map) {
		// Output follows HashMap iteration order, not name order.
		ArrayList<Bucket<MediaInfo>> tmpList = new ArrayList<Bucket<MediaInfo>>();
		Iterator<Map.Entry<String, Bucket<MediaInfo>>> itr = map.entrySet()
				.iterator();
		while (itr.hasNext()) {
			Map.Entry<String, Bucket<MediaInfo>> entry = itr.next();
			tmpList.add(entry.getValue());
		}
		return tmpList;
	}

	/**
	 * 将list 进行排序，并在每个数据中设置其所属的section 编号
	 */
	public static void sortAndSectionMediaList(ArrayList<MediaInfo> dataList) {
		if (null == dataList || dataList.size() == 0)
			return;

		int iSection = 1;
		HashMap<String, Integer[]> tempMap = new HashMap<String, Integer[]>();

		Collections.sort(dataList, new Comparator<MediaInfo>() {

			@Override
			public int compare(MediaInfo lhs, MediaInfo rhs) {
				// A null section name (no artist, album or directory) sorts before every other.
				String lhsName = lhs.getSectionName(), rhsName = rhs.getSectionName();
				if (lhsName == null || rhsName == null) {
					return lhsName == rhsName ? 0 : (lhsName == null ? -1 : 1);
				}
				return lhsName.compareTo(rhsName);
			}
		});

		for (MediaInfo data : dataList) {
			String sectionName = data.getSectionName();

			// tempArray holds the section number and the count seen so far.
			if (!tempMap.containsKey(sectionName)) {
				data.setSection(iSection);
				Integer[] tempArray = { iSection, 1 };
				tempMap.put(sectionName, tempArray);
				++iSection;
			} else {
				Integer[] tempArray = tempMap.get(sectionName);
				data.setSection(tempArray[0]);
				tempArray[1]++;
				tempMap.put(sectionName, tempArray);
			}

			// Runs after every item. The final pass leaves each item with its section's full
			// count; for example, names A, A, B give counts 2, 2, 1.
			updateSameSectionCount(dataList, tempMap);

		}
	}

	public static void updateSameSectionCount(
			ArrayList<MediaInfo> datalist,
			HashMap<String, Integer[]> tempMap) {
		for (MediaInfo data : datalist) {
			Integer[] tempArray = tempMap.get(data.getSectionName());
			// Items whose name has not been reached yet have no entry and keep their earlier
			// count.
			if (null != tempArray && tempArray.length == 2) {
				data.setSameSectionCount(tempArray[1]);
			}
		}
	}

}
