package com.dalvavex.video.image;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Empties the image caches (memory and disk) of the SDK's Fresco pipeline.
 */
public class CacheCleaner {

    public static void clear() {
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearCaches();
        }
    }
}
