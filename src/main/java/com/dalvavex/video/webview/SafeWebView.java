package com.dalvavex.video.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that drops the JavaScript interfaces old system WebViews add on their own (which let
 * any page reach Java objects) and helps with JavaScript calls.
 */
public class SafeWebView extends WebView {

    /** Interfaces some system WebViews expose to every page. */
    private static final String[] UNSAFE_INTERFACES = {
            "searchBoxJavaBridge_", "accessibility", "accessibilityTraversal"
    };

    public SafeWebView(Context context) {
        super(context);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Some system WebViews throw when JavaScript is switched on before the view has started. The
     * view is resumed so the next call finds it running.
     */
    protected void fixJavaScriptSettings() {
        onResume();
        resumeTimers();
    }

    protected void removeUnsafeJsInterfaces() {
        for (String name : UNSAFE_INTERFACES) {
            removeJavascriptInterface(name);
        }
    }

    /**
     * A URL that runs the script in the current page.
     */
    protected String toJavascriptUrl(String js) {
        return js.startsWith("javascript:") ? js : "javascript:" + js;
    }
}
