/*
 * Reuses the recommendation screen unchanged except for its title and the list endpoint queried
 * when the intent carries no watches.
 */
package activity;

import bll.Configuration;

/** 通过AP_WATCHPROTOMATION_ARRAY,传递 WatchBrief[]；没有传递时按城市从网络读取热销 */
public class HotsaleActivity_AP_WatchArray extends RecommendActivity_AP_WatchArray {

    @Override
    protected String getPageTitle() {
        return "热销";
    }

    @Override
    protected String getListApi() {
        return Configuration.NetApi.Hotsale;
    }
}
