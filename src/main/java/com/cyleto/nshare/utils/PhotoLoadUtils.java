/*
 * Prepares the photo lists held in NShareApplication for display. It sorts items by section name,
 * gives each section a number starting at 1, and stores each section's size on every item. It can
 * also narrow a list to items whose bucket is "camera", or group album items into buckets sorted
 * by name. GetPhotoDataByType and GetPhotoBucket are the entry points. They work on the shared
 * static lists themselves, so sorting and filtering change those lists in place for every other
 * holder of the reference.
 */
package com.cyleto.nshare.utils;

import android.text.TextUtils;

import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.async.PhotoAsyncTask;
import com.cyleto.nshare.model.Bucket;
import com.cyleto.nshare.model.PhotoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PhotoLoadUtils {

	public static final String CAMERA = "camera";

	/**
	 * Each branch reads a static list again on every call; any type other than camera or bucket
	 * returns mPhotoDatas as it stands, unsorted by this call.
	 */
	public static ArrayList<PhotoInfo> GetPhotoDataByType(int type) {
		ArrayList<PhotoInfo> photoDatas;

		if (type == PhotoAsyncTask.TYPE_PHOTO_CAMERA) {
			photoDatas = NShareApplication.mPhotoDatas;
			sortAndSectionMediaList(photoDatas);
			// Filtering runs after sectioning, so the camera items keep the section numbers and
			// counts computed over the whole list.
			filterCameraData(photoDatas);
			return photoDatas;
		} else if (type == PhotoAsyncTask.TYPE_PHOTO_BUCKET) {
			photoDatas = NShareApplication.mPhotoAlbumDatas;
			sortAndSectionMediaList(photoDatas);
			return photoDatas;
		} else {
			return NShareApplication.mPhotoDatas;
		}

	}

	/**
	 * Groups mPhotoAlbumDatas by bucket name, inserting each item at index 0, so a bucket's list
	 * is the reverse of source order and count equals its size. Example: A(x), B(y), C(x) gives
	 * bucket x with [C, A] and count 2, then bucket y with [B] and count 1.
	 */
	public static ArrayList<Bucket<PhotoInfo>> GetPhotoBucket() {
		ArrayList<PhotoInfo> photoDatas = NShareApplication.mPhotoAlbumDatas;
		HashMap<String, Bucket<PhotoInfo>> buckets = new HashMap<String, Bucket<PhotoInfo>>();
		for (int i = 0; i < photoDatas.size(); i++) {
			PhotoInfo photoInfo = photoDatas.get(i);
			String bukname = photoInfo.getBucketName();
			Bucket<PhotoInfo> buk = buckets.get(bukname);
			if (buk == null) {
				buk = new Bucket<PhotoInfo>();
				buk.dataList = new ArrayList<PhotoInfo>();
				buk.name = bukname;
				buckets.put(bukname, buk);
			}
			buk.count++;
			buk.dataList.add(0, photoInfo);
		}
		ArrayList<Bucket<PhotoInfo>> bucketsList = convertBucketMap2List(buckets);
		sortBucketList(bucketsList);
		return bucketsList;
	}

	/**
	 * Keeps only non-null items whose bucket name lowercases to "camera", so "Camera" and "CAMERA"
	 * match. Inserting at index 0 reverses their order. The same list object is cleared and
	 * refilled, so callers holding it see the result.
	 */
	public static void filterCameraData(ArrayList<PhotoInfo> dataList) {
		ArrayList<PhotoInfo> tempList = new ArrayList<PhotoInfo>();
		for (PhotoInfo data : dataList) {
			if (data != null) {
				if (!TextUtils.isEmpty(data.getBucketName())) {
					if (data.getBucketName().toLowerCase().equals(CAMERA)) {
						tempList.add(0, data);
					}
				}
			}
		}
		dataList.clear();
		dataList.addAll(tempList);
	}

	/**
	 * Sorts ascending by getTimeLong, oldest first; a null list is left alone.
	 */
	public static void sortPhotoList(ArrayList<PhotoInfo> dataList) {
		if (dataList != null) {
			Collections.sort(dataList, new Comparator<PhotoInfo>() {
				public int compare(PhotoInfo o1, PhotoInfo o2) {
					return Long.compare(o1.getTimeLong(), o2.getTimeLong());
				}
			});
		}
	}

	/**
	 * Sorts by section name, then numbers sections 1, 2, 3 in sorted order. Each map value holds
	 * {section number, items so far}. Example: names b, a, b sort to a, b, b, giving a section 1
	 * with count 1 and b section 2 with count 2.
	 */
	public static void sortAndSectionMediaList(ArrayList<PhotoInfo> dataList) {
		if (dataList != null) {
			if (dataList.size() == 0)
				return;
			int section = 1;
			HashMap<String, Integer[]> sectionMap = new HashMap<String, Integer[]>();
			Collections.sort(dataList, new Comparator<PhotoInfo>() {
				@Override
				public int compare(PhotoInfo o1, PhotoInfo o2) {
					return o1.getSectionName().compareTo(o2.getSectionName());
				}
			});
			for (PhotoInfo data : dataList) {
				String sectionName = data.getSectionName();
				if (!sectionMap.containsKey(sectionName)) {
					data.setSection(section);
					Integer[] sectionValues = { section, 1 };
					sectionMap.put(sectionName, sectionValues);
					section++;
				} else {
					Integer[] sectionValues = sectionMap.get(sectionName);
					data.setSection(sectionValues[0]);
					// The array is changed in place, so the put that follows stores the same array
					// again.
					sectionValues[1] += 1;
					sectionMap.put(sectionName, sectionValues);

				}
			}
			// A second pass is needed because a section's count is final only after the whole list
			// has been scanned.
			updateSameSectionCount(dataList, sectionMap);
		}
	}

	/**
	 * Copies each section's total count, slot 1 of its map array, onto every item in it; items
	 * whose name has no entry are left unchanged.
	 */
	public static void updateSameSectionCount(ArrayList<PhotoInfo> dataList, HashMap<String, Integer[]> sectionMap) {
		for (PhotoInfo data : dataList) {
			Integer[] sectionValues = sectionMap.get(data.getSectionName());
			if (sectionValues != null && sectionValues.length == 2) {
				data.setSameSectionCount(sectionValues[1]);
			}
		}
	}

	/**
	 * Order follows HashMap iteration, which is unspecified, so callers sort the result
	 * afterwards.
	 */
	public static ArrayList<Bucket<PhotoInfo>> convertBucketMap2List(HashMap<String, Bucket<PhotoInfo>> bucketMap) {
		ArrayList<Bucket<PhotoInfo>> tmpList = new ArrayList<Bucket<PhotoInfo>>();
		Iterator<Map.Entry<String, Bucket<PhotoInfo>>> itr = bucketMap.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, Bucket<PhotoInfo>> entry = itr.next();
			tmpList.add(entry.getValue());
		}
		return tmpList;
	}

	public static void sortBucketList(ArrayList<Bucket<PhotoInfo>> dataList) {
		if (dataList != null) {
			Collections.sort(dataList, new Comparator<Bucket<PhotoInfo>>() {
				@Override
				public int compare(Bucket<PhotoInfo> o1, Bucket<PhotoInfo> o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});
		}
	}

}
