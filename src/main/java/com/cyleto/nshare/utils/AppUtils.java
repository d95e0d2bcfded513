/*
 * Builds the label-and-type column lists behind the main, photo and music tabs, and prepares photo
 * and file lists for grouping and selection. Each column pairs a localized string with a data-type
 * key, and add order sets tab order. Photos are sorted by YMComparator and then numbered by
 * distinct time string. The selection helpers set isSelected on items or buckets whose name
 * matches a section. The FileInfo variant also returns the matches, capped at 30.
 */
package com.cyleto.nshare.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.R;
import com.cyleto.nshare.model.Bucket;
import com.cyleto.nshare.model.Column;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppUtils{

	/**
	 * 获取主tab list
	 */
	public static ArrayList<Column> getColumnList(Context context) {
		ArrayList<Column> dataList = new ArrayList<Column>();
		Column file = new Column(context.getString(R.string.tab_file),
				KeyConstants.DATATYPE_FILE);
		Column app = new Column(context.getString(R.string.tab_app),
				KeyConstants.DATATYPE_APK);
		Column photo = new Column(context.getString(R.string.tab_photo),
				KeyConstants.DATATYPE_PHOTO);
		Column music = new Column(context.getString(R.string.tab_music),
				KeyConstants.DATATYPE_MUSIC);
		Column video = new Column(context.getString(R.string.tab_video),
				KeyConstants.DATATYPE_VIDEO);

		// Tabs appear in add order: file, app, photo, music, video.
		dataList.add(file);
		dataList.add(app);
		dataList.add(photo);
		dataList.add(music);
		dataList.add(video);

		return dataList;
	}

	/**
	 * 获取照片tab list
	 */
	public static ArrayList<Column> getPhotoColumnList(Context context) {
		ArrayList<Column> dataList = new ArrayList<Column>();
		Column camera = new Column(context.getString(R.string.tab_camera),
				KeyConstants.DATATYPE_PHOTO_CAMERA);
		Column photoalbum = new Column(
				context.getString(R.string.tab_photoalbum),
				KeyConstants.DATATYPE_PHOTO_ALBUM);

		dataList.add(camera);
		dataList.add(photoalbum);
		return dataList;
	}

	/**
	 * 获取Media tab list
	 */
	public static ArrayList<Column> getMediaColumnList(Context context) {
		ArrayList<Column> dataList = new ArrayList<Column>();
		Column all = new Column(context.getString(R.string.tab_song),
				KeyConstants.DATATYPE_MEDIA_ALL_SONG);
		Column artist = new Column(context.getString(R.string.tab_artist),
				KeyConstants.DATATYPE_MEDIA_ARTIST);
		Column album = new Column(context.getString(R.string.tab_album),
				KeyConstants.DATATYPE_MEDIA_ALBUM);
		Column directory = new Column(context.getString(R.string.tab_directory),
				KeyConstants.DATATYPE_MEDIA_DIRECTORY);

		dataList.add(all);
		dataList.add(artist);
		dataList.add(album);
		dataList.add(directory);

		return dataList;
	}


    /**
     * 将list 进行排序，并在每个数据中设置其所属的section 编号
     */
    public static void sortAndSectionPhotoList(ArrayList<PhotoInfo> dataList) {
        if (dataList != null) {
            // Numbers start at 1, and each new time string gets the next one in sorted order. For
            // example, times A, A, B give sections 1, 1, 2.
            int iSection = 1;
            Map<String, Integer> tempMap = new HashMap<String, Integer>();

            // Sorting before numbering makes section numbers rise in comparator order. Repeated
            // times reuse their number through the map.
            Collections.sort(dataList, new YMComparator());

            for (PhotoInfo data : dataList) {
                String ym = data.getTime();

                if (!tempMap.containsKey(ym)) {
                    data.setSection(iSection);
                    tempMap.put(ym, iSection);
                    ++iSection;
                } else {
                    data.setSection(tempMap.get(ym));
                }
            }

        }
    }

	/**
	 * 提取最后一级目录名
	 */
	public static String getDirectoryByPath(String path) {
		// Returns the second-to-last path element. For "/a/b/c.jpg" the parts are "", "a", "b",
		// "c.jpg", so the result is "b". With no separator there is one part and the path comes
		// back unchanged.
		String[] items = path.split(File.separator);

		if (items != null && items.length > 1) {
			return items[items.length - 2];
		}
		return path;

	}

	public static String getNameFromFilePath(String filepath) {
		// For "/a/b.mp3" this gives "b.mp3". A name without any '/' gives "", not the name itself.
		int pos = filepath.lastIndexOf('/');
		if (pos != -1) {
			return filepath.substring(pos + 1);
		}
		return "";
	}

	/**
	 * 选择列表里指定名字区域的数据
	 */
	public static ArrayList<FileInfo> selectDataBySection(ArrayList<? extends FileInfo> dataList, String section, boolean isSelect) {
		ArrayList<FileInfo> tempList = new ArrayList<FileInfo>();

		for (FileInfo data : dataList) {
			// Items with a null or empty section name never match, even when section is empty.
			if (!TextUtils.isEmpty(data.getSectionName()) && data.getSectionName().equals(section)) {
				if (isSelect) {
					data.setIsSelected(1);
				} else {
					data.setIsSelected(0);
				}
				tempList.add(data);
			}
		}
		// Every matching item is flagged before the cap, so the cap decides which of them stay
		// selected.
		return checkSuperLimit(tempList);
	}

	// 最多保留30个选中项，超出部分取消选中
	private static ArrayList<FileInfo> checkSuperLimit(ArrayList<FileInfo> dataList){
		// A list of 30 or fewer is returned as the same object. For a longer one, the first 30 are
		// copied and the rest are deselected. For example, 45 matches give 30 returned and 15
		// reset to 0.
		int maxSize = 30;
		ArrayList<FileInfo> tempList = dataList;
		if(dataList.size() > maxSize){
			tempList = new ArrayList<FileInfo>();
			for(int iLoop = 0; iLoop < dataList.size(); iLoop++){
				if(iLoop < maxSize){
					tempList.add(dataList.get(iLoop));
				}else{
					dataList.get(iLoop).setIsSelected(0);
				}
			}
		}
		return tempList;
	}

	/**
	 * 选择指定Bucket列表下的数据集合
	 */
	public static <T> void selectBucketDataBySection(ArrayList<Bucket<T>> dataList, String section, boolean isSelect) {
		// Flags only the bucket objects, not the items in their data lists, and applies no cap.
		for (Bucket<T> data : dataList) {
			if (!TextUtils.isEmpty(data.getName()) && data.getName().equals(section)) {
				if (isSelect) {
					data.setIsSelected(1);
				} else {
					data.setIsSelected(0);
				}
			}
		}

	}

}
