/*
 * Replacement for the uibase UI library's transition record
 * (com.uibase.activityTrans.model.TransitionInfo), an in-house library no registry serves: what the
 * opening screen hands to the opened one for the shared-cover transition (the cover url, where the
 * source view was on screen, and a picture of it).
 */
package com.uibase.activityTrans.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class TransitionInfo {

    private final String thumbUrl;
    private final Rect sourceBounds;
    private final Bitmap sourceSnapshot;

    public TransitionInfo(String thumbUrl, Rect sourceBounds, Bitmap sourceSnapshot) {
        this.thumbUrl = thumbUrl;
        this.sourceBounds = sourceBounds;
        this.sourceSnapshot = sourceSnapshot;
    }

    /** The cover image url of the opened item. */
    public String getThumbUrl() {
        return thumbUrl;
    }

    /** Where the source view was on screen, or null. */
    public Rect getSourceBounds() {
        return sourceBounds;
    }

    /** A picture of the source view, or null. */
    public Bitmap getSourceSnapshot() {
        return sourceSnapshot;
    }
}
