/*
 * Guards one lock file for both the threads of this process and other processes: a per-path
 * ReentrantLock shared by all instances is taken first, then a java.nio lock on the file. If the
 * file lock cannot be had, the in-process lock is given back, and unlock releases both. The file
 * is opened on first lock and stays open until close, so lock and unlock may repeat in between.
 */
package com.qihoo.stats.agent.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock over the processes of the app and the threads of this process: a file lock on a lock file
 * plus an in-process lock of the same path. Call unlock and close when done.
 */
public class FileLock {

    /**
     * One lock per exact path string, kept for the life of the process; two spellings of the same
     * file get separate locks.
     */
    private static final Map<String, ReentrantLock> LOCAL = new HashMap<String, ReentrantLock>();

    private final String path;
    private final ReentrantLock local;
    private RandomAccessFile raf;
    private java.nio.channels.FileLock fileLock;

    private FileLock(String path) {
        this.path = path;
        synchronized (LOCAL) {
            ReentrantLock l = LOCAL.get(path);
            if (l == null) {
                l = new ReentrantLock();
                LOCAL.put(path, l);
            }
            local = l;
        }
    }

    /** The lock file of name in the agent's directory. */
    public static String getLockPath(Context context, String name) {
        return FileUtil.getDataDir(context) + name + ".lock";
    }

    public static FileLock open(String path) {
        return new FileLock(path);
    }

    public static FileLock obtain(Context context, String name) {
        return open(getLockPath(context, name));
    }

    private FileChannel channel() throws IOException {
        if (raf == null) {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            raf = new RandomAccessFile(file, "rw");
        }
        return raf.getChannel();
    }

    /** Waits for the lock. */
    public void lock() throws IOException {
        // The in-process lock comes first because a second lock on the same file from this JVM
        // would throw OverlappingFileLockException instead of waiting.
        local.lock();
        try {
            fileLock = channel().lock();
        } catch (IOException | RuntimeException e) {
            // Given back here so a failed attempt does not block the path for other threads.
            local.unlock();
            throw e;
        }
    }

    /** Takes the lock only when nobody holds it. */
    public boolean tryLock() {
        if (!local.tryLock()) {
            return false;
        }
        try {
            fileLock = channel().tryLock();
        } catch (IOException | OverlappingFileLockException e) {
            // A null result (another process holds it), an overlap in this JVM and an I/O error
            // all count as not obtained.
            fileLock = null;
        }
        if (fileLock == null) {
            local.unlock();
            return false;
        }
        return true;
    }

    public void unlock() {
        // Without a held file lock this does nothing.
        if (fileLock != null) {
            try {
                fileLock.release();
            } catch (IOException e) {
                LogUtil.error("FileLock", "release " + path, e);
            }
            fileLock = null;
            if (local.isHeldByCurrentThread()) {
                local.unlock();
            }
        }
    }

    public void close() {
        if (raf != null) {
            try {
                // Closing the file also closes its channel, which drops any file lock still held.
                raf.close();
            } catch (IOException e) {
                LogUtil.error("FileLock", "close " + path, e);
            }
            raf = null;
        }
    }
}
