package com.dalvavex.video.sdk;

/**
 * Sharing from the video SDK.
 */
public class ShareHelper {

    /** What is shared; decides the share texts and the events reported. */
    public enum ShareType {
        SHARE_VIDEO,
        SHARE_TOPIC,
        SHARE_SUBJECT,
        SHARE_POSTER
    }
}
