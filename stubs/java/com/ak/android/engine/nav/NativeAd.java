/*
 * Stand-in for the ak native ad SDK's ad (com.ak.android.engine.nav.NativeAd), which no registry
 * serves. Only the SDK makes these, for a loaded ad; the stand-in loader never loads one.
 * Only the members the app calls.
 */
package com.ak.android.engine.nav;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

public interface NativeAd {

    /** The ad's content: title, logo, desc, images, ... */
    JSONObject getContent();

    /** 1 for an app download ad, else a web page ad. */
    int getActionType();

    /** For an app download ad: app_name, app_pkg, key. */
    JSONObject getAPPInfo();

    /** Download / install state of the advertised app. */
    int getAPPStatus();

    void onAdShowed(View adView);

    void onAdClick(Activity activity, View clickView);

    void onAdClosed();
}
