/*
 * Reads every phone row from the contacts provider on a worker thread and returns the rows as
 * ContactInfo items tagged as contacts. Each item gets a section name from the first letter of its
 * display name. Each row of the phone table is one number, so a contact with several numbers
 * yields one item per number. The list reaches onLoadFinished on the main thread.
 */
package com.cyleto.nshare.async;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.cyleto.nshare.DP;
import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.model.Bucket;
import com.cyleto.nshare.model.ContactInfo;
import com.cyleto.nshare.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactAsyncTask extends AsyncTask<Void, Void, ArrayList<ContactInfo>> {
    private Context mContext;
    private LoaderCallbacks mListener;

    public interface LoaderCallbacks {
        public void onLoadFinished(ArrayList<ContactInfo> result);
    }

    public ContactAsyncTask(Context context, LoaderCallbacks listener) {
        mContext = context;
        mListener = listener;
        DP.D("ContactAsyncTask start....");
    }

    @Override
    protected ArrayList<ContactInfo> doInBackground(Void... params) {
        HashMap<String, Bucket<ContactInfo>> bucketMap = new HashMap<String, Bucket<ContactInfo>>();
        ArrayList<ContactInfo> mediaList = new ArrayList<ContactInfo>();
        ContentResolver cr = mContext.getContentResolver();
        // Null selection and sort order return all phone rows in the provider's default order,
        // limited to ContactInfo.COLUMNS.
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactInfo.COLUMNS, null, null, null);
        // A null cursor or an empty result gives an empty list.
        if (cur != null && cur.moveToFirst()) {
            do {
                // getColumnIndexOrThrow fails fast if the id or number column is missing from the
                // projection; the other reads use getColumnIndex.
                long _id = cur.getLong(cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
                String path = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNum = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                Long photoid = cur.getLong(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
                String lookUpKey = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                String bucket = null;

                Bucket<ContactInfo> mediaBucket = bucketMap.get(bucket);
                if (mediaBucket == null) {
                    mediaBucket = new Bucket<ContactInfo>();
                    ArrayList<ContactInfo> dataList = new ArrayList<ContactInfo>();
                    mediaBucket.setName(bucket);
                    mediaBucket.setDataList(dataList);
                    bucketMap.put(bucket, mediaBucket);
                }
                mediaBucket.count ++;
                ContactInfo data = new ContactInfo();
                data.setId(_id);
                // The phone number is stored as the item's path.
                data.setPath(path);
                data.setName(name);
                data.setPhoneNum(phoneNum);
                data.setLookUpKey(lookUpKey);
                data.setPhotoId(photoid);
                data.setType(KeyConstants.DATATYPE_CONTACTS);
                mediaList.add(data);

                // The section letter comes from CommonUtils.getFirstLetter on the display name.
                String letter = CommonUtils.getFirstLetter(name);
                data.setSectionName(letter);
                DP.D("phoneNum:"+phoneNum);
            } while (cur.moveToNext());
        }
        
        // The cursor is closed here once reading is done, whether or not any row was read.
        if (cur != null && ! cur.isClosed()) {
            cur.close();
        }
        
        return mediaList;
    }

    @Override
    protected void onPostExecute(ArrayList<ContactInfo> result) {
        super.onPostExecute(result);
        if (mListener != null) {
            mListener.onLoadFinished(result);
        }
    }
}
