package com.dalvavex.video.base.data;

/**
 * A source of one screen's data. The load state tells where it stands:
 * {@link #STATE_IDLE} before any load, {@link #STATE_LOADED} after a load that delivered data and
 * may have more, {@link #STATE_ERROR} after a failed load, {@link #STATE_LOADING} while a load runs
 * and {@link #STATE_END} once the last data has been delivered.
 */
public abstract class DataLoader {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADED = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_LOADING = 3;
    public static final int STATE_END = 4;

    private volatile int loadState = STATE_IDLE;
    private volatile boolean hasData = false;

    /** Starts loading the (next part of the) data. */
    public abstract void loadData();

    /** Stops the running load; its result is dropped. */
    public abstract void cancel();

    /** The address the data comes from, null when it does not come from one address. */
    public abstract String getUrl();

    /** Loads again from the start. */
    public void reload() {
        setLoadState(STATE_IDLE);
        loadData();
    }

    /**
     * Takes a new query for the data. This base form stops the running load and goes back to the
     * idle state, so the next {@link #loadData()} starts afresh; loaders that build their address
     * from the query take it over.
     */
    public void resetQuery(ApiUrlBuilder queryBuilder) {
        cancel();
        setLoadState(STATE_IDLE);
    }

    /** True until a load has delivered data. */
    public boolean isEmpty() {
        return !hasData;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int state) {
        loadState = state;
        if (state == STATE_LOADED || state == STATE_END) {
            hasData = true;
        }
    }
}
