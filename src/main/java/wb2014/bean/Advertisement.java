/*
 * Banner ad bean holding an image address and a link target in @FieldAttri fields, read only
 * through its getters.
 */
package wb2014.bean;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

/**
 * 广告横幅 (GetBanner)
 */
public class Advertisement extends BaseJsonBean {

    public Advertisement() {
    }

    // 图片地址
    @FieldAttri
    String image_url;

    // 点击后跳转的地址
    @FieldAttri
    String url;

    public String getImage_url() {
        return image_url;
    }

    public String getUrl() {
        return url;
    }
}
