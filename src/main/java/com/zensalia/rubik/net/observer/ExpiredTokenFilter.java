/*
 * Response filter that catches the server's expired-credential code and forces the user to log
 * out.
 */
package com.zensalia.rubik.net.observer;

import android.app.Activity;

import com.zensalia.rubik.net.model.response.BaseResponse;
import com.zensalia.rubik.helper.UserSession;

public class ExpiredTokenFilter implements ResponseFilter<BaseResponse>{

    private Activity activity;

    public ExpiredTokenFilter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Matches only the exact string code "8001".
     */
    @Override
    public boolean matches(BaseResponse response) {
        //凭证过期
        return "8001".equals(response.code);
    }

    /**
     * Always returns true, so in a pre-filter list the response never reaches onSuccess.
     */
    @Override
    public boolean handle(BaseResponse response) {
        UserSession.forceLogout(activity);
        return true;
    }
}
