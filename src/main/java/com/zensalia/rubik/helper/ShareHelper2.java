/*
 * Shows the social share dialog. When the user picks a platform, it tracks a common_share event
 * and shares the URL with a platform parameter added. One shared instance is kept, and every
 * getInstance call replaces its activity, so share always uses the activity passed last.
 */
package com.zensalia.rubik.helper;

import android.app.Activity;
import android.widget.Toast;

import com.uubee.socialshare.ShareInterceptor;
import com.uubee.socialshare.ShareListener;
import com.uubee.socialshare.SharePlatform;
import com.uubee.socialshare.SocialShare;

public class ShareHelper2 {
	private static ShareHelper2 instance;
	private Activity activity;

	private ShareHelper2(Activity activity) {
		this.activity = activity;
	}

	public static ShareHelper2 getInstance(Activity activity) {
		if (instance == null) {
			instance = new ShareHelper2(activity);
		}
		// The activity is refreshed even on an existing instance, so the instance does not keep
		// using an older activity.
		instance.activity = activity;
		return instance;
	}

	public void share(final String title, final String content, final String url, final String imageUrl) {
		// The dialog is shown on the UI thread, so share may be called from any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SocialShare.showShareDialog(activity, title, content, url, imageUrl, new ShareInterceptor() {
					@Override
					public boolean shouldIntercept(String shareTitle, String shareContent, String shareUrl, String shareImageUrl, SharePlatform platform) {
						if (platform == null) return false;
						//统计渠道分享
						String channel = "";
						// Platforms other than these four leave channel empty, and the event is
						// still tracked with an empty value.
						switch (platform) {
							case WECHAT:
								channel = "wechat";
								break;
							case WXCIRCLE:
								channel = "wxcircle";
								break;
							case QQ:
								channel = "qq";
								break;
							case QZONE:
								channel = "qzone";
								break;
						}
						AnalyticsTracker.trackEventWithValue(activity, "common_share", channel);
						// The URL is tagged with the platform code before sharing.
						SocialShare.shareToPlatform(activity, title, content, appendPlatformParam(url, platform), imageUrl, platform);
						return true;
					}
				});
			}
		});
		// The listener is set on each share call; only success gives feedback, a toast, while
		// failure and cancel do nothing.
		SocialShare.setShareListener(new ShareListener() {
			@Override
			public void onShareSuccess(SharePlatform platform) {
				Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onShareFailure(SharePlatform platform) {

			}

			@Override
			public void onShareCancel(SharePlatform platform) {

			}
		});
	}


    private String appendPlatformParam(String url, SharePlatform platform) {
        StringBuffer buffer = new StringBuffer(url);
        // Uses "&" when the URL already has a query. Example: "/news?id=5" shared to QQ becomes
        // "/news?id=5&platform=3", and "/news" shared to WECHAT becomes "/news?platform=1".
        buffer.append(url.contains("?") ? "&" : "?");
        buffer.append("platform=");
        switch (platform) {
            case WECHAT:
                buffer.append("1");
                break;
            case WXCIRCLE:
                buffer.append("2");
                break;
            case QQ:
                buffer.append("3");
                break;
            case QZONE:
                buffer.append("4");
                break;
            default:
                // Any other platform is tagged 0.
                buffer.append("0");
                break;
        }
        return buffer.toString();
    }
}
