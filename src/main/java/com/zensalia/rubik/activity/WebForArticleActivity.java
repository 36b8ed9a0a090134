/*
 * Builds the web view in code, lays a thin horizontal progress bar over its top, and places the
 * view in ll_web_content. The chrome client drives the bar and hides it at 100. The view client
 * records each started URL in pageUrl and, when the intent gave no title, copies the page title
 * once loading finishes. The bridge getters that return user data check pageUrl with
 * WebActivity.isOwnPage and otherwise return null, while the app name, version and package go back
 * to any page. onDestroy blanks, detaches and destroys the view.
 */
package com.zensalia.rubik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.net.http.SslError;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.uubee.socialshare.SocialShare;
import com.zensalia.rubik.R;
import com.zensalia.rubik.helper.UserSession;
import com.zensalia.rubik.login.LoginCallback;
import com.zensalia.rubik.login.LoginChecker;
import com.zensalia.rubik.net.model.request.BaseRequest;
import com.zensalia.rubik.utils.DisplayUtils;
import com.zensalia.rubik.view.ObservableWebView;

/**
 * The article page's web view with the article tool bar (share, font size, save, close; the
 * subclass wires them). The page (extra URL, title from TITLE or the page) talks to the app
 * through the "NativeBridge" object, which is this activity: the common getters and navigation
 * here, the article's own calls in the subclass. Back goes back in the page history first.
 */
public class WebForArticleActivity extends BaseActivity {

    /**
     * Intent extra keys. The URL is loaded as given, and a missing TITLE lets the page's own title
     * fill the title bar.
     */
    public static final String EXTRA_URL = "URL";
    public static final String EXTRA_TITLE = "TITLE";

    /**
     * Subclasses reach the view through this field. onDestroy sets it to null, and goBackInWebView
     * checks for that.
     */
    protected ObservableWebView webView;
    private ProgressBar progressBar;
    private String title;
    /** The page the web view shows (set when it starts loading); the bridge gives user data only to the app's own pages. */
    private volatile String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_for_article);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setupBackButton();

        title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitleText(title);
        }

        // The bar becomes a child of the web view with AbsoluteLayout params at (0,0) and 5 dp
        // height, so it overlays the top edge of the page.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dp2px(this, 5), 0, 0));

        webView = new ObservableWebView(getApplicationContext());
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.addView(progressBar);
        ((LinearLayout) findViewById(R.id.ll_web_content)).addView(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        // Allows media to start playing without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, mixed content is blocked by default; compatibility mode lets an
            // https page load some http resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        // The activity itself is the bridge, so every @JavascriptInterface method here and in
        // subclasses is callable from the page as NativeBridge.name().
        addJsBridge(this, "NativeBridge");

        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    /**
     * Lets subclasses expose further objects under other names; the page sees an added object from
     * the next load on.
     */
    @SuppressLint("JavascriptInterface")
    public void addJsBridge(Object bridge, String name) {
        webView.addJavascriptInterface(bridge, name);
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded at start, so bridge checks made while a new page is still loading already
            // see its URL.
            pageUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs only when the intent gave no title; otherwise the title from the extra stays.
            if (TextUtils.isEmpty(title)) {
                setTitleText(view.getTitle());
            }
        }

        // 证书校验失败时取消加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    };

    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Re-registered on each progress callback to turn on the crash reporter's JavaScript
            // monitoring for this view.
            CrashReport.setJavascriptMonitor(view, true);
            // The bar hides at 100, and any lower value shows it again, so a later load brings the
            // bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocialShare.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The view is blanked and its history cleared before it is removed from its parent and
            // destroyed; the field is then nulled, so a later back() just finishes.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * The title bar's back icon lands here too.
     */
    @Override
    public void closeActivity() {
        back();
    }

    /**
     * Goes back in the page history, or closes the page when there is none.
     */
    public void back() {
        // The back key and the title bar both come here: after following two links, two backs
        // return to the first page, and a third closes the activity.
        if (!goBackInWebView()) {
            finish();
        }
    }

    public boolean goBackInWebView() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public void goBack() {
        // Bridge calls arrive on a background thread, so the history navigation is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                back();
            }
        });
    }

    @JavascriptInterface
    public void closePage() {
        finish();
    }

    @JavascriptInterface
    public String getUserPhone() {
        // The login, user number and token go only to pages that isOwnPage accepts; every other
        // page gets null.
        return WebActivity.isOwnPage(pageUrl) ? UserSession.getUserInfo(this).user_login : null;
    }

    @JavascriptInterface
    public String getUserNo() {
        return WebActivity.isOwnPage(pageUrl) ? UserSession.getUserInfo(this).oid_userno : null;
    }

    @JavascriptInterface
    public String getToken() {
        return WebActivity.isOwnPage(pageUrl) ? UserSession.getUserInfo(this).token : null;
    }

    @JavascriptInterface
    public String getAppName() {
        // The app name, version and package are returned to any page, with no isOwnPage check.
        return getResources().getString(R.string.app_name);
    }

    @JavascriptInterface
    public String getIMEI() {
        // The IMEI comes from a new request's base parameters, under the same own-page check as
        // the user data.
        return WebActivity.isOwnPage(pageUrl) ? new BaseRequest(this).getmBaseParams().getImei() : null;
    }

    @JavascriptInterface
    public String getAppVersion() {
        return "1.1.2";
    }

    @Override
    @JavascriptInterface
    public String getPackageName() {
        // This overrides Context.getPackageName with a fixed string, so native callers get the
        // same value as the page.
        return "com.zensalia.rubik";
    }

    /**
     * 重新登录
     */
    @JavascriptInterface
    public void retryLogin() {
        // Clears the stored login before opening the login screen, then shows the token-error
        // hint.
        UserSession.clearLoginState(this);
        startActivity(new Intent(this, LoginActivity.class));
        showToastRes(R.string.hint_err_token);
    }

    @JavascriptInterface
    public void goTaskHall() {
        // The task hall opens only when LoginChecker reports a login through onLoggedIn.
        LoginChecker.checkLogin(this, new LoginCallback() {
            @Override
            public void onLoggedIn() {
                startActivity(new Intent(WebForArticleActivity.this, TaskLobbyActivity.class));
            }
        });
    }

    @JavascriptInterface
    public void goRecruitPupil() {
        // Uses the same login gate as goTaskHall, leading to the recruit screen.
        LoginChecker.checkLogin(this, new LoginCallback() {
            @Override
            public void onLoggedIn() {
                startActivity(new Intent(WebForArticleActivity.this, RecruitActivity.class));
            }
        });
    }
}
