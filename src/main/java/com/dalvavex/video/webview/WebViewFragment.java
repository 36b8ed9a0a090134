/*
 * Every setter stores its value in a field and also applies it at once if the web view exists.
 * onCreateView builds a new view and replays the stored values. The JS bridge is passed only to
 * the WebViewWrapper constructor, so setJsBridge must be called before the view is created.
 * onDestroyView destroys the view and nulls the field. After that, setters only store their values
 * until the next onCreateView.
 */
package com.dalvavex.video.webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Holds the web view of WebViewActivity. Whatever the activity sets before the view exists (URL,
 * JS bridge, callback, download listener, data for the page) is applied once it does. Data for
 * the page is handed to it as window.pendingData each time a page has finished loading.
 */
public class WebViewFragment extends Fragment {

    /**
     * When there are no arguments or the key is missing, both scroll bars stay enabled.
     */
    private static final String ARG_SCROLL_BAR = "enable_scroll_bar";

    private WebViewWrapper webView;
    private JsBridge jsBridge;
    private JsCallback callback;
    private DownloadListener downloadListener;
    /**
     * The URL is kept after loading so that a view recreated after onDestroyView loads it again.
     */
    private String pendingUrl;
    /**
     * This is never cleared, so the same data is injected again after every finished page load,
     * including reloads and later pages.
     */
    private String pendingData;

    public static WebViewFragment newInstance(Bundle args) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is the only place jsBridge is read; a bridge set later does not reach this view.
        webView = new WebViewWrapper(getActivity(), null, jsBridge);
        Bundle args = getArguments();
        boolean scrollBar = args == null || args.getBoolean(ARG_SCROLL_BAR, true);
        webView.setVerticalScrollBarEnabled(scrollBar);
        webView.setHorizontalScrollBarEnabled(scrollBar);
        // The subclass keeps SafeWebViewClient's link and certificate handling and adds delivery
        // of the page data after each load.
        webView.setWebViewClient(new SafeWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                deliverPendingData();
            }
        });
        webView.setWebViewCallback(callback);
        if (downloadListener != null) {
            webView.setDownloadListener(downloadListener);
        }
        if (!TextUtils.isEmpty(pendingUrl)) {
            webView.loadUrl(pendingUrl);
        }
        return webView;
    }

    public void loadUrl(String url) {
        pendingUrl = url;
        // The value is stored even when it is null or empty, but only a non-empty URL is loaded.
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void setJsBridge(JsBridge bridge) {
        this.jsBridge = bridge;
    }

    public void setWebViewCallback(JsCallback callback) {
        this.callback = callback;
        if (webView != null) {
            webView.setWebViewCallback(callback);
        }
    }

    public void setDownloadListener(DownloadListener listener) {
        this.downloadListener = listener;
        if (webView != null) {
            webView.setDownloadListener(listener);
        }
    }

    public void setPendingData(String data) {
        this.pendingData = data;
        deliverPendingData();
    }

    private void deliverPendingData() {
        // getUrl() being null means no page has started yet. Delivery is skipped, and
        // onPageFinished tries again once a page loads.
        if (webView != null && pendingData != null && webView.getUrl() != null) {
            // JSONObject.quote turns the data into a quoted, escaped JavaScript string, so a"b
            // becomes "a\"b" and cannot end the statement early.
            webView.executeJs("window.pendingData=" + JSONObject.quote(pendingData) + ";");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only while the view exists; if the view is gone, the result is
        // dropped.
        if (webView != null && webView.fileChooser != null) {
            webView.fileChooser.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // The callback is detached first, then loading stops and the view is destroyed.
            // Nulling the field makes later setters and deliverPendingData skip the view.
            webView.setWebViewCallback(null);
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
