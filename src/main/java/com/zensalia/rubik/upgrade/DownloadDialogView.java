package com.zensalia.rubik.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zensalia.rubik.R;

import java.io.File;

/**
 * Download progress in a dialog. Once the file is there, the dialog closes and the system
 * installer opens it. A cancelable dialog can be closed by back (the download goes on); the
 * forced update's cannot.
 */
public class DownloadDialogView implements DownloadListener2 {

    private final Activity activity;
    private final Dialog dialog;
    private final ProgressBar progressBar;
    private final TextView progressText;

    public DownloadDialogView(Activity activity, boolean cancelable) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.BaseDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_download_progress, null, false);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_download);
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        progressBar.setMax(100);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void show2() {
        if (!activity.isFinishing()) {
            progressBar.setProgress(0);
            progressText.setText(activity.getString(R.string.download_progress, 0));
            dialog.show();
        }
    }

    @Override
    public void onProgress(long read, long total) {
        // An unknown length (total <= 0) leaves the bar where it is.
        if (total > 0) {
            int percent = (int) (read * 100 / total);
            progressBar.setProgress(percent);
            progressText.setText(activity.getString(R.string.download_progress, percent));
        }
    }

    @Override
    public void onDownloaded(File file) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        installApk(activity, file);
    }

    @Override
    public void onFailed() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the system installer on the APK; from Android 7 on through ZensaliaFileProvider
     * (authority "&lt;package&gt;.fileprovider").
     */
    static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
