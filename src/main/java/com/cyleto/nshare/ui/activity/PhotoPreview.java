/*
 * Shows one image file in an inflated layout and loads it with Glide, center-cropped over a
 * placeholder color. Paths ending in ".gif" are loaded as a still bitmap and the others with a
 * cross-fade. setOnClickListener is overridden to store the listener, so only taps on the inner
 * image reach it, passed the image view.
 */
package com.cyleto.nshare.ui.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.cyleto.nshare.R;

import java.io.File;

public class PhotoPreview extends LinearLayout implements View.OnClickListener {

    private Activity activity;

    private ProgressBar pbLoading;

    private ImageView ivContent;

    private View.OnClickListener listener;

    public PhotoPreview(Activity context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_photopreview, this, true);
        this.activity = context;
        this.pbLoading = (ProgressBar) this.findViewById(R.id.pb_loading_vpp);
        this.ivContent = (ImageView) this.findViewById(R.id.iv_content_vpp);
        this.ivContent.setOnClickListener(this);
    }

    public void loadImage(String path) {
        loadImage(ivContent, path);
    }

    private void loadImage(ImageView imageView, String path) {
        File file = new File(path);
        // The check is case-sensitive, so a path ending in ".GIF" takes the cross-fade branch.
        if (path.endsWith(".gif")) {
            Glide.with(activity).load(file).asBitmap().centerCrop().placeholder(R.color.image_placeholder)
                    .into(imageView);
        } else {
            Glide.with(activity).load(file)
                    .centerCrop()
                    .placeholder(R.color.image_placeholder)
                    .crossFade()
                    .into(imageView);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is stored instead of being attached to this layout, so taps on the layout
        // outside the image do not reach it.
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Forwards only taps on the inner image, and only once a listener has been set.
        if (v.getId() == R.id.iv_content_vpp && listener != null) {
            listener.onClick(ivContent);
        }
    }

}
