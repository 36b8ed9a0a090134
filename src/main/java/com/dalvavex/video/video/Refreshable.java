package com.dalvavex.video.video;

/**
 * 可以刷新
 */
public interface Refreshable{
    /**
     * 刷新
     */
    void refresh();
}
