package com.dalvavex.video.webview;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.dalvavex.utils.Logger2;

/**
 * Chrome client of the video part's web views: the pages' console goes to the SDK log instead of
 * the system log.
 */
public class SafeWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger2.d("WebConsole", consoleMessage.message() + " (" + consoleMessage.sourceId() + ":"
                + consoleMessage.lineNumber() + ")");
        return true;
    }
}
