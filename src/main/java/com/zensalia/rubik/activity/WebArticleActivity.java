/*
 * Hosts a web page in an in-app browser and exposes this activity to the page's JavaScript as the
 * NativeBridge object. The page address and title come from the launching intent. A web view
 * client routes non-web links to other apps, and a chrome client drives a thin progress bar drawn
 * inside the web view. Bridge calls arrive off the UI thread and read user data only when the last
 * started page passes WebActivity.isOwnPage. They can also open login-gated screens, show a share
 * dialog that reports success back to the page, or download a file through a confirm dialog and a
 * progress dialog.
 */
package com.zensalia.rubik.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zensalia.rubik.R;
import com.zensalia.rubik.dialog.WebviewDownloadDialog;
import com.zensalia.rubik.helper.AnalyticsTracker;
import com.zensalia.rubik.helper.UserSession;
import com.zensalia.rubik.login.LoginCallback;
import com.zensalia.rubik.login.LoginChecker;
import com.zensalia.rubik.upgrade.DownloadDialogView;
import com.zensalia.rubik.upgrade.DownloadListener2;
import com.zensalia.rubik.net.download.FileDownloader;
import com.zensalia.rubik.net.download.ProgressListener;
import com.zensalia.rubik.net.model.request.BaseRequest;
import com.zensalia.rubik.net.observer.BaseObserver;
import com.zensalia.rubik.utils.DisplayUtils;
import com.zensalia.rubik.view.ObservableWebView;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.uubee.socialshare.ShareInterceptor;
import com.uubee.socialshare.ShareListener;
import com.uubee.socialshare.SharePlatform;
import com.uubee.socialshare.SocialShare;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.net.URISyntaxException;

public class WebArticleActivity extends BaseActivity {
    /**
     * Lives inside the web view rather than the layout, so it overlays the top of the page.
     */
    private ProgressBar progressBar;
    private LinearLayout container;
    protected ObservableWebView webView;

    public static final String EXTRA_URL = "URL";
    public static final String EXTRA_TITLE = "TITLE";
    /**
     * Title from the intent; when null or empty, onPageFinished shows the page's own title
     * instead.
     */
    private String title ;
    private TextView titleView;

    /**
     * Created only when the user confirms a download; progress and completion callbacks go to it.
     */
    private DownloadListener2 apkInstaller;
    /** The page the web view shows (set when it starts loading); the bridge gives user data only to the app's own pages. */
    private volatile String pageUrl;

    /**
     * Builds the web view in code with the application context, places it in the layout,
     * configures it, registers the bridge, and only then loads EXTRA_URL so the first page already
     * sees NativeBridge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_article);

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setupBackButton();

        titleView = (TextView) findViewById(R.id.txt_page_name);

        this.container = (LinearLayout) this.findViewById(R.id.web_article);
        String url = getIntent().getStringExtra(EXTRA_URL);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        if(title != null){
            setTitleText(title);
        }
        // A 5 dp horizontal bar at position 0,0 of the web view, using absolute-layout params
        // because it is a direct child of the web view.
        this.progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dp2px(this, 5.0F), 0, 0));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webView=new ObservableWebView(getApplicationContext());
        webView.setLayoutParams(params);

        webView.addView(progressBar);
        this.container.addView(webView);

        WebSettings webSettings = webView.getSettings();

        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        webView.setDownloadListener(new FileDownloadListener());

        //配置权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptEnabled(true);
        configureStorage(webSettings);
        configureWindows(webSettings);


        webView.setWebChromeClient(webChromeClient);
        //设置webViewClient
        webView.setWebViewClient(webViewClient);
        //创建桥梁
        this.addJsBridge(this, "NativeBridge");

        webView.loadUrl(url);
    }

    /**
     * Forwards results to SocialShare so the share SDK can finish flows that returned through
     * another activity.
     */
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

