/*
 * Shows photo albums as grid tiles, each with a cover taken from the album's first photo, a count
 * label and an album-wide tick. Tapping the tick flips the bucket's isSelected flag and hands all
 * of its photos to the select-file listener: to add, trimmed to SEND_FILE_LIMIT_NUM with a toast,
 * or to remove. It then reports the new album state to the bucket-section listener. Only the
 * tapped tile's holder is updated, and no notifyDataSetChanged is issued.
 */
package com.cyleto.nshare.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyleto.nshare.R;
import com.cyleto.nshare.interfac.OnBucketSectionClickListener;
import com.cyleto.nshare.model.Bucket;
import com.cyleto.nshare.model.PhotoInfo;
import com.cyleto.nshare.ui.fragment.BaseFragment;
import com.cyleto.nshare.utils.NativeImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumAdapter extends BaseAdapter {
    private Context mContext;
    private List<Bucket<PhotoInfo>> mDataList;
    private LayoutInflater mInflater;

    private OnBucketSectionClickListener mOnBucketSectionClickListener;
    private BaseFragment.OnSelectFileListener mOnSelectFileListener;

    private NativeImageLoader.NativeImageCallBack mLoadImageCallBack = new NativeImageLoader.NativeImageCallBack() {

        @Override
        public void onImageLoader(ImageView iv, Bitmap bitmap, String path) {
            iv.setImageBitmap(bitmap);
        }
    };


    public PhotoAlbumAdapter(Context context, List<Bucket<PhotoInfo>> dataList){
        this.mContext = context;
        // Held by reference, so bucket flags set here change the caller's objects.
        this.mDataList = dataList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_photo_album,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        final Bucket<PhotoInfo> data = mDataList.get(position);

        // Shows the bucket's own count, not the size of its photo list.
        holder.photoCountTv.setText(data.getCount() + " count");
        holder.nameTv.setText(data.getName());


        String firstImagePath = null;
        // A null or empty photo list leaves the path null, which loadImage turns into the
        // placeholder colour.
        if(data.getDataList()==null || data.getDataList().size()<=0){
        }else{
            PhotoInfo photoData = data.getDataList().get(0);
            firstImagePath = photoData.getPath();
        }
        loadImage(holder.albumIv,firstImagePath);

        //是否全部勾选
        if(data.getIsSelected() == 1){
            holder.hookIb.setSelected(true);
            holder.hookCover.setVisibility(View.VISIBLE);
        }else{
            holder.hookIb.setSelected(false);
            holder.hookCover.setVisibility(View.INVISIBLE);
        }

        // Rebound on every bind so a recycled tile acts on the position it now shows.
        holder.hookIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleHookClick(holder,position);
            }
        });

        return convertView;
    }


    /**
     * 清除全部相册的选中状态
     */
    public void clearAllHeaderHook(){
        // Resets only the album flags. The photos' own flags and anything the listener holds stay
        // as they are, and the caller must redraw.
        for(int i=0;i<mDataList.size();i++){
            mDataList.get(i).setIsSelected(0);
        }
    }

    /**
     * The context is cast to Activity for Glide, so the adapter must be built with an Activity or
     * this throws ClassCastException.
     */
    private void loadImage(ImageView imageview,String path){
        if(path == null){
            imageview.setImageResource(R.color.image_placeholder);
            return;
        }

        File file = new File(path);

        // A path ending in .gif is loaded with asBitmap, giving a still image with no cross-fade;
        // every other path fades in.
        if(path.endsWith(".gif")){
            Glide.with((Activity) mContext).load(file).asBitmap().centerCrop().placeholder(R.color.image_placeholder).into(imageview);
        }else{
            Glide.with((Activity) mContext).load(file).centerCrop().placeholder(R.color.image_placeholder).crossFade().into(imageview);
        }
    }

    /**
     * 相册的全选逻辑处理
     * 先是给bucket设置选择状态
     * 然后如果由未全选变为全选时，将全选的数据加入到发送的集合
     * 如果由全选变为非全选时，将该bucket的全部数据从发送集合中移除
     * @param holder
     * @param position
     */
    private void handleHookClick(ViewHolder holder,int position){
        final Bucket<PhotoInfo> data = mDataList.get(position);
        // The choice rests on the bucket flag alone, not on which of its photos are picked.
        boolean isAllSelected = (data.getIsSelected() == 1);

        if(isAllSelected){
            data.setIsSelected(0);
            holder.hookIb.setSelected(false);
            holder.hookCover.setVisibility(View.INVISIBLE);
            if(mOnSelectFileListener != null){
                // Removal sends the full photo list even when the earlier add was trimmed to the
                // limit.
                mOnSelectFileListener.onRemoveFileList(data.getDataList());
            }
        }else{
            data.setIsSelected(1);
            holder.hookIb.setSelected(true);
            holder.hookCover.setVisibility(View.VISIBLE);
            if(mOnSelectFileListener != null){
                // The bucket flag becomes 1 even when the add is trimmed, so the tile shows as
                // fully selected while only the first N photos are sent.
                mOnSelectFileListener.onAddFileList(checkSuperLimit(data.getDataList()));
            }
        }
        // Passes the new state, the inverse of the flag read at the start.
        if(mOnBucketSectionClickListener != null){
            //通知相册的新选中状态
            mOnBucketSectionClickListener.onBucketSectionChangeClick(position,data.getName(),!isAllSelected);
        }
    }


    /**
     * Trims whenever the list is longer than SEND_FILE_LIMIT_NUM. The first N photos are kept in
     * order in a new list, later ones get flag 0, and a toast reports the limit; with N+3 photos,
     * 3 are reset. Within the limit the same list object is returned untouched.
     */
    private ArrayList<PhotoInfo> checkSuperLimit(ArrayList<PhotoInfo> dataList) {
        if(dataList.size() > BaseFragment.OnSelectFileListener.SEND_FILE_LIMIT_NUM){
            ArrayList<PhotoInfo> tmplist = new ArrayList<>();
            for(int i=0;i<dataList.size();i++){
                if(i<BaseFragment.OnSelectFileListener.SEND_FILE_LIMIT_NUM){
                    tmplist.add(dataList.get(i));
                }else{
                    dataList.get(i).setIsSelected(0);
                }
            }

            Toast.makeText(mContext,mContext.getResources().getString(R.string.send_file_num_limit), Toast.LENGTH_SHORT).show();
            return tmplist;
        }else {
            return dataList;
        }
    }


    public static class ViewHolder {
        ImageView albumIv;
        TextView nameTv;
        TextView photoCountTv;
        ImageView hookIb;
        View hookCover;

        public ViewHolder(View view){
            albumIv = (ImageView) view.findViewById(R.id.imageview);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
            photoCountTv = (TextView) view.findViewById(R.id.count_tv);
            hookIb = (ImageView) view.findViewById(R.id.hook_ib);
            hookCover = view.findViewById(R.id.hook_cover);
        }
    }

    public void setOnSelectFileListener(BaseFragment.OnSelectFileListener listener) {
        this.mOnSelectFileListener = listener;
    }

    public void setOnBucketSectionClickListener(OnBucketSectionClickListener onBucketSectionClickListener) {
        this.mOnBucketSectionClickListener = onBucketSectionClickListener;
    }
}
