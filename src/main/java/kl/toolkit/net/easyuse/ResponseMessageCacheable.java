/*
 * ResponseMessage that also acts as a CacheableNetWorkTask.ICacheable, asking for the response to
 * be cached only when its header reports success. Cached text is left to subclasses through
 * onCacheBack.
 */
package kl.toolkit.net.easyuse;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.net.CacheableNetWorkTask;

public abstract class ResponseMessageCacheable extends ResponseMessage implements CacheableNetWorkTask.ICacheable {

	public ResponseMessageCacheable(Class<? extends BaseJsonBean> clz) {
		super(clz);
	}

	public ResponseMessageCacheable(Class<? extends BaseJsonBean> clz, boolean isArray) {
		super(clz, isArray);
	}

	@Override
	public abstract void onCacheBack(String cachePureString);

	@Override
	public boolean shouldSaveCache() {
		return isSuccess();
	}
}