    /**
     * Blanks the page and history, then detaches the view from its parent before destroy();
     * nulling the field makes a repeated call skip this block.
     */
    @Override
    protected void onDestroy() {
        if (webView!= null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void configureWindows(WebSettings settings){
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private void configureStorage(WebSettings settings){
        // DOM storage
        settings.setDomStorageEnabled(true);
        // Databases
        settings.setDatabaseEnabled(true);
        // Setup Application Cache
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
    }

    /**
     * Tracks the current page for the bridge's gate, hands non-web links to other apps, and fills
     * in the title after each load.
     */
    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageUrl = url;
        }

        // Returns true (WebView does not load the URL) when another app took it, and for mailto,
        // geo, tel or sms links even when no app could open them. Only http, https and ftp links,
        // or unparsable non-web links, reach super, which lets the WebView load them. A tel: link
        // normally goes through handleCustomScheme first; this branch runs only when that returned
        // false.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            if (!handleCustomScheme(view, url)) {
                if(url.startsWith("mailto:") || url.startsWith("geo:") ||url.startsWith("tel:")
                        || url.startsWith("sms:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        WebArticleActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("TTTT", "ActivityNotFoundException: " + e.getLocalizedMessage());
                    }
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
            }
            return result;
        }

        /**
         * Handles all trivial cases (non-HTTP); Gracefully fails and returns
         * false for HTTP/HTTPS URLs; it is expected that webViewClient will
         * attempt to load the URL in these cases.
         *
         * @param view WebView
         * @param url URL
         * @return boolean
         */
        private boolean handleCustomScheme(WebView view, String url) {

            // Determine type of request
            if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp"))
                return false; // This URL requires HTTP(S), let webViewClient
            // deal with it

            Intent i;
            try {
                i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException use) {
                Log.e("TTTT", "URISyntaxException: " + use.getLocalizedMessage());
                return false;
            }

            // Clearing any component or selector named in the URI and adding BROWSABLE limits the
            // launch to activities that accept browsable links.
            i.setComponent(null);
            i.setSelector(null);
            i.addCategory(Intent.CATEGORY_BROWSABLE);

            try {
                // Attempt to start an activity (app)
                self().startActivity(i);
            } catch (ActivityNotFoundException e) {
                Log.e("TTTT", "ActivityNotFoundException: " + e.getLocalizedMessage());
                return false;
            }

            return true;
        }

        // Falls back to the document title only when no title came from the intent.
        @Override
        public void onPageFinished(WebView view, String url) {
            if(TextUtils.isEmpty(title)){
                setTitleText(view.getTitle());
            }
            // The header text becomes visible once there is history to go back through; nothing
            // here hides it again.
            if(view != null && view.canGoBack()){
                titleView.setVisibility(View.VISIBLE);
            }

        }
        //证书校验失败时取消加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

    };

    /**
     * Shows load progress, forwards geolocation prompts to WebActivity.askGeolocation, and answers
     * window-open requests with this same web view.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            WebActivity.askGeolocation(WebArticleActivity.this, origin, callback);
            super.onGeolocationPermissionsShowPrompt(origin, callback);

        }

        // Hands back the existing view as the new window's transport, so the content meant for a
        // new window is delivered to this view.
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
            transport.setWebView(view);
            resultMsg.sendToTarget();
            return true;
        }

        // At 100 the bar is hidden; any other value, say 40, shows it again if hidden and sets it
        // to 40, so each new load restarts the bar.
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            //关联JS和webView，JS代码发生的crash能捕获到
            CrashReport.setJavascriptMonitor(view, true);
            if(newProgress==100){
                progressBar.setVisibility(View.GONE);
            }
            else{
                if(progressBar.getVisibility()== View.GONE){
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    @SuppressLint("JavascriptInterface")
    public void addJsBridge(Object bridge, String name){
        webView.addJavascriptInterface(bridge, name);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Back steps through the page history first; the activity finishes only when there is nothing
     * to go back to.
     */
    @Override
    public void closeActivity() {
        if (!goBackInWebView()) {
            finish();
        }
    }

