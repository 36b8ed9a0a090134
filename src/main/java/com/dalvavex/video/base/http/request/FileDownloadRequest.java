/*
 * Streams a response body into a file and reports progress in whole percents. A full download
 * replaces any old file at the path. When a resume offset was set and the server answers 206, the
 * body is written into the existing file from that offset instead, and progress includes the bytes
 * already there. Success returns the File for a full download and null for a resumed one.
 */
package com.dalvavex.video.base.http.request;

import com.dalvavex.video.base.http.BaseRequest2;
import com.dalvavex.video.base.http.HttpException;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 文件下载请求
 *
 */
public class FileDownloadRequest extends BaseRequest2<File> {
    /**
     * In rwd mode, each write of file content reaches the storage device before write returns.
     */
    private static final String ACCESS_MODE = "rwd";

    /**
     * The highest percent already reported. Progress callbacks fire only when it rises, or when
     * the download finishes.
     */
    private int lastPercent = 0;

    /**
     * Byte position where a resumed download starts; 0 means a full download.
     */
    private long resumeOffset = 0;

    private String filePath;

    private ProgressCallback progressListener;

    public FileDownloadRequest(int method, String url, Object extra, ProgressCallback callback) {
        super(method, url, extra, callback);
        this.progressListener = callback;
    }

    public FileDownloadRequest(String url, Object extra, ProgressCallback callback) {
        this(0, url, extra, callback);
        this.progressListener = callback;
    }

    /**
     * 文件路径
     */
    public void setFilePath(String path) {
        this.filePath = path;
    }

    /**
     * 续传起始偏移
     */
    public void setResumeOffset(long offset) {
        // The Range header asks for the bytes from the offset to the end, such as bytes=5000- for
        // an offset of 5000. Offset 0 adds no header.
        this.resumeOffset = offset;
        if (offset > 0) {
            addHeader("RANGE", "bytes=" + offset + "-");
        }
    }

    @Override
    public void onResponseReceived(final Call call, final Response response) {
        if (response == null || !response.isSuccessful()) {
            handleFailure(call, new HttpException("", -500001));
            return;
        }

        // If the server ignores the range and answers 200, this falls through to a full download,
        // which replaces the partial file.
        if (resumeOffset > 0 && response.code() == 206) {   //续传
            writeResumedResponse(call, response);
            return;
        }

        InputStream is = null;
        OutputStream os = null;

        try {
            final File file = prepareFile(filePath);
            final ResponseBody body = response.body();
            is = body.byteStream();
            os = new FileOutputStream(file);

            byte[] data = new byte[4096];
            int read = 0;
            long offset = 0;
            while ((read = is.read(data)) != -1) {
                os.write(data, 0, read);
                offset += read;
                updateProgress(call, offset, body.contentLength(), false);
            }

            // Flushes before the finished progress and the success are reported, so the file is
            // complete when they arrive.
            os.flush();

            //发送当前进度百分百信息
            updateProgress(call, offset, body.contentLength(), true);

            deliverSuccess(call, file);
        } catch (Exception e) {
            // Any exception while preparing, reading or writing fails the request, including the
            // one caused by a null body. The streams are still closed in finally.
            handleFailure(call, new HttpException("IO错误", resolveErrorCode(response, -500002)));
            return;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    public void writeResumedResponse(final Call call, final Response response) {
        RandomAccessFile accessFile = null;

        if (response == null || !response.isSuccessful()) {
            handleFailure(call, new HttpException("", -500001));
            return;
        }
        InputStream is = null;
        try {
            accessFile = new RandomAccessFile(filePath, ACCESS_MODE);
            // Writing starts at resumeOffset and overwrites anything past it in the existing file.
            accessFile.seek(resumeOffset);

            final ResponseBody body = response.body();
            is = body.byteStream();

            long offset = 0;
            byte[] bytes = new byte[4096];
            int len = 0;

            while ((len = is.read(bytes)) != -1) {
                accessFile.write(bytes, 0, len);
                offset += len;
                // Progress is absolute: with resumeOffset 5000 and a 5000-byte body, the first
                // 4096-byte chunk reports 9096 of 10000.
                updateProgress(call, offset + resumeOffset, body.contentLength() + resumeOffset, false);
            }

            updateProgress(call, offset + resumeOffset, body.contentLength() + resumeOffset, true);
            deliverSuccess(call, (File) null);
        } catch (Exception e) {
            handleFailure(call, new HttpException("IO错误", resolveErrorCode(response, -500002)));
            return;
        } finally {
            closeQuietly(is);
            if (accessFile != null) {
                closeResource(accessFile);
            }
        }
    }

    private void closeResource(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void updateProgress(final Call call, final long offset, final long contentLength, final boolean isFinish) {
        // Nothing is reported for zero bytes or a zero length, which also avoids a division by
        // zero.
        if (offset == 0 || contentLength == 0) {
            return;
        }
        // With 10000 bytes read in 4096-byte chunks, this gives 40, 81 and 100, each reported once
        // as it rises. The finishing call at 100 is reported again because isFinish skips the rise
        // check.
        int progress = (int) (offset * 100 / contentLength);
        //百分比是0，而起始百分比也是0，说明一开始执行了进度回调，立即更新进度条
        //如果回调进度一直是0，那么之益在1此调用后直接跳出了，不会出现的情况
        if (progress == 0 && lastPercent == 0) {
            // With 1000000 bytes, the first chunk gives 0 percent and is reported once by moving
            // lastPercent to 1. Later chunks at 0 or 1 percent are dropped until the percent
            // reaches 2.
            lastPercent = 1;
        } else {
            //回调进度没有增加，不更新进度
            if (progress <= lastPercent && !isFinish) {
                return;
            }
            lastPercent = progress;
        }

        notifyProgress(call, offset, contentLength, isFinish);
    }

    /**
     * 避免更新UI的操作在后台线程,手动抛到主线程
     */
    protected void notifyProgress(final Call call, final long current, final long total, final boolean done) {
        // Nothing is queued without a progress listener. Otherwise onProgress runs through
        // dispatch, not on the thread reading the body.
        if (progressListener != null) {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    // The listener is not called once call.isCanceled() returns true.
                    if (!call.isCanceled()) {
                        progressListener.onProgress(current, total, done);
                    }
                }
            });
        }
    }

    protected File prepareFile(String filePath) {
        File file = new File(filePath);

        if (file.exists()) {
            file.delete();
        } else {
            File parent = file.getParentFile();
            // Creates the parent directories when needed. A failure to create the file is ignored
            // and shows up later, when the stream is opened.
            if (parent.exists() || parent.mkdirs()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                }
            }
        }

        return file;
    }

    protected void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                //DO NOTHING
            }
        }
    }

}
