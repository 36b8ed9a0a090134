/*
 * Builds one income loader per ad space when the singleton is first created and hands them out by
 * space. The video-list and before-play spaces each get at most one load request. When income is
 * enabled in the SDK setting, each of the five slots takes the externally supplied loader at the
 * same index if one is present; otherwise it gets an AdSpaceIncomeLoader built from the configured
 * space id and count. Slots with neither map to null, and every getter returns null when income is
 * disabled, so callers must check the result.
 */
package com.dalvavex.video.income;

import android.text.TextUtils;

import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.income.listener.DefaultIncomeListener;
import com.dalvavex.video.income.listener.IncomeListener;
import com.dalvavex.video.income.loader.AdSpaceIncomeLoader;
import com.dalvavex.video.sdk.IncomeLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncomeLoaderManager {
    public static IncomeLoaderManager instance;

    /**
     * Order matters. Index j selects externalLoaders.get(j), getAdSpace(j) and
     * externalAdListeners[j] for this slot, and the private getters read fixed indexes 0 to 4.
     */
    private String[] SPACE_NAMES = new String[]{"videolist", "beforplay", "afterplay", "detail_bigimage", "detail_list"};
    private boolean videoListLoaded = false;
    private boolean beforePlayLoaded = false;

    //按广告位名称缓存 Loader。
    private Map<String, IncomeLoader> loaders = new HashMap<String, IncomeLoader>();

    /**
     * Lazily creates the single instance. Its loader set comes from the settings read at that
     * moment and is never rebuilt.
     */
    public static IncomeLoaderManager getInstance() {
        if (instance == null) {
            instance = new IncomeLoaderManager();
        }
        return instance;
    }

    public static IncomeLoader getVideoListLoader() {
        return getInstance().videoListLoader();
    }

    public static IncomeLoader getBeforePlayLoader() {
        return getInstance().beforePlayLoader();
    }

    public static IncomeLoader getAfterPlayLoader() {
        return getInstance().afterPlayLoader();
    }

    public static IncomeLoader getDetailBigImageLoader() {
        return getInstance().detailBigImageLoader();
    }

    public static IncomeLoader getDetailListLoader() {
        return getInstance().detailListLoader();
    }

    public static void loadVideoList() {
        getInstance().loadVideoListOnce();
    }

    public static void loadBeforePlay() {
        getInstance().loadBeforePlayOnce();
    }

    private IncomeLoaderManager() {

        if (VideoSdk.getInstance().getSetting().incomeEable) {
            List<IncomeLoader> externalLoaders = VideoSdk.getInstance().getIncomeLoaders();

            // One listener per slot, five to match SPACE_NAMES. Only loaders built from settings
            // get one; custom loaders are stored as given.
            IncomeListener[] externalAdListeners = new IncomeListener[5];
            externalAdListeners[0] = new DefaultIncomeListener();
            externalAdListeners[1] = new DefaultIncomeListener();
            externalAdListeners[2] = new DefaultIncomeListener();
            externalAdListeners[3] = new DefaultIncomeListener();
            externalAdListeners[4] = new DefaultIncomeListener();

            for (int j = 0; j < SPACE_NAMES.length; j++) {
                // A custom loader is used only when the external list reaches index j and holds a
                // non-null entry there. For example, a list of two loaders covers videolist and
                // beforplay, and the other three slots come from settings.
                boolean isCustomLoader = (externalLoaders != null && externalLoaders.size() > j && externalLoaders.get(j) != null);
                if (isCustomLoader) {
                    loaders.put(SPACE_NAMES[j], externalLoaders.get(j));
                } else {
                    com.dalvavex.video.category.AdSpace space = VideoSdk.getInstance().getSetting().getAdSpace(j);
                    // A space missing from the setting, or one with an empty id, gets a null
                    // loader, so its getter returns null.
                    if(space == null){
                        loaders.put(SPACE_NAMES[j], null);
                        continue;
                    }

                    String id = space.getId();

                    if (TextUtils.isEmpty(id)) {
                        loaders.put(SPACE_NAMES[j], null);
                    } else {
                        AdSpaceIncomeLoader adSpaceLoader = new AdSpaceIncomeLoader(id, space.getCount());
                        adSpaceLoader.setIncomeListener(externalAdListeners[j]);
                        loaders.put(SPACE_NAMES[j], adSpaceLoader);
                    }
                }
            }

        }
    }

    private void loadVideoListOnce() {
        IncomeLoader loader = null;
        if (!videoListLoaded) {
            loader = videoListLoader();
            if (loader != null) {
                loader.loadAds(1);
            }
            // Marked done even when the slot has no loader, so later calls never retry. For
            // example, with incomeEable off, the first call sets this flag and nothing is ever
            // loaded for the slot.
            videoListLoaded = true;
        }
    }

    private void loadBeforePlayOnce() {
        IncomeLoader loader = null;
        if (!beforePlayLoaded) {
            loader = beforePlayLoader();
            if (loader != null) {
                loader.loadAds(1);
            }
            beforePlayLoaded = true;
        }
    }

    private IncomeLoader videoListLoader() {
        return loaders.get(SPACE_NAMES[0]);
    }

    private IncomeLoader beforePlayLoader() {
        return loaders.get(SPACE_NAMES[1]);
    }

    private IncomeLoader afterPlayLoader() {
        return loaders.get(SPACE_NAMES[2]);
    }

    private IncomeLoader detailBigImageLoader() {
        return loaders.get(SPACE_NAMES[3]);
    }

    private IncomeLoader detailListLoader() {
        return loaders.get(SPACE_NAMES[4]);
    }
}
