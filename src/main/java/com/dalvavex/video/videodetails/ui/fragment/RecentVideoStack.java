/*
 * Keeps a process-wide history of recently opened videos in one static list, and every access
 * locks on that list. push appends the newest video. pop discards the current video and returns
 * the previous one, which stays on the list as the new current.
 */
package com.dalvavex.video.videodetails.ui.fragment;

import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.ArrayList;

/**
 * 最近视频缓存列表
 */
public class RecentVideoStack {

    private static final int MAX_SIZE = 10;

    private static final ArrayList<VideoResInfo> stack = new ArrayList<VideoResInfo>();

    public static VideoResInfo pop(){
        synchronized (stack) {
            int prePos = stack.size() - 2;
            int curPos = stack.size() - 1;
            // With fewer than two entries nothing is removed and null is returned.
            if (prePos >= 0) {
                //移除当前视频，返回前一个视频
                stack.remove(curPos);
                return stack.get(prePos);
            }
        }
        return null;
    }

    public static void push(VideoResInfo videoResInfo){
        synchronized (stack){
            // The oldest entry is dropped only when the size already exceeds MAX_SIZE before
            // adding, so the list peaks at 11 entries: at 11, one is removed and one added.
            if(stack.size()>MAX_SIZE){
                stack.remove(0);
            }
            stack.add(videoResInfo);
        }
    }

    /**
     * 是否包含2个以上
     */
    public static boolean hasAtLeastTwo(){
        synchronized (stack){
            return stack.size()>=2;
        }
    }

    public static void clear(){
        synchronized (stack){
            stack.clear();
        }
    }

    public static boolean contains(VideoResInfo info){
        synchronized (stack){
            return stack.contains(info);
        }
    }


}
