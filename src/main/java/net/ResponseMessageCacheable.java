/*
 * A ResponseMessage that also serves as the cache hook for CacheableNetWorkTask: saving is allowed
 * only when the parsed header reports success. Subclasses decide through onCacheBack how cached
 * text reaches the caller.
 */
package net;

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
	public boolean shouldSaveCache() {

		return isSuccess();
	}

	@Override
	public abstract void onCacheBack(String data);
}
