package com.dalvavex.video.thirdpart.widget;

import android.view.View;

/**
 * Supplies the view that belongs to an object.
 */
public interface ViewProvider {

    /**
     * Implementations decide whether each call returns the same view.
     */
    View getView();
}
