/*
 * Adapts the tab's PageLoader from PageLoaderRegistry to the DataLoader state model. The
 * constructor binds the page loader to a tab, clears its gate and installs an internal
 * PageListener. loadUp and requestData set state 3 and ask for a page. Page events become state
 * changes and are then posted to the main thread for the VideoLoadListener: refresh start maps to
 * onLoaded, load success to onEmpty and load error to onError. release detaches the listener so
 * the shared page loader stops calling back into this object.
 */
package com.dalvavex.video.video;

import com.dalvavex.utils.thread.MainThreadExecutor;
import com.dalvavex.video.base.data.DataLoader;
import com.dalvavex.video.datamanager.page.PageListener;
import com.dalvavex.video.datamanager.page.PageLoader;
import com.dalvavex.video.datamanager.page.PageLoaderRegistry;
import com.dalvavex.video.income.IncomeLoaderManager;
import com.dalvavex.video.sdk.IncomeLoader;

/**
 * 视频数据加载器
 */
public class VideoLoader extends DataLoader {

    private PageLoader dataSource;
    private VideoLoadListener listener;
    
    private void updateState(int state){
        setLoadState(state);
    }

    public VideoLoader(int tabIndex, String tabKey, boolean forward) {
        // If the registry returns null for tabIndex, the setup call on the next line throws
        // NullPointerException.
        dataSource = PageLoaderRegistry.getInstance().getLoader(tabIndex);
        dataSource.setup(tabIndex, tabKey);
        dataSource.setGate(null);
        // Both callback classes forward events identically; forward only chooses which one is
        // installed.
        if(forward) {
            callback = new ForwardingCallbackCopy();
        } else {
            callback = new ForwardingCallback();
        }
        dataSource.setListener(callback);
    }

    @Deprecated
    @Override
    public void loadData() {
    }

    public void loadUp(String topRefreshTime){
        updateState(3);
        if(dataSource != null) {
            // Requests the up direction with refresh off and remaining 0.
            dataSource.loadPage(false, TabPreloader.DIRECTION_UP, topRefreshTime, 0);
        }
    }

    public void requestData(boolean refresh, String direction, String refreshTime, int remaining) {
        // State is set before the request, so a result delivered synchronously overwrites it with
        // 4 or 2.
        updateState(3);
        if(dataSource != null){
            dataSource.loadNextPage(refresh, direction, refreshTime, remaining);
        }
    }

    private void loadAds(int type){
        IncomeLoader loader = IncomeLoaderManager.getVideoListLoader();
        if(loader != null) {
            loader.loadAds(type);
        }
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void reload() {
        setLoadState(1);
        // loadData has an empty body, so reload only sets the state to 1.
        loadData();
    }

    @Override
    public String getUrl() {
        return null;
    }

    public void release() {
        // After release, loadUp and requestData still set state 3 but send no request.
        if (dataSource != null){
            dataSource.setListener(null);
            dataSource = null;
        }
    }

    public void setListener(VideoLoadListener listener){
        this.listener = listener;
    }

    private PageListener callback;
    private class ForwardingCallback implements PageListener {

        @Override
        public void onRefreshStart() {
            notifyLoaded();
        }

        @Override
        public void onLoadSuccess() {
            notifyEmpty();
        }

        @Override
        public void onLoadError(int error) {
            notifyError(error);
        }

    }

    private class ForwardingCallbackCopy implements PageListener{

        @Override
        public void onRefreshStart() {
            notifyLoaded();
        }

        @Override
        public void onLoadSuccess() {
            notifyEmpty();
        }

        @Override
        public void onLoadError(int error) {
            notifyError(error);
        }

    }

    public PageLoader getDataSource() {
        return dataSource;
    }

    private void notifyLoaded(){
        updateState(4);
        // The state changes at once on the calling thread, while the listener is read only when
        // the posted task runs, so a listener replaced or cleared before then is the one used.
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    private void notifyEmpty(){
        updateState(4);
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEmpty();
                }
            }
        });
    }

    private void notifyError(final int error){
        // An error sets state 2 before the listener is told.
        updateState(2);
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

}
