package com.cyleto.nshare.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Image loading callbacks; the adapters load their pictures with Glide.
 */
public class NativeImageLoader {

    /**
     * Reports a loaded bitmap together with the view it is for and its source path.
     */
    public interface NativeImageCallBack {
        public void onImageLoader(ImageView iv, Bitmap bitmap, String path);
    }
}
