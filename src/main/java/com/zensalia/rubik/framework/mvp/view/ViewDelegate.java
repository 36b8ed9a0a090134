package com.zensalia.rubik.framework.mvp.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds and holds the view tree for one Activity or Fragment.
 */
public interface ViewDelegate {

    /**
     * 创建一个视图树来渲染这个Presenter的 {@link android.app.Activity} 或者 Fragment.
     * <p>
     * 布局的根视图将会保存在 rootView 中.
     */
    void inflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * @return the menu id to inflate this presenter 的控制菜单.
     */
    int getMenuId();

    /**
     * @return 这个presenter作为activity或者fragment的toolbar
     */
    Toolbar getToolbar();

    /**
     * @return 这个presenter 作为activity或者fragment的布局视图.
     */
    View getRootView();

    /**
     * 当视图就绪的时候调用.
     */
    void onViewReady();

}
