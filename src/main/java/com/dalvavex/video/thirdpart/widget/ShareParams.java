/*
 * Holds the data for one share action: the context, the video item, the share type, the title,
 * link and text, and an optional thumbnail and action listener. It extends MenuItemClickListener
 * and hands clicks straight to the superclass.
 */
package com.dalvavex.video.thirdpart.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareActionListener;

public class ShareParams extends MenuItemClickListener {

    private Context context;

    private VideoResInfo feedItem;

    private ShareHelper.ShareType shareType;

    private String title;
    private String url;
    private String content;
    private Bitmap thumbnail;
    private ShareActionListener shareMeta;


    /**
     * Copy constructor that also takes the inherited listener field; the item, thumbnail and
     * listeners are shared references, not duplicated.
     */
    public ShareParams(ShareParams params) {
        this.context = params.context;
        this.feedItem = params.feedItem;
        this.shareType = params.shareType;
        this.title = params.title;
        this.url = params.url;
        this.content = params.content;
        this.listener = params.listener;
        this.thumbnail = params.thumbnail;
        this.shareMeta = params.shareMeta;
    }

    /**
     * Leaves thumbnail and shareMeta null.
     */
    public ShareParams(Context context, VideoResInfo item, ShareHelper.ShareType shareType, String title, String url, String content) {
        this.context = context;
        this.feedItem = item;
        this.shareType = shareType;
        this.title = title;
        this.url = url;
        this.content = content;
    }

    public ShareParams(Context context, VideoResInfo item, ShareHelper.ShareType shareType, String title, String url, String content, Bitmap thumbnail, ShareActionListener shareMeta) {
        this.context = context;
        this.feedItem = item;
        this.shareType = shareType;
        this.title = title;
        this.url = url;
        this.content = content;
        this.thumbnail = thumbnail;
        this.shareMeta = shareMeta;
    }

    /**
     * The share type is the only field that can change after construction.
     */
    public void setShareType(ShareHelper.ShareType type) {
        shareType = type;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
