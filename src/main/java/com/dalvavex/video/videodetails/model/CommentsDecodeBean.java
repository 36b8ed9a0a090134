/*
 * Turns a comment-list response into CommentItem objects with paging totals, and builds the
 * MD5-based keys that the comment request builders send. parseComments reads data.next, pages and
 * total, parses each comment together with its nested replies, reconciles like counts through
 * CommentActions.resolveLastTime when a cache key is set, and appends the results to comments. The
 * static computeHash, buildSessionKey and buildGlobalKey store their results in the static fields
 * currentHash, sessionKey and globalKey, so each call overwrites what the previous one left, and
 * readers must use a value right after the call that set it.
 */
package com.dalvavex.video.videodetails.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalvavex.utils.DateUtils2;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.Md5Util;
import com.dalvavex.video.base.data.VideoItem;
import com.dalvavex.video.videodetails.CommentActions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsDecodeBean {
    private static final String TAG="CommentsDecodeBean";
    /**
     * Lowercase MD5 of the last URL passed to computeHash, or empty when the digest was null;
     * overwritten by every request builder that calls computeHash.
     */
    public static String currentHash="";
    public static String sessionKey="";
    public static String globalKey = "";
    public int totalCount;
    public int pageCount;
    public int nextCursor;
    /**
     * When non-empty, parsed like counts are reconciled with CommentActions' local record under
     * cacheKey + comment id, so it must equal the play URL given to likeComment and be set before
     * parseComments runs.
     */
    private String cacheKey;
    /**
     * Appended to on every parseComments call and never cleared here, so reusing one bean across
     * pages accumulates them.
     */
    public List<CommentItem> comments = new ArrayList<CommentItem>();

    public CommentsDecodeBean(){
    }

    public void setCacheKey(String cacheKey){
        this.cacheKey = cacheKey;
    }
    /**
     * 从JSONObject对象中解析评论
     */
    public JSONArray parseComments(JSONObject json){
        // Returns null when json, its data object or data.comments is missing; in the last case
        // the paging fields have already been updated.
        if(json == null)
            return null;

        JSONObject data = json.optJSONObject("data");
        if(data == null)
            return null;

        // optInt gives 0 for absent keys, so a response without paging info reads as 0 pages and 0
        // total.
        nextCursor = data.optInt("next");
        pageCount = data.optInt("pages");
        totalCount = data.optInt("total");

        JSONArray comments = data.optJSONArray("comments");
        if(comments == null)
            return null;

        CommentItem item;
        for(int i=0; i<comments.length(); i++){
            JSONObject comment = comments.optJSONObject(i);
            item = new CommentItem();
            // Comments that fail to parse are skipped and logged only in debug builds.
            if(item.parse(comment)){
                if (!TextUtils.isEmpty(cacheKey)){
                    item.likes = CommentActions.resolveLastTime(cacheKey + item.id, item.likes);
                }
                this.comments.add(item);
            }else if(Logger2.isDebug()){//debug模式下打印错误
                Logger2.log(TAG, comment.toString());
            }
        }
        // Returns the raw array, skipped entries included, so its length can exceed the number of
        // items added.
        return comments;
    }


    public static class CommentItem extends VideoItem implements Parcelable {
        public String id;       //评论id
        public String uid;      //评论的用户id
        public String message;  //评论内容
        public String likes;    //点赞数量
        public String pdate;    //评论时间
        public UserInfo2 userInfo;    //评论的用户信息
        public UserInfo2 replyTo;        //评论被回复人的信息
        public boolean flagged;
        public int subNum;      //回复总数
        public List<CommentItem> subComments = new ArrayList<CommentItem>();

        public CommentItem(){

        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; replyTo, subComments and
         * any VideoItem fields are not carried, so an unparcelled item has null replyTo and an
         * empty reply list.
         */
        protected CommentItem(Parcel in) {
            id = in.readString();
            uid = in.readString();
            message = in.readString();
            likes = in.readString();
            pdate = in.readString();
            flagged = in.readByte() != 0;
            subNum = in.readInt();
            userInfo = in.readParcelable(UserInfo2.class.getClassLoader());
        }


        @Override
        public boolean parse(JSONObject json){
            if(json == null)
                return false;

            // optString returns an empty string for missing keys, so these fields are not null
            // after parse.
            id = json.optString("id");
            uid = json.optString("uid");
            message = json.optString("message");
            likes = json.optString("likes");
            pdate = json.optString("pdate");
            userInfo = new UserInfo2();
            // user_info is read as text and parsed again; if that text is not a JSON object the
            // exception is printed and userInfo stays empty, while a false from parseUserInfo
            // rejects the whole comment.
            String userJson = json.optString("user_info");
            if (!TextUtils.isEmpty(userJson)){
                try {
                    if (!userInfo.parseUserInfo(new JSONObject(userJson))){
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            replyTo = new UserInfo2();
            userJson = json.optString("reply_to");
            // The text "[]" is treated as no reply target and skipped rather than parsed as an
            // object.
            if (!TextUtils.isEmpty(userJson) && !userJson.equals("[]")){
                try {
                    if (!replyTo.parseUserInfo(new JSONObject(userJson))){
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // ext is nested JSON from which only sub_num is read; subNum stays 0 when ext is
            // missing or not an object.
            String ext = json.optString("ext");
            if (!TextUtils.isEmpty(ext)){
                try {
                    JSONObject extJson = new JSONObject(ext);
                    subNum = extJson.optInt("sub_num");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Replies go through this same method, so they can carry their own nested replies; any
            // that fail are dropped without logging.
            JSONArray replies = json.optJSONArray("sub_comment");
            if(replies != null){
                CommentItem item;
                for(int i=0; i<replies.length(); i++){
                    JSONObject reply = replies.optJSONObject(i);
                    item = new CommentItem();
                    if(item.parse(reply)){
                        subComments.add(item);
                    }
                }
            }
            return true;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(uid);
            dest.writeString(message);
            dest.writeString(likes);
            dest.writeString(pdate);
            // Stored as a byte, 1 for true, and read back as true for any non-zero byte.
            dest.writeByte((byte) (flagged ? 1 : 0));
            dest.writeInt(subNum);
            dest.writeParcelable(userInfo, flags);
        }

        public static final Creator<CommentItem> CREATOR = new Creator<CommentItem>() {
            @Override
            public CommentItem createFromParcel(Parcel in) {
                return new CommentItem(in);
            }

            @Override
            public CommentItem[] newArray(int size) {
                return new CommentItem[size];
            }
        };

        public static class UserInfo2 implements Parcelable {
            public String userName;     //用户名
            public String nickName;     //昵称
            public String imgUrl;       //头像地址

            public UserInfo2(){

            }

            protected UserInfo2(Parcel in) {
                userName = in.readString();
                nickName = in.readString();
                imgUrl = in.readString();
            }

            /**
             * Returns false only for null input; missing keys become empty strings.
             */
            public boolean parseUserInfo(JSONObject json){
                if(json == null)
                    return false;

                userName = json.optString("user_name");
                nickName = json.optString("nick_name");
                imgUrl = json.optString("img_url");
                return true;
            }


            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(userName);
                dest.writeString(nickName);
                dest.writeString(imgUrl);
            }

            public static final Creator<UserInfo2> CREATOR = new Creator<UserInfo2>() {
                @Override
                public UserInfo2 createFromParcel(Parcel in) {
                    return new UserInfo2(in);
                }

                @Override
                public UserInfo2[] newArray(int size) {
                    return new UserInfo2[size];
                }
            };
        }
    }

    /**
     * Refreshes currentHash from url, then sets globalKey to the lowercase MD5 of uid, clientId,
     * msg, today's date as yyyy-MM-dd and a fixed suffix joined by underscores, so the same inputs
     * give a different key on another day.
     */
    public static void buildGlobalKey(String url,String uid,String clientId,String msg){
        computeHash(url);
        String global = uid + "_" + clientId + "_" + msg+"_"
                + DateUtils2.formatDate(System.currentTimeMillis() + "",
                "yyyy-MM-dd")+"_YOUR_COMMENT_SALT";

        globalKey = (Md5Util.md5(global)).toLowerCase();
    }

    /**
     * Signs url, its hash, uid, clientId and msg; computing the hash also refreshes currentHash,
     * which PostCommentRequest reads right after.
     */
    public static void buildSessionKey(String url,String uid,String clientId,String msg){
        String key =  url+"_"+computeHash(url)+"_"+uid
                +"_"+clientId+"_"+msg+"_YOUR_SIGN_SALT_";
        key =  (Md5Util.md5(key)).toLowerCase();
        // Drops the first and last 8 characters; for a 32-character hex digest that leaves the
        // middle 16.
        sessionKey = key.substring(8,key.length()-8);
    }

    /**
     * Sets and returns currentHash; a null digest yields an empty string rather than null.
     */
    public static String computeHash(String url){
        String key =  Md5Util.md5(url);
        if(key == null){
            currentHash = "";
        }else{
            currentHash = key.toLowerCase();
        }
        return currentHash;
    }
}
