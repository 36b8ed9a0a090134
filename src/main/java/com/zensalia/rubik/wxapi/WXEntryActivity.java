/*
 * Handles callbacks from the messaging SDK's event handler and finishes the activity after a
 * denied, cancelled, auth-success or share-success reply. A successful auth reply carries a code
 * that requestAccessToken exchanges for an access token over HTTP GET; its reply then feeds
 * requestUserInfo, whose profile is merged with the stored session user into a WXLoginEvent posted
 * on the event bus. Both requests are enqueued, so their callbacks run on OkHttp threads, and JSON
 * parsing and event posting are moved onto the UI thread. requestUserInfo reuses the client that
 * requestAccessToken builds, so it must only run after that call.
 */
package com.zensalia.rubik.wxapi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.dalvavex.config.ServerSettings;
import com.zensalia.rubik.config.AppConfig;
import com.zensalia.rubik.helper.EventBusHelper;
import com.zensalia.rubik.helper.UserSession;
import com.zensalia.rubik.model.domain.UserInfo;
import com.zensalia.rubik.model.event.WXLoginEvent;
import com.zensalia.rubik.model.event.WXShareEvent;
import com.zensalia.rubik.utils.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.uubee.socialshare.wxapi.WxEntryActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class WXEntryActivity extends WxEntryActivity implements IWXAPIEventHandler {

    /**
     * Compared against baseResp.getType() to tell an authorization reply from a share reply.
     */
    private static final int TYPE_AUTH = 1;
    private static final int TYPE_SHARE = 2;

    /**
     * Null until requestAccessToken runs; each call to it builds a new client with 10-second
     * connect and read timeouts, which requestUserInfo then shares.
     */
    OkHttpClient httpClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from OkHttp callback threads, so the toast is posted to the UI thread rather than
     * shown directly.
     */
    private void showLoginFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "微信登录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtil.debug("baseReq:" + com.alibaba.fastjson.JSON.toJSONString(baseReq));
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // the full response is not logged, it may carry the authorization code
        LogUtil.info("baseResp type:" + baseResp.getType());
        // Logs selected fields one by one rather than the whole response object.
        LogUtil.info("baseResp:" + baseResp.errStr + "," + baseResp.openId + "," + baseResp.transaction + "," + baseResp.errCode);
        // 发送回调结果
        switch (baseResp.errCode) {
            // Denied and cancelled replies only close the activity; no event is posted.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 发送被拒绝
                finish();
                return;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 发送取消
                finish();
                return;
            case BaseResp.ErrCode.ERR_OK:
                // Only reached for ERR_OK; the type decides between the login flow and the share
                // notice.
                switch (baseResp.getType()) {
                    case TYPE_AUTH:
                        // 发送成功
                        SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                        String code = authResp.code;
                        // The request is only enqueued here, so finish() follows at once while the
                        // token exchange is still pending.
                        requestAccessToken(code);
                        finish();
                        return;
                    case TYPE_SHARE:
                        Toast.makeText(this, "微信分享成功", Toast.LENGTH_SHORT).show();
                        // Lets other screens react to a completed share through the event bus.
                        EventBusHelper.post(new WXShareEvent());
                        finish();
                        return;
                    // Unknown types and, below, any other error code return without calling
                    // finish().
                    default:
                        return;
                }
            default:
                return;
        }
    }


    public void requestAccessToken(String code) {
        StringBuilder url = new StringBuilder();
        url.append(ServerSettings.url("https://api.weixin.qq.com/sns/oauth2/access_token"))
                .append("?appid=" + AppConfig.wechatAppId)
                .append("&secret=" + AppConfig.wechatAppSecret)
                .append("&code=" + code)
                .append("&grant_type=authorization_code");
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .get()
                .url(url.toString())
                .build();
        // Transport failures show the login-failed toast; no retry is made.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                showLoginFailed();
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // readBody has already shown the failure toast when it returns null, so the
                // callback only stops.
                final String body = readBody(response);
                if (body == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(body);
                        // The token reply's access_token and openid go straight into the second
                        // request; parsing happens on the UI thread, which then enqueues that
                        // request.
                        requestUserInfo(json.getString("access_token"), json.getString("openid"));
                    }
                });
            }
        });
    }

    /** The reply's text, read on OkHttp's thread; null after the failure is shown when it can't be read. */
    private String readBody(Response response) {
        try {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            showLoginFailed();
            return null;
        }
    }

    public void requestUserInfo(String accessToken, String openId) {
        StringBuilder url = new StringBuilder();
        url.append(ServerSettings.url("https://api.weixin.qq.com/sns/userinfo"))
                .append("?access_token=" + accessToken)
                .append("&openid=" + openId);
        Request request = new Request.Builder()
                .get()
                .url(url.toString())
                .build();

        // Uses the client built by requestAccessToken; calling this first would find httpClient
        // still null.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                showLoginFailed();
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                final String body = readBody(response);
                if (body == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(body);
                        // The event combines the locally stored session's user number and token
                        // with the fetched profile, so a session user must already be stored.
                        UserInfo user = UserSession.getUserInfo(WXEntryActivity.this);
                        WXLoginEvent event=new WXLoginEvent(WXEntryActivity.this);
                        event.oid_userno=user.oid_userno;
                        event.token=user.token;

                        event.openid=json.getString("openid");
                        event.unionid=json.getString("unionid");
                        // usid is filled with the same openid value as openid.
                        event.usid=json.getString("openid");
                        event.name=json.getString("nickname");
                        // Only a sex value of "1" selects the first label; "2", "0" or a missing
                        // field all fall to the else branch.
                        if ("1".equals(json.getString("sex"))){
                            event.gender="男";
                        }
                        else {
                            event.gender="女";
                        }
                        event.iconurl=json.getString("headimgurl");
                        // Posted from the UI thread once the whole event is filled.
                        EventBusHelper.post(event);
                    }

                });
            }
        });

    }
}
