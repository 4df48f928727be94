/*
 * Offers two ways to fetch. requestCall runs a GET through the task machinery and forwards the
 * reply to a WBHttpApi, while getImg downloads raw bytes on a shared cached thread pool.
 * NetWorkTask is the common base of the tasks and keeps the context, the listener and the run
 * counters. Its progress type is Throwable, so exceptions raised in the background are published
 * and delivered on the UI thread to the listener's onExceptionThrow. A finished task cannot be
 * started again, so wiseClone supplies a copy for re-running.
 */
package kl.toolkit.net;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kl.toolkit.fragment.IProgress;
import kl.toolkit.util.Out;

/**
 * Entry points of the network layer and the base of its tasks.
 */
public class WbHttpHelper {

    public interface WBHttpApi {
        void onResponseInString(String response);

        void onResponse(ResponseJsonMessage msg);

        void onExceptionThrow(Throwable t);

        void beforeRequest();
    }

    public interface onImageBack {
        /**
         * content is null when the download failed.
         */
        void resultBack(String uri, byte[] content);
    }

    public interface onResponse {
        void resultBack(Object obj);
    }

    /**
     * GET of path (host and path, no scheme); the body goes to listener.onResponseInString.
     */
    public NetWorkTask requestCall(Context context, String path, final WBHttpApi listener,
                                   boolean showProgress) {
        // No parser is set here. These overrides pass the body and the errors straight to
        // listener, so HttpResponseKL's parse-and-cache path is not used.
        HttpResponseKL response = new HttpResponseKL() {
            @Override
            public void onResponseInString(String response) {
                listener.onResponseInString(response);
            }

            @Override
            public void onExceptionThrow(Throwable t) {
                listener.onExceptionThrow(t);
            }
        };
        // Runs synchronously on the caller's thread before any network work starts.
        listener.beforeRequest();
        NetWorkTask2 task = new NetWorkTask2.Builder(context)
                .HttpRequestKL(new HttpRequestGet("http", path)).HttpResponseKL(response).build();
        // The returned task lets the caller cancel the request or clone it for a retry.
        return task.run(showProgress);
    }

    /**
     * Downloads uri off the UI thread and hands the bytes to back on that thread.
     */
    public static void getImg(final String uri, final onImageBack back) {
        // A cached pool creates threads on demand and reuses idle ones, so several images can
        // download at once.
        NetWorkTask.MYTHREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                byte[] content = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    // Any status other than 200 leaves content null, which the callback sees as a
                    // failed download.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        // Copies the stream in 8 KB chunks until read returns -1 at the end of the
                        // stream.
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        content = out.toByteArray();
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    Out.print(e);
                }
                // Called on the pool thread, not the UI thread, for success and failure alike.
                // Callback code that touches views has to post back to the UI thread itself.
                back.resultBack(uri, content);
            }
        });
    }

    /**
     * A request task. Exceptions published as progress go to listener.onExceptionThrow.
     */
    public static abstract class NetWorkTask extends AsyncTask<String, Throwable, String>
            implements Cloneable {
        /**
         * Shared static pool; getImg runs its downloads here.
         */
        public static final Executor MYTHREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();

        protected Context context;
        protected WBHttpApi listener;
        /** Parameters handed to execute. */
        protected String[] method;
        protected boolean raw;
        protected boolean autoReRun;
        protected IProgress viewProgress;
        /** How many times run() was called, re-runs included. */
        public int runCount;
        /** How many times doInBackground ran. */
        protected int backgroundRuns;

        protected NetWorkTask() {
        }

        /**
         * url, showError and post are not used: the tasks here carry their request themselves.
         */
        protected NetWorkTask(Context context, String url, String[] method, WBHttpApi listener,
                              boolean raw, boolean showError, boolean post,
                              IProgress viewProgress, boolean autoReRun) {
            this.context = context;
            this.method = method;
            this.listener = listener;
            this.raw = raw;
            this.viewProgress = viewProgress;
            this.autoReRun = autoReRun;
        }

        public NetWorkTask run() {
            return run(true);
        }

        public abstract NetWorkTask run(boolean showProgress);

        /**
         * A copy to run again later (a task runs only once).
         */
        public NetWorkTask wiseClone() {
            try {
                // Unless a subclass overrides clone, Object.clone copies fields by reference. The
                // copy therefore shares context, listener, the method array and viewProgress with
                // the original.
                return (NetWorkTask) clone();
            } catch (CloneNotSupportedException e) {
                // NetWorkTask implements Cloneable, so this exception is not expected; it is
                // rethrown unchecked rather than returning null.
                throw new IllegalStateException(e);
            }
        }

        public void cancelImmediately() {
            // Passing true interrupts the background thread if it is running. AsyncTask then calls
            // onCancelled instead of onPostExecute.
            cancel(true);
        }

        @Override
        protected void onProgressUpdate(Throwable... values) {
            if (listener != null) {
                for (Throwable t : values) {
                    listener.onExceptionThrow(t);
                }
            }
        }
    }
}
