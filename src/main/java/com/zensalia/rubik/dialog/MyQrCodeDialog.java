/*
 * Shows a QR code over an optional background image fetched by URL, and saves that composed area
 * as a JPEG when the save button is tapped. The constructor inflates the layout, turns on the
 * background layout's drawing cache, renders the QR bitmap and wires the save click. The click
 * logs an analytics event, snapshots the layout and hands the snapshot to saveBitmap under a
 * timestamped name. saveBitmap writes into a "mofang" folder on external storage and asks the
 * media scanner to index the file. recycleResources frees the bitmaps, so the dialog should not be
 * shown or saved again after it runs.
 */
package com.zensalia.rubik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zensalia.rubik.R;
import com.zensalia.rubik.activity.BaseActivity;
import com.zensalia.rubik.helper.AnalyticsTracker;
import com.zensalia.rubik.utils.DisplayUtils;
import com.zensalia.rubik.utils.QrCodeUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class MyQrCodeDialog extends Dialog{
    BaseActivity activity;
    RelativeLayout rootLayout;
    RelativeLayout bgLayout;
    ImageView qrCodeView;
    ImageView bgImage;
    Button saveButton;
    /**
     * Latest drawing-cache snapshot taken by the save click; stays null until the first tap and is
     * recycled in recycleResources.
     */
    Bitmap cacheBitmap;
    Bitmap qrBitmap;

    public MyQrCodeDialog(BaseActivity context, String qrContent, String bgImageUrl){
        super(context, R.style.BaseDialog);
        this.activity = context;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_mine_qrcode, null, false);
        rootLayout = (RelativeLayout) dialogView.findViewById(R.id.root_layout);
        bgLayout = (RelativeLayout)dialogView.findViewById(R.id.layout_bg);
        // With the cache enabled, getDrawingCache in the click handler returns a bitmap of this
        // layout and its children, so the saved image holds the background and the QR code
        // together.
        bgLayout.setDrawingCacheEnabled(true);
        bgLayout.buildDrawingCache();
        qrCodeView = (ImageView)dialogView.findViewById(R.id.iv_qrcode);
        bgImage = (ImageView)dialogView.findViewById(R.id.iv_bgImg);
        saveButton = (Button)dialogView.findViewById(R.id.btn_save);

        // The QR side length is 180dp in pixels, e.g. 540 px on a screen with density 3 (180 × 3).
        qrBitmap = QrCodeUtils.createQrCodeBitmap(qrContent, DisplayUtils.dp2px(context, 180.0F));
        qrCodeView.setImageBitmap(qrBitmap);

        // Equality is tested on the literal first, so a null URL yields false there and is
        // rejected by the second test without a NullPointerException; with no URL the image view
        // keeps what the layout defines.
        if(!"".equals(bgImageUrl) && bgImageUrl!=null){
            Glide.with(activity).load(bgImageUrl).into(bgImage);
        }

        //保存图片
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, Object> properties = new HashMap<>();
                properties.put("_event", "qrcode_dialog_mine_save");
                properties.put("pageName", "page_qrcode_dialog");
                properties.put("title_name", "我的二维码");
                properties.put("eltext", "点击保存");

                AnalyticsTracker.trackEventWithParams(MyQrCodeDialog.this.activity, "qrcode_dialog_clk", properties);

                // The pattern gives a 14-digit name precise to the second, so two taps within the
                // same second target the same file and the later write replaces the earlier one.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                cacheBitmap = bgLayout.getDrawingCache();
                saveBitmap(cacheBitmap, (sdf.format(new Date())+".jpg"));
            }
        });
        setContentView(dialogView);
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to the "mofang" folder. A null bitmap is only
     * logged, and an IOException is only printed. In both cases the method returns before the
     * success toast and the scan broadcast, so the user gets no feedback.
     */
    public void saveBitmap(Bitmap bitmap, String name) {
        if (bitmap == null) {
            Log.i("xing", "savePicture: ------------------图片为空------");
            return;
        }
        File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/mofang");
        if (!storageDir.exists()) {
            // The result of mkdirs is not checked; if the folder can't be made, createNewFile
            // throws the IOException handled below.
            storageDir.mkdirs();
        }
        File file = new File(storageDir, name);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                bos.flush();
            } finally {
                bos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Toast.makeText(activity, "保存成功!", Toast.LENGTH_SHORT).show();

        // 发送广播通知更新图库
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        activity.sendBroadcast(intent);
    }

    /**
     * Recycles the QR bitmap and any saved snapshot, then drops the layout's drawing cache; the
     * null checks cover a dialog whose save button was never tapped.
     */
    public void recycleResources(){
        if(qrBitmap !=null){
            qrBitmap.recycle();
        }

        if(cacheBitmap !=null){
            cacheBitmap.recycle();
        }
        bgLayout.destroyDrawingCache();
    }
}
