/*
 * Builds the HTTPS URL for the comment like endpoint, carrying the page URL, the comment id and
 * the device uid from DeviceUtils, plus fixed client, source, from, version and channel values.
 */
package com.dalvavex.video.videodetails.search;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceUtils;
import com.dalvavex.app.AppVersion;
import com.dalvavex.video.base.data.ApiUrlBuilder;

public class LikeCommentRequest extends ApiUrlBuilder {
    public static final String URL = "url";
    public static final String COMMENT_ID="comment_id";
    public static final String CLIENT_ID ="client_id";
    public static final String UID = "uid";
    public static final String IS_INDEX = "is_index";
    public static final String SRC = "src";
    public static final String LIKE_COMMENT_PATH = "/comment/like";
    public static final String FROM="from";
    public static final String VERSION="version";
    public static final String CHANNEL = "channel";
    /**
     * The nine names added by the constructor.
     */
    private String[] paramKeys = {URL, COMMENT_ID, CLIENT_ID, UID, IS_INDEX, SRC,FROM,VERSION,CHANNEL};

    /**
     * index is sent as is_index; CommentActions.likeComment always passes "1".
     */
    public LikeCommentRequest(String url,String commentId,String index){
        String uid = DeviceUtils.getUid(AppContextHolder.getContext());
        setSchemeOverride("https");
        setHost("comment-service.example");
        addParam(URL, url);
        addParam(COMMENT_ID,commentId);
        addParam(CLIENT_ID, "YOUR_CLIENT_ID");
        addParam(UID,uid);
        addParam(IS_INDEX,index);
        // src is always "android".
        addParam(SRC,"android");
        addParam(FROM, 1);
        addParam(VERSION,String.valueOf(AppVersion.getVersionCode(AppContextHolder.getContext(), AppContextHolder.getContext().getPackageName())));
        addParam(CHANNEL, DeviceUtils.getChannel(AppContextHolder.getContext()));
    }

    @Override
    protected String[] getRequiredParams() {
        return paramKeys;
    }

    @Override
    protected String getEndpointName() {
        return className;
    }

    @Override
    protected String getPath() {
        return LIKE_COMMENT_PATH;
    }
}