    /**
     * Bridge calls run on a background thread, and WebView history must be touched on the UI
     * thread, so the work is posted there.
     */
    @JavascriptInterface
    public void goBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeActivity();
            }
        });
    }

    /**
     * Finishes at once, skipping any page history.
     */
    @JavascriptInterface
    public void closePage() {
        finish();
    }

    public boolean goBackInWebView() {
        boolean goBack = false;
        if (webView.canGoBack()) {
            webView.goBack();
            goBack = true;
        }
        return goBack;
    }

    /**
     * The gate reads pageUrl, which is volatile because onPageStarted writes it on the UI thread
     * while bridge calls read it on another thread; off-site pages get null.
     */
    @JavascriptInterface
    public String getUserPhone(){
        return WebActivity.isOwnPage(pageUrl) ? UserSession.getUserInfo(this).user_login : null;
    }

    @JavascriptInterface
    public String getUserNo(){
        return WebActivity.isOwnPage(pageUrl) ? UserSession.getUserInfo(this).oid_userno : null;
    }

    @JavascriptInterface
    public String getToken() {
        return WebActivity.isOwnPage(pageUrl) ? UserSession.getUserInfo(this).token : null;
    }

    @JavascriptInterface
    public String getAppName(){
        return getResources().getString(R.string.app_name);
    }

    /**
     * Takes the IMEI from a fresh BaseRequest's base parameters, under the same page gate.
     */
    @JavascriptInterface
    public String getIMEI(){
        return WebActivity.isOwnPage(pageUrl) ? new BaseRequest(this).getmBaseParams().getImei() : null;
    }

    @JavascriptInterface
    public String getAppVersion() {
        return "1.1.2";
    }

    @Override
    @JavascriptInterface
    public String getPackageName() {
        return "com.zensalia.rubik";
    }

    /**
     * 跳转
     */
    @JavascriptInterface
    public void routeTo(String routeUri) {
    }

    /**
     * 重新登录
     */
    @JavascriptInterface
    public void retryLogin(){
        // Clears stored login state before opening login, so the next screen starts signed out;
        // this activity stays in the back stack.
        UserSession.clearLoginState(this);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        showToastRes(R.string.hint_err_token);
    }

    /**
     * 检查登陆
     */
    @JavascriptInterface
    public void goTaskHall(){
        // TaskLobbyActivity opens only through onLoggedIn; what happens when the user is not
        // logged in is up to LoginChecker.
        LoginChecker.checkLogin(this, new LoginCallback() {
            @Override
            public void onLoggedIn() {
                Intent intent = new Intent(WebArticleActivity.this, TaskLobbyActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 跳转拉新
     */
    @JavascriptInterface
    public void goRecruitPupil(){
        LoginChecker.checkLogin(this, new LoginCallback() {
            @Override
            public void onLoggedIn() {
                Intent intent = new Intent(WebArticleActivity.this, RecruitActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 只分享
     */
    @JavascriptInterface
    public void shareOnly(final String shareTitle, final String shareExp, final String shareUrl, final String shareImg, final String functionName){
        // The dialog must be built on the UI thread. The interceptor takes over each chosen
        // platform: it logs the choice, shares with a URL tagged by appendPlatformParam, and
        // returns true so the dialog's own share is skipped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SocialShare.showShareDialog(WebArticleActivity.this, shareTitle, shareExp, shareUrl, shareImg, new ShareInterceptor() {
                    @Override
                    public boolean shouldIntercept(String interceptedTitle, String interceptedExp, String interceptedUrl, String interceptedImg, SharePlatform platform) {
                        // With no platform the interceptor declines and the dialog's default
                        // handling runs, which also keeps appendPlatformParam from switching on
                        // null.
                        if (platform == null) return false;
                        String platformName = "";
                        switch (platform) {
                            case WECHAT:
                                platformName = "wechat";
                                break;
                            case WXCIRCLE:
                                platformName = "wxcircle";
                                break;
                            case QQ:
                                platformName = "qq";
                                break;
                            case QZONE:
                                platformName = "qzone";
                                break;
                        }
                        // Platforms other than the four listed are tracked with an empty name.
                        AnalyticsTracker.trackEventWithValue(self(), "common_share", platformName);

                        SocialShare.shareToPlatform(WebArticleActivity.this, shareTitle, shareExp, appendPlatformParam(shareUrl, platform), shareImg, platform);
                        return true;
                    }
                });
            }
        });

        // Registered right after the dialog is queued, on the calling thread; a successful share
        // runs the page's global shareSuccessCallback.
        SocialShare.setShareListener(new ShareListener() {
            @Override
            public void onShareSuccess(SharePlatform platform) {
                webView.loadUrl("javascript:shareSuccessCallback()");
            }

            @Override
            public void onShareFailure(SharePlatform platform) {
            }

            @Override
            public void onShareCancel(SharePlatform platform) {
            }
        });
    }

    /**
     * Adds platform=1 to 4 for WeChat, WeChat moments, QQ and Qzone, else 0. For example, a URL
     * ending in p?id=7 shared to QQ becomes p?id=7&platform=3, and one with no query gets
     * ?platform=3.
     */
    private String appendPlatformParam(String url, SharePlatform platform) {
        StringBuffer strbuf = new StringBuffer(url);
        String separator = url.contains("?") ? "&" : "?";
        strbuf.append(separator).append("platform=");

        switch (platform) {
            case WECHAT:
                strbuf.append("1");
                break;
            case WXCIRCLE:
                strbuf.append("2");
                break;
            case QQ:
                strbuf.append("3");
                break;
            case QZONE:
                strbuf.append("4");
                break;
            default:
                strbuf.append("0");
                break;
        }

        return strbuf.toString();
    }

    /**
     * Takes the text after the first equals sign of Content-Disposition as the file name. For
     * attachment; filename="a.pdf" that gives a.pdf once the quotes are removed; a header without
     * "=" gets a generic prompt.
     */
    private class FileDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if(!TextUtils.isEmpty(contentDisposition) && contentDisposition.contains("=")) {
                String fileName = contentDisposition.split("=")[1].replace("\"", "");
                showDownloadConfirm("下载文件：" + fileName, url);
            } else {
                showDownloadConfirm("大人确定要下载吗？", url);
            }
        }
    }

    /**
     * The download starts only from the dialog's button; the first argument is the whole prompt
     * text, not just a file name.
     */
    public void showDownloadConfirm(String fileName, final String url) {
        final WebviewDownloadDialog dialog = new WebviewDownloadDialog(self(), fileName);
        dialog.setOnUpdateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apkInstaller must be assigned before startApkDownload, because the progress and
                // completion callbacks call it.
                apkInstaller = new DownloadDialogView(self(), true);
                apkInstaller.show2();
                startApkDownload(url);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //下载App
    public void startApkDownload(String url) {
        // Download progress arrives off the UI thread, so each update is posted to it before
        // reaching the dialog.
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(final long bytesRead, final long contentLength, boolean done) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadProgress(bytesRead, contentLength);
                    }
                });
            }
        };
        // Every download writes to the same file name in the external cache directory, so a new
        // download replaces the last one.
        final File apkFile = new File(getExternalCacheDir() + File.separator + ".apk");
        String baseUrl = DisplayUtils.getBaseUrl(url);
        // The downloader needs the host part of the URL; when getBaseUrl gives an empty value no
        // download starts and the progress dialog stays open.
        if (!TextUtils.isEmpty(baseUrl)) {
            new FileDownloader(baseUrl, progressListener)
                    .downloadFile(url, apkFile, new BaseObserver(self()) {
                        @Override
                        public void onSubscribe(Disposable d) {
                            WebArticleActivity.this.onSubscribe2(d);
                        }

                        @Override
                        public void onNext(Object o) {

                        }

                        // Completion hands the saved file to the progress dialog's onDownloaded.
                        @Override
                        public void onComplete() {
                            installApk(apkFile);
                        }
                    });
        }

    }

    /**
     * Valid only after showDownloadConfirm's click handler has created apkInstaller.
     */
    public void onDownloadProgress(long bytesRead, long contentLength) {
        apkInstaller.onProgress(bytesRead, contentLength);
    }

    public void installApk(File apkFile) {
        apkInstaller.onDownloaded(apkFile);
    }
}
