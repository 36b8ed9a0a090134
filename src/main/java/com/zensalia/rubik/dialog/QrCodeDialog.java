/*
 * Builds a QR-code poster dialog whose background image URL comes from the logged-in user's
 * session rather than a parameter. The save button logs an analytics event, snapshots the
 * background layout through its drawing cache and writes it as a timestamped JPEG under a "mofang"
 * folder on external storage. Unlike MyQrCodeDialog, a null snapshot or a failed write also shows
 * a failure toast. recycleResources releases the QR bitmap, the last snapshot and the cache.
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
import com.zensalia.rubik.helper.UserSession;
import com.zensalia.rubik.model.domain.UserInfo;
import com.zensalia.rubik.utils.DisplayUtils;
import com.zensalia.rubik.utils.QrCodeUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class QrCodeDialog extends Dialog{
    BaseActivity activity;
    RelativeLayout rootLayout;
    RelativeLayout bgLayout;
    ImageView qrCodeView;
    ImageView bgImage;
    Button saveButton;
    /**
     * Set on each save tap to the current drawing-cache bitmap; stays null until then.
     */
    Bitmap cacheBitmap;
    Bitmap qrBitmap;

    public QrCodeDialog(BaseActivity context, String qrContent){
        super(context, R.style.BaseDialog);
        this.activity = context;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_qrcode, null, false);
        rootLayout = (RelativeLayout) dialogView.findViewById(R.id.root_layout);
        bgLayout = (RelativeLayout)dialogView.findViewById(R.id.layout_bg);
        // Enabling the cache is what lets getDrawingCache return a snapshot of the whole
        // background area, QR code included, when saving.
        bgLayout.setDrawingCacheEnabled(true);
        bgLayout.buildDrawingCache();
        qrCodeView = (ImageView)dialogView.findViewById(R.id.iv_qrcode);
        bgImage = (ImageView)dialogView.findViewById(R.id.iv_bgImg);
        saveButton = (Button)dialogView.findViewById(R.id.btn_save);

        UserInfo userInfo = UserSession.getUserInfo(context);
        // Only a null URL is skipped here; an empty string is still handed to Glide, unlike the
        // check in MyQrCodeDialog.
        if(userInfo.backgroud_url !=null){
            Glide.with(context).load(userInfo.backgroud_url).into(bgImage);
        }

        // 180dp converted to pixels, e.g. 360 px at density 2.
        qrBitmap = QrCodeUtils.createQrCodeBitmap(qrContent, DisplayUtils.dp2px(context, 180.0F));
        qrCodeView.setImageBitmap(qrBitmap);

        //保存图片
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, Object> properties = new HashMap<>();
                properties.put("_event", "qrcode_dialog_poster_save");
                properties.put("pageName", "page_qrcode_dialog");
                properties.put("title_name", "二维码海报");
                properties.put("eltext", "点击保存");

                AnalyticsTracker.trackEventWithParams(QrCodeDialog.this.activity, "qrcode_dialog_clk", properties);

                // The name is the current time down to the second, so saves in the same second
                // overwrite one file.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                cacheBitmap = bgLayout.getDrawingCache();
                saveBitmap(cacheBitmap, (sdf.format(new Date())+".jpg"));
            }
        });
        setContentView(dialogView);
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 into the "mofang" folder. A missing bitmap or an
     * IOException shows a failure toast and returns early. On success it shows a toast and
     * broadcasts a scan request so the gallery lists the file.
     */
    public void saveBitmap(Bitmap bitmap, String name) {
        if (bitmap == null) {
            Log.i("xing", "savePicture: ------------------图片为空------");
            Toast.makeText(activity, "保存失败，请重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/mofang");
        if (!storageDir.exists()) {
            // The mkdirs result is ignored; a folder that can't be made surfaces as an IOException
            // from the file calls below.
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
            Toast.makeText(activity, "保存失败，请重试！", Toast.LENGTH_SHORT).show();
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
     * Recycled bitmaps can't be drawn, so call this only once the dialog will not be shown or
     * saved again.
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
