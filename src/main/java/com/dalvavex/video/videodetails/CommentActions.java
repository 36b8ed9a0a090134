/*
 * Sends comment posts and likes to the comment service and keeps a process-wide map of like counts
 * recorded locally after a successful like. postComment builds a signed URL through
 * PostCommentRequest, adds form fields and enqueues the request; likeComment enqueues a like
 * request and, on errno 0, stores the expected count. CommentsDecodeBean.parseComments later calls
 * resolveLastTime, so a freshly parsed count does not drop below that local value until the server
 * reports at least as many.
 */
package com.dalvavex.video.videodetails;

import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.app.AppVersion;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.CallStateUtil;
import com.dalvavex.utils.DeviceUtils;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.base.http.HttpClient;
import com.dalvavex.video.base.http.HttpException;
import com.dalvavex.video.base.http.ResponseCallback;
import com.dalvavex.video.base.http.request.JsonRequest;
import com.dalvavex.video.videodetails.search.LikeCommentRequest;
import com.dalvavex.video.videodetails.search.PostCommentRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentActions {
    /**
     * Keyed by play URL plus comment id; likeComment and parseComments (cacheKey + id) must build
     * the key the same way, otherwise lookups miss.
     */
    private static final Map<String, String> lastTimes = new HashMap();
    public interface PostCallback{
        void onResponse(JSONObject result);
    }

    /**
     * Returns without calling callback when playUrl is empty. callback must be non-null: it
     * receives the response JSON on success and null on failure, and it is not called when a
     * success arrives with a null body.
     */
    public static void postComment(String playUrl,String pid,String replyId,final String msg,final PostCallback callback,String title){
        if(TextUtils.isEmpty(playUrl)){
            return;
        }
        String url = null;
        try {
            url = new PostCommentRequest(playUrl,msg).buildUrl();
            // pid and reply_to are appended only when non-empty, so a top-level comment carries
            // neither.
            if(!TextUtils.isEmpty(pid)){
                url+="&pid="+pid;
            }
            if(!TextUtils.isEmpty(replyId)){
                url+="&reply_to="+replyId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonRequest jsonRequest = new JsonRequest(1, url, msg,new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if(jsonObject!=null){
                    callback.onResponse(jsonObject);
                }
            }

            @Override
            public void onFailure(HttpException e) {
                callback.onResponse(null);
            }
        });
        // The sign in the URL was computed from this same msg, so the text sent here must not
        // differ from the one passed to PostCommentRequest.
        jsonRequest.addFormParam("message",msg);
        jsonRequest.addFormParam("from", String.valueOf(1));
        jsonRequest.addFormParam("version",
                String.valueOf(AppVersion.getVersionCode(AppContextHolder.getContext(), AppContextHolder.getContext().getPackageName())));
        jsonRequest.addFormParam("channel", DeviceUtils.getChannel(AppContextHolder.getContext()));
        jsonRequest.addFormParam("title",title);
        HttpClient.enqueue(jsonRequest);

    }

    public static void likeComment(Context context,String playUrl,final String commentId,String is_index, final Runnable callback){
        String likeUrl=null;
        try {
            likeUrl = new LikeCommentRequest(playUrl,commentId,"1").buildUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClient.enqueue(new JsonRequest(likeUrl,context,new ResponseCallback<JSONObject>(){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // optInt yields 0 when errno is absent, so a response without errno is treated as
                // success.
                switch(jsonObject.optInt("errno")){
                    case 0:
                        // is_index is taken as the current like count; recordLikeTime stores it
                        // plus one.
                        recordLikeTime(playUrl+commentId,is_index);
                        if(callback!=null){
                            callback.run();
                        }
                        break;
                    default:
                        // Any non-zero errno shows the server message as a short toast if one is
                        // present; callback is not run.
                        String tips = jsonObject.optString("message");
                        if(!TextUtils.isEmpty(tips)){
                            ToastUtil.showShort(context,tips);
                        }
                        break;
                }
            }

            // Network failures are ignored and callback is not run.
            @Override
            public void onFailure(HttpException e) {

            }
        }));
    }

    private static void recordLikeTime(String key, String remoteLikes){
        try{
            // For example, "5" stores "6". If parsing throws, nothing is stored.
            lastTimes.put(key, String.valueOf(CallStateUtil.parseLong(remoteLikes) + 1));
        }catch (Exception e){

        }
    }

    /**
     * Returns the larger of the local and remote counts. With a stored "6": remote "5" returns "6"
     * and keeps the entry; remote "6" or more returns the remote value and removes the entry.
     * Without an entry, or if parsing throws, remoteLikes comes back unchanged.
     */
    public static String resolveLastTime(String key, String remoteLikes){
        if (lastTimes.containsKey(key)){
            try{
                long remoteTime = CallStateUtil.parseLong(remoteLikes);
                long localTime = CallStateUtil.parseLong(lastTimes.get(key));
                if (localTime <= remoteTime){
                    lastTimes.remove(key);
                }
                remoteLikes = String.valueOf(Math.max(localTime, remoteTime));
            }catch (Exception e){

            }
        }
        return remoteLikes;
    }
}
