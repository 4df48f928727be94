/*
 * Starts two refreshes at startup and returns at once: the server config, and the full brand list,
 * whose network copy rewrites the local suggestion table.
 */
package bll;

import android.content.Context;

import net.ResponseHandler2_KLLazy;

/**
 * 启动时预取服务器数据.
 */
public class Initialization {

    /**
     * 刷新应用配置 (试戴活动等), 并把全部品牌存进本地品牌表, 供搜索提示使用.
     */
    public static void preLoadFromServer(Context context) {
        final Context app = context.getApplicationContext();
        Configuration.getConfig(app, null);
        Brand.getAllBrands(app, new ResponseHandler2_KLLazy.IResponseSuccess() {
            @Override
            public void onSuccess(Object data, int requestOrder) {
                // Only the network answer is saved; the cached order-0 copy is ignored.
                if (requestOrder == 1) {
                    Brand.saveBrands(app, (wb2014.bean.Brand[]) data);
                }
            }
        });
    }
}
