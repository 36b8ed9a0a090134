/*
 * Stand-in for the uubee social share SDK's platforms (com.uubee.socialshare.SharePlatform), which
 * no registry serves: the targets the share dialog offers, in its order.
 */
package com.uubee.socialshare;

public enum SharePlatform {
    WECHAT,
    WXCIRCLE,
    QQ,
    QZONE
}
