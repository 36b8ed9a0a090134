/*
 * A DataLoader with no URL and no cancellation. reload restarts loading, and setEndReached sets
 * state 4 or 2.
 */
package com.dalvavex.video.base.data;

/**
 * Data Source reloadable class
 */
public abstract class ReloadableLoader  extends DataLoader {

    @Override
    public void reload() {
        setLoadState(1);
        loadData();
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void cancel() {

    }

    public void setEndReached(boolean end) {
        setLoadState(end ? 4 : 2);
    }
}
