/*
 * Loads images into ImageViews with Glide from a URL or a File, and can report the outcome to an
 * optional LoadCallback.
 */
package com.zensalia.rubik.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class ImageLoader {

    public static void load(Context context, ImageView imageView, String url){
        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context).load(url).into(imageView);
    }

    public static void load(Context context, ImageView imageView, File file){
        Glide.with(context).load(file).into(imageView);
    }

    public static void loadWithCallback(Context context, ImageView imageView, String url, final LoadCallback callback) {
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // The callback may be null, in which case the image loads without a report.
                if (callback != null) {
                    callback.onLoadSuccess();
                }
                // Returning false lets Glide go on and set the result on the target; true would
                // tell Glide the listener handled it.
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (callback != null) {
                    callback.onLoadFailure();
                }
                return false;
            }
        }).into(imageView);
    }


    /**
     * Both hooks have empty defaults, so a subclass overrides only the one it needs.
     */
    public static abstract class LoadCallback{
        public void onLoadSuccess(){}
        public void onLoadFailure(){}
    }
}
