/*
 * Decides whether a category tab shows a corner badge and maps badge types to drawables. A mark is
 * only in play when it differs from NO_SHOW_CORNER, and cornerShowType then selects the rule: 0
 * means show once, 1 means always, 2 means until cornerEndTime, and any other value hides the
 * badge. The show-once rule compares against the mark stored by saveCornerMark, so saving after
 * display hides that same mark on the next initial check.
 */
package com.dalvavex.video.video.tabcorner;

import android.content.res.TypedArray;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.PrefUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.category.CategoryInfo;

public class TabCornerManager {
    private static final String TAG = "TabCornerManager";

    /**
     * The nested holder creates the single instance on first use of getInstance, relying on class
     * initialization for thread safety.
     */
    private static class InstanceHolder{
        private static TabCornerManager INSTANCE = new TabCornerManager();
    }

    public static TabCornerManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public void saveCornerMark(CategoryInfo categoryInfo) {
        if (null != categoryInfo && categoryInfo.cornerMark != CategoryInfo.NO_SHOW_CORNER) {
            // 保存角标
            PrefUtils.putInt("tab_corner_mark_" + categoryInfo.mId, categoryInfo.cornerMark);
        }
    }

    public boolean isShowCornerAfterClick(CategoryInfo categoryInfo) {
        boolean isShow;
        if (null != categoryInfo && categoryInfo.cornerMark != CategoryInfo.NO_SHOW_CORNER) {
            if(categoryInfo.cornerShowType == 0){
                isShow = false;
                Logger2.debug(TAG, "isShowCornerAfterClick : " + isShow + ":只显示一次");
            }else if(categoryInfo.cornerShowType == 1){
                isShow = true;
                Logger2.debug(TAG, "isShowCornerAfterClick : " + isShow + ": 永久显示");
            }else if(categoryInfo.cornerShowType == 2){
                // cornerEndTime is in seconds and is scaled to milliseconds. The badge shows up to
                // and including the end moment.
                isShow = categoryInfo.cornerEndTime * 1000L - System.currentTimeMillis() >= 0;
                Logger2.debug(TAG, "isShowCornerAfterClick : " + isShow + ":指定时间内显示isShow");
            }else {
                isShow = false;
                Logger2.debug(TAG, "isShowCornerAfterClick : " + isShow + ": other");
            }
        } else {
            isShow = false;
            Logger2.debug(TAG, "isShowCornerAfterClick :" + isShow + ": categoryInfo == null or  NO_SHOW_CORNER");
        }
        return isShow;
    }
    public boolean isShowCornerInit(CategoryInfo categoryInfo) {
        boolean isShow;
        if (null != categoryInfo && categoryInfo.cornerMark != CategoryInfo.NO_SHOW_CORNER) {
            if(categoryInfo.cornerShowType == 0){
                int currentMark = categoryInfo.cornerMark;
                // With no stored mark the default is NO_SHOW_CORNER, and that default never equals
                // a current mark that passed the check above, so a first-seen mark always shows.
                int lastMark = PrefUtils.getInt("tab_corner_mark_" + categoryInfo.mId, CategoryInfo.NO_SHOW_CORNER);
                isShow = currentMark != lastMark;
                Logger2.debug(TAG, "isShowCornerInit : false:只显示一次.lastMark:" + lastMark + ",currentMark:" + currentMark);
            }else if(categoryInfo.cornerShowType == 1){
                isShow = true;
                Logger2.debug(TAG, "isShowCornerInit : " + isShow + ": 永久显示");
            }else if(categoryInfo.cornerShowType == 2){
                isShow = categoryInfo.cornerEndTime * 1000L - System.currentTimeMillis() >= 0;
                Logger2.debug(TAG, "isShowCornerInit : " + isShow + ":指定时间内显示isShow");
            }else {
                isShow = false;
                Logger2.debug(TAG, "isShowCornerInit : " + isShow + ": other");
            }
        } else {
            isShow = false;
            Logger2.debug(TAG, "isShowCornerInit :" + isShow + ": categoryInfo == null or  NO_SHOW_CORNER");
        }
        return isShow;
    }

    public int getCornerResId(int cornerType){
        // cornerType is an index into the tab_corner array, and an index with no resource gives 0.
        // The array is recycled before returning, as TypedArray requires.
        TypedArray tabCorners = AppContextHolder.getContext().getResources().obtainTypedArray(R.array.tab_corner);
        int resId = tabCorners.getResourceId(cornerType, 0);
        tabCorners.recycle();
        return resId;
    }
}
