package com.dalvavex.video.image;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shows images in Fresco views: web images by address, or drawable resources of the app. An empty
 * address clears the view (its placeholder shows).
 */
public class ImageLoader {

    public static void load(SimpleDraweeView view, String url) {
        if (view == null) {
            return;
        }
        view.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }

    /** Shows a drawable resource of the app. */
    public static void load(SimpleDraweeView view, int drawableResId) {
        if (view == null) {
            return;
        }
        view.setImageURI(new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                .path(String.valueOf(drawableResId))
                .build());
    }

    /** Same as {@link #load(SimpleDraweeView, String)}. */
    public static void display(SimpleDraweeView view, String url) {
        load(view, url);
    }

    /** Same as {@link #load(SimpleDraweeView, String)}. */
    public static void displayImage(SimpleDraweeView view, String url) {
        load(view, url);
    }

    /** Same as {@link #load(SimpleDraweeView, String)}. */
    public static void loadImage(SimpleDraweeView view, String url) {
        load(view, url);
    }
}
