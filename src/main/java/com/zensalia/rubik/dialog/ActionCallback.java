/*
 * Declares a single no-argument callback, onAction, for code to run when some action happens.
 */
package com.zensalia.rubik.dialog;

public interface ActionCallback {
    void onAction();
}
