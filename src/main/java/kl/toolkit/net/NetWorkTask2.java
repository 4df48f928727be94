/*
 * Runs one HTTP request on a background executor with Apache HttpClient, and lets only one request
 * per key be in flight at a time. run() marks a key in the static requests map, and later runs
 * with the same key wait in that key's list. When the request ends, onPostExecute hands the one
 * result string to every waiting handler. doInBackground returns the body text, one of two
 * sentinel strings, or null after an exception, and onPostExecute picks a toast or a callback from
 * that. When a request fails and autoReRun is set, a fresh copy from wiseClone goes to the
 * application's network change receiver.
 */
package kl.toolkit.net;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kl.toolkit.annotation.WaitForImporovement;
import kl.toolkit.bll.Configuration;
import kl.toolkit.fragment.IProgress;
import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;
import kl.toolkit.util.WbApplication;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetWorkTask2 extends WbHttpHelper.NetWorkTask {
    protected   HttpRequestKL requestKL;
    protected   HttpResponseKL responseKL;

    /**
     * Maps a request key to the tasks waiting on it. A key with a null value means a task for it
     * is in flight with nobody waiting yet, and a missing key means none is in flight. It is
     * static, so tasks from every screen share it.
     */
    static Map<Long, List<NetWorkTask2>> requests = new HashMap();

    protected NetWorkTask2() {
    }

    /**
     * Gives the super class a listener that forwards each base callback to the given request and
     * response objects; only onExceptionThrow tolerates a null response handler. It then adds an
     * app-version header such as "android 42" for versionCode 42, and an api-version header only
     * when the application object is a WbApplication. A missing package only prints a stack trace
     * and leaves that header out.
     */
    protected NetWorkTask2(Context context,
                           HttpRequestKL _requestKL,
                           HttpResponseKL _responseKL,
                           boolean _raw,
                           IProgress _viewProgress,
                           boolean _autoReRun) {
        super(context,null,null,new WbHttpHelper.WBHttpApi() {
            @Override
            public void onResponseInString(String responseInJson) {
                _responseKL.onResponseInString(responseInJson);
            }

            @Override
            public void onResponse(ResponseJsonMessage msg) {
                _responseKL.onResponse(msg);
            }

            @Override
            public void onExceptionThrow(Throwable t) {
                if (_responseKL != null) _responseKL.onExceptionThrow(t);
            }

            @Override
            public void beforeRequest() {
                _requestKL.beforeRequest();
            }
        },_raw,true,false,_viewProgress,_autoReRun);
        requestKL = _requestKL;

        try {
            requestKL.addHeader("app-version", "android " + context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //TODO 这里应该要重构 可能是在应用初始化的时候做。
        if (context.getApplicationContext() instanceof WbApplication) {
            try {
                _requestKL.addHeader("api-version", Configuration.getApiVersion(context));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        responseKL = _responseKL;
    }

    @Override
    @WaitForImporovement(description = "\ufffd\ufffd\u01f0\u05bb\ufffd\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u06bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\u00b7\ufffd\ufffd\u02a3\ufffd\ufffd\ufffd\ufffd\u01f6\ufffd\ufffd\u06b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0277\ufffd\ufffd\u02a3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05bf\ufffd\ufffd\u0537\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00b7\ufffd\ufffd\ufffd")
    protected String doInBackground(String... strings) {
        // Counted on each background pass, before any early exit.
        backgroundRuns++;
        String result = null;

        // With no connection nothing is sent; the returned "network disable" string makes
        // onPostExecute show the no-network toast instead of calling the handler.
        if (!Tiffany.isNetworkAvailabel(context)) {
            publishProgress(new KLException.NoNetworkException("network disable"));
            if (super.autoReRun) {
                NetWorkChange change = ((WbApplication) context.getApplicationContext()).getNetWorkChangeReceiver();
                // A copy is queued rather than this task, since an AsyncTask can be executed only
                // once.
                change.addNetWorkTask(wiseClone());
            }
            Out.print(WbHttpHelper.class, "NetWorkDisable");
            result = "network disable";
        } else {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpUriRequest httpUriRequest = requestKL.request;
            Log.d("debug_net", httpUriRequest.getURI().toString());
            // Overwrites any content-type already on the request, so every body goes out labelled
            // as form-encoded.
            httpUriRequest.setHeader("content-type",
                    "application/x-www-form-urlencoded");
            try {
                HttpResponse httpResponse = httpClient.execute(httpUriRequest);

                int statusCode = httpResponse.getStatusLine().getStatusCode();
                Out.print(this, "code:" + statusCode);
                // Any status from 200 to 399 counts as success and its body becomes the result, so
                // a 302 body reaches the handler too.
                if (statusCode >= 200 && statusCode < 400) {
                    result = EntityUtils.toString(httpResponse.getEntity());
                    Log.d("debug_net", "raw string result is :" + result);

                } else {
                    // The error body is read only for the log. The result becomes the fixed
                    // "ServerException500" for every failing status, e.g. 404, and the real code
                    // travels only in the published HttpException.
                    result = EntityUtils.toString(httpResponse.getEntity());
                    Log.d("debug_net", "raw string result is :" + result);
                    publishProgress(new HttpException("" + statusCode));
                    result = "ServerException500";
                }
            } catch (ClientProtocolException e) {
                // ClientProtocolException and ConnectTimeoutException are both IOExceptions, so
                // their catches must stay before the IOException one or they would never be
                // reached.
                Out.print("kl:here is WbHttpHelper ClientProtocolException 110");
                e.printStackTrace();
                // A cancelled task reports nothing. In every catch branch the result stays null,
                // so onPostExecute only ends progress and frees the key.
                if (!isCancelled()) {
                    publishProgress(e);
                    if (super.autoReRun) {
                        NetWorkChange change = ((WbApplication) context.getApplicationContext()).getNetWorkChangeReceiver();
                        change.addNetWorkTask(wiseClone());
                    }
                }

            } catch (ConnectTimeoutException e) {
                Out.print("kl:here is WbHttpHelper ConnectTimeoutException 111");
                e.printStackTrace();
                if (!isCancelled()) {
                    publishProgress(e);
                    // The toast goes to the main looper, so that this worker thread returns.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "网络出现问题，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Out.print("network2" + toString());
                    if (super.autoReRun) {
                        NetWorkChange change = ((WbApplication) context.getApplicationContext()).getNetWorkChangeReceiver();
                        change.addNetWorkTask(wiseClone());
                    }
                }

            } catch (IOException e) {
                Out.print("kl:here is WbHttpHelper IOException 112");
                e.printStackTrace();


                // Unlike the other branches, here the re-run copy is queued before the error is
                // published.
                if (!isCancelled()) {
                    if (super.autoReRun) {
                        NetWorkChange change = ((WbApplication) context.getApplicationContext()).getNetWorkChangeReceiver();
                        change.addNetWorkTask(wiseClone());
                    }
                    publishProgress(e);
                }


            } catch (ParseException e) {
                // A ParseException is published but never queued for a re-run, even with autoReRun
                // set.
                Out.print("kl:here is WbHttpHelper ParseException 113");
                e.printStackTrace();
                if (!isCancelled()) {
                    publishProgress(e);
                }

            }
        }
        // Returns the body, "network disable", "ServerException500", or null after any caught
        // exception.
        return result;
    }

    @Override
    @WaitForImporovement(description = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\ufffd\u04aa\ufffd\u0436\ufffd\ufffd\u01f7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01f5\u0137\ufffd\ufffd\ufffd\ufffd\ufffd")
    protected void onPostExecute(String result) {
        if (result==null){
            Out.print("result is null");
        }
        //while 与 if 差不多
        while (!isCancelled() && viewProgress != null) {
            // The break makes this run at most once; this task's own progress ends only when it is
            // not cancelled and a view is set.
            viewProgress.progressed();
            break;
        }
        // Removing the key, whatever the result, lets the next run with this key send a real
        // request. Queued tasks end their progress with this one; on success every queued task
        // gets the same result string as this one.
        List<NetWorkTask2> currentRequests = requests.remove(requestKL.getKey());
        if (currentRequests != null) {
            for (NetWorkTask2 queued : currentRequests) {
                if (queued.viewProgress != null) queued.viewProgress.progressed();
            }
        }
        // A null result or a cancelled task gets no toast or callback, since its errors were
        // already published from the background.
        if (result != null && !isCancelled()) {
            if (result.equals("network disable")) {
                Toast.makeText(context, "网络不可用,请稍后重试", Toast.LENGTH_SHORT).show();
            } else if(result.equals("ServerException500")) {
                Toast.makeText(context,"暂时无法连接服务器,请稍后重试",Toast.LENGTH_SHORT).show();
            } else if (!Tiffany.isStringEmpty(result)) {
                if (responseKL != null) responseKL.onResponseInString(result);
                if(currentRequests!=null){
                    Log.d("haha","we have batching requests");
                    int i=0;
                    for(NetWorkTask2 queued :currentRequests){
                        Log.d("haha","request:"+(i++));
                        if (queued.responseKL != null) queued.responseKL.onResponseInString(result);
                    }
                }

            }
        }
    }

    @Override
    protected void onCancelled(String result) {
        // A task that was executed holds its key: it is freed here too. The queued tasks were not
        // cancelled, so they are sent now.
        List<NetWorkTask2> currentRequests =
                getStatus() == Status.RUNNING ? requests.remove(requestKL.getKey()) : null;
        if (currentRequests != null) {
            for (NetWorkTask2 queued : currentRequests) {
                // Each queued task goes through run() again without progress. The first finds the
                // key free and is executed, and the rest wait behind it under the key again.
                queued.run(false);
            }
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public WbHttpHelper.NetWorkTask wiseClone() {
        // The copy shares request, response handler and progress view. Carrying runCount over keeps
        // the count of runs across re-runs, since run() adds one each time.
        NetWorkTask2 copy = new NetWorkTask2(context, requestKL, responseKL, raw, viewProgress,
                autoReRun);
        copy.runCount = this.runCount;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // Two NetWorkTask2 objects count as equal when their hash codes match; any other object
        // falls back to the base equals.
        if (o instanceof NetWorkTask2) {
            NetWorkTask2 netWorkTask2 = (NetWorkTask2) o;
            return netWorkTask2.hashCode() == this.hashCode();
        } else {
            return super.equals(o);
        }
    }

    @Override
    public String toString() {
        // Joins context, HTTP method, server path and URL params with no separators; the timeout
        // branch logs it.
        StringBuilder sb = new StringBuilder(context.toString());
        sb.append(requestKL.request.getMethod());
        sb.append(requestKL.serverPath);
        sb.append(requestKL.urlParams);
        return sb.toString();
    }

    /**
     * Collects the parts of a task. isRaw has no setter here and stays true, and autoRerun
     * defaults to true.
     */
    public static class Builder {
        protected Context context;
        protected HttpRequestKL requestKL;
        protected HttpResponseKL responseKL;
        protected   boolean isRaw =true;
        protected   boolean autoRerun =true;
        protected   IProgress viewProgress;

        public Builder(Context _context) {
            context = _context;

        }

        public Builder HttpRequestKL(HttpRequestKL request) {
            this.requestKL = request;
            return this;
        }

        public Builder HttpResponseKL(HttpResponseKL _responseKL) {
            responseKL = _responseKL;
            return this;
        }

        public Builder IProgress(IProgress _viewProgress) {
            viewProgress = _viewProgress;
            return this;
        }
        public Builder autoRerun(boolean b){
            autoRerun=b;
            return this;
        }
        public NetWorkTask2 build() {
            // Only the request is required; a null response handler or progress view is passed
            // through as is.
            if(requestKL==null)throw new RuntimeException("request can not be null");
            return new NetWorkTask2(context, requestKL, responseKL, isRaw,viewProgress,autoRerun);
        }
    }

    @Override
    public WbHttpHelper.NetWorkTask run(boolean showProgress) {
        // Counted before any check, so a run dropped for a finishing Activity still counts.
        runCount++;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A finishing Activity cancels the task before it touches the requests map, so the
            // task neither holds nor waits on a key.
            if (activity.isFinishing()) {
                this.cancelImmediately();
                return this;
            }
        }
        if(listener!=null){
            // Runs on the calling thread, also for a task that will only wait in the queue.
            listener.beforeRequest();
        }
        if (viewProgress != null && showProgress) {
            viewProgress.progressing();
        }

        //暂存Task
        if (requests.containsKey(requestKL.getKey())) {
            List<NetWorkTask2> list = requests.get(requestKL.getKey());
            if(list==null){
                list=new ArrayList<>();
                requests.put(requestKL.getKey(), list);
            }
            list.add(this);
        } else {
            requests.put(requestKL.getKey(), null);
            // Executed on the shared MYTHREAD_POOL_EXECUTOR rather than AsyncTask's default
            // executor.
            executeOnExecutor(MYTHREAD_POOL_EXECUTOR, method);
        }

        return this;
    }
}
