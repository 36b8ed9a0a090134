/*
 * Replacement for youth Banner's image loader (com.youth.banner.loader.ImageLoader), a widget
 * library no registry serves. The app's subclass loads a page's image (url, resource, ...) into the
 * page's ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** The view of one banner page. */
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    /** Shows the image at path in imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
