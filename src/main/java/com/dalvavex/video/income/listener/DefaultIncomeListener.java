package com.dalvavex.video.income.listener;

import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.image.ImagePreloader;
import com.dalvavex.video.sdk.IncomeData;

import java.util.ArrayList;
import java.util.List;

/**
 * The listener of the built-in ad spaces: it fetches the images of newly loaded ads ahead, so an ad
 * shows at once when its turn comes, and logs failed loads.
 */
public class DefaultIncomeListener implements IncomeListener {

    private static final String TAG = "DefaultIncomeListener";

    @Override
    public void onIncomeLoaded(String adSpaceId, List<IncomeData> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }
        List<String> urls = new ArrayList<>();
        for (IncomeData ad : ads) {
            if (ad == null) {
                continue;
            }
            if (!TextUtils.isEmpty(ad.getContentImgUrl())) {
                urls.add(ad.getContentImgUrl());
            }
            if (!TextUtils.isEmpty(ad.getAvatarImgUrl())) {
                urls.add(ad.getAvatarImgUrl());
            }
        }
        if (!urls.isEmpty()) {
            ImagePreloader.getInstance().preload(urls);
        }
        Logger2.debug(TAG, "ad space " + adSpaceId + ": " + ads.size() + " ads loaded");
    }

    @Override
    public void onIncomeFailed(String adSpaceId, int errorCode, String message) {
        Logger2.debug(TAG, "ad space " + adSpaceId + " failed: " + errorCode + " " + message);
    }
}
