package com.zensalia.rubik.net.download;

import b.a.ae;
import b.a.b.f_2;
import b.a.f.g;

import d.af;
import d.z;

import f.a.a.h;
import f.n;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Downloads one file per call. Every download made through an instance reports to the listener
 * given to its constructor.
 */
public class FileDownloader {
    private static final int TIMEOUT_SECONDS = 15;
    public n retrofit;

    /**
     * The listener is reached through ProgressInterceptor, so progress is reported as the body is
     * read. Each download uses a timeout of TIMEOUT_SECONDS, 15 seconds.
     */
    public FileDownloader(String baseUrl, ProgressListener listener) {
        ProgressInterceptor interceptor = new ProgressInterceptor(listener);
        z client = new z.a_2().a(interceptor).c(true).a(TIMEOUT_SECONDS, TimeUnit.SECONDS).c();
        retrofit = new n.a_2().a(baseUrl).a(client).a(h.a()).a();
    }

    public void downloadFile(@android.support.annotation.z final String path, final File file, ae observer) {
        retrofit.a(DownloadService.class).fetch(path)
                .c(b.a.m.a_2.b())
                .f(b.a.m.a_2.b())
                .o(new b.a.f.h<af, InputStream>() {
                    @Override
                    public InputStream apply(@f_2 af responseBody) throws Exception {
                        return responseBody.byteStream();
                    }
                })
                .a(b.a.m.a_2.a())
                .g(new g<InputStream>() {
                    @Override
                    public void accept(@f_2 InputStream stream) throws Exception {
                        try {
                            // The whole body is written here, before the stream is passed on to
                            // observer. An IOException is printed and rethrown wrapped, keeping
                            // its message and cause.
                            writeToFile(stream, file);
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw new RuntimeException(e.getMessage(),e);
                        }
                    }
                })
                .a(b.a.a.b.a_2.a())
                .d(observer);
    }

    /**
     * Takes ownership of inputStream: it is closed here once copied. Any existing file is removed
     * first, so no old bytes remain.
     */
    public static void writeToFile(InputStream inputStream, File file) throws IOException {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (file != null && file.exists()) {//删除已有的文件
            file.delete();
        }
        FileOutputStream fos = new FileOutputStream(file);
        // 1024 * 128 = 131072 bytes per read.
        byte[] mByte = new byte[1024 * 128];
        int num = 0;
        while ((num = inputStream.read(mByte)) != -1) {
            fos.write(mByte, 0, num);
        }
        fos.flush();
        fos.close();
        inputStream.close();
    }
}
