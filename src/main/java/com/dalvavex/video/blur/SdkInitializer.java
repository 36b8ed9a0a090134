package com.dalvavex.video.blur;

import com.dalvavex.utils.AppContextHolder;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Last step of VideoSdk.init: sets up the image pipeline (Fresco) that every image view of the
 * SDK draws with, unless the host app has done so already.
 */
public class SdkInitializer {

    public static void init() {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(AppContextHolder.getContext());
        }
    }
}
