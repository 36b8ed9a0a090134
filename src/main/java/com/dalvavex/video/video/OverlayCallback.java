/*
 * Declares callbacks for a visibility flag change and a separate hide notice.
 */
package com.dalvavex.video.video;

public interface OverlayCallback {
    void onVisibilityChanged(boolean show);
    void onHide();
}
