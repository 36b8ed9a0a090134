package com.zensalia.rubik.wxapi;

import android.os.Bundle;
import android.support.annotation.aa;
import android.widget.Toast;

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

import d.ac;
import d.ae;
import d.e_2;
import d.f_2;
import d.z;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class WXEntryActivity extends WxEntryActivity implements IWXAPIEventHandler {

    private static final int TYPE_AUTH = 1;
    private static final int TYPE_SHARE = 2;

    z httpClient;

    @Override
    protected void onCreate(@aa Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtil.debug("baseReq:" + com.a.a.a_2.a(baseReq));
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // the full response is not logged, it may carry the authorization code
        LogUtil.info("baseResp type:" + baseResp.getType());
        LogUtil.info("baseResp:" + baseResp.errStr + "," + baseResp.openId + "," + baseResp.transaction + "," + baseResp.errCode);
        // 发送回调结果
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 发送被拒绝
                finish();
                return;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 发送取消
                finish();
                return;
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()) {
                    case TYPE_AUTH:
                        // 发送成功
                        SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                        String code = authResp.code;
                        requestAccessToken(code);
                        finish();
                        return;
                    case TYPE_SHARE:
                        Toast.makeText(this, "微信分享成功", Toast.LENGTH_SHORT).show();
                        EventBusHelper.post(new WXShareEvent());
                        finish();
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }


    public void requestAccessToken(String code) {
        StringBuilder url = new StringBuilder();
        url.append("https://api.weixin.qq.com/sns/oauth2/access_token")
                .append("?appid=" + AppConfig.wechatAppId)
                .append("&secret=" + AppConfig.wechatAppSecret)
                .append("&code=" + code)
                .append("&grant_type=authorization_code");
        httpClient = new z.a_2()
                .a(10L, TimeUnit.SECONDS)
                .b(10L, TimeUnit.SECONDS).c();
        ac request = new ac.a_2()
                .a()
                .a(url.toString())
                .d();
        httpClient.a(request).a(new f_2() {
            @Override
            public void onFailure(e_2 call, IOException e) {

            }

            @Override
            public void onResponse(final e_2 call, final ae response) throws IOException {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            com.a.a.e_2 json = com.a.a.e_2.b(response.h().string());
                            requestUserInfo(json.w("access_token"), json.w("openid"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void requestUserInfo(String accessToken, String openId) {
        StringBuilder url = new StringBuilder();
        url.append("https://api.weixin.qq.com/sns/userinfo")
                .append("?access_token=" + accessToken)
                .append("&openid=" + openId);
        ac request = new ac.a_2()
                .a()
                .a(url.toString())
                .d();

        httpClient.a(request).a(new f_2() {
            @Override
            public void onFailure(e_2 call, IOException e) {

            }

            @Override
            public void onResponse(final e_2 call, final ae response) throws IOException {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            com.a.a.e_2 json = com.a.a.e_2.b(response.h().string());
                            UserInfo user = UserSession.getUserInfo(WXEntryActivity.this);
                            WXLoginEvent event=new WXLoginEvent(WXEntryActivity.this);
                            event.oid_userno=user.oid_userno;
                            event.token=user.token;

                            event.openid=json.w("openid");
                            event.unionid=json.w("unionid");
                            event.usid=json.w("openid");
                            event.name=json.w("nickname");
                            if ("1".equals(json.w("sex"))){
                                event.gender="男";
                            }
                            else {
                                event.gender="女";
                            }
                            event.iconurl=json.w("headimgurl");
                            EventBusHelper.post(event);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                });
            }
        });

    }
}
