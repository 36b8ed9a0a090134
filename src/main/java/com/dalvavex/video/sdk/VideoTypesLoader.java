/*
 * Every override here only calls the matching CategoryListLoader method and returns its result.
 * The class therefore behaves exactly like CategoryListLoader, and callers can reach it under the
 * sdk package.
 */
package com.dalvavex.video.sdk;

import com.dalvavex.video.category.CategoryListLoader;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.datamanager.category.CategoryQueryNotify;

import java.util.List;

public class VideoTypesLoader extends CategoryListLoader {

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void Init(CategoryQueryNotify notify) {
        super.Init(notify);
    }

    @Override
    public List<CategoryInfo> getCategoryInfos() {
        return super.getCategoryInfos();
    }

    @Override
    public boolean HasData() {
        return super.HasData();
    }
}
