/*
 * Handles each navigation of the web view. Returning false lets the view load the URL itself, and
 * returning true means the URL was handed to an activity instead. Certificate errors are
 * cancelled.
 */
package com.dalvavex.video.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvavex.utils.Logger2;

/**
 * Keeps web links in the view, hands other schemes (tel:, mailto:, app links) to the apps that
 * handle them, and refuses pages whose certificate fails.
 */
public class SafeWebViewClient extends WebViewClient {

    private static final String TAG = "SafeWebViewClient";

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("javascript:")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The view's context may not be an activity, and starting an activity from another
            // kind of context requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.d(TAG, "no app for " + url);
        }
        // True is returned even when no app handled the link, so the view never tries to load the
        // unknown scheme itself.
        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // cancel() stops the page load; super is not called and the handler never proceeds.
        handler.cancel();
    }
}
