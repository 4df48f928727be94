/*
 * Stand-in for the Umeng social SDK's TencentWBSsoHandler, which no registry serves: Tencent Weibo
 * sign-on.
 */
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
    public static final int REQUEST_CODE = 5703;

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
