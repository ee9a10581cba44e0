/*
 * Turns the picker's path into a file uri and loads it with Glide bound to the activity, so the
 * load follows that screen's lifecycle; width and height are not used.
 */
package com.fennovel.app.utils;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * The image picker's loader: shows a picked local file through Glide.
 */
public class GlideImageLoad implements ImageLoader {

    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // Caches on disk both the original file and the decoded image.
        Glide.with(activity).load(Uri.fromFile(new File(path)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }
}
