/*
 * Stand-in for the uubee social share SDK's result listener (com.uubee.socialshare.ShareListener),
 * which no registry serves.
 */
package com.uubee.socialshare;

public interface ShareListener {

    void onShareSuccess(SharePlatform platform);

    void onShareFailure(SharePlatform platform);

    void onShareCancel(SharePlatform platform);
}
