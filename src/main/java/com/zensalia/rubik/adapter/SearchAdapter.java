/*
 * Binds search results, each an ArticleAdInfo, to RecyclerView rows of three kinds: articles, ads
 * built from the item's own fields, and prebuilt native express ad views. getDataViewType maps the
 * item's type to an ItemType ordinal, onCreateItemViewHolder turns that ordinal into a holder, and
 * onBindItemViewHolder fills the holder according to article_style or adv_type. Images go through
 * loadImage, which uses Fresco with resize hints, some of them derived from contentWidth. Taps
 * open article, ad or download pages in web activities, article and ad taps are reported to two
 * analytics services, and an ad's close icon removes that item from the list.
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
import com.zensalia.rubik.utils.DisplayUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 搜索结果的数据适配器
 *
 */

public class SearchAdapter extends RecyclerBaseAdapter<ArticleAdInfo> {
    /**
     * Used to inflate rows, start activities and read user settings; it is the same object handed
     * to the superclass.
     */
    private Context context;
    /**
     * The ordinals double as RecyclerView view types: TYPE1 is 0, TYPE2 is 1 and ADS is 2.
     * getDataViewType and onCreateItemViewHolder both compare ordinals, so reordering the
     * constants changes which holder each item gets.
     */
    private enum ItemType {
        TYPE1, TYPE2, ADS
    }

    /**
     * Screen width minus dp2px(context, 40). For example, if dp2px returns 120 for 40 on a 1080 px
     * wide screen, this is 960. It sizes full-width images and, divided by three, each cell of the
     * three-image rows.
     */
    int contentWidth;
    public SearchAdapter(Context context){
        super(context);
        this.context=context;
        contentWidth=DisplayUtils.getScreenWidth(context)-DisplayUtils.dp2px(context,40);
    }

    /**
     * Maps the ordinal from getDataViewType to a holder. TYPE2 inflates the ad row layout into
     * AdsViewHolder, TYPE1 the article layout into ArticleViewHolder, and any other value (ADS is
     * the only one getDataViewType returns) the banner layout into BannerViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if(viewType==ItemType.TYPE2.ordinal()){//广告
            return new AdsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_article_ads, parent, false));
        }else if(viewType==ItemType.TYPE1.ordinal()) {
            return new ArticleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_article_type, parent, false));
        }else{
            return new BannerViewHolder(LayoutInflater.from(context).inflate(R.layout.vedio_banner_ads, parent, false));
        }
    }

    /**
     * Chooses the row kind from item.type alone. A null type means a native express ad (ADS, 2)
     * and the string "1" means an article (TYPE1, 0). Any other non-null value, including an empty
     * string, gives an ad row built from the item's own fields (TYPE2, 1). The item itself must
     * not be null, since its field is read directly.
     */
    @Override
    public int getDataViewType(int position) {
        ArticleAdInfo item=getItem(position);
        if(item.type==null) {//广告
            return ItemType.ADS.ordinal();
        }else{
            if("1".equals(item.type))
                return ItemType.TYPE1.ordinal();
            else
                return ItemType.TYPE2.ordinal();
        }
    }

