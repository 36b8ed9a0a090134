package com.dalvavex.video.share;

import com.dalvavex.utils.Logger2;

/**
 * Outcome of a share started from a share panel. onCancel: the panel was closed without sharing.
 * onComplete: the share went to the chosen app. onError: it could not be handed to that app.
 * onAction: an entry of the panel was picked (the panel then closes); pages that do not report the
 * pick themselves leave it to the default, which logs it.
 */
public interface ShareActionListener {

    void onCancel();

    void onError();

    void onComplete();

    default void onAction() {
        Logger2.debug("ShareActionListener", "share panel entry picked");
    }
}
