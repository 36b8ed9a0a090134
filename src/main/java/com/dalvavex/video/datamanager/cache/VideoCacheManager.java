/*
 * Keeps per-table lists of video records in memory and in a database, reading and writing the
 * database on ThreadHelper background tasks. Read results are posted back to the main thread
 * through ResultCallback and merged into the in-memory map, which later reads use to skip ids
 * already seen. Each table name has at most one tracked read task in pendingTasks, and starting a
 * new read cancels the previous one. Writes update the memory cache first, then touch the database
 * in the background, trimming old rows once a table grows past its limit.
 */
package com.dalvavex.video.datamanager.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.thread.ThreadHelper;
import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 视频缓存管理器 (单例模式)
 *
 */
public class VideoCacheManager {

    /**
     * Used only as the log tag for insert and trim messages.
     */
    private static final String DB_NAME = "VideoCacheDB";
    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private volatile static VideoCacheManager instance;

    /**
     * Records already delivered or inserted, keyed by table name; every access synchronizes on
     * this map because it is a plain HashMap.
     */
    private final Map<String, List<VideoResInfo>> recordCache = new HashMap<>();
    /**
     * One CacheTable helper per table name, created lazily by getTable and dropped by clear.
     */
    private Map<String, CacheTable> tables = new ConcurrentHashMap<String, CacheTable>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The most recent read task per table, so a new read on the same table can cancel the old one.
     */
    private Map<String, ThreadHelper.Task> pendingTasks = new HashMap<>();
    /**
     * Floor for maxCount in insertAndTrim: a table is never trimmed below five rows.
     */
    private static final int MIN_KEEP_COUNT = 5;
    public static final int DEFAULT_LIMIT = 10;

    public static VideoCacheManager getInstance() {
        if (instance == null) {
            synchronized (VideoCacheManager.class) {
                if (instance == null) {
                    instance = new VideoCacheManager();
                }
            }
        }
        return instance;
    }

    private VideoCacheManager() {
    }

    /**
     * Returns the table helper for the given table, creating it on first use.
     */
    private CacheTable getTable(String table) {
        CacheTable cacheTable;
        // The get-then-put runs under a lock so two threads asking for the same new table end up
        // sharing one helper.
        synchronized (tables) {
            cacheTable = tables.get(table);
            if (cacheTable == null) {
                cacheTable = new CacheTable(table);
                tables.put(table, cacheTable);
            }
        }
        return cacheTable;
    }

    public void clear(String table) {
        cancelPending(table);
        synchronized (recordCache) {
            recordCache.remove(table);
        }
        // Dropping the helper means the next getTable call for this name builds a fresh
        // CacheTable.
        tables.remove(table);
    }