    /**
     * Starts loading an image into a drawee. w and h pass through dp2px and become Fresco
     * ResizeOptions, so the decoded bitmap is downscaled toward that size instead of kept at full
     * resolution. Handing over the view's current controller as the old one lets Fresco reuse it
     * when a recycled row is bound again. Tap-to-retry lets the user reload a failed image by
     * tapping it.
     */
    public void loadImage(String uri,SimpleDraweeView draweeView,int w,int h){
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setResizeOptions(new ResizeOptions(DisplayUtils.dp2px(context,w), DisplayUtils.dp2px(context,h)))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setTapToRetryEnabled(true)
                .setOldController(draweeView.getController())
                .build();
        draweeView.setController(controller);
    }
    /**
     * Fills a recycled holder from the item at position. Listeners are replaced on every bind and
     * capture position. When clicked, they re-read the item with getItem(position), so they act on
     * whatever item sits at that index at click time.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ArticleAdInfo info=getItem(position);
        if(holder instanceof ArticleViewHolder){
            ArticleViewHolder vh=(ArticleViewHolder)holder;
            // Each of the five article styles sets the visibility of all three arrangements:
            // layoutNormal, layoutLeftRight and layoutRightLeft. Styles 1, 2 and 4 share
            // layoutNormal and differ in which image area shows. Styles 3 and 5 use the
            // side-by-side layouts with title and image swapped.
            if("1".equals(info.article_style)) {
                //样式1：无图文章
                vh.layoutNormal.setVisibility(View.VISIBLE);
                vh.layoutLeftRight.setVisibility(View.GONE);
                vh.layoutRightLeft.setVisibility(View.GONE);
                vh.title.setText(info.article_title);
                vh.commentCount.setText(info.comment_count
                        + "评论");
                vh.imgSingle.setVisibility(View.GONE);
                vh.layoutImg.setVisibility(View.GONE);
                vh.sourceTop.setText(info.article_source);
                vh.timeTop.setText(info.dt_create);
            }else if("2".equals(info.article_style)){
                //样式2：单图文章
                vh.layoutNormal.setVisibility(View.VISIBLE);
                vh.layoutLeftRight.setVisibility(View.GONE);
                vh.layoutRightLeft.setVisibility(View.GONE);
                vh.title.setText(info.article_title);
                vh.commentCount.setText(info.comment_count
                        + "评论");
                vh.imgSingle.setVisibility(View.VISIBLE);
                // Only the first image is used. With an empty list the controller is cleared, so a
                // recycled row does not keep the previous item's picture. img_lists must be
                // non-null because its size is read directly.
                if(info.img_lists.size()>0){
                    loadImage(info.img_lists.get(0).url,vh.imgSingle,contentWidth,88);
                }else{
                    vh.imgSingle.setController(null);
                }
                vh.layoutImg.setVisibility(View.GONE);
                vh.sourceTop.setText(info.article_source);
                vh.timeTop.setText(info.dt_create);
            }else if("3".equals(info.article_style)){
                //样式3：左文右图
                vh.layoutNormal.setVisibility(View.GONE);
                vh.layoutRightLeft.setVisibility(View.GONE);
                vh.layoutLeftRight.setVisibility(View.VISIBLE);
                vh.titleLeft.setText(info.article_title);
                // Side-by-side rows use a fixed 105 by 88 resize hint instead of one derived from
                // contentWidth.
                if(info.img_lists.size()>0){
                    loadImage(info.img_lists.get(0).url,vh.imgRight,105,88);
                }else{
                    vh.imgRight.setController(null);
                }
                vh.sourceLeft.setText(info.article_source);
                vh.timeLeft.setText(info.dt_create);

            }else if("4".equals(info.article_style)){
                //样式4：多图文章
                vh.layoutNormal.setVisibility(View.VISIBLE);
                vh.layoutLeftRight.setVisibility(View.GONE);
                vh.layoutRightLeft.setVisibility(View.GONE);
                vh.title.setText(info.article_title);
                vh.commentCount.setText(info.comment_count
                        + "评论");
                vh.imgSingle.setVisibility(View.GONE);

                vh.layoutImg.setVisibility(View.VISIBLE);
                // All three cells are cleared first, so an item with one or two images leaves the
                // remaining cells blank instead of showing pictures from the item this holder last
                // displayed. The loop ignores any image past the third.
                vh.imgOne.setController(null);
                vh.imgTwo.setController(null);
                vh.imgThree.setController(null);
                for(int i=0;i<info.img_lists.size();i++){
                    if(i==0){
                        loadImage(info.img_lists.get(i).url,vh.imgOne,contentWidth/3,88);
                    }else if(i==1){
                        loadImage(info.img_lists.get(i).url,vh.imgTwo,contentWidth/3,88);
                    }else if(i==2){
                        loadImage(info.img_lists.get(i).url,vh.imgThree,contentWidth/3,88);
                    }
                }

                vh.sourceTop.setText(info.article_source);
                vh.timeTop.setText(info.dt_create);

            }else if("5".equals(info.article_style)){
                //样式5：右文左图
                vh.layoutNormal.setVisibility(View.GONE);
                vh.layoutRightLeft.setVisibility(View.VISIBLE);
                vh.layoutLeftRight.setVisibility(View.GONE);
                vh.titleRight.setText(info.article_title);
                if(info.img_lists.size()>0){
                    loadImage(info.img_lists.get(0).url,vh.imgLeft,105,88);
                }else{
                    vh.imgLeft.setController(null);
                }
                vh.sourceRight.setText(info.article_source);
                vh.timeRight.setText(info.dt_create);

            }

            // The whole article block is the tap target. Opening the detail page also reports the
            // click through trackNewsClick.
            vh.layoutMark.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    ArticleAdInfo info=getItem(position);
                    trackNewsClick(info.article_title);
                    String fontSize = UserDataCache.getInstance(context).getFontSize();
                    //跳转到文章详情
                    Intent mIntent = new Intent(context, WebWithShareActivity.class);
                    // A stored font size is appended after an ampersand. For example, a detail URL
                    // ending in ?id=7 with font size 18 becomes ...?id=7&font_size=18, so the URL
                    // is expected to already carry a query string.
                    if (fontSize != null) {
                        mIntent.putExtra("URL", info.article_detail_url + "&font_size=" + fontSize);
                    } else {
                        mIntent.putExtra("URL", info.article_detail_url);
                    }
                    mIntent.putExtra("article_id", info.article_id);
                    // TITLE is three spaces rather than the article title, so the detail screen
                    // receives a blank-looking title.
                    mIntent.putExtra("TITLE", "   ");
                    context.startActivity(mIntent);
                }
            });
        }else if(holder instanceof AdsViewHolder){
            AdsViewHolder vh=(AdsViewHolder) holder;
            // adv_type picks one of four ad layouts: 1 is a single image with a bottom meta row, 2
            // is three images, 3 is text left with image right, and 4 is a large image with a
            // floating title.
            if("1".equals(info.adv_type)){
                //样式1：单图广告
                vh.layoutLeftRight.setVisibility(View.GONE);
                vh.title.setVisibility(View.VISIBLE);
                vh.imgSingle.setVisibility(View.VISIBLE);
                vh.layoutImg.setVisibility(View.GONE);
                vh.layoutImgFloat.setVisibility(View.GONE);
                //底部的广告标记
                vh.layoutMarkBottom.setVisibility(View.VISIBLE);
                vh.title.setText(info.adv_title);
                if(info.adv_img_list.size()>0)
                    loadImage(info.adv_img_list.get(0).url,vh.imgSingle,contentWidth,88);
                // A missing bottom_left_mark falls back to the default label. A mark that is
                // present but has null text shows as empty through nullToEmpty, not as the
                // default.
                if(info.bottom_left_mark!=null){
                    vh.markBottom.setText(DisplayUtils.nullToEmpty(info.bottom_left_mark.mark));
                }else{
                    vh.markBottom.setText("广告");
                }
                vh.sourceBottom.setText(info.adv_source);
                vh.timeBottom.setText(info.dt_create);
                // nullToEmpty lets one comparison treat both a null and an empty download URL as
                // "no download link", which hides the download bar.
                if(!"".equals(DisplayUtils.nullToEmpty(info.app_download_url))){
                    vh.layoutDownloadBottom.setVisibility(View.VISIBLE);
                    //广告图标
                    vh.adIconText.setVisibility(View.GONE);
                    //点击下载
                    vh.downloadDescBottom.setText(info.app_download_desc);
                    // The download text opens app_download_url in WebActivity with no analytics
                    // call, unlike a tap on the ad body.
                    vh.downloadDescBottom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArticleAdInfo info =getItem(position);
                            Intent webIntent = new Intent(context,
                                    WebActivity.class);
                            webIntent.putExtra("URL", info.app_download_url);
                            context.startActivity(webIntent);
                        }
                    });
                }else{
                    vh.layoutDownloadBottom.setVisibility(View.GONE);
                }
            }else if("2".equals(info.adv_type)){
                //样式2：多图广告
                vh.layoutLeftRight.setVisibility(View.GONE);
                vh.title.setVisibility(View.VISIBLE);
                vh.imgSingle.setVisibility(View.GONE);
                vh.layoutImg.setVisibility(View.VISIBLE);
                vh.layoutImgFloat.setVisibility(View.GONE);
                //底部的广告标记
                vh.layoutMarkBottom.setVisibility(View.VISIBLE);
                //底部的下载布局
                vh.layoutDownloadBottom.setVisibility(View.GONE);
                vh.title.setText(info.adv_title);
                // Up to three images fill the cells in list order with a height hint of 72,
                // against 88 for article rows. Any extra images are skipped.
                for(int i=0;i<info.adv_img_list.size();i++){
                    if(i==0){
                        loadImage(info.adv_img_list.get(i).url,vh.imgOne,contentWidth/3,72);
                    }else if(i==1){
                        loadImage(info.adv_img_list.get(i).url,vh.imgTwo,contentWidth/3,72);
                    }else if(i==2){
                        loadImage(info.adv_img_list.get(i).url,vh.imgThree,contentWidth/3,72);
                    }
                }
                if(info.bottom_left_mark!=null){
                    vh.markBottom.setText(DisplayUtils.nullToEmpty(info.bottom_left_mark.mark));
                }else{
                    vh.markBottom.setText("广告");
                }
                vh.sourceBottom.setText(info.adv_source);
                vh.timeBottom.setText(info.dt_create);
            }else if("3".equals(info.adv_type)){
                //样式3：左文右图广告
                vh.layoutImg.setVisibility(View.GONE);
                vh.title.setVisibility(View.GONE);
                vh.imgSingle.setVisibility(View.GONE);
                vh.layoutImgFloat.setVisibility(View.GONE);
                vh.layoutDownloadBottom.setVisibility(View.GONE);

                vh.layoutLeftRight.setVisibility(View.VISIBLE);
                vh.titleLeft.setText(info.adv_title);
                if(info.adv_img_list.size()>0)
                    loadImage(info.adv_img_list.get(0).url,vh.imgRight,100,72);
                // With a download link, a download button replaces the left column's meta, and the
                // mark, source and time move to the bottom row. Without one, the meta stays in the
                // left column and the bottom row is hidden.
                if(!"".equals(DisplayUtils.nullToEmpty(info.app_download_url))){
                    //归属标记不显示
                    vh.layoutMarkLeft.setVisibility(View.GONE);
                    //下载按钮显示
                    vh.layoutDownloadLeft.setVisibility(View.VISIBLE);
                    //底部的下载广告布局显示
                    vh.layoutMarkBottom.setVisibility(View.VISIBLE);
                    //点击下载
                    vh.downloadDescLeft.setText(info.app_download_desc);
                    if(info.bottom_left_mark!=null){
                        vh.markBottom.setText(DisplayUtils.nullToEmpty(info.bottom_left_mark.mark));
                    }else{
                        vh.markBottom.setText("广告");
                    }
                    vh.sourceBottom.setText(info.adv_source);
                    vh.timeBottom.setText(info.dt_create);
                    vh.downloadDescLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArticleAdInfo info =getItem(position);
                            Intent webIntent = new Intent(context,
                                    WebActivity.class);
                            webIntent.putExtra("URL", info.app_download_url);
                            context.startActivity(webIntent);
                        }
                    });
                }else{
                    //归属标记显示
                    vh.layoutMarkLeft.setVisibility(View.VISIBLE);
                    //下载按钮不显示
                    vh.layoutDownloadLeft.setVisibility(View.GONE);
                    //底部的布局不显示
                    vh.layoutMarkBottom.setVisibility(View.GONE);
                    // Without a download link the mark goes into the left column instead, with the
                    // same default-label fallback as the bottom row.
                    if(info.bottom_left_mark!=null){
                        vh.markLeft.setText(DisplayUtils.nullToEmpty(info.bottom_left_mark.mark));
                    }else{
                        vh.markLeft.setText("广告");
                    }
                    vh.sourceLeft.setText(info.adv_source);
                    vh.timeLeft.setText(info.dt_create);
                }

            }else if("4".equals(info.adv_type)){
                //样式4：图文广告
                vh.layoutLeftRight.setVisibility(View.GONE);
                vh.layoutImg.setVisibility(View.GONE);
                vh.title.setVisibility(View.GONE);
                vh.imgSingle.setVisibility(View.GONE);
                //底部的布局不显示
                vh.layoutMarkBottom.setVisibility(View.GONE);
                //浮层图片的布局显示
                vh.layoutImgFloat.setVisibility(View.VISIBLE);

                // Type 4 shows the ad icon label beside the download text, whereas type 1 hides
                // it. The bottom meta row stays hidden here either way.
                if(!"".equals(DisplayUtils.nullToEmpty(info.app_download_url))){
                    //如果有下载地址，显示下载按钮
                    vh.layoutDownloadBottom.setVisibility(View.VISIBLE);
                    vh.adIconText.setVisibility(View.VISIBLE);
                    vh.downloadDescBottom.setText(info.app_download_desc);
                    vh.downloadDescBottom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArticleAdInfo info =getItem(position);
                            Intent webIntent = new Intent(context,
                                    WebActivity.class);
                            webIntent.putExtra("URL", info.app_download_url);
                            context.startActivity(webIntent);
                        }
                    });
                }else{
                    //不显示下载按钮
                    vh.layoutDownloadBottom.setVisibility(View.GONE);
                }
                vh.titleFloat.setText(info.adv_title);
                // The floating layout takes the largest resize hint: full content width by 140.
                if(info.adv_img_list.size()>0)
                    loadImage(info.adv_img_list.get(0).url,vh.imgFloat,contentWidth,140);
            }
            // Set for every ad type. Tapping the ad body records the click via trackAdClick, then
            // opens adv_url in WebActivity with adv_id as an extra.
            vh.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleAdInfo info =getItem(position);
                    trackAdClick(info.adv_title);
                    Intent webIntent = new Intent(context,
                            WebActivity.class);
                    webIntent.putExtra("URL", info.adv_url);
                    webIntent.putExtra("adv_id",info.adv_id);
                    context.startActivity(webIntent);
                }
            });
            // adIconView sits inside the bottom meta row, and tapping it drops this item through
            // removeItem. For ad types where that row is hidden, the button is hidden with it.
            vh.adIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleAdInfo info= getItem(position);
                    removeItem(info);
                }
            });
        } else if (holder instanceof BannerViewHolder) {
            // Banner rows host a ready-made NativeExpressADView carried on the item. The adapter
            // only places it in bannerContainer and asks it to render.
            BannerViewHolder vh = (BannerViewHolder) holder;
            vh.bannerContainer2.setVisibility(View.GONE);
            NativeExpressADView adView = info.adView;
            // A 2 dp divider with 15 dp side margins, pinned to the bottom, is created on each
            // bind. It is added after the ad view.
            View bottomLine = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(context, 2));
            lp.setMargins(DisplayUtils.dp2px(context, 15), 0, DisplayUtils.dp2px(context, 15), 0);
            lp.gravity = Gravity.BOTTOM;
            bottomLine.setLayoutParams(lp);
            bottomLine.setBackgroundColor(Color.parseColor("#F1F1F1"));
            // If the container already shows this exact ad view as its first child, nothing is
            // re-added or re-rendered.
            if (vh.bannerContainer.getChildCount() > 0 && vh.bannerContainer.getChildAt(0) == adView) {
                // 该广告已在容器中展示
                return;
            }
            if (vh.bannerContainer.getChildCount() > 0) {
                vh.bannerContainer.removeAllViews();
            }
            // A view can have only one parent, so adView is detached from any container that held
            // it before, such as another recycled banner row. removeAllViews on that parent also
            // drops the divider added beside it there.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeAllViews();
            }
            vh.bannerContainer.addView(adView);
            vh.bannerContainer.addView(bottomLine);
            // render is called only after the ad view has been attached to the container.
            adView.render();// 渲染广告
        }
    }
    /**
     * Holds the views of the article layout, which contains three alternative arrangements.
     * Binding shows exactly one of layoutNormal, layoutLeftRight or layoutRightLeft per item.
     */
    private static class ArticleViewHolder extends RecyclerView.ViewHolder
    {
        //正常布局
        TextView title;
        TextView commentCount;
        TextView sourceTop;
        TextView timeTop;
        SimpleDraweeView imgSingle;
        SimpleDraweeView imgOne,imgTwo,imgThree;
        LinearLayout layoutImg;
        /**
         * Bound to the layout_content view and used as the article row's tap target.
         */
        LinearLayout layoutMark;
        LinearLayout layoutNormal;
        //左文右图布局
        TextView titleLeft;
        TextView sourceLeft;
        TextView timeLeft;
        SimpleDraweeView imgRight;
        LinearLayout layoutLeftRight;
        //右文左图布局
        TextView titleRight;
        TextView sourceRight;
        TextView timeRight;
        SimpleDraweeView imgLeft;
        LinearLayout layoutRightLeft;


