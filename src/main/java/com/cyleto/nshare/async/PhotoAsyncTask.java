/*
 * Reads every image row from the external MediaStore table on a background thread, turns each row
 * into a PhotoInfo and hands the results to a listener on the UI thread. The constructor's type
 * picks the grouping. In bucket mode, images are also gathered into per-folder Bucket objects
 * keyed by bucket ID and sectioned by bucket name. In camera mode, they are sectioned by the
 * year-month string from CommonUtils and passed through PhotoLoadUtils.filterCameraData.
 * doInBackground builds a PhotoTemp, and onPostExecute unpacks it into the LoaderCallbacks call.
 */
package com.cyleto.nshare.async;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.model.Bucket;
import com.cyleto.nshare.model.PhotoInfo;
import com.cyleto.nshare.model.PhotoTemp;
import com.cyleto.nshare.utils.CommonUtils;
import com.cyleto.nshare.utils.PhotoLoadUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoAsyncTask extends AsyncTask<Void, Void, PhotoTemp>{
	public static final int TYPE_PHOTO_CAMERA = 0;
	public static final int TYPE_PHOTO_BUCKET = 1;
	public static final String CAMERA = "camera";
	
	public interface LoaderCallbacks{
		void onLoadFinished(ArrayList<PhotoInfo> dataList, ArrayList<Bucket<PhotoInfo>> bucketList);
	}
	
	
	/**
	 * Set once in the constructor; any value other than TYPE_PHOTO_BUCKET takes the camera path,
	 * because every check compares only against the bucket constant.
	 */
	private int mActionType = TYPE_PHOTO_CAMERA;
	private Context mContext;
	private LoaderCallbacks mListener;
	
	public PhotoAsyncTask(Context context, int type, LoaderCallbacks listener){
		mContext = context;
		mActionType = type;
		mListener = listener;
	}
	@Override
	protected PhotoTemp doInBackground(Void... params) {
		//将相同路径视为相同分类
		HashMap<String, Bucket<PhotoInfo>> bucketMap = new HashMap<String, Bucket<PhotoInfo>>();
		ArrayList<PhotoInfo> dataList = new ArrayList<PhotoInfo>();
		Bucket<PhotoInfo> bucket = null;
		ContentResolver cr = mContext.getContentResolver();
		// No selection and no sort order are given, so every external image is returned in the
		// provider's default order.
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,PhotoInfo.COLUMNS,null,null,null);
		if(cur != null && cur.moveToFirst()){
			String sectionName;
			do{
				//获取资源ID
				long _id=cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				//获取图片的路径
				String path=cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				//获取图片的大小
				long size = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
				String name = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
				String bucketName = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				String bucketId = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
				//获取图片时间
				Long time = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
				cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
				//转换为年月
				String formatTime = CommonUtils.formatTimeToYM(time);
				// Buckets are keyed by bucket ID, not display name, so two folders that share a
				// name stay separate buckets; count rises once per image, so it ends equal to the
				// bucket's dataList size.
				if(mActionType == TYPE_PHOTO_BUCKET){
					//处理为文件夹数据
					bucket = bucketMap.get(bucketId);
					if (null == bucket) {
						bucket = new Bucket<PhotoInfo>();
						ArrayList<PhotoInfo> dataList2 = new ArrayList<PhotoInfo>();
						bucket.name = bucketName;
						bucket.dataList = dataList2;
						bucketMap.put(bucketId, bucket);
					}
					bucket.count++;
				}
				PhotoInfo data = new PhotoInfo();
				data.setId(_id);
				data.setPath(path);
				data.setName(name);
				data.setSize(size);
				data.setTime(formatTime);
				data.setTimeLong(time);
				data.setType(KeyConstants.DATATYPE_PHOTO);
				if(mActionType == TYPE_PHOTO_BUCKET){
					sectionName = bucketName;
				}else{
					sectionName = formatTime;
				}
				data.setBucketName(bucketName);
				data.setSectionName(sectionName);
				if(mActionType == TYPE_PHOTO_BUCKET){
					bucket.dataList.add(data);
				}
				// Inserting at index 0 reverses the cursor order: a cursor yielding A, B, C
				// produces C, B, A before the sorting step below runs.
				dataList.add(0,data);
			}while(cur.moveToNext());		
		}
		// A null cursor or one with no rows skips the loop, so the returned data list is empty.
		if(null != cur && !cur.isClosed()){
			cur.close();
		}
		ArrayList<Bucket<PhotoInfo>> bucketList = PhotoLoadUtils.convertBucketMap2List(bucketMap);
		PhotoLoadUtils.sortAndSectionMediaList(dataList);
		PhotoLoadUtils.sortBucketList(bucketList);
		PhotoTemp photoTemp = new PhotoTemp();
		// Only bucket mode stores the bucket list; in camera mode the map stays empty and no
		// bucket list is set on the PhotoTemp.
		if(mActionType == TYPE_PHOTO_BUCKET){
			photoTemp.setBucketList(bucketList);
		}else{
			PhotoLoadUtils.filterCameraData(dataList);
		}
		photoTemp.setDataList(dataList);
		return photoTemp;
	}
	@Override
	protected void onPostExecute(PhotoTemp result) {
		super.onPostExecute(result);
		if(null != mListener){
			mListener.onLoadFinished(result.getDataList(), result.getBucketList());
		}
	}

}
