/*
 * Shows an advertising image in a dialog that neither back presses nor outside touches can cancel,
 * so the close button is its shown way to dismiss. The image is loaded from info.image with Glide.
 * Tapping the image sends a click event to both analytics trackers, then opens WebActivity with
 * the ad URL. When pre_action is "login", opening the page waits until LoginChecker reports the
 * user logged in. Tapping close sends a close event and dismisses.
 */
package com.zensalia.rubik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zensalia.rubik.R;
import com.zensalia.rubik.activity.BaseActivity;
import com.zensalia.rubik.activity.WebActivity;
import com.zensalia.rubik.helper.AnalyticsTracker;
import com.zensalia.rubik.model.domain.AdvarInfo;
import com.zensalia.rubik.login.LoginCallback;
import com.zensalia.rubik.login.LoginChecker;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AdverDialog extends Dialog {
    private ImageView adverImage;
    private ImageView closeImage;
    /**
     * Holds the ad whose url and pre_action the click handler reads when the user taps.
     */
    private AdvarInfo advarInfo;

    public AdverDialog(final BaseActivity activity, AdvarInfo info) {
        super(activity, R.style.BaseDialog);
        // Inflated with no parent, so the layout's root parameters come from setContentView below.
        View dialog = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate
                (R.layout.dialog_adver_img, null, false);
        adverImage = (ImageView) dialog.findViewById(R.id.iv_adver_dialog);
        closeImage = (ImageView) dialog.findViewById(R.id.iv_adver_goback);
        this.advarInfo = info;

        Glide.with(activity).load(info.image).into(adverImage);
        adverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every ad interaction is recorded under the shared id "adver_clk_all", and _event
                // names the exact action. MobclickAgent receives that exact action as its event
                // id.
                HashMap<String, Object> params = new HashMap<>();
                params.put("_event", "adver_clk_dialog");
                params.put("pageName", "page_adver_dialog");
                params.put("title_name", "首页弹窗");
                params.put("eltext", "点击弹窗");
                AnalyticsTracker.trackEventWithParams(activity, "adver_clk_all", params);
                MobclickAgent.onEvent(activity, "adver_clk_dialog");
                // Only the value "login" gates the page behind a login. In both branches the
                // dialog stays open after WebActivity starts.
                if ("login".equals(advarInfo.pre_action)) {
                    LoginChecker.checkLogin(activity, new LoginCallback() {
                        @Override
                        public void onLoggedIn() {
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("URL", advarInfo.url);
                            activity.startActivity(intent);
                        }
                    });
                } else {
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("URL", advarInfo.url);
                    activity.startActivity(intent);
                }

            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("_event", "adver_clk_close");
                params.put("pageName", "page_adver_dialog");
                params.put("title_name", "首页弹窗");
                params.put("eltext", "点击关闭");
                AnalyticsTracker.trackEventWithParams(activity, "adver_clk_all", params);
                MobclickAgent.onEvent(activity, "adver_clk_close");
                dismiss();
            }
        });
        // Together with setCanceledOnTouchOutside(false), this blocks both back presses and
        // outside taps.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(dialog);

    }

}
