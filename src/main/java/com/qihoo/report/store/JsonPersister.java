/*
 * Keeps one process-wide JSONObject of small values mirrored in a file under the app data
 * directory, named after the app key. Each put updates the object and rewrites the whole file as a
 * single writeUTF string, while reads come from memory. The singleton is built when the class
 * loads, so the path may not be resolvable yet. In that case loaded stays false, and the first
 * save or lookup merges the file's content under the in-memory values. debugMode makes every
 * lookup reload from disk and turns logged errors into RuntimeExceptions.
 */
package com.qihoo.report.store;

import android.content.Context;

import com.qihoo.stats.agent.util.ContextUtil;
import com.qihoo.stats.agent.util.FileUtil;
import com.qihoo.stats.agent.util.LogUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Iterator;

import org.json.JSONObject;

public class JsonPersister {

    protected JSONObject json;
    private static JsonPersister instance = new JsonPersister();
    protected static boolean debugMode = false;

    public static JsonPersister getInstance() {
        return instance;
    }

    private JsonPersister() {
        load();
        if (json == null) {
            json = new JSONObject();
        }
    }

    protected File file;

    protected boolean loaded;

    protected String filePath;

    /**
     * The path is cached once both the context and the app key are known; while either is null the
     * method returns null and retries on the next call, so file access is skipped until then.
     */
    protected String getFilePath() {
        String path = null;
            if (filePath != null) {
                path = filePath;
            } else {
                Context context = ContextUtil.getContext();
                String bID = LogUtil.getAppKey(context);
                if (!(context == null || bID == null)) {
                    filePath = FileUtil.getDataDir(context) + "QHA_JSON_PERSISTER_" + bID;
                }
                path = filePath;
            }
        return path;
    }

    private RandomAccessFile getRandomAccessFile() {

        RandomAccessFile raf = null;
        String path = getFilePath();
        if (path != null) {
            try {
                if (file == null) {
                    file = new File(path);
                }
                File parent = file.getParentFile();
                parent.mkdirs();

                // "rws" makes each write reach the device together with file metadata before the
                // call returns; a new handle starts at position 0, so each save writes from the
                // beginning of the file.
                raf = new RandomAccessFile(file, "rws");
            } catch (Throwable e) {
                handleError(e);
            }
        }

        return raf;
    }

    protected void load() {
        readFromFile(debugMode);
    }

    protected void readFromFile(boolean forceClear) {
        RandomAccessFile raf = getRandomAccessFile();
        if (raf != null) {
            loaded = true;
            String data = null;
            try {
                // A new or empty file makes readUTF throw; that is logged and leaves data null.
                data = raf.readUTF();
            } catch (Throwable e) {
                handleError(e);
            } finally {
                try {
                    raf.close();
                } catch (Throwable e) {
                }
            }

            if (data != null && data.length() > 0) {
                try {
                    json = new JSONObject(data);
                } catch (Throwable e) {
                    handleError(e);
                }
            } else {
                // Only a forced clear drops the in-memory object for an empty file; otherwise the
                // current entries survive.
                if (forceClear) {
                    json = null;
                }
            }
            if (json == null) {
                json = new JSONObject();
            }
        }
    }

    /**
     * Example: memory holds {a:1} and the file holds {a:0,b:2}; after the merge json is {a:1,b:2}.
     * If the file yields nothing new, json is still the same object and no copy is needed.
     */
    private void mergeFromFile() {
        JSONObject pending = json;
        readFromFile(false);
        if (json != pending) {
            Iterator<String> keys = pending.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    json.put(key, pending.opt(key));
                } catch (Throwable e) {
                    handleError(e);
                }
            }
        }
    }

    protected void save() {
        if (json != null) {
            // Without this merge, the first write would replace entries that exist only on disk.
            if (!loaded) {
                mergeFromFile();
            }
            RandomAccessFile raf = getRandomAccessFile();
            if (raf != null) {
                try {
                    // writeUTF rejects strings whose encoded form exceeds 65535 bytes; that
                    // failure goes to handleError.
                    raf.writeUTF(json.toString());
                } catch (Throwable e) {
                    handleError(e);
                } finally {
                    try {
                        raf.close();
                    } catch (Throwable e) {
                    }
                }
            }
        }

    }

    protected boolean containsKey(String key) {
        // Debug mode rereads the file before every lookup so outside changes show at once;
        // otherwise the file is merged in only once.
        if (debugMode) {
            load();
        } else if (!loaded) {
            mergeFromFile();
        }
        return json != null && json.has(key);
    }


    public JsonPersister putString(String key, String value) {
        return putValue(key, value);
    }

    public String getString(String key) {
        String result = null;
        if (containsKey(key)) {
            try {
                result = json.getString(key);
            } catch (Throwable e) {
                handleError(e);
            }
        }

        return result;
    }

    public JsonPersister putLong(String key, long value ) {
        return putValue(key, value);
    }

    public Long getLong(String key) {
        Long result = null;
        if (containsKey(key)) {
            try {
                // getLong also accepts numeric strings; any other value throws inside the try, and
                // the result stays null.
                result = Long.valueOf(json.getLong(key));
            } catch (Throwable e) {
                handleError(e);
            }
        }
        return result;
    }

    public JsonPersister putValue(String key, Object value) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            // org.json removes the key when value is null, and the save that follows persists the
            // removal.
            json.put(key, value);
            save();
        } catch (Throwable e) {
            handleError(e);
        }
        return this;
    }


    protected void handleError(Throwable e) {
        LogUtil.error("QHA_JSON_PERSISTER", e.toString());
        if (debugMode) {
            throw new RuntimeException(e);
        }
    }
}
