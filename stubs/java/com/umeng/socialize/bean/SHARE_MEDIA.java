/*
 * Stand-in for the Umeng social SDK's SHARE_MEDIA, which no registry serves: the platforms that
 * the app shares to or logs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, TENCENT, SINA
}
