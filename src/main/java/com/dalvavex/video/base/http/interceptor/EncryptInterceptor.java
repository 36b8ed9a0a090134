/*
 * Adds a psw query parameter to requests that carry a DES key. Its value is DesCipher.encrypt of
 * that key. Any existing psw parameter is removed first, so only one remains.
 */
package com.dalvavex.video.base.http.interceptor;

import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.des.DesCipher;
import com.dalvavex.video.base.http.BaseRequest2;
import com.dalvavex.video.base.net.UrlUtils;

/**
 * 加密 拦截器
 *
 */
public class EncryptInterceptor implements Interceptor {
	
	private static final String TAG = "EncrypedInterceptor";
	
	private static final String PSW_PARAM = "psw";

	@Override
	public void intercept(BaseRequest2 request) {

		if (request != null) {
			// 使用 DES 加密
			String des = request.getDesKey();
			// The key is logged as *** unless it is empty.
			Logger2.debug(TAG, "des : " + (TextUtils.isEmpty(des) ? des : "***"));
			if (TextUtils.isEmpty(des)) {
				Logger2.debug(TAG, "des is null no need encrypt ");
			} else {
				String url = request.getUrl();
				Logger2.debug(TAG, "url : " + url);
				if (!TextUtils.isEmpty(url)) {
					// 加密数据
					String newurl = UrlUtils.removeQueryParam(url, PSW_PARAM);
					String psw = DesCipher.encrypt(des);

					StringBuilder sb = new StringBuilder(newurl);
					String sep = newurl.indexOf('?') < 0 ? "?" : (newurl.endsWith("?") || newurl.endsWith("&") ? "" : "&");
					sb.append(sep).append(PSW_PARAM).append("=").append(psw);

					Logger2.debug(TAG, "newurl : " + sb.toString());
					request.setUrl(sb.toString());
				}
			}
		}

	}

}
