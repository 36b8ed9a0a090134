/*
 * Declares a generic store for records of type T, with save, add, delete, remove, update, list and
 * paged loading, and clear operations. Every method except loadAll reports through a
 * ResultCallback or LoadCallback and also returns a boolean; loadAll returns its list directly.
 */
package com.dalvavex.video.base.db;

import android.content.Context;

import java.util.List;

/**
 * 记录存储接口，操作结果通过回调返回
 */
public interface RecordStore<T> {

    interface ResultCallback<T> {
        void onResult(boolean success, List<T> itemList);
    }

    interface LoadCallback<T> {
        void onLoaded(boolean success, List<T> itemList);
    }

    public boolean save(final Context ctx, final T t, final ResultCallback callback);

    public boolean delete(final Context ctx, final T t, final ResultCallback callback);

    public boolean addAll(final Context ctx, final List<T> tList, final ResultCallback callback);

    public boolean add(final Context ctx, final T t, final ResultCallback callback);

    public boolean updateAll(final Context ctx, List<T> objects, List<Integer> columns, List<String> values, ResultCallback callback);

    public List<T> loadAll(Context context);

    public boolean loadList(Context ctx, List<T> tList, final LoadCallback<T> callback);

    public boolean removeAll(final Context ctx, final List<T> tList, final ResultCallback callback);

    public boolean updateItem(Context ctx, T t, Integer col, String value, final ResultCallback callback);

    /**
     * Loads by page number; page size and the first page number are set by each implementation.
     */
    boolean loadPage(final Context ctx, final int pageNo, final LoadCallback<T> callback);

    public boolean remove(Context ctx, T t, final ResultCallback callback);

    boolean clear(final Context ctx, final ResultCallback callback);
}
