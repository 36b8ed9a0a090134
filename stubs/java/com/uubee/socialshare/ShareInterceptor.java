/*
 * Stand-in for the uubee social share SDK's interceptor (com.uubee.socialshare.ShareInterceptor),
 * which no registry serves. Asked when a platform is picked in the share dialog; returning true
 * means the caller handles the share itself.
 */
package com.uubee.socialshare;

public interface ShareInterceptor {

    boolean shouldIntercept(String title, String content, String url, String imageUrl, SharePlatform platform);
}
