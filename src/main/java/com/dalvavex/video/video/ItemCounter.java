/*
 * Exposes a count of the items held by the implementer.
 */
package com.dalvavex.video.video;

/**
 * item计数器
 */

public interface ItemCounter{
    int getItemCount();
}
