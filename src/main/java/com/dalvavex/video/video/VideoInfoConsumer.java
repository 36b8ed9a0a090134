/*
 * Marks a receiver of a single VideoResInfo result.
 */
package com.dalvavex.video.video;

import com.dalvavex.video.datamanager.VideoResInfo;

/**
 * 接收（离线）视频信息
 */
public interface VideoInfoConsumer{
     void accept(VideoResInfo result);
}
