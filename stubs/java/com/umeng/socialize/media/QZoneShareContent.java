/*
 * Stand-in for the Umeng social SDK's QZoneShareContent, which no registry serves:
 * what is shared to QQ Zone.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneShareContent extends BaseShareContent {
    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.QZONE;
    }
}
