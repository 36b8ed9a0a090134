package com.dalvavex.video.datamanager.category;

import com.dalvavex.video.sdk.CategoryInfoBase;

import java.util.List;

/**
 * Told when a category (channel) list request has finished.
 */
public interface CategoryQueryNotify {

    /**
     * success is false when the request failed; infos then holds the categories known before
     * (possibly none).
     */
    void onCategoryQueryFinish(boolean success, List<CategoryInfoBase> infos);
}
