/*
 * Contract for a list that tracks head and tail item counts.
 */
package com.dalvavex.video.video.counted;

import java.util.List;

public interface CountedCollection<T> {
    public void resetItems(List<T> moreItems);
    public int getHeadCount();
    public int getTailCount();
}
