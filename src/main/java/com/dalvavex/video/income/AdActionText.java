/*
 * Chooses the label for an ad's action button. Only app-download ads, judged by their income type,
 * get a per-status text; every other ad, and any out-of-range status, gets the view-detail text.
 */
package com.dalvavex.video.income;

import com.dalvavex.video.R;
import com.dalvavex.video.sdk.IncomeData;

/**
 * 广告单元中用于代表动作触发的文本，如"下载"、"打开"、"继续"等等。
 */
public class AdActionText {

    /**
     * This is the length of BUTTON_TEXT_IDS, so the two must change together. getButtonText
     * accepts statuses 0 to STATUS_COUNT - 1 only.
     */
    public static final int STATUS_COUNT = 7;

    //广告按钮状态对应的文字资源 id
    private static int[] BUTTON_TEXT_IDS = {
            R.string.ad_downloadimedately,
            R.string.ad_downloading,
            R.string.ad_pause,
            R.string.ad_install,
            R.string.ad_downloadfail,
            R.string.ad_cancel,
            R.string.ad_openapp
    };

    /** 是否为 App 下载类广告 */
    public static boolean isAppAd(int adType){
        return adType == AdIncomeData.JUMP_APP;
    }

    /** 获取广告对应的按钮内容文字。 */
    public static String getButtonText(IncomeData ad) {
        String buttoText = "";
        if (ad == null) {
            return buttoText;
        }

        int adType = ad.getIncomeType();
        int status = ad.getDownloadStatus();
        if (isAppAd(adType)) {
            // A status such as -1 or 7 would fall outside the array, so it gets the view-detail
            // text instead.
            if(status >= 0 && status < STATUS_COUNT){
                buttoText = com.dalvavex.utils.AppContextHolder.getContext().getString(BUTTON_TEXT_IDS[status]);
            } else {
                buttoText = com.dalvavex.utils.AppContextHolder.getContext().getString(R.string.ad_viewdetail);
            }
        } else {
            buttoText = com.dalvavex.utils.AppContextHolder.getContext().getString(R.string.ad_viewdetail);
        }
        return buttoText;
    }
}
