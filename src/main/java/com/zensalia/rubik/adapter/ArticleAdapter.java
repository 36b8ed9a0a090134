/*
 * Binds a mixed feed of ArticleAdInfo items to a RecyclerView using three view holders: plain
 * articles, ads described by server fields, and native express ad views carried on each item.
 * getDataViewType classifies an item from its type field, onCreateItemViewHolder inflates the
 * matching layout for that int, and onBindItemViewHolder fills the holder, switching sub-layouts
 * on article_style or adv_type. Every image goes through loadImage, which asks Fresco for a
 * resized decode sized from imageWidth or from fixed dp values. Clicks report to AnalyticsTracker
 * and MobclickAgent and open a web activity. Ad clicks also fire each click-tracking url through
 * ping, and tapping an ad logo passes that item to removeItem.
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.zensalia.rubik.R;
import com.zensalia.rubik.activity.WebActivity;
import com.zensalia.rubik.activity.WebWithShareActivity;
import com.zensalia.rubik.helper.AnalyticsTracker;
import com.zensalia.rubik.model.cache.UserDataCache;
import com.zensalia.rubik.model.domain.ArticleAdInfo;
import com.zensalia.rubik.model.domain.BannerInfo;
import com.zensalia.rubik.utils.DisplayUtils;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the hooks of RecyclerBaseAdapter (onCreateItemViewHolder, getDataViewType,
 * onBindItemViewHolder) and reads and removes items through that base class's getItem and
 * removeItem.
 */
public class ArticleAdapter extends RecyclerBaseAdapter<ArticleAdInfo> {

    /**
     * Used to inflate layouts, convert dp values, start activities from click handlers and report
     * analytics, so every listener created in onBindItemViewHolder holds onto it.
     */
    private Context context;
    /**
     * Holds whatever setNativeAdView last stored; banner rows bind the NativeExpressADView carried
     * on each item, not this field.
     */
    private NativeExpressADView nativeAdView;
    /**
     * Width in pixels left for content: the screen width minus 40dp. It is computed once in the
     * constructor. On a 1080-pixel screen where dp2px(40) gives 120, it is 960.
     */
    int imageWidth;

