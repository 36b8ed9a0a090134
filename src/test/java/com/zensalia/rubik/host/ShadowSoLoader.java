package com.zensalia.rubik.host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: Robolectric's app has no native library directory, where Fresco's SoLoader.init looks first; there
 * are no native libraries here, so SoLoader starts in its test mode and Fresco decodes with the platform's decoder.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
