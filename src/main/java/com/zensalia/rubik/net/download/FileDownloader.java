/*
 * Downloads a URL to a file through RxJava, reporting progress through a ProgressInterceptor built
 * into its own OkHttp client. downloadFile runs the network fetch on the io scheduler and writes
 * the file on the computation scheduler. It then delivers the result to the caller's observer on
 * the Android main thread. writeToFile does the byte copy and can also be used on its own.
 */
package com.zensalia.rubik.net.download;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class FileDownloader {
    private static final int TIMEOUT_SECONDS = 15;
    /**
     * Built once per downloader with the base URL and listener, so every download made through it
     * reports to that same listener.
     */
    public Retrofit retrofit;

    public FileDownloader(String baseUrl, ProgressListener listener) {
        ProgressInterceptor interceptor = new ProgressInterceptor(listener);
        // Only the connect timeout is set here; read and write timeouts keep the OkHttp defaults.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).retryOnConnectionFailure(true).connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).build();
        retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
    }

    public void downloadFile(@android.support.annotation.NonNull final String path, final File file, Observer observer) {
        retrofit.create(DownloadService.class).fetch(path)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new io.reactivex.functions.Function<ResponseBody, InputStream>() {
                    @Override
                    public InputStream apply(@NonNull ResponseBody responseBody) throws Exception {
                        return responseBody.byteStream();
                    }
                })
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .doOnNext(new Consumer<InputStream>() {
                    @Override
                    public void accept(@NonNull InputStream stream) throws Exception {
                        try {
                            writeToFile(stream, file);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The IOException is rethrown as unchecked, so the chain stops and the
                            // observer's onError receives it.
                            throw new RuntimeException(e.getMessage(),e);
                        }
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Creates missing parent directories and deletes any existing file before writing. It then
     * copies the stream in 131072-byte (1024 * 128) chunks. Both the output and input streams are
     * closed even when a read or write throws.
     */
    public static void writeToFile(InputStream inputStream, File file) throws IOException {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (file != null && file.exists()) {//删除已有的文件
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] mByte = new byte[1024 * 128];
                int num = 0;
                while ((num = inputStream.read(mByte)) != -1) {
                    fos.write(mByte, 0, num);
                }
                fos.flush();
            } finally {
                fos.close();
            }
        } finally {
            inputStream.close();
        }
    }
}