    /**
     * Reads the newest stored row for info.id and reports it, with allLoaded false when older
     * matching rows exist; a null info or empty id returns without calling back.
     */
    public void queryByVideoId(final String table, final VideoResInfo info, final ResultCallback callback) {
        if (info == null || TextUtils.isEmpty(info.id)) {
            return;
        }
        if (pendingTasks.containsKey(table)) {
            pendingTasks.get(table).cancel();
        }
        // One-element holder so the posted callbacks can compare against this task's own handle,
        // which only exists once submit returns.
        final ThreadHelper.Task[] self = new ThreadHelper.Task[1];

        ThreadHelper.Task task = self[0] = ThreadHelper.submit(new Runnable() {
            @Override
            public void run() {
                final List<VideoResInfo> list = new ArrayList<>();
                boolean isAllData = true;

                Cursor cursor = null;
                try {
                    cursor = getTable(table).query(table, CacheTable.selectByVideoId(info.id),null,null,null,null);
                    if (cursor != null) {
                        // Walks backwards from the last row, so the first valid record found is
                        // the most recent for this id.
                        if (cursor.moveToLast()) {
                            while (!cursor.isBeforeFirst()) {
                                VideoResInfo record = VideoRecordConverter.fromCursor(cursor);
                                if (record != null && !TextUtils.isEmpty(record.id)) {
                                    list.add(record);
                                }
                                cursor.moveToPrevious();
                                // Stops after one record. Example: three matching rows with a
                                // valid last row gives a one-item list, and because two rows
                                // remain before the cursor, allLoaded is false.
                                if (list.size() >= 1) {
                                    if (!cursor.isBeforeFirst()) {
                                        isAllData = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                } catch (Throwable t) {
                    // Reached only for Errors, since an Exception is caught above and swallowed;
                    // the partial list is still delivered with allLoaded true before the Error is
                    // rethrown.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A result from a task that a later query on this table has replaced
                            // is dropped, so neither the cache nor the callback sees it.
                            if (pendingTasks.get(table) != self[0]) {
                                return;
                            }
                            cacheRecords(table, list);
                            callback.onResult(list, true);
                        }
                    });
                    throw t;
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }

                // If an Exception cut the loop short, isAllData may still be true and the rows
                // read so far are delivered as complete.
                final boolean allLoaded = isAllData;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingTasks.get(table) != self[0]) {
                            return;
                        }
                        cacheRecords(table, list);
                        callback.onResult(list, allLoaded);
                    }
                });
            }
        });

        pendingTasks.put(table, task);
    }



    /**
     * Reports, in input order, the records whose id has at least one stored row; allLoaded is
     * always true, and an empty table name or empty list returns without calling back.
     */
    public void filterExisting(final String table, final List<VideoResInfo> records, final ResultCallback callback) {

        if (TextUtils.isEmpty(table) || records == null || records.isEmpty()) {
            return;
        }

        //  Cancel any pending task for this table
        if (pendingTasks.containsKey(table)) {
            pendingTasks.get(table).cancel();
        }

        // The background task iterates this copy, so the caller may change its own list after the
        // call.
        final List<VideoResInfo> copy = new ArrayList<>(records);
        ThreadHelper.Task task = ThreadHelper.submit(new Runnable() {
            @Override
            public void run() {
                final List<VideoResInfo> list = new ArrayList<>();
                for (VideoResInfo info : copy) {
                    if (info != null) {
                        boolean exsit = false;
                        Cursor cursor = null;
                        try {
                            // Runs one query per record, opening and closing a cursor for each.
                            cursor = getTable(table).query(table,CacheTable.selectByVideoId(info.id),null,null,null,null);
                            // Any first row counts as a hit; a query that throws is treated as no
                            // match.
                            if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                                exsit = true;
                            }
                        } catch (Exception e) {
                        } finally {
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                        if (exsit) {
                            list.add(info);
                        }
                    }
                }

                // Unlike the other reads, this callback does not touch the memory cache.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(list, true);
                    }
                });
            }
        });

        pendingTasks.put(table, task);
    }

    /**
     * Reads rows from the first forward, returning up to limit records; with allowDuplicates
     * false, ids already in the memory cache are skipped, so repeated calls page forward until
     * clear resets the cache.
     */
    public void loadPage(final String table, final ResultCallback callback, final int limit, final boolean allowDuplicates) {

        if (pendingTasks.containsKey(table)) {
            pendingTasks.get(table).cancel();
        }

        ThreadHelper.Task task = ThreadHelper.submit(new Runnable() {

            @Override
            public void run() {
                final List<VideoResInfo> list = new ArrayList<>();

                boolean isAllData = true;
                Cursor cursor = null;
                try {
                    cursor = getTable(table).query(table,CacheTable.SELECT_ALL,null,null,null,null);
                    if (cursor != null && cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            VideoResInfo record = VideoRecordConverter.fromCursor(cursor);
                            if (record != null && !TextUtils.isEmpty(record.id)) {

                                // The memory cache grows only when results are posted, so skipping
                                // relies on ids delivered by earlier calls, not on ids seen
                                // earlier in this scan.
                                if (allowDuplicates || !containsVideoId(table, record)) {
                                    list.add(record);
                                }
                            }
                            cursor.moveToNext();

                            // Checked after the cursor advances. Example: limit 10 over 25 rows
                            // gives ten records and allLoaded false; over exactly 10 rows the
                            // cursor is past the end, so allLoaded stays true.
                            if (list.size() >= limit) {
                                if (!cursor.isAfterLast() && !list.isEmpty()) {
                                    isAllData = false;
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                } catch (Throwable t) {
                    // Only Errors reach here; the partial list is cached and delivered as
                    // complete, then the Error is rethrown.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cacheRecords(table, list);
                            callback.onResult(list, true);
                        }
                    });
                    throw t;
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }

                final boolean allLoaded = isAllData;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cacheRecords(table, list);
                        callback.onResult(list, allLoaded);
                    }
                });
            }
        });

        pendingTasks.put(table, task);
    }


    /**
     * Same as loadPage but scans from the last row backwards, so the newest rows come first.
     */
    public void loadPageReverse(final String table, final ResultCallback callback, final int limit, final boolean allowDuplicates) {
        if (pendingTasks.containsKey(table)) {
            pendingTasks.get(table).cancel();
        }

        ThreadHelper.Task task = ThreadHelper.submit(new Runnable() {
            @Override
            public void run() {
                final List<VideoResInfo> list = new ArrayList<>();

                boolean isAllData = true;
                Cursor cursor = null;
                try {
                    cursor = getTable(table).query(table, CacheTable.SELECT_ALL,null,null,null,null);
                    if (cursor != null) {
                        if (cursor.moveToLast()) {
                            while (!cursor.isBeforeFirst()) {
                                VideoResInfo record = VideoRecordConverter.fromCursor(cursor);
                                if (record != null && !TextUtils.isEmpty(record.id)) {
                                    if (allowDuplicates || !containsVideoId(table, record)) {
                                        list.add(record);
                                    }
                                }
                                cursor.moveToPrevious();
                                // Example: limit 5 over 8 rows stops with the cursor on the third
                                // row, so allLoaded is false; over 5 rows the cursor ends before
                                // the first row and allLoaded is true.
                                if (list.size() >= limit) {
                                    if (!cursor.isBeforeFirst() && !list.isEmpty()) {
                                        isAllData = false;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                } catch (Throwable t) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cacheRecords(table, list);
                            callback.onResult(list, true);
                        }
                    });
                    throw t;
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }

                final boolean allLoaded = isAllData;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cacheRecords(table, list);
                        callback.onResult(list, allLoaded);
                    }
                });
            }
        });

        pendingTasks.put(table, task);
    }

    /**
     * Returns a copy the caller may modify; an empty table name, a missing list or an empty list
     * all give null, never an empty list.
     */
    public List<VideoResInfo> getCachedRecords(String table) {
        if (TextUtils.isEmpty(table)) {
            return null;
        }
        synchronized (recordCache) {
            List<VideoResInfo> list = recordCache.get(table);
            if (list != null && list.size() > 0) {
                List<VideoResInfo> copy = new ArrayList<>();
                copy.addAll(list);
                return copy;
            }
        }
        return null;
    }

    /**
     * Merges new records into the table's list and skips those already present; an empty or null
     * input leaves the cache untouched.
     */
    private void cacheRecords(String table, List<VideoResInfo> newRecords) {
        if (newRecords == null || newRecords.size() == 0) {
            return;
        }

        synchronized (recordCache) {
            List<VideoResInfo> cached = recordCache.get(table);
            if (cached != null) {
                for (VideoResInfo inRecord : newRecords) {
                    // Duplicates are found with List.contains, that is, VideoResInfo equality,
                    // while containsVideoId compares only the id field.
                    if (!cached.contains(inRecord)) {
                        cached.add(inRecord);
                    }
                }
            } else {
                // Stores a copy of the caller's list, so later changes to that list do not show up
                // in the cache.
                cached = new ArrayList<>(newRecords);
            }

            recordCache.put(table, cached);
        }
    }

    /**
     * Checks the memory cache only, never the database; a null record or empty id gives false.
     */
    public boolean containsVideoId(String table, VideoResInfo record) {
        if (record == null || TextUtils.isEmpty(record.id)) {
            return false;
        }

        synchronized (recordCache) {
            List<VideoResInfo> list = recordCache.get(table);
            if (list != null) {
                for (VideoResInfo inRecord : list) {
                    if (inRecord != null && record.id.equals(inRecord.id)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Removal uses VideoResInfo equality, as in cacheRecords.
     */
    private void removeFromCache(String table, VideoResInfo info) {
        synchronized (recordCache) {
            List<VideoResInfo> list = recordCache.get(table);
            if (list != null && list.contains(info)) {
                list.remove(info);
            }
        }
    }

    /**
     * 转换为 ContentValues
     */
    public static ContentValues toContentValues(VideoResInfo info) {
        // Builds the values for a new row; toValues below builds the values for updateRecord.
        return VideoRecordConverter.toInsertValues(info);
    }

    private ContentValues toValues(VideoResInfo info) {
        return VideoRecordConverter.toUpdateValues(info);
    }

    /**
     * Caches the records and inserts them into the database in the background.
     *
     * @param records  record
     * @param maxCount max sum of count
     */
    public void insertRecords(String tabble, List<VideoResInfo> records, int maxCount) {
        // Inserts from the last list element to the first.
        insertRecordsAsync(tabble, records, maxCount, false);
    }

    /**
     * Caches the records and inserts them into the database in list order in the background.
     */
    public void insertRecordsReversed(String table, List<VideoResInfo> records, int maxCount) {
        // Passes reversed true, which inserts from the first element to the last.
        insertRecordsAsync(table, records, maxCount, true);
    }

    /**
     * The memory cache is updated on the calling thread before the write is queued, so
     * containsVideoId sees the records at once; the list is read again later in the background, so
     * callers should not change it afterward.
     */
    public void insertRecordsAsync(final String table, final List<VideoResInfo> records,
                                   final int maxCount, final boolean reversed) {
        // 同步到内存缓存
        cacheRecords(table, records);

        // 保存到数据库
        ThreadHelper.submit(new Runnable() {
            @Override
            public void run() {
                insertAndTrim(table, records, maxCount, reversed);
            }
        });
    }

    public void insertAndTrim(String table, List<VideoResInfo> records, int maxCount, boolean reversed) {
        // Example: a maxCount of 3 becomes 5.
        maxCount = Math.max(MIN_KEEP_COUNT, maxCount);

        long ret = 0;
        // reversed true inserts in list order, false from the end; each insert overwrites ret, so
        // only the last insert's result is kept.
        if (reversed) {
            for (int i = 0; i < records.size(); i++) {
                ContentValues values = this.toContentValues(records.get(i));
                ret = getTable(table).insert(table, values);
            }
        } else {
            for (int i = records.size() - 1; i >= 0; i--) {
                ContentValues values = toContentValues(records.get(i));
                ret = getTable(table).insert(table, values);
            }
        }

        Logger2.debug(DB_NAME, "insert rowId = " + ret);

        // Trimming is triggered by the last insert's returned row id, not by the row count, and an
        // empty list leaves ret at 0 and skips it.
        if (ret > maxCount) {
            Cursor c = null;
            List<String> deleteIds = new ArrayList<>();
            try {
                c = getTable(table).query(table,CacheTable.SELECT_ALL,null,null,null,null);
                if (c != null) {
                    // Example: 12 rows with maxCount 10 gives 2, so the first two rows in cursor
                    // order are deleted.
                    int count = c.getCount();
                    count -= maxCount;
                    if (count > 0) {
                        Logger2.debug(DB_NAME, "data count = " + c.getCount());
                        // make a space for new data
                        if (c.moveToFirst()) {
                            while (!c.isAfterLast() && count > 0) {
                                // Column 0 of each row is taken as the id passed to the delete
                                // statement.
                                deleteIds.add(c.getString(0));
                                c.moveToNext();
                                count--;
                            }
                        }

                    }
                }
            } catch (Exception e) {
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }

                // Deletes run after the cursor is closed, one statement per collected id.
                if (!deleteIds.isEmpty()) {
                    CacheTable ct = getTable(table);
                    if(ct != null) {
                        for (String id : deleteIds) {
                            ct.execSql(CacheSql.DELETE_RECORD, new String[]{table, id});
                        }
                    }

                }

        }

    }

    /**
     * Merges the records into the memory cache rather than replacing it, then in the background
     * empties the table and inserts up to maxCount records, skipping repeated ids.
     */
    public void replaceRecords(final String table, final List<VideoResInfo> records, final int maxCount) {
        cacheRecords(table, records);

        ThreadHelper.submit(new Runnable() {
            @Override
            public void run() {

                CacheTable ct = getTable(table);
                if(ct != null) {
                    ct.clear(table);
                }

                Set<String> set = new HashSet<>();
                // The bound counts list positions, skipped duplicates included. Example: records
                // a, a, b with maxCount 2 store only a.
                for (int i = 0; i < records.size() && i < maxCount; i++) {
                    VideoResInfo info = records.get(i);
                    if (!set.contains(info.id)) {
                        set.add(info.id);
                        ContentValues values = toContentValues(info);
                        CacheTable table1 = getTable(table);
                        if(table1 != null) {
                            table1.insert(table, values);
                        }
                    }
                }
            }
        });
    }

    /**
     * Updates the stored row whose video_id column equals info.id in the background, leaving the
     * memory cache as it is.
     */
    public void updateRecord(final String table, final VideoResInfo info) {
        ThreadHelper.submit(new Runnable() {
            @Override
            public void run() {
                // An IllegalArgumentException from the update is printed and ignored; other
                // exceptions are not caught.
                String where = String.format("%s = ?", "video_id");
                try {
                    CacheTable table1 = getTable(table);
                    if(table1 != null) {
                        table1.update(table, toValues(info), where, new String[]{info.id});
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The memory entry goes at once, and the database row is deleted later on a background task.
     */
    public void deleteRecordAsync(final String table, final VideoResInfo info) {
        removeFromCache(table, info);

        ThreadHelper.submit(new Runnable() {
            @Override
            public void run() {
                CacheTable table1 = getTable(table);
                if(table1 != null) {
                    table1.execSql(CacheSql.DELETE_RECORD, new String[]{table, info.id});
                }
            }
        });
    }

    /**
     * Same as deleteRecordAsync, but the delete runs on the calling thread.
     */
    public void deleteRecord(String table, VideoResInfo info) {
        removeFromCache(table, info);

        CacheTable table1 = getTable(table);
        if(table1 != null) {
            table1.execSql(CacheSql.DELETE_RECORD, new String[]{table, info.id});
        }
    }

    // ==================== 任务管理 ====================

    public void cancelPending(String table) {
        // Unlike the read methods, this also removes the entry, so a task that later posts its
        // result still reaches cacheRecords and its callback.
        if (pendingTasks.containsKey(table)) {
            pendingTasks.get(table).cancel();
            pendingTasks.remove(table);
        }
    }

    /**
     * Drops pending work, the memory list and the helper at once, then empties the database table
     * through a freshly created helper.
     */
    public void clearTable(final String table) {
        clear(table);
        ThreadHelper.submit(new Runnable() {
            @Override
            public void run() {
                CacheTable table1 = getTable(table);
                if(table1 != null) {
                    table1.clear(table);
                }
            }
        });
    }

    /**
     * Always called on the main thread; allLoaded false means more rows remained past the returned
     * ones.
     */
    public interface ResultCallback {
        void onResult(List<VideoResInfo> records, boolean allLoaded);
    }
}
