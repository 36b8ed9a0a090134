package com.dalvavex.video.image;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.List;

/**
 * Fetches images into Fresco's disk cache ahead of their display (covers and avatars of the next
 * tab), so they show at once.
 */
public class ImagePreloader {

    private static volatile ImagePreloader instance;

    public static ImagePreloader getInstance() {
        if (instance == null) {
            synchronized (ImagePreloader.class) {
                if (instance == null) {
                    instance = new ImagePreloader();
                }
            }
        }
        return instance;
    }

    /** Starts fetching each non-empty address; does nothing before Fresco is set up. */
    public void preload(List<String> urls) {
        if (urls == null || !Fresco.hasBeenInitialized()) {
            return;
        }
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(Uri.parse(url)), this);
            }
        }
    }
}
