/*
 * Base for network tasks whose responses can be cached. The constructor copies its settings into
 * the inherited task fields. When caching is wanted, it gives the response handler the application
 * context, the request key and the cacheable, which then save and report cached data. Subclasses
 * send the request in run(), doInBackground does nothing, and exceptions published through
 * onProgressUpdate reach the response handler. ResultCompare tracks whether fresh data matches
 * what the cache showed.
 */
package kl.toolkit.net;

import android.content.Context;

import kl.toolkit.fragment.IProgress;

/**
 * A task whose successful replies are kept in the response cache under the request key, so that
 * the next run can show them first through cacheable.onCacheBack.
 */
public abstract class CacheableNetWorkTask extends WbHttpHelper.NetWorkTask {

    public interface ICacheable {
        /**
         * Called after the reply was parsed: whether to keep its data.
         */
        boolean shouldSaveCache();

        void onCacheBack(String cachePureString);
    }

    protected HttpRequestKL requestKL;
    protected HttpResponseKL responseKL;
    protected ICacheable cacheable;

    public CacheableNetWorkTask(Context context, HttpRequestKL requestKL, HttpResponseKL responseKL,
                                boolean raw, IProgress viewProgress, boolean autoReRun,
                                ICacheable cacheable) {
        // context, raw, viewProgress and autoReRun are fields inherited from NetWorkTask.
        this.context = context;
        this.requestKL = requestKL;
        this.responseKL = responseKL;
        this.raw = raw;
        this.viewProgress = viewProgress;
        this.autoReRun = autoReRun;
        this.cacheable = cacheable;
        // Caching needs both objects, and requestKL must then be non-null because getKey is called
        // on it.
        if (cacheable != null && responseKL != null) {
            // Uses the application context so the handler does not keep an activity alive.
            responseKL.cacheContext = context.getApplicationContext();
            responseKL.cacheKey = requestKL.getKey();
            responseKL.cacheable = cacheable;
        }
    }

    /**
     * Sends the request; subclasses send it themselves instead of through execute().
     */
    @Override
    public abstract CacheableNetWorkTask run();

    @Override
    public CacheableNetWorkTask run(boolean showProgress) {
        // showProgress is ignored; the task runs exactly as run() does.
        return run();
    }

    /**
     * Not used: run() sends the request, so execute() has nothing to do.
     */
    @Override
    protected String doInBackground(String... strings) {
        return null;
    }

    @Override
    protected void onProgressUpdate(Throwable... values) {
        if (responseKL != null) {
            // Each reported exception goes to the response handler in order; without a handler
            // nothing happens.
            for (Throwable t : values) {
                responseKL.onExceptionThrow(t);
            }
        }
    }

    public static abstract class Builder {
        protected Context context;
        protected HttpRequestKL requestKL;
        protected HttpResponseKL responseKL;
        /**
         * By default raw replies and automatic re-run are on, unless a subclass changes them in
         * build.
         */
        protected boolean isRaw = true;
        protected boolean autoRerun = true;
        protected IProgress viewProgress;
        protected ICacheable cacheable;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each setter returns this, so calls can be chained before build().
         */
        public Builder HttpRequestKL(HttpRequestKL request) {
            requestKL = request;
            return this;
        }

        public Builder HttpResponseKL(HttpResponseKL response) {
            responseKL = response;
            return this;
        }

        public Builder Cacheable(ICacheable _cacheable) {
            cacheable = _cacheable;
            return this;
        }

        public abstract CacheableNetWorkTask build();
    }

    /**
     * Compares the cached data with the network's, by hash codes.
     */
    public static class ResultCompare {
        /** Network data came and there was no cache. */
        public static final int NO_CACHE = 0;
        /** No network data yet. */
        public static final int WAITING = 1;
        /** Network data equals the cached data. */
        public static final int SAME = 2;
        /** Network data differs from the cached data. */
        public static final int CHANGED = 3;

        /**
         * Boxed so that null can mean "not set yet".
         */
        private Integer cacheCode;
        private Integer netbackCode;

        public void setCacheCode(int code) {
            cacheCode = code;
        }

        public void setNetbackCode(int code) {
            netbackCode = code;
        }

        public int queryStatus() {
            // The network code is checked first: until it arrives the answer is WAITING, even when
            // the cache code is known.
            if (netbackCode == null) {
                return WAITING;
            }
            if (cacheCode == null) {
                return NO_CACHE;
            }
            // Comparing intValue avoids comparing Integer references. For example, cache 42 and
            // network 42 give SAME, while 42 and 17 give CHANGED.
            return cacheCode.intValue() == netbackCode.intValue() ? SAME : CHANGED;
        }
    }
}
