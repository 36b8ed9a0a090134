/*
 * Callback contract for objects that handle a key-down event.
 */
package com.dalvavex.video;

import android.view.KeyEvent;

public interface KeyDownListener {
    public boolean onKeyDown(int keyCode, KeyEvent event);
}
