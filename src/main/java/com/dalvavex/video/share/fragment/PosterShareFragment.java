/*
 * Builds a share poster for a video and lets the user share it, save it to the gallery or close
 * the screen. loadData fills the card from the VideoResInfo argument: cover, title, formatted play
 * count and duration. It also loads the cover again through Fresco, blurs it and uses it as the
 * full-screen background. Share and save both call composePoster, which snapshots the background
 * and card layouts through their drawing caches, draws the card and a logo onto the background
 * bitmap, and hands the result to ShareDialogHelper or to saveBitmapToGallery. Each button path
 * ends by finishing the host activity.
 */
package com.dalvavex.video.share.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DisplayUtils;
import com.dalvavex.utils.FormatUtil;
import com.dalvavex.utils.StorageUtil;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseFragment;
import com.dalvavex.video.blur.BitmapBlur;
import com.dalvavex.video.playcount.PlayCountManager;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareActionListener;
import com.dalvavex.video.video.ShareDialogHelper;
import com.dalvavex.video.widget.CenterTextLinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PosterShareFragment extends BaseFragment implements View.OnClickListener {

    private SimpleDraweeView backgroundView;

    private SimpleDraweeView videoCover;

    private TextView durationView;

    private TextView playCountView;

    private CenterTextLinearLayout titleLayout;

    private LinearLayout shareButton;

    private LinearLayout saveButton;

    private ImageView closeButton;

    private LinearLayout posterLayout;

    private FrameLayout backLayout;

    private VideoResInfo videoInfo;

    /**
     * Created on each share request; its three callbacks all finish the activity, and cancel also
     * shows a toast.
     */
    private ShareActionListener shareListener;

    /**
     * Read from the refer and label arguments and passed unchanged to every reported event and to
     * the share dialog.
     */
    private String referrer;

    private String label;

    /**
     * The bundle should carry videoResInfo, refer and label, which loadData reads.
     */
    public static PosterShareFragment newInstance(Bundle bundle) {
        PosterShareFragment shareFragment = new PosterShareFragment();
        shareFragment.setArguments(bundle);
        return shareFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_poster_layout, container, false);
        initViews(layout);
        // loadData needs the views that initViews has just found.
        loadData();
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    private void initViews(View view) {
        titleLayout = (CenterTextLinearLayout) view.findViewById(R.id.title);
        playCountView = (TextView) view.findViewById(R.id.count);
        durationView = (TextView) view.findViewById(R.id.duration);
        videoCover = (SimpleDraweeView) view.findViewById(R.id.video_wrap);
        // Fresco radii run top-left, top-right, bottom-right, bottom-left, so only the cover's top
        // corners are rounded, by 18 pixels.
        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources()).setRoundingParams(
                RoundingParams.fromCornersRadii(18, 18, 0, 0)).build();
        videoCover.setHierarchy(hierarchy);
        shareButton = (LinearLayout) view.findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        saveButton = (LinearLayout) view.findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        closeButton = (ImageView) view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        posterLayout = (LinearLayout) view.findViewById(R.id.poster_main);
        backLayout = (FrameLayout) view.findViewById(R.id.backLayout);
        backgroundView = (SimpleDraweeView) view.findViewById(R.id.background);
    }

    private void loadData() {
        if (getArguments() != null) {
            videoInfo = getArguments().getParcelable("videoResInfo");
            referrer = getArguments().getString("refer");
            label = getArguments().getString("label");
        }
        // Missing video info finishes the host activity, and none of the views are filled.
        if (videoInfo == null && getActivity() != null) {
            getActivity().finish();
        } else {
            prepareViews();

            // The same cover URL feeds both the sharp cover image and the blurred background.
            ImageLoader.displayImage(videoCover, videoInfo.cover);
            loadBackground(videoInfo.cover);

            titleLayout.setText(videoInfo.title);

            // The play count from PlayCountManager, seeded with the video's own count, is passed
            // to FormatUtil.formatCount with two unit patterns, and the result is placed into the
            // play-count format string.
            playCountView.setText(String.format(getActivity().getResources().getString(
                    R.string.video_list_item_play_count_format),
                    FormatUtil.formatCount(PlayCountManager.getInstance().getPlayCount(videoInfo.id, videoInfo.playCount), "%1$d万", "%1$s亿")));
            try {
                // Splits on colons and uses the first two parts. For example, "03:25" gives "03"
                // and "25", and "01:02:03" gives "01" and "02". A value with no colon throws on
                // strs[1], and the catch then shows the raw string.
                String[] strs = videoInfo.durationStr.split(":");
                durationView.setText(String.format(getActivity().getResources().getString(R.string.poster_video_duration),
                        strs[0], strs[1]));
            } catch (Exception e) {
                durationView.setText("" + videoInfo.durationStr);
            }
        }
    }

    private void loadBackground(String url) {
        // Progressive rendering lets onNewResultImpl receive intermediate results, so the
        // background may be blurred and replaced more than once.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url)).setProgressiveRenderingEnabled(true).build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>>
                dataSource = imagePipeline.fetchDecodedImage(request, getContext());

        // With UiThreadImmediateExecutorService the callback runs on the UI thread. The
        // bitmap passed in is only valid during the callback, so it is blurred here.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                Context context = getContext();
                // getContext is null once the fragment is detached; the blur is skipped then, and
                // so is a null bitmap. The radius is 15.
                if (bitmap != null && context != null) {
                    Bitmap blurBitmap = BitmapBlur.blurBitmap(context, bitmap, 15f);
                    backgroundView.setImageBitmap(blurBitmap);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {

            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    private void prepareViews() {
    }


    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share) {
            shareToSocial();
        } else if (id == R.id.save) {
            savePoster();
        } else if (id == R.id.close) {
            EventReporter.reportEvent(getActivity(), "scream_share2", videoInfo.id, " clickposter_cancel", label, referrer);

            finishActivity();
        }
    }

    /**
     * The share event is reported before composing, so it is counted even when composing fails.
     */
    private void shareToSocial() {
        EventReporter.reportEvent(getActivity(), "scream_share2", videoInfo.id, " clickposter_share", label, referrer);

        Bitmap bitmap = composePoster();

        shareListener = new ShareActionListener() {
            @Override
            public void onCancel() {
                ToastUtil.show(AppContextHolder.getContext(), AppContextHolder.getContext().getString(R.string.share_cancel), Toast.LENGTH_SHORT);
                finishActivity();
            }

            @Override
            public void onComplete() {
                finishActivity();
            }

            @Override
            public void onError() {
                finishActivity();
            }
        };

        if (bitmap != null) {
            // The composed bitmap goes to the share dialog as a SHARE_POSTER together with the
            // video info, label and referrer; the outcome comes back through shareListener.
            ShareDialogHelper.shareVideoWithCallback(getActivity(), videoInfo, null, label, referrer,
                    getContext().getString(R.string.text_share_video), ShareHelper.ShareType.SHARE_POSTER, null, bitmap, shareListener);
        } else {
            // If composing fails, the user sees the share-failure toast and the screen closes
            // without opening a share dialog.
            ToastUtil.show(AppContextHolder.getContext(), AppContextHolder.getContext().getString(R.string.share_fail), Toast.LENGTH_SHORT);
            finishActivity();
        }
    }

    private void savePoster() {
        EventReporter.reportEvent(getActivity(), "scream_share2", videoInfo.id, " clickposter_download", label, referrer);

        // Success needs both a composed bitmap and a true result from saveBitmapToGallery; either
        // failure shows the same failure toast.
        Bitmap bitmap = composePoster();
        if (bitmap != null) {
            if (saveBitmapToGallery(getActivity(), bitmap)) {
                ToastUtil.showShort(getActivity(), R.string.poster_save_success);
            } else {
                ToastUtil.showShort(getActivity(), R.string.poster_save_fail);
            }
        } else {
            ToastUtil.showShort(getActivity(), R.string.poster_save_fail);
        }
        // The activity finishes after every save attempt, whatever the outcome.
        finishActivity();
    }

    /**
     * Returns the background snapshot with the card and logo drawn on it. It returns the card
     * snapshot alone when there is no background, and null when the card snapshot is missing or
     * any step throws.
     */
    private Bitmap composePoster() {
        Bitmap backBitmap = null;
        Bitmap contentBitmap = null;
        try {
            backBitmap = captureBackLayout();

            contentBitmap = captureContentLayout();

            // without a background snapshot the content snapshot is used as is
            if (backBitmap == null) {
                return contentBitmap;
            }
            if (contentBitmap == null) {
                return null;
            }

            // The card's top edge sits 544 dp above the bottom of the background and 20 dp from
            // its left edge. If the background is 1920 px tall and dip2px(544) returns 1632, the
            // card is drawn at y = 288.
            int height = backBitmap.getHeight();

            int marginLeft = DisplayUtils.dip2px(20f);
            int marginBottom = DisplayUtils.dip2px(544f);

            // The canvas draws straight into the background bitmap, so that bitmap becomes the
            // finished poster.
            Canvas canvas = new Canvas(backBitmap);
            canvas.drawBitmap(contentBitmap, marginLeft, height - marginBottom, null);

            // The logo is optional: if the resource cannot be decoded, the poster is kept without
            // it. Otherwise it goes 110 dp from the left and 70 dp above the bottom.
            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.poster_logo);
            if (logoBitmap != null) {
                canvas.drawBitmap(logoBitmap, DisplayUtils.dip2px(110f), height - DisplayUtils.dip2px(70f), null);
            }

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

        } catch (Exception ignored) {
            return null;
        }

        return backBitmap;
    }

    /**
     * Builds and returns the layout's drawing cache; any exception leaves the result null. The
     * cache stays enabled afterwards.
     */
    private Bitmap captureBackLayout() {
        Bitmap bitmap = null;
        try {
            backLayout.setDrawingCacheEnabled(true);
            backLayout.buildDrawingCache();
            bitmap = backLayout.getDrawingCache();
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * Same capture as captureBackLayout, applied to the poster card layout.
     */
    private Bitmap captureContentLayout() {
        Bitmap bitmap = null;
        try {
            posterLayout.setDrawingCacheEnabled(true);
            posterLayout.buildDrawingCache();
            bitmap = posterLayout.getDrawingCache();
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * Guards against a detached fragment and against finishing an activity that is already
     * finishing.
     */
    private void finishActivity() {
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
    }


    /**
     * Static, so it works from any context. It returns true only when the JPEG compression reports
     * success and no IOException occurs.
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap) {
        boolean result = false;
        try {
            StringBuilder builder = new StringBuilder();
            // Files go to a ksp_pic folder under StorageUtil's root directory, which is created if
            // it is missing.
            builder.append(StorageUtil.getRootDir()).append(File.separator).append("ksp_pic");
            File appDir = new File(builder.toString());
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            // The name is the current time in milliseconds, so saves made in different
            // milliseconds do not overwrite each other.
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 60 of 100 trades image detail for file size.
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            // The saved file is also inserted into MediaStore and announced to the media scanner.
            // Both steps run even when compress returned false.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (compressed) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


}
