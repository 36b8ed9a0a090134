/*
 * Stand-in for the uubee social share SDK's WeChat callback activity
 * (com.uubee.socialshare.wxapi.WxEntryActivity), which no registry serves. WeChat starts the app's
 * wxapi.WXEntryActivity (a subclass) with its result; this base hands that Intent to the WeChat
 * open SDK, which calls the subclass's onReq/onResp. An Intent that does not come from WeChat is
 * not handled and the activity closes.
 */
package com.uubee.socialshare.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleWeChatIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleWeChatIntent(intent);
    }

    private void handleWeChatIntent(Intent intent) {
        boolean handled = false;
        if (this instanceof IWXAPIEventHandler && intent != null) {
            handled = WXAPIFactory.createWXAPI(this, null, false)
                    .handleIntent(intent, (IWXAPIEventHandler) this);
        }
        if (!handled) {
            finish();
        }
    }
}
