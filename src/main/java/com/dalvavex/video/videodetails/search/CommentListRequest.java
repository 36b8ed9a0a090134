/*
 * Builds the HTTPS URL that fetches comments for a video page URL, selected by type (TYPE_LATEST
 * or TYPE_HOT), starting from startDate and under the given pid. The constructor adds all
 * parameters; the overrides report their names and the list path.
 */
package com.dalvavex.video.videodetails.search;

import com.dalvavex.app.AppVersion;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceUtils;
import com.dalvavex.video.base.data.ApiUrlBuilder;
import com.dalvavex.video.videodetails.model.CommentsDecodeBean;

public class CommentListRequest extends ApiUrlBuilder {
    public static final int TYPE_LATEST = 1;
    public static final int TYPE_HOT = 2;

    public static final String CLIENT_ID ="client_id";
    public static final String URL = "url";
    public static final String TYPE = "type";
    public static final String START_DATE = "start_date";
    public static final String NUM = "num";
    public static final String SUB_LIMIT = "sub_limit";
    public static final String PAGE_KEY = "page_key";
    public static final String PID = "pid";
    public static final String COMMENT_LIST_PATH = "/comment/lists";
    public static final String FROM="from";
    public static final String VERSION="version";
    public static final String CHANNEL = "channel";
    /**
     * All eleven parameter names added by the constructor.
     */
    private String[] paramKeys = {CLIENT_ID,URL,TYPE,START_DATE,NUM,SUB_LIMIT,PAGE_KEY,PID,FROM,VERSION,CHANNEL};

    public CommentListRequest(String url,int type,String startDate,String pid){
        setSchemeOverride("https");
        setHost("comment-service.example");
        addParam(CLIENT_ID, "YOUR_CLIENT_ID");
        addParam(URL, url);
        addParam(TYPE,type);
        addParam(START_DATE,startDate);
        // num and sub_limit are fixed at 10 and 5; callers cannot change them.
        addParam(NUM,10);
        addParam(SUB_LIMIT, 5);
        // page_key is the lowercase MD5 of url, and computing it overwrites
        // CommentsDecodeBean.currentHash.
        addParam(PAGE_KEY, CommentsDecodeBean.computeHash(url));
        addParam(PID,pid);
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
        return COMMENT_LIST_PATH;
    }
}
