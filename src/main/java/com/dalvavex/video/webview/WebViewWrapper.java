/*
 * Configures a WebView for this app: JavaScript, zoom, storage and geolocation settings, a custom
 * user agent suffix, the scroll bar style and a JsBridge registered as "AndroidWebview".
 * Construction runs initSettings once; setWebViewCallback can later push a callback into the
 * bridge. The Back key goes to page JavaScript when the bridge's jsBackEnabled is set, and to
 * WebView history otherwise. FileChooserChromeClient keeps the page's upload callback, starts a
 * system file picker with request code 100, and answers the callback from handleActivityResult.
 */
package com.dalvavex.video.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.thread.ThreadHelper;

public class WebViewWrapper extends SafeWebView {

    public FileChooserChromeClient fileChooser;
    public JsBridge jsBridge;
    private JsCallback callback;

    public WebViewWrapper(Context context) {
        this(context, null);
    }

    public WebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    /**
     * The given bridge is set before initSettings so that it is registered instead of a default
     * one.
     */
    public WebViewWrapper(Context context, AttributeSet attrs, JsBridge jsBridge) {
        super(context, attrs);
        this.jsBridge = jsBridge;
        initSettings();
    }

    public void setWebViewCallback(JsCallback callback) {
        this.callback = callback;
        if(jsBridge != null) {
            jsBridge.setCallback(callback);
        }
    }

    @TargetApi(11)
    private void initSettings() {
        // If enabling JavaScript throws NullPointerException, fixJavaScriptSettings runs and the
        // call is tried once more; a second failure propagates.
        final WebSettings settings = getSettings();
        try {
            settings.setJavaScriptEnabled(true);
        } catch (NullPointerException e) {
            fixJavaScriptSettings();
            settings.setJavaScriptEnabled(true);
        }

        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        // The parent of any file's database path is the app's databases directory, which is used
        // as the geolocation store.
        settings.setGeolocationDatabasePath(getContext().getApplicationContext().getDatabasePath(" ").getParent());
        settings.setDomStorageEnabled(true);
        // Keeps the default user agent and appends the ";quickvideo" marker to it.
        settings.setUserAgentString(settings.getUserAgentString() + ";quickvideo");
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);

        setWebViewClient(new SafeWebViewClient());
        fileChooser = new FileChooserChromeClient();
        setWebChromeClient(fileChooser);

        // Without a bridge from the constructor, a default one bound to this view's context is
        // made; the callback field is still null at this point.
        if (jsBridge == null)
            jsBridge = new JsBridge(getContext(), this);
        jsBridge.setCallback(callback);
        addJavascriptInterface(jsBridge,"AndroidWebview");
        setScrollBar();
        removeUnsafeJsInterfaces();
    }

    private void setScrollBar() {
        setHorizontalScrollbarOverlay(true);
        setVerticalScrollBarEnabled(true);
        setVerticalScrollbarOverlay(true);
        setScrollbarFadingEnabled(true);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Only ACTION_DOWN is consumed; other actions and keys return false so the host can
            // handle them.
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                if (jsBridge.jsBackEnabled) {
                    executeJs("onBackKeyDown()");
                    return true;
                } else {
                    // With no history to go back to, false lets the activity handle Back, for
                    // example by closing.
                    if (canGoBack()) {
                        goBack();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null or empty snippet is ignored; otherwise it is run later on the UI thread, so this can
     * be called from any thread.
     */
    public void executeJs(final String js) {
        if(!TextUtils.isEmpty(js)) {
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Errors from loading are swallowed and printed only in debug builds.
                        loadUrl(toJavascriptUrl(js));
                    } catch (Throwable e) {
                        if(Logger2.isDebug())
                            e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * A single pending callback of each kind is kept; a new request overwrites the one before it.
     */
    public class FileChooserChromeClient extends SafeWebChromeClient {

        /**
         * WebViewActivity.onActivityResult checks this same code to route the result to the
         * fragment.
         */
        public static final int REQUEST_FILE_CODE = 100;

        public ValueCallback<Uri> uploadCallback;

        private ValueCallback<Uri[]> uploadCallbacks;

        /**
         * These overloads are the older WebView hooks for a single file; onShowFileChooser below
         * takes the array form.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            requestFile(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            requestFile(uploadMsg);
        }

        /**
         * Returning true tells WebView the callback will be answered later, from
         * handleActivityResult.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            requestFiles(filePathCallback);
            return true;
        }

        private void requestFile(ValueCallback<Uri> uploadMsg) {
            uploadCallback = uploadMsg;
            launchFilePicker();
        }

        private void requestFiles(ValueCallback<Uri[]> filePathCallback) {
            uploadCallbacks = filePathCallback;
            launchFilePicker();
        }

        private void launchFilePicker() {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            // If the context is not an Activity, no picker starts and the stored callback is not
            // answered here.
            if(WebViewWrapper.this.getContext() != null && WebViewWrapper.this.getContext() instanceof Activity)
                ((Activity)WebViewWrapper.this.getContext()).startActivityForResult(
                        Intent.createChooser(i, "选择图片"),
                        REQUEST_FILE_CODE);
        }

        public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
            if (requestCode == REQUEST_FILE_CODE) {
                // for pre-Lollipop devices
                if (null != uploadCallback) {
                    Uri result;
                    // A cancelled pick or a missing Intent gives null.
                    if (intent == null || resultCode != Activity.RESULT_OK)
                        result = null;
                    else
                        result = intent.getData();

                    uploadCallback.onReceiveValue(result);
                    // The callback is cleared after answering so each request gets exactly one
                    // answer.
                    uploadCallback = null;
                }

                // for Android 5.0+ devices
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                        && null != uploadCallbacks) {
                    Uri[] results = null;
                    // On cancel or no Intent, results stays null and null is passed on.
                    if (resultCode == Activity.RESULT_OK && intent != null) {
                        String dataString = intent.getDataString();
                        ClipData clipData = intent.getClipData();
                        // Each ClipData item becomes one entry; for example three picked files
                        // give a three-element array.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        // A non-null data string replaces any ClipData array with a single-element
                        // array holding that URI.
                        if (dataString != null)
                            results = new Uri[]{Uri.parse(dataString)};
                    }
                    uploadCallbacks.onReceiveValue(results);
                    uploadCallbacks = null;
                }
            }
        }

    }

}
