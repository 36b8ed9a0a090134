/*
 * Reads a video returned by a finished activity, then removes it from or marks it in a list.
 * getResultVideo returns null unless the request code is 4369, the result is OK, the fragment
 * implements VideoInfoConsumer and the intent carries the parcelable extra. removeOrMarkVideo
 * matches list items by video id.
 */
package com.dalvavex.video.video;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.Iterator;
import java.util.List;

/**
 * 读取返回的离线视频结果，并在列表中移除或标记该视频
 */
public class VideoResultHelper{

    public static VideoResInfo getResultVideo(Fragment fragment, int requestCode, int resultCode, Intent data){
        VideoResInfo resultVideo = null;
        if(requestCode == 4369 && resultCode == Activity.RESULT_OK){
            if(fragment != null && fragment instanceof VideoInfoConsumer){
                try{
                    if(data != null) {
                        // Any failure while reading the extra is printed and leaves the result
                        // null.
                        resultVideo = data.getParcelableExtra("offline_video_res_info");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return resultVideo;
    }

    /**
     * Only the first item with the same id is affected; with remove false, that item's index and
     * status are overwritten in place and true is still returned.
     */
    public static boolean removeOrMarkVideo(List list, VideoResInfo video, boolean remove){
        if(list == null || list.size() <= 0 || video == null || TextUtils.isEmpty(video.id)){
            return false;
        }
        String vid = video.id;
        Iterator iterator = list.iterator();
        while(iterator.hasNext()){
            Object item = iterator.next();
            if(item == null){
                continue;
            }
            if(item instanceof VideoResInfo && vid.equals(((VideoResInfo)item).id)){
                if(remove) {
                    iterator.remove();
                    return true;
                } else {
                    ((VideoResInfo)item).index = 200000;
                    ((VideoResInfo)item).status = 3;
                    return true;
                }
            }
        }
        return false;
    }

}