    public ArticleAdapter(final Context context) {
        super(context);
        this.context=context;
        // Computed before any bind, because every style that shows a full-width or three-up image
        // divides or passes this value.
        imageWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 40);
    }

    /**
     * Only the ordinals are used, as the int view types: TYPE1 is 0, TYPE2 is 1 and ADS is 2.
     * getDataViewType and onCreateItemViewHolder both go through ordinal(), so reordering the
     * constants keeps them matched.
     */
    private enum ItemType {
        TYPE1,TYPE2,ADS
    }

    /**
     * Replaces the stored view each time it is called. Binding does not read this field.
     */
    public void setNativeAdView(NativeExpressADView nativeAdView) {
        this.nativeAdView = nativeAdView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Maps the ordinal back to a holder: TYPE2 inflates the server-described ad row, TYPE1 the
        // article row, and any other value, in practice ADS, inflates the native banner row.
        if (viewType==ItemType.TYPE2.ordinal()) {
            return new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.item_article_ads, parent, false));
        } else if (viewType==ItemType.TYPE1.ordinal()) {
            return new ArticleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_article_type, parent, false));
        } else{
            return new BannerViewHolder(LayoutInflater.from(context).inflate(R.layout.vedio_banner_ads, parent, false));
        }
    }

    @Override
    public int getDataViewType(int position) {
        // Classifies the item at this adapter position. A null item would throw here, so the base
        // class's list must hold no nulls.
        ArticleAdInfo articleInfo = getItem(position);
        // A null type marks an item that carries a native ad view. Such items get the ADS type and
        // are bound as banners.
        if (articleInfo.type==null){
            return ItemType.ADS.ordinal();
        }else if ("1".equals(articleInfo.type)){
            return ItemType.TYPE1.ordinal();
        }else {
            return ItemType.TYPE2.ordinal();
        }
    }

    /**
     * One row layout holds three alternative sub-layouts: normal (title over optional images),
     * left-right (text left, image right) and right-left (image left, text right). Binding shows
     * exactly one of them for each known style.
     */
    private static class ArticleViewHolder extends RecyclerView.ViewHolder {

        TextView title,titleLeft,titleRight,source,sourceLeft,sourceRight,time,timeLeft,timeRight,label;
        SimpleDraweeView  imageSingle,imageOne, imageTwo, imageThree,imageRight,imageLeft;
        LinearLayout layoutImg,itemContainer,layoutLeftRight,layoutRightLeft,layoutNormal;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            // All views are looked up once per holder, so rebinding a recycled row costs no
            // further findViewById calls.
            title = (TextView) itemView.findViewById(R.id.tv_title);
            titleLeft = (TextView) itemView.findViewById(R.id.tv_title_left);
            titleRight = (TextView) itemView.findViewById(R.id.tv_title_right);
            source = (TextView)itemView.findViewById(R.id.tv_name);
            sourceLeft = (TextView)itemView.findViewById(R.id.tv_name_left);
            sourceRight = (TextView)itemView.findViewById(R.id.tv_name_right);
            time = (TextView)itemView.findViewById(R.id.tv_time);
            timeLeft = (TextView)itemView.findViewById(R.id.tv_time_left);
            timeRight = (TextView)itemView.findViewById(R.id.tv_time_right);
            label = (TextView)itemView.findViewById(R.id.tv_label);
            imageSingle = (SimpleDraweeView) itemView.findViewById(R.id.iv_img_single);
            imageOne = (SimpleDraweeView) itemView.findViewById(R.id.iv_img_one);
            imageTwo = (SimpleDraweeView) itemView.findViewById(R.id.iv_img_two);
            imageThree = (SimpleDraweeView) itemView.findViewById(R.id.iv_img_three);
            imageRight = (SimpleDraweeView) itemView.findViewById(R.id.iv_img_right);
            imageLeft = (SimpleDraweeView) itemView.findViewById(R.id.iv_img_left);
            layoutImg = (LinearLayout) itemView.findViewById(R.id.layout_img);
            itemContainer = (LinearLayout) itemView.findViewById(R.id.item_container);
            layoutLeftRight = (LinearLayout) itemView.findViewById(R.id.layout_left_right);
            layoutRightLeft = (LinearLayout) itemView.findViewById(R.id.layout_right_left);
            layoutNormal = (LinearLayout) itemView.findViewById(R.id.layout_normal);
        }
    }

    /**
     * The ad row holds several variants: a title over a single image, a three-image strip, a
     * left-right text and image block, and a float block with a title over a large image. Bottom
     * and left mark rows and download rows are shown or hidden per adv_type.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {

        TextView advTitle,titleLeft,titleFloat,sourceBottom,sourceLeft,timeBottom,timeLeft,downloadBottom,downloadLeft,markBottom,markLeft,iconAds;
        SimpleDraweeView  imageSingle,imageOne, imageTwo, imageThree,imageRight,imageFloat;
        LinearLayout layoutImg,layoutLeftRight,layoutMarkLeft,layoutDownloadLeft,layoutMarkBottom,layoutDownloadBottom,adContainer;
        FrameLayout layoutImgFloat;
        ImageView logoBottom,logoLeft;

        public AdViewHolder(View itemView) {
            super(itemView);
            advTitle = (TextView) itemView.findViewById(R.id.tv_title);
            titleLeft = (TextView) itemView.findViewById(R.id.tv_title_left);
            titleFloat = (TextView) itemView.findViewById(R.id.tv_title_float);
            imageOne = (SimpleDraweeView) itemView.findViewById(R.id.iv_img_one);
            imageTwo = (SimpleDraweeView) itemView.findViewById(R.id.iv_img_two);
            imageThree = (SimpleDraweeView) itemView.findViewById(R.id.iv_img_three);
            imageSingle = (SimpleDraweeView) itemView.findViewById(R.id.iv_img_single);
            imageRight = (SimpleDraweeView) itemView.findViewById(R.id.iv_img_right);
            imageFloat = (SimpleDraweeView) itemView.findViewById(R.id.iv_img_float);
            layoutLeftRight = (LinearLayout) itemView.findViewById(R.id.layout_left_right);
            layoutImg = (LinearLayout) itemView.findViewById(R.id.layout_img);
            adContainer = (LinearLayout) itemView.findViewById(R.id.item_container);
            layoutImgFloat = (FrameLayout) itemView.findViewById(R.id.layout_img_float);
            layoutDownloadBottom = (LinearLayout) itemView.findViewById(R.id.layout_download_bottom);
            layoutMarkBottom = (LinearLayout) itemView.findViewById(R.id.layout_mark_bottom);
            layoutMarkLeft = (LinearLayout) itemView.findViewById(R.id.layout_mark_left);
            layoutDownloadLeft = (LinearLayout) itemView.findViewById(R.id.layout_download_left);
            // These children are searched inside their own mark or download layout, not from
            // itemView. Both mark layouts use the same ids (tv_name, tv_time, tv_mark, iv_logo),
            // and a search from the row root would return the same view twice.
            sourceBottom = (TextView) layoutMarkBottom.findViewById(R.id.tv_name);
            sourceLeft = (TextView) layoutMarkLeft.findViewById(R.id.tv_name);
            timeBottom = (TextView) layoutMarkBottom.findViewById(R.id.tv_time);
            timeLeft = (TextView) layoutMarkLeft.findViewById(R.id.tv_time);
            downloadBottom = (TextView) layoutDownloadBottom.findViewById(R.id.tv_download);
            downloadLeft = (TextView) layoutDownloadLeft.findViewById(R.id.tv_download);
            markBottom = (TextView) layoutMarkBottom.findViewById(R.id.tv_mark);
            markLeft = (TextView) layoutMarkLeft.findViewById(R.id.tv_mark);
            // iconAds exists only in the bottom download row. It is shown for the float variant
            // and hidden for the single-image variant.
            iconAds = (TextView) layoutDownloadBottom.findViewById(R.id.tv_icon_ads);
            logoBottom = (ImageView) layoutMarkBottom.findViewById(R.id.iv_logo);
            logoLeft = (ImageView) layoutMarkLeft.findViewById(R.id.iv_logo);
        }
    }

    /**
     * bannerContainer receives the native ad view and a divider. placeholderFrame is always hidden
     * when bound.
     */
    private static class BannerViewHolder extends RecyclerView.ViewHolder {

        LinearLayout bannerContainer;
        FrameLayout placeholderFrame;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerContainer= (LinearLayout) itemView.findViewById(R.id.bannerContainer);
            placeholderFrame= (FrameLayout) itemView.findViewById(R.id.bannerContainer2);
        }
    }

    /**
     * w and h are dp values. Callers that pass imageWidth or imageWidth / 3 give pixel numbers,
     * which are then converted again by dp2px.
     */
    public void loadImage(String url, SimpleDraweeView draweeView, int w, int h) {
        // ResizeOptions lets Fresco decode the bitmap down toward the target size instead of at
        // full resolution, which keeps memory down for feed thumbnails.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setResizeOptions(
                new ResizeOptions(DisplayUtils.dp2px(context, w), DisplayUtils.dp2px(context, h))).build();

        // Passing the view's current controller lets Fresco reuse it when a recycled row is
        // rebound. Tap-to-retry lets the user reload an image whose load failed.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(draweeView.getController())
                .setImageRequest(request).setTapToRetryEnabled(true).build();
        draweeView.setController(controller);
    }

    /**
     * Returns the image of each BannerInfo in list order, so index i of the result matches banner
     * i. A null list throws on size(), and an empty list gives an empty result.
     */
    private List<String> getBannerImages(List<BannerInfo> bannerInfos){
        List<String> images=new ArrayList<>();
        for (int i=0;i<bannerInfos.size();i++){
            images.add(bannerInfos.get(i).getImage());
        }
        return images;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder,  final int position) {
        // Read once for binding. Each click listener reads the item again through
        // getItem(position) when it fires, so it uses whatever sits at that position at click
        // time.
        final ArticleAdInfo articleAdInfo = getItem(position);
        if (holder instanceof ArticleViewHolder){

            ArticleViewHolder viewHolder=(ArticleViewHolder)holder;
            // article_style picks the sub-layout. A style outside "1" to "5" changes no visibility
            // or text, so a recycled holder keeps what its previous bind set.
            if ("1".equals(articleAdInfo.article_style)){
                viewHolder.layoutNormal.setVisibility(View.VISIBLE);
                viewHolder.layoutLeftRight.setVisibility(View.GONE);
                viewHolder.layoutRightLeft.setVisibility(View.GONE);
                // Read articles get a grey title and unread ones a near-black title. The click
                // handler below flips isRead and rebinds, and that is how a tapped title turns
                // grey.
                viewHolder.title.setTextColor(articleAdInfo.isRead?Color.parseColor("#999999"):Color.parseColor("#141414"));
                viewHolder.title.setText(articleAdInfo.article_title);
                viewHolder.imageSingle.setVisibility(View.GONE);
                viewHolder.layoutImg.setVisibility(View.GONE);
                viewHolder.source.setText(articleAdInfo.article_source);
                viewHolder.time.setText(articleAdInfo.dt_create);
            }else if ("2".equals(articleAdInfo.article_style)){
                viewHolder.layoutNormal.setVisibility(View.VISIBLE);
                viewHolder.layoutLeftRight.setVisibility(View.GONE);
                viewHolder.layoutRightLeft.setVisibility(View.GONE);
                viewHolder.title.setTextColor(articleAdInfo.isRead?Color.parseColor("#999999"):Color.parseColor("#141414"));
                viewHolder.title.setText(articleAdInfo.article_title);
                viewHolder.imageSingle.setVisibility(View.VISIBLE);
                // img_lists must not be null. An empty list clears the image.
                if (articleAdInfo.img_lists.size()>0){
                    // The single full-width image uses imageWidth by 88. Only the first entry of
                    // img_lists is shown.
                    loadImage(articleAdInfo.img_lists.get(0).url, viewHolder.imageSingle,imageWidth, 88);
                }else {
                    viewHolder.imageSingle.setController(null);
                }
                viewHolder.layoutImg.setVisibility(View.GONE);
                viewHolder.source.setText(articleAdInfo.article_source);
                viewHolder.time.setText(articleAdInfo.dt_create);

            }else if ("3".equals(articleAdInfo.article_style)){
                // Style 3 shows only the left-right block. Title, source and time go to their
                // left-column copies.
                viewHolder.layoutNormal.setVisibility(View.GONE);
                viewHolder.layoutRightLeft.setVisibility(View.GONE);
                viewHolder.layoutLeftRight.setVisibility(View.VISIBLE);
                viewHolder.titleLeft.setTextColor(articleAdInfo.isRead?Color.parseColor("#999999"):Color.parseColor("#141414"));
                viewHolder.titleLeft.setText(articleAdInfo.article_title);
                if (articleAdInfo.img_lists.size()>0){
                    // Right-hand thumbnails use a fixed 105 by 88 dp target, not a share of
                    // imageWidth.
                    loadImage(articleAdInfo.img_lists.get(0).url, viewHolder.imageRight,105, 88);
                }else {
                    viewHolder.imageRight.setController(null);
                }
                viewHolder.sourceLeft.setText(articleAdInfo.article_source);
                viewHolder.timeLeft.setText(articleAdInfo.dt_create);
            }else if ("4".equals(articleAdInfo.article_style)){
                viewHolder.layoutNormal.setVisibility(View.VISIBLE);
                viewHolder.layoutLeftRight.setVisibility(View.GONE);
                viewHolder.layoutRightLeft.setVisibility(View.GONE);
                viewHolder.title.setTextColor(articleAdInfo.isRead?Color.parseColor("#999999"):Color.parseColor("#141414"));
                viewHolder.title.setText(articleAdInfo.article_title);
                viewHolder.imageSingle.setVisibility(View.GONE);
                viewHolder.layoutImg.setVisibility(View.VISIBLE);
                // Only the first three images are loaded, each a third of imageWidth wide. Further
                // entries are ignored, and unfilled slots are cleared.
                viewHolder.imageOne.setController(null);
                viewHolder.imageTwo.setController(null);
                viewHolder.imageThree.setController(null);
                // Walks the whole list but acts only on indexes 0 to 2.
                for (int i=0;i<articleAdInfo.img_lists.size();i++){
                    if (i==0){
                        // Integer division: with imageWidth 1000 each slot gets 333, and with 960
                        // each gets 320.
                        loadImage(articleAdInfo.img_lists.get(i).url, viewHolder.imageOne,imageWidth/3, 88);
                    }else if (i==1){
                        loadImage(articleAdInfo.img_lists.get(i).url, viewHolder.imageTwo,imageWidth/3, 88);
                    }else if (i==2){
                        loadImage(articleAdInfo.img_lists.get(i).url, viewHolder.imageThree,imageWidth/3, 88);
                    }
                }
                viewHolder.source.setText(articleAdInfo.article_source);
                viewHolder.time.setText(articleAdInfo.dt_create);
            }else if ("5".equals(articleAdInfo.article_style)){
                // Style 5 mirrors style 3: image on the left, title, source and time in the
                // right-column views.
                viewHolder.layoutNormal.setVisibility(View.GONE);
                viewHolder.layoutRightLeft.setVisibility(View.VISIBLE);
                viewHolder.layoutLeftRight.setVisibility(View.GONE);
                viewHolder.titleRight.setTextColor(articleAdInfo.isRead?Color.parseColor("#999999"):Color.parseColor("#141414"));
                viewHolder.titleRight.setText(articleAdInfo.article_title);
                if (articleAdInfo.img_lists.size()>0){
                    loadImage(articleAdInfo.img_lists.get(0).url, viewHolder.imageLeft,105, 88);
                }else {
                    viewHolder.imageLeft.setController(null);
                }
                viewHolder.sourceRight.setText(articleAdInfo.article_source);
                viewHolder.timeRight.setText(articleAdInfo.dt_create);
            }
            // Set on every bind, replacing the listener from the holder's previous item, so a
            // recycled row never opens the old article.
            viewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleAdInfo clickedInfo = getItem(position);
                    reportNewsClick(clickedInfo.article_title);
                    // The empty initial value is overwritten at once. Only a null from the cache
                    // leaves the url unchanged.
                    String fontSize="";
                    fontSize=UserDataCache.getInstance(context).getFontSize();
                    Intent intent=new Intent(context, WebWithShareActivity.class);
                    if (fontSize!=null){
                        // The font size is appended with an ampersand, which extends a query
                        // string that article_detail_url already has. For example, a url ending in
                        // "?id=7" with size "large" becomes "?id=7&font_size=large".
                        intent.putExtra("URL",clickedInfo.article_detail_url+"&font_size="+fontSize);
                    }else {
                        intent.putExtra("URL",clickedInfo.article_detail_url);
                    }
                    intent.putExtra("article_id",clickedInfo.article_id);
                    // The title extra is only blank spaces.
                    intent.putExtra("TITLE","   ");
                    context.startActivity(intent);
                    // Marking the item read and then calling notifyDataSetChanged rebinds every
                    // visible row. This recolours the tapped title grey when the user comes back
                    // to the list.
                    clickedInfo.isRead = true;
                    notifyDataSetChanged();
                }
            });
        } else if (holder instanceof AdViewHolder){
            AdViewHolder viewHolder=(AdViewHolder)holder;

            // adv_type picks one of four ad layouts. Each branch sets the visibility of the blocks
            // it uses, so a recycled holder does not keep blocks from a different type.
            if ("1".equals(articleAdInfo.adv_type)){

                viewHolder.layoutLeftRight.setVisibility(View.GONE);
                viewHolder.advTitle.setVisibility(View.VISIBLE);
                viewHolder.imageSingle.setVisibility(View.VISIBLE);
                viewHolder.layoutImg.setVisibility(View.GONE);
                viewHolder.layoutImgFloat.setVisibility(View.GONE);
                viewHolder.layoutMarkBottom.setVisibility(View.VISIBLE);
                viewHolder.advTitle.setText(articleAdInfo.adv_title);
                // The single image is drawn at full content width and 88 dp tall.
                if (articleAdInfo.adv_img_list.size()>0){
                    loadImage(articleAdInfo.adv_img_list.get(0).url, viewHolder.imageSingle,imageWidth, 88);
                }

                // The mark text comes from bottom_left_mark when present, with nullToEmpty turning
                // a null mark into an empty label. Without the object, a fixed default label is
                // shown.
                if (articleAdInfo.bottom_left_mark !=null){
                    viewHolder.markBottom.setText(DisplayUtils.nullToEmpty(articleAdInfo.bottom_left_mark.mark));
                }else {
                    viewHolder.markBottom.setText("广告");
                }
                viewHolder.sourceBottom.setText(articleAdInfo.adv_source);
                viewHolder.timeBottom.setText(articleAdInfo.dt_create);

                // nullToEmpty makes null and "" behave alike: both hide the download row. Any
                // other url shows it with app_download_desc as the button text.
                if (!"".equals(DisplayUtils.nullToEmpty(articleAdInfo.app_download_url))){
                    viewHolder.layoutDownloadBottom.setVisibility(View.VISIBLE);
                    // The single-image variant hides the ad icon inside the download row. Only the
                    // float variant shows it.
                    viewHolder.iconAds.setVisibility(View.GONE);
                    viewHolder.downloadBottom.setText(articleAdInfo.app_download_desc);
                    // The download button has its own listener, which opens app_download_url in
                    // WebActivity. This is separate from the row-wide ad click set below.
                    viewHolder.downloadBottom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArticleAdInfo clickedInfo = getItem(position);
                            Intent intent=new Intent(context,WebActivity.class);
                            intent.putExtra("URL",clickedInfo.app_download_url);
                            context.startActivity(intent);
                        }
                    });
                }else {
                    viewHolder.layoutDownloadBottom.setVisibility(View.GONE);
                }
            }else if ("2".equals(articleAdInfo.adv_type)){
                viewHolder.layoutLeftRight.setVisibility(View.GONE);
                viewHolder.advTitle.setVisibility(View.VISIBLE);
                viewHolder.imageSingle.setVisibility(View.GONE);
                viewHolder.layoutImg.setVisibility(View.VISIBLE);
                viewHolder.layoutImgFloat.setVisibility(View.GONE);
                viewHolder.layoutMarkBottom.setVisibility(View.VISIBLE);
                // The three-image variant never shows a download row, whatever app_download_url
                // holds.
                viewHolder.layoutDownloadBottom.setVisibility(View.GONE);
                viewHolder.advTitle.setText(articleAdInfo.adv_title);
                // Ad strip images are 72 dp tall, shorter than the 88 dp article strip. Entries
                // past the third are skipped.
                for (int i=0;i<articleAdInfo.adv_img_list.size();i++){
                    if (i==0){
                        loadImage(articleAdInfo.adv_img_list.get(i).url, viewHolder.imageOne,imageWidth/3, 72);
                    }else if (i==1){
                        loadImage(articleAdInfo.adv_img_list.get(i).url, viewHolder.imageTwo,imageWidth/3, 72);
                    }else if (i==2){
                        loadImage(articleAdInfo.adv_img_list.get(i).url, viewHolder.imageThree,imageWidth/3, 72);
                    }
                }
                if (articleAdInfo.bottom_left_mark!=null){
                    viewHolder.markBottom.setText(DisplayUtils.nullToEmpty(articleAdInfo.bottom_left_mark.mark));
                }else {
                    viewHolder.markBottom.setText("广告");
                }
                viewHolder.sourceBottom.setText(articleAdInfo.adv_source);
                viewHolder.timeBottom.setText(articleAdInfo.dt_create);
            }else if ("3".equals(articleAdInfo.adv_type)){
                // Type 3 shows only the left-right block. Where the mark goes depends on whether a
                // download url exists.
                viewHolder.layoutImg.setVisibility(View.GONE);
                viewHolder.advTitle.setVisibility(View.GONE);
                viewHolder.imageSingle.setVisibility(View.GONE);
                viewHolder.layoutImgFloat.setVisibility(View.GONE);
                viewHolder.layoutDownloadBottom.setVisibility(View.GONE);
                viewHolder.layoutLeftRight.setVisibility(View.VISIBLE);
                viewHolder.titleLeft.setText(articleAdInfo.adv_title);
                if (articleAdInfo.adv_img_list.size()>0){
                    loadImage(articleAdInfo.adv_img_list.get(0).url, viewHolder.imageRight,100, 72);
                }
                // With a download url, the left column shows the download button and the mark,
                // source and time move to the bottom row. Without one, the left mark row carries
                // them and the bottom row is hidden. Either way, exactly one mark row is visible.
                if (!"".equals(DisplayUtils.nullToEmpty(articleAdInfo.app_download_url))){
                    viewHolder.layoutMarkLeft.setVisibility(View.GONE);
                    viewHolder.layoutDownloadLeft.setVisibility(View.VISIBLE);
                    viewHolder.layoutMarkBottom.setVisibility(View.VISIBLE);
                    viewHolder.downloadLeft.setText(articleAdInfo.app_download_desc);
                    if (articleAdInfo.bottom_left_mark!=null){
                        viewHolder.markBottom.setText(DisplayUtils.nullToEmpty(articleAdInfo.bottom_left_mark.mark));
                    }else {
                        viewHolder.markBottom.setText("广告");
                    }
                    viewHolder.sourceBottom.setText(articleAdInfo.adv_source);
                    viewHolder.timeBottom.setText(articleAdInfo.dt_create);
                    
                    viewHolder.downloadLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArticleAdInfo clickedInfo = getItem(position);
                            Intent intent=new Intent(context,WebActivity.class);
                            intent.putExtra("URL",clickedInfo.app_download_url);
                            context.startActivity(intent);
                        }
                    });
                }else {
                    viewHolder.layoutMarkLeft.setVisibility(View.VISIBLE);
                    viewHolder.layoutDownloadLeft.setVisibility(View.GONE);
                    viewHolder.layoutMarkBottom.setVisibility(View.GONE);
                    if (articleAdInfo.bottom_left_mark!=null){
                        viewHolder.markLeft.setText(DisplayUtils.nullToEmpty(articleAdInfo.bottom_left_mark.mark));
                    }else {
                        viewHolder.markLeft.setText("广告");
                    }
                    viewHolder.sourceLeft.setText(articleAdInfo.adv_source);
                    viewHolder.timeLeft.setText(articleAdInfo.dt_create);
                }
            }else if ("4".equals(articleAdInfo.adv_type)){
                // Type 4 hides every other block and shows only the float block, which puts the
                // title over a large image.
                viewHolder.layoutLeftRight.setVisibility(View.GONE);
                viewHolder.layoutImg.setVisibility(View.GONE);
                viewHolder.advTitle.setVisibility(View.GONE);
                viewHolder.imageSingle.setVisibility(View.GONE);
                viewHolder.layoutMarkBottom.setVisibility(View.GONE);
                viewHolder.layoutImgFloat.setVisibility(View.VISIBLE);
                // Same download test as type 1, but here the ad icon is shown next to the download
                // text.
                if (!"".equals(DisplayUtils.nullToEmpty(articleAdInfo.app_download_url))){
                    viewHolder.layoutDownloadBottom.setVisibility(View.VISIBLE);
                    viewHolder.iconAds.setVisibility(View.VISIBLE);
                    viewHolder.downloadBottom.setText(articleAdInfo.app_download_desc);

                    viewHolder.downloadBottom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArticleAdInfo clickedInfo = getItem(position);
                            Intent intent=new Intent(context,WebActivity.class);
                            intent.putExtra("URL",clickedInfo.app_download_url);
                            context.startActivity(intent);
                        }
                    });
                }else {
                    viewHolder.layoutDownloadBottom.setVisibility(View.GONE);
                }
                viewHolder.titleFloat.setText(articleAdInfo.adv_title);
                if (articleAdInfo.adv_img_list.size()>0){
                    // The float image is full content width and 140 dp tall, the tallest image in
                    // this adapter.
                    loadImage(articleAdInfo.adv_img_list.get(0).url, viewHolder.imageFloat,imageWidth, 140);
                }
            }
            // Set on every bind. A tap anywhere in the ad row reports the click, fires the
            // tracking pings, then opens adv_url with adv_id in WebActivity.
            viewHolder.adContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleAdInfo clickedInfo = getItem(position);
                    reportAdClick(clickedInfo.adv_title);
                    // A null or empty click_ad_url_array skips pinging. Each url gets its own
                    // asynchronous request, and the activity starts without waiting for any of
                    // them.
                    if (clickedInfo.click_ad_url_array!=null && clickedInfo.click_ad_url_array.size()>0){
                        for (String url:clickedInfo.click_ad_url_array){
                            ping(url);
                        }
                    }
                    Intent intent=new Intent(context,WebActivity.class);
                    intent.putExtra("URL",clickedInfo.adv_url);
                    intent.putExtra("adv_id",clickedInfo.adv_id);
                    context.startActivity(intent);
                }
            });

            // Both logos call removeItem with the item at this position. Only one mark row is
            // visible at a time, so the user sees one of these two logos.
            viewHolder.logoBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     ArticleAdInfo clickedInfo = getItem(position);
                     removeItem(clickedInfo);
                }
            });

            viewHolder.logoLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleAdInfo clickedInfo = getItem(position);
                    removeItem(clickedInfo);
                }
            });
        } else if (holder instanceof BannerViewHolder){
            // Banner rows bind the NativeExpressADView stored on the item itself, not the
            // adapter's nativeAdView field.
            BannerViewHolder viewHolder=(BannerViewHolder)holder;
            viewHolder.placeholderFrame.setVisibility(View.GONE);
            NativeExpressADView adData=articleAdInfo.adView;
            // thin divider drawn below the native ad
            View divider=new View(context);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dp2px(context, 2));
            params.setMargins(DisplayUtils.dp2px(context, 15), 0, DisplayUtils.dp2px(context, 15), 0);
            params.gravity=Gravity.BOTTOM;
            divider.setLayoutParams(params);
            divider.setBackgroundColor(Color.parseColor("#F1F1F1"));
            // only re-attach and render when the container does not already show this ad
            if (viewHolder.bannerContainer.getChildCount()<=0 || viewHolder.bannerContainer.getChildAt(0)!=adData){
                // Clears the previous ad and divider, so the container holds only this item's ad
                // followed by its divider.
                if (viewHolder.bannerContainer.getChildCount()>0){
                    viewHolder.bannerContainer.removeAllViews();
                }
                // An Android view can have only one parent, and addView throws if the child is
                // still attached. Clearing the old parent removes everything in it, including the
                // divider added with the ad, which leaves that other row empty until it is bound
                // again.
                if (adData.getParent()!=null){
                    ((ViewGroup)adData.getParent()).removeAllViews();
                }
                viewHolder.bannerContainer.addView(adData);
                viewHolder.bannerContainer.addView(divider);
                // render is called only after the ad view is attached, and only when it was newly
                // attached, so scrolling a row that already shows this ad does not render it
                // again.
                adData.render();
            }
        }
    }

    /**
     * Reports one article click to two analytics services. AnalyticsTracker gets the shared
     * "home_clk_all" event, with the specific event name and page fields in the map. MobclickAgent
     * gets "home_clk_news" with only the title as its value.
     */
    private void reportNewsClick(String title){

        HashMap<String,Object> valueMap=new HashMap<>();
        valueMap.put("_event", "home_clk_news");
        valueMap.put("pageName", "page_home");
        valueMap.put("title_name", "首页");
        valueMap.put("eltext","点击新闻");
        valueMap.put("value",title);

        // Every home-page click uses the same top-level event here. The "_event" entry tells news
        // clicks and ad clicks apart.
        AnalyticsTracker.trackEventWithParams(context,"home_clk_all",valueMap);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("value",title);
        MobclickAgent.onEvent(context, "home_clk_news",params);

    }
    /**
     * Same two-service reporting as reportNewsClick, with the ad event name and ad title in place
     * of the news values.
     */
    private void reportAdClick(String title){

        HashMap<String,Object> valueMap=new HashMap<>();
        valueMap.put("_event", "home_clk_ads");
        valueMap.put("pageName", "page_home");
        valueMap.put("title_name", "首页");
        valueMap.put("eltext","点击广告");
        valueMap.put("value",title);

        AnalyticsTracker.trackEventWithParams(context,"home_clk_all",valueMap);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("value",title);
        MobclickAgent.onEvent(context, "home_clk_ads",params);

    }

    /**
     * Replaced by a newly built client on every ping call. An earlier request that is still
     * running keeps its own client.
     */
    OkHttpClient httpClient;

    // fires a GET to an ad click-tracking url; the response is ignored
    public void ping(String url) {
        // Connect and read each time out after 10 seconds. A timeout ends up in onFailure and is
        // dropped like any other failure.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        // An invalid or null url makes the builder throw at this point, on the calling thread,
        // before anything is queued.
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();

        // OkHttp runs the call on its own dispatcher thread, so both callbacks run off the main
        // thread. A failure is ignored and a response is only closed.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is never read. Closing it releases the underlying connection for OkHttp
                // to reuse.
                response.body().close();
            }
        });
    }
}
