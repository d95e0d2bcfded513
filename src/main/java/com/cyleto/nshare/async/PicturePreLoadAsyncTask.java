/*
 * Preloads every external image row from MediaStore into PhotoInfo objects in the background, then
 * refills two shared static lists on NShareApplication from the result on the UI thread.
 * mPhotoDatas gets items sectioned by their year-month time, and mPhotoAlbumDatas gets items
 * sectioned by bucket name. Each item in either list comes from copy() of the loaded item.
 */
package com.cyleto.nshare.async;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.model.PhotoInfo;
import com.cyleto.nshare.utils.CommonUtils;

import java.util.ArrayList;

public class PicturePreLoadAsyncTask extends AsyncTask<Void, Void, ArrayList<PhotoInfo>>{
	private Context mContext;
	
	public PicturePreLoadAsyncTask(Context context){
		mContext = context;
	}
	@Override
	protected ArrayList<PhotoInfo> doInBackground(Void... params) {
		ArrayList<PhotoInfo> dataList = new ArrayList<PhotoInfo>();
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,PhotoInfo.COLUMNS,null,null,null);
		if(cur != null && cur.moveToFirst()){
			do{
				//获取资源ID
				long _id=cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				//获取图片的路径
				String path=cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				//获取图片的大小
				long size = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
				String name = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
				String bucketName = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
				//获取图片时间
				Long time = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
				cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
				//转换为年月
				String formatTime = CommonUtils.formatTimeToYM(time);
				PhotoInfo data = new PhotoInfo();
				data.setId(_id);
				data.setPath(path);
				data.setName(name);
				data.setSize(size);
				data.setTime(formatTime);
				data.setTimeLong(time);
				data.setType(KeyConstants.DATATYPE_PHOTO);
				data.setBucketName(bucketName);
				// This section name is only provisional, because onPostExecute sets a new one on
				// every item it puts into the shared lists.
				data.setSectionName(bucketName);
				// Inserting at the front stores rows in reverse cursor order, and no sort follows,
				// so both shared lists keep that reversed order.
				dataList.add(0,data);
			}while(cur.moveToNext());		
		}
		if(null != cur && !cur.isClosed()){
			cur.close();
		}
		return dataList;
	}
	@Override
	protected void onPostExecute(ArrayList<PhotoInfo> result) {
		super.onPostExecute(result);
		// Each shared list is cleared before refilling, so a repeated run replaces rather than
		// appends; an empty query leaves both lists empty.
		NShareApplication.mPhotoDatas.clear();
		for (PhotoInfo data : result) {
			PhotoInfo item = data.copy();
			item.setSectionName(item.getTime());
			NShareApplication.mPhotoDatas.add(item);
		}
		NShareApplication.mPhotoAlbumDatas.clear();
		for (PhotoInfo data : result) {
			PhotoInfo item = data.copy();
			item.setSectionName(item.getBucketName());
			NShareApplication.mPhotoAlbumDatas.add(item);
		}

	}

}
