/*
 * Sends a request through a shared Volley queue instead of an AsyncTask, and can deliver a cached
 * response first. run() checks connectivity. With a cache hook set, it reads the cache on a
 * background thread, hands any hit to the hook on the UI thread, and only then sends the request.
 * Volley reports back to this task through onResponse or onErrorResponse, and error bodies shaped
 * like JSON objects are passed on as ordinary responses. The queue, the retry policy and the
 * custom headers are static, built on first use and then shared by every task.
 */
package kl.toolkit.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kl.toolkit.cache.HttpResponseCache;
import kl.toolkit.fragment.IProgress;
import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;
import kl.toolkit.util.WbApplication;

public class NetworkTask3 extends CacheableNetWorkTask implements Response.Listener<String>,
        Response.ErrorListener {
    /**
     * Shared by all instances and created lazily by the getters below, so the first context that
     * reaches them decides how they are built.
     */
    public static RequestQueue requestQueue;
    public static RetryPolicy retryPolicy;
    /**
     * Filled once by getCustomHeaders with api-version and app-version, then reused for every
     * request.
     */
    public static Map<String, String> customHeaders;

    public NetworkTask3(Context _context, HttpRequestKL _requestKL,
                           HttpResponseKL _responseKL, boolean _raw,
                           IProgress _viewProgress, boolean _autoReRun,
                           ICacheable _cacheable) {
        super(_context, _requestKL, _responseKL, _raw, _viewProgress, _autoReRun, _cacheable);
    }

    public NetworkTask3(Context _context, HttpRequestKL _requestKL,
                           HttpResponseKL _responseKL, boolean _raw,
                           IProgress _viewProgress, boolean _autoReRun) {
        super(_context, _requestKL, _responseKL, _raw, _viewProgress, _autoReRun, null);
    }

    @Override
    public NetworkTask3 run() {

        // Without network no request is made and run() returns at once with no handler callback.
        // With autoReRun, a fresh copy waits on the network change receiver.
        if (!Tiffany.isNetworkAvailabel(context)) {
            publishProgress(new KLException.NoNetworkException("network disable"));
            if (super.autoReRun) {
                NetWorkChange change = ((WbApplication) context.getApplicationContext()).getNetWorkChangeReceiver();
                change.addNetWorkTask(wiseClone());
            }
            Out.print(WbHttpHelper.class, "NetWorkDisable");
        } else {
            // Without a cache hook the request goes out at once.
            if (cacheable != null) {
                getCacheAndDoNetwork();
            } else {
                doNetwork();
            }
        }
        return this;
    }

    private void getCacheAndDoNetwork() {
        //异步取cache
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                HttpResponseCache cache = new HttpResponseCache(context);
                return cache.getIfExist(requestKL.getKey());
            }
        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                // If reading the cache throws, the error stays in the bolts task and no request is
                // sent at all; a miss (null) still goes on to the network.
                if (task.getError() == null) {
                    String cached = task.getResult();
                    if (cached != null) {
                        // Runs on the UI thread because of Task.UI_THREAD_EXECUTOR. It always
                        // comes before the network answer, since the request is only queued
                        // afterwards.
                        cacheable.onCacheBack(cached);
                    }
                    doNetwork();
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void doNetwork() {
        RequestQueue queue = getRequestQueue(context);
        StringRequest volleyRequest = null;
        //post请求
        if (requestKL instanceof HttpRequestPost) {
            String url = ((HttpRequestPost) requestKL).getUri().toString();
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            HttpRequestPost oriPost = (HttpRequestPost) requestKL;
            // This task is both the success and the error listener, so Volley reports back through
            // onResponse and onErrorResponse.
            volleyRequest = new WbVolleyRequest(Request.Method.POST, url, this, this, oriPost.body, oriPost.contentType, getCustomHeaders());

        } else {//get请求
            String url = requestKL.request.getURI().toString();
            // A GET passes no body or content type, so WbVolleyRequest falls back to Volley's
            // defaults.
            volleyRequest = new WbVolleyRequest(Request.Method.GET, url, this, this, null, null, getCustomHeaders());

        }
        // Every request shares one policy: a 7-second timeout and no retries.
        volleyRequest.setRetryPolicy(getRetryPolicy());
        queue.add(volleyRequest);
    }


    public RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public RetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            // With 0 retries the backoff factor 1.0 never comes into play, and a timeout fails the
            // request after 7000 ms.
            retryPolicy =
                    new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(7),
                            0,       //最大重试次数
                            1.0f);   //超时因子
        }
        return retryPolicy;
    }

    private void handleError(VolleyError error, HttpResponseKL responseKL) {
        //handle errors
        Log.d("haha", "PANIC!!!! Handle Error!!! ");
        // An error that carries a body is checked for the shape of a JSON object. A 400 with
        // {"error":1} reaches onResponseInString like a success, while an HTML error page becomes
        // an exception.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            Log.d("haha", "PANIC!!!! Handle Error!!!" + "code: " + error.networkResponse.statusCode);
            try {
                String serverMsg = new String(error.networkResponse.data, "UTF-8");
                if (serverMsg.startsWith("{") && serverMsg.endsWith("}")) {
                    responseKL.onResponseInString(serverMsg);
                } else {
                    //默认返回的是html文件
                    responseKL.onExceptionThrow(new RuntimeException("SERVER RETURNS AN HTML PAGE"));
                }

            } catch (UnsupportedEncodingException e) {
                // A failed decode only prints the trace, so the handler hears nothing for this
                // error.
                e.printStackTrace();
            }
        } else {
            //mights be a network layer error
            responseKL.onExceptionThrow(new RuntimeException("MIGHT BE A NETWORK LAYER ERROR"));

        }
    }

    @Override
    public void onResponse(String s) {
        // Volley delivers this on the main thread, and the body goes straight to the handler
        // without any sentinel checks.
        responseKL.onResponseInString(s);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        handleError(volleyError, responseKL);
    }

    /**
     * StringRequest that can carry an explicit body, content type and extra headers; each falls
     * back to StringRequest's own value when null.
     */
    public static class WbVolleyRequest extends StringRequest {
        byte[] body;
        String contentType = null;
        Map<String, String> customHeaders = null;

        public WbVolleyRequest(int method, String url,
                               Response.Listener<String> listener,
                               Response.ErrorListener errorListener, byte[] _body) {
            super(method, url, listener, errorListener);
            body = _body;
        }

        public WbVolleyRequest(int method, String url,
                               Response.Listener<String> listener,
                               Response.ErrorListener errorListener, byte[] _body, String _contentType) {
            super(method, url, listener, errorListener);
            body = _body;
            contentType = _contentType;
        }

        public WbVolleyRequest(int method, String url,
                               Response.Listener<String> listener,
                               Response.ErrorListener errorListener, byte[] _body, String _contentType, Map<String, String> _customHeaders) {
            super(method, url, listener, errorListener);
            body = _body;
            contentType = _contentType;
            customHeaders = _customHeaders;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // A null body falls back to Volley's body built from getParams.
            return body != null ? body : super.getBody();
        }

        @Override
        public String getBodyContentType() {
            return contentType != null ? contentType : super.getBodyContentType();
        }
        
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = null;
            if (customHeaders == null) {
                headers = super.getHeaders();
            } else {
                headers = super.getHeaders();
                // Volley's base headers may be an immutable empty map, so an empty or null one is
                // swapped for a new HashMap before the custom headers are written in.
                if (headers == null
                        || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<String, String>();
                }
                // A custom header overwrites a base header of the same name.
                for (String headerKey : customHeaders.keySet()) {
                    String headerValue = customHeaders.get(headerKey);
                    headers.put(headerKey, headerValue);
                }
            }
            return headers;
        }
    }

    private Map<String, String> getCustomHeaders() {
        //计算自定义header
        Map<String, String> headers = null;
        if (customHeaders != null) {
            headers = customHeaders;
        } else {
            // Built only once: after the first call the static map is returned as is, so later
            // calls never read the package again.
            customHeaders = new HashMap<String, String>();
            try {
                //取出app-version，api-version
                ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                // The meta-data value is read as a float and turned into text, e.g. 1.5f becomes
                // "1.5".
                String api_version = String.valueOf(ai.metaData
                        .getFloat("api-version"));
                customHeaders.put("api-version", api_version);
                String apk_version = "android "
                        + context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionCode;
                customHeaders.put("app-version", apk_version);
            } catch (PackageManager.NameNotFoundException nnfe) {
                nnfe.printStackTrace();
            }
            headers = customHeaders;

        }
        return headers;
    }

    /**
     * Builds a NetworkTask3 from the fields of CacheableNetWorkTask.Builder. Cacheable is
     * overridden only so that chained calls keep this builder type.
     */
    public static class Builder extends CacheableNetWorkTask.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder Cacheable(ICacheable _cacheable) {
            cacheable = _cacheable;
            return this;
        }

        @Override
        public NetworkTask3 build() {
            // A null cacheable gives a task that skips the cache read in run().
            return new NetworkTask3(context, requestKL, responseKL, isRaw, viewProgress, autoRerun, cacheable);
        }
    }
}
