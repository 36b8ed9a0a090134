/*
 * Abstract configuration contract on top of VideoSwitcher, covering ad spaces, comment and
 * playback flags, app id, key and channel; VideoSdk obtains its instance from
 * JsonVideoSetting.load.
 */
package com.dalvavex.video;

import com.dalvavex.video.category.AdSpace;
import com.dalvavex.video.sdk.VideoSwitcher;

/**
 * 配置相关的类
 */
public abstract class VideoSetting extends VideoSwitcher {

    public abstract AdSpace getAdSpace(int adSpaceId);

    /*
     * 是否显示评论
     */
    public abstract boolean isShowComment();

    /*
     * 停止时是否自动暂停
     */
    public abstract boolean isAutoPauseOnStop();

    // 是否使用播单的形式进行视频播放
    public abstract boolean isListplay();

    public abstract String GetAppid();

    public abstract String getSeckey();

    public abstract String getChanel();
}
