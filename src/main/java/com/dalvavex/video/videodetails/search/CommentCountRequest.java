/*
 * Builds the HTTPS URL for the comment count endpoint of one video page, sending that page URL and
 * its hash along with client, user, source, version and channel parameters. The constructor adds
 * every parameter, and getRequiredParams reports their names.
 */
package com.dalvavex.video.videodetails.search;

import com.dalvavex.app.AppVersion;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceUtils;
import com.dalvavex.video.base.data.ApiUrlBuilder;
import com.dalvavex.video.videodetails.model.CommentsDecodeBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentCountRequest extends ApiUrlBuilder {
    public static final String URLS = "urls";
    public static final String CLIENT_ID = "client_id";
    public static final String UID = "uid";
    public static final String COMMENT_COUNT_PATH = "/comment/count";
    public static final String PAGE_KEY="page_key";
    public static final String URL = "url";
    public static final String FROM="from";
    public static final String VERSION="version";
    public static final String CHANNEL = "channel";
    /**
     * Lists exactly the six names the constructor adds.
     */
    private String[] paramKeys = {URLS, CLIENT_ID,UID,FROM,VERSION,CHANNEL};

    public CommentCountRequest(String url){
        String uid = DeviceUtils.getUid(AppContextHolder.getContext());
        setHost("comment-service.example");
        // urls is a JSON array of two separate single-key objects, the page_key hash first and
        // then the url, e.g. [{"page_key":"<hash>"},{"url":"<url>"}].
        JSONArray array = new JSONArray();
        JSONObject obj1 = new JSONObject();
        JSONObject obj2 = new JSONObject();
        try {
            // computeHash also overwrites CommentsDecodeBean.currentHash.
            obj1.put(PAGE_KEY, CommentsDecodeBean.computeHash(url));
            obj2.put(URL, url);
            array.put(obj1);
            array.put(obj2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addParam(URLS,array.toString());
        addParam(CLIENT_ID, "YOUR_CLIENT_ID");
        addParam(UID,uid);
        // from is fixed at 1, the same value CommentActions.postComment sends.
        addParam(FROM, 1);
        addParam(VERSION,String.valueOf(AppVersion.getVersionCode(AppContextHolder.getContext(), AppContextHolder.getContext().getPackageName())));
        addParam(CHANNEL, DeviceUtils.getChannel(AppContextHolder.getContext()));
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
        return COMMENT_COUNT_PATH;
    }
}
