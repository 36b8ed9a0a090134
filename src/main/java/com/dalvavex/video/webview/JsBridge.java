/*
 * Exposes Java actions to the page's JavaScript: WebViewWrapper creates or receives one bridge and
 * registers it as "AndroidWebview", so each @JavascriptInterface method can be called from the
 * page. The calls act on the Context given at construction, such as closing or going back in an
 * activity, toggling fullscreen or opening URLs and pages. jsBackEnabled is the one piece of state
 * read outside this class, by WebViewWrapper.onKeyDown.
 */
package com.dalvavex.video.webview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dalvavex.utils.BrowserLauncher;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.MainActivity;
import com.dalvavex.video.base.BaseActivity;
import com.dalvavex.video.launch.VideoNavigator;

public class JsBridge {

    private static final String JS_INTERFACE_NAME = "JavascriptInterface";

    private WebViewWrapper webView;
    protected Context context;
    /**
     * Supplied through setCallback, which WebViewWrapper calls with its own callback.
     */
    protected JsCallback callback;
    /**
     * When true, WebViewWrapper hands the Back key to the page's onBackKeyDown() instead of going
     * back in WebView history.
     */
    public boolean jsBackEnabled;

    public JsBridge(Context context, WebViewWrapper webView) {
        this.context = context;
        this.webView = webView;
    }

    public void setCallback(JsCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        ToastUtil.showShort(context, toast);
    }

    @JavascriptInterface
    public void closeActivity() {
        // A non-activity context makes this a no-op; MainActivity goes through onBackPressed so
        // its own back handling runs instead of a plain finish.
        if(context instanceof Activity) {
            if(context instanceof MainActivity)
                ((MainActivity)context).onBackPressed();
            else
                ((Activity)context).finish();
        }
    }

    @JavascriptInterface
    public void setJsBackEnabled(int enable) {
        // Any non-zero value enables, so 1 or -1 both give true and only 0 gives false.
        jsBackEnabled = (enable != 0);
    }

    @JavascriptInterface
    public void openUrl(String url) {
        // A null or empty URL is ignored.
        if(!TextUtils.isEmpty(url))
            BrowserLauncher.open(context, url, null);
    }

    // 2 turns the mode off; 1 and any other value turn it on
    @JavascriptInterface
    public void setFullscreenMode(int mode) {
        // Contexts that are not a BaseActivity ignore the request.
        if(context instanceof BaseActivity) {
            switch (mode) {
                case 1:
                    ((BaseActivity)context).setFullScreen(true);
                    break;
                case 2:
                    ((BaseActivity)context).setFullScreen(false);
                    break;
                default:
                    ((BaseActivity)context).setFullScreen(true);
                    break;
            }
        }
    }

    @JavascriptInterface
    public void openPage(String pageConfig) {
        // The config string is passed on unchanged.
        VideoNavigator.openPlaceholder(context, pageConfig);
    }
}
