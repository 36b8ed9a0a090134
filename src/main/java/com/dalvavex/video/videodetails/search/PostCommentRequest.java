/*
 * Builds the signed HTTPS URL for posting a comment: it signs url, device uid, client id and
 * message through CommentsDecodeBean, then sends the resulting page hash and sign.
 */
package com.dalvavex.video.videodetails.search;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceUtils;
import com.dalvavex.video.base.data.ApiUrlBuilder;
import com.dalvavex.video.videodetails.model.CommentsDecodeBean;

public class PostCommentRequest extends ApiUrlBuilder{
    public static final String CLIENT_ID ="client_id";
    public static final String URL = "url";
    public static final String UID = "uid";
    public static final String SIGN = "sign";
    public static final String PAGE_KEY="page_key";
    public static final String POST_COMMENT_PATH = "/comment/post";
    /**
     * The message is not among these; CommentActions.postComment adds it as a form field.
     */
    private String[] paramKeys = {CLIENT_ID,URL,UID,SIGN,PAGE_KEY};

    public PostCommentRequest(String url,String msg){
        String uid = DeviceUtils.getUid(AppContextHolder.getContext());
        addParam(CLIENT_ID, "YOUR_CLIENT_ID");
        addParam(URL,url);
        addParam(UID,uid);
        // Must run before the next two lines, because it sets the static currentHash and
        // sessionKey they read. The sign covers msg, so the comment text sent must be the same
        // msg.
        CommentsDecodeBean.buildSessionKey(url,uid,"YOUR_CLIENT_ID",msg);
        addParam(PAGE_KEY,CommentsDecodeBean.currentHash);
        addParam(SIGN,CommentsDecodeBean.sessionKey);
        setHost("comment-service.example");
        setSchemeOverride("https");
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
        return POST_COMMENT_PATH;
    }
}
