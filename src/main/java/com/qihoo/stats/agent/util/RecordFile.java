package com.qihoo.stats.agent.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * A file of records, one per line (the records are encoded text without line breaks). The file is
 * read on construction; changes are written back by flush and close. A record written with a line
 * break in it becomes several records.
 */
public class RecordFile {

    private final File file;
    private final List<byte[]> records = new ArrayList<byte[]>();
    private boolean dirty;
    private boolean unreadable;

    /** A file that cannot be read counts as empty and is never written over. */
    public RecordFile(String path) {
        file = new File(path);
        if (file.exists()) {
            try {
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                try {
                    byte[] all = new byte[(int) raf.length()];
                    raf.readFully(all);
                    split(all, records);
                } finally {
                    raf.close();
                }
            } catch (IOException e) {
                LogUtil.error("RecordFile", "read " + file, e);
                unreadable = true;
            }
        }
    }

    private static void split(byte[] data, List<byte[]> into) {
        int start = 0;
        for (int i = 0; i <= data.length; i++) {
            if (i == data.length || data[i] == '\n') {
                if (i > start) {
                    byte[] rec = new byte[i - start];
                    System.arraycopy(data, start, rec, 0, rec.length);
                    into.add(rec);
                }
                start = i + 1;
            }
        }
    }

    public boolean exists() {
        return file.exists();
    }

    public int getRecordCount() {
        return records.size();
    }

    /** An empty array when there is no such record. */
    public byte[] readRecord(int index) {
        return index >= 0 && index < records.size() ? records.get(index) : new byte[0];
    }

    public byte[] readLastRecord() {
        return readRecord(records.size() - 1);
    }

    public void appendRecord(byte[] data) {
        split(data, records);
        dirty = true;
    }

    /** Replaces the last record (or writes the first one). */
    public void replaceLastRecord(byte[] data) {
        if (!records.isEmpty()) {
            records.remove(records.size() - 1);
        }
        appendRecord(data);
    }

    public void removeFirstRecords(int count) {
        for (int i = 0; i < count && !records.isEmpty(); i++) {
            records.remove(0);
        }
        dirty = true;
    }

    public void flush() throws IOException {
        if (!dirty || unreadable) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            for (int i = 0; i < records.size(); i++) {
                if (i > 0) {
                    out.write('\n');
                }
                out.write(records.get(i));
            }
        } finally {
            out.close();
        }
        dirty = false;
    }

    /** Writes back what changed; a write error is logged. */
    public void close() {
        try {
            flush();
        } catch (IOException e) {
            LogUtil.error("RecordFile", "write " + file, e);
        }
    }
}