        public ArticleViewHolder(View itemView) {
            super(itemView);
            title= (TextView) itemView.findViewById(R.id.tv_title);
            titleLeft= (TextView) itemView.findViewById(R.id.tv_title_left);
            titleRight= (TextView) itemView.findViewById(R.id.tv_title_right);

            sourceTop= (TextView) itemView.findViewById(R.id.tv_name);
            sourceLeft= (TextView) itemView.findViewById(R.id.tv_name_left);
            sourceRight= (TextView) itemView.findViewById(R.id.tv_name_right);

            timeTop= (TextView) itemView.findViewById(R.id.tv_time);
            timeLeft= (TextView) itemView.findViewById(R.id.tv_time_left);
            timeRight= (TextView) itemView.findViewById(R.id.tv_time_right);

            commentCount= (TextView) itemView.findViewById(R.id.desc);
            imgSingle= (SimpleDraweeView)itemView.findViewById(R.id.iv_img_single);
            imgOne= (SimpleDraweeView) itemView.findViewById(R.id.iv_img_one);
            imgTwo= (SimpleDraweeView) itemView.findViewById(R.id.iv_img_two);
            imgThree= (SimpleDraweeView) itemView.findViewById(R.id.iv_img_three);
            imgRight= (SimpleDraweeView)itemView.findViewById(R.id.iv_img_right);
            imgLeft= (SimpleDraweeView) itemView.findViewById(R.id.iv_img_left);

            layoutImg= (LinearLayout) itemView.findViewById(R.id.layout_img);
            layoutMark= (LinearLayout) itemView.findViewById(R.id.layout_content);

            layoutLeftRight= (LinearLayout) itemView.findViewById(R.id.layout_left_right);
            layoutRightLeft= (LinearLayout) itemView.findViewById(R.id.layout_right_left);
            layoutNormal= (LinearLayout) itemView.findViewById(R.id.layout_normal);
        }
    }
    /**
     * bannerContainer receives the ad view and its divider. bannerContainer2 is looked up but only
     * ever hidden by this adapter.
     */
    private static class BannerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout bannerContainer;
        FrameLayout bannerContainer2;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerContainer = (LinearLayout) itemView.findViewById(R.id.bannerContainer);
            bannerContainer2 = (FrameLayout) itemView.findViewById(R.id.bannerContainer2);
        }
    }

    /**
     * Holds the views of the ad layout, which carries the sections for all four adv_type
     * arrangements at once. Binding toggles which sections are visible.
     */
    private static class AdsViewHolder extends RecyclerView.ViewHolder
    {
        TextView title;
        SimpleDraweeView imgSingle;
        SimpleDraweeView imgOne,imgTwo,imgThree;
        LinearLayout layoutImg;
        LinearLayout layoutContent;
        LinearLayout layoutMarkBottom;
        LinearLayout layoutDownloadBottom;
        //左文右图布局
        TextView titleLeft;
        SimpleDraweeView imgRight;
        LinearLayout layoutLeftRight;
        LinearLayout layoutDownloadLeft;
        LinearLayout layoutMarkLeft;
        //图文广告
        TextView titleFloat;
        SimpleDraweeView imgFloat;
        FrameLayout layoutImgFloat;
        //Bottom的string
        TextView sourceBottom;
        TextView timeBottom;
        TextView markBottom;
        TextView downloadDescBottom;
        TextView adIconText;
        //Left的String
        TextView sourceLeft;
        TextView timeLeft;
        TextView markLeft;
        TextView downloadDescLeft;
        //Bottom的删除
        ImageView adIconView;

        public AdsViewHolder(View itemView) {
            super(itemView);
            title= (TextView) itemView.findViewById(R.id.tv_title);
            titleLeft= (TextView) itemView.findViewById(R.id.tv_title_left);
            titleFloat= (TextView) itemView.findViewById(R.id.tv_title_float);

            imgOne= (SimpleDraweeView) itemView.findViewById(R.id.iv_img_one);
            imgTwo= (SimpleDraweeView) itemView.findViewById(R.id.iv_img_two);
            imgThree= (SimpleDraweeView) itemView.findViewById(R.id.iv_img_three);
            imgSingle= (SimpleDraweeView)itemView.findViewById(R.id.iv_img_single);
            imgRight= (SimpleDraweeView)itemView.findViewById(R.id.iv_img_right);
            imgFloat= (SimpleDraweeView)itemView.findViewById(R.id.iv_img_float);

            layoutLeftRight= (LinearLayout) itemView.findViewById(R.id.layout_left_right);
            layoutImg= (LinearLayout) itemView.findViewById(R.id.layout_img);
            layoutContent= (LinearLayout) itemView.findViewById(R.id.layout_content);
            layoutImgFloat= (FrameLayout) itemView.findViewById(R.id.layout_img_float);

            layoutDownloadBottom= (LinearLayout) itemView.findViewById(R.id.layout_download_bottom);
            layoutMarkBottom= (LinearLayout)itemView.findViewById(R.id.layout_mark_bottom);
            layoutMarkLeft= (LinearLayout)itemView.findViewById(R.id.layout_mark_left);
            layoutDownloadLeft= (LinearLayout)itemView.findViewById(R.id.layout_download_left);

            // The bottom and left meta rows contain views with the same ids, so each lookup is
            // scoped to its own container. An itemView-wide lookup could return the copy from the
            // other row.
            sourceBottom= (TextView) layoutMarkBottom.findViewById(R.id.tv_name);
            sourceLeft= (TextView) layoutMarkLeft.findViewById(R.id.tv_name);
            timeBottom= (TextView) layoutMarkBottom.findViewById(R.id.tv_time);
            timeLeft= (TextView) layoutMarkLeft.findViewById(R.id.tv_time);
            downloadDescBottom= (TextView) layoutDownloadBottom.findViewById(R.id.tv_download);
            downloadDescLeft= (TextView) layoutDownloadLeft.findViewById(R.id.tv_download);
            markBottom= (TextView) layoutMarkBottom.findViewById(R.id.tv_mark);
            markLeft= (TextView) layoutMarkLeft.findViewById(R.id.tv_mark);
            //广告的ICON 标识
            adIconText=(TextView) layoutDownloadBottom.findViewById(R.id.tv_icon_ads);
            //广告的删除按钮
            adIconView=(ImageView)layoutMarkBottom.findViewById(R.id.iv_ads_icon);
        }
    }
    /**
     * Reports an article tap to two services. AnalyticsTracker gets it under the shared
     * search_clk_all event, with _event separating news from ads plus page and label fields.
     * MobclickAgent gets it under search_clk_news with only the title as value.
     */
    private void trackNewsClick(String value) {
        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("_event", "search_clk_news");
        m.put("pageName", "page_search");
        m.put("title_name", "搜索");
        m.put("eltext", "点击新闻");
        m.put("value",value);
        AnalyticsTracker.trackEventWithParams(context, "search_clk_all", m);
        HashMap<String, String> m2 = new HashMap<String, String>();
        m2.put("value", value);
        MobclickAgent.onEvent(context, "search_clk_news", m2);
    }

    /**
     * The same two-service report as trackNewsClick, but for an ad tap, with search_clk_ads as
     * both the _event value and the MobclickAgent event id.
     */
    private void trackAdClick(String value) {
        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("_event", "search_clk_ads");
        m.put("pageName", "page_search");
        m.put("title_name", "搜索");
        m.put("eltext", "点击广告");
        m.put("value",value);
        AnalyticsTracker.trackEventWithParams(context, "search_clk_all", m);
        HashMap<String, String> m2 = new HashMap<String, String>();
        m2.put("value", value);
        MobclickAgent.onEvent(context, "search_clk_ads", m2);
    }
}
