package com.dalvavex.video.category;

import com.dalvavex.video.base.data.DataLoader;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.datamanager.category.CategoryManager;
import com.dalvavex.video.datamanager.category.CategoryQueryNotify;
import com.dalvavex.video.sdk.CategoryInfoBase;

import java.util.List;

/**
 * Loads the video categories (channels) through {@link CategoryManager} for one screen. The
 * screen's listener, given with {@link #Init}, is registered with the manager itself, so the screen
 * hears of every finished load until it unregisters from the manager.
 */
public class CategoryListLoader extends DataLoader {

    private CategoryQueryNotify notify;

    /** Follows this loader's own load to keep its load state. */
    private final CategoryQueryNotify stateListener = new CategoryQueryNotify() {
        @Override
        public void onCategoryQueryFinish(boolean success, List<CategoryInfoBase> infos) {
            CategoryManager.getInstance().unregisterListener(this);
            setLoadState(success ? STATE_END : STATE_ERROR);
        }
    };

    public void Init(CategoryQueryNotify notify) {
        this.notify = notify;
        CategoryManager.getInstance().registerListener(notify);
    }

    @Override
    public void loadData() {
        setLoadState(STATE_LOADING);
        CategoryManager.getInstance().registerListener(stateListener);
        // The screen's listener goes after stateListener, so it sees the finished load state.
        if (notify != null) {
            CategoryManager.getInstance().unregisterListener(notify);
            CategoryManager.getInstance().registerListener(notify);
        }
        CategoryManager.getInstance().load();
    }

    /** Stops listening; a load already asked for still finishes for other screens. */
    @Override
    public void cancel() {
        CategoryManager.getInstance().unregisterListener(stateListener);
        CategoryManager.getInstance().unregisterListener(notify);
        setLoadState(STATE_IDLE);
    }

    @Override
    public String getUrl() {
        return UrlBuilder.channelUrl();
    }

    public List<CategoryInfo> getCategoryInfos() {
        return CategoryManager.getInstance().getCategories();
    }

    public boolean HasData() {
        return !getCategoryInfos().isEmpty();
    }

    @Override
    public boolean isEmpty() {
        return getCategoryInfos().isEmpty();
    }
}
