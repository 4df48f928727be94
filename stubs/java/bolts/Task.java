/*
 * Stand-in for the Bolts task library's Task, whose fork (with Task.TaskCrucible2) no registry
 * serves: a result that a callable makes on an executor, handed on to continuations that run on
 * the executor they name.
 */
package bolts;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Task<TResult> {
    /**
     * Runs work on a pool of daemon threads.
     */
    public static final ExecutorService BACKGROUND_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "bolts-background");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Posts work to the main Looper.
     */
    public static final Executor UI_THREAD_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    };

    /**
     * Runs work at once on the calling thread.
     */
    private static final Executor IMMEDIATE_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable r) {
            // Always runs inline, at any depth; the Bolts immediate executor hands work to the
            // background executor once nested calls pass a fixed depth.
            r.run();
        }
    };

    private final Object lock = new Object();
    private boolean complete;
    private boolean cancelled;
    private TResult result;
    private Exception error;
    private List<Runnable> continuations = new ArrayList<>();

    Task() {
    }

    public static <TResult> Task<TResult> callInBackground(Callable<TResult> callable) {
        return call(callable, BACKGROUND_EXECUTOR);
    }

    public static <TResult> Task<TResult> call(Callable<TResult> callable) {
        return call(callable, IMMEDIATE_EXECUTOR);
    }

    public static <TResult> Task<TResult> call(final Callable<TResult> callable, Executor executor) {
        final Task<TResult> task = new Task<>();
        // An executor that throws here passes the exception to the caller, and the task never
        // finishes; Bolts instead fails the task with an ExecutorException.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.runCallable(callable);
            }
        });
        return task;
    }

    public boolean isCompleted() {
        synchronized (lock) {
            return complete;
        }
    }

    public boolean isCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }

    public boolean isFaulted() {
        synchronized (lock) {
            return error != null;
        }
    }

    public TResult getResult() {
        synchronized (lock) {
            return result;
        }
    }

    public Exception getError() {
        synchronized (lock) {
            return error;
        }
    }

    /**
     * Runs continuation right after this task finishes, on the finishing thread.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWith(
            Continuation<TResult, TContinuationResult> continuation) {
        return continueWith(continuation, IMMEDIATE_EXECUTOR);
    }

    /**
     * Runs continuation on executor once this task finishes; the returned task holds what it
     * returns or throws.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWith(
            final Continuation<TResult, TContinuationResult> continuation, final Executor executor) {
        final Task<TContinuationResult> next = new Task<>();
        whenComplete(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            next.trySetResult(continuation.then(Task.this));
                        } catch (CancellationException e) {
                            next.trySetCancelled();
                        } catch (Exception e) {
                            next.trySetError(e);
                        }
                    }
                });
            }
        });
        return next;
    }

    /**
     * Like continueWith, but the returned task finishes with the task that continuation returns
     * (at once with a null result if it returns null).
     */
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            final Continuation<TResult, Task<TContinuationResult>> continuation, final Executor executor) {
        final Task<TContinuationResult> next = new Task<>();
        whenComplete(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Task<TContinuationResult> inner;
                        try {
                            inner = continuation.then(Task.this);
                        } catch (CancellationException e) {
                            next.trySetCancelled();
                            return;
                        } catch (Exception e) {
                            next.trySetError(e);
                            return;
                        }
                        if (inner == null) {
                            next.trySetResult(null);
                            return;
                        }
                        inner.whenComplete(new Runnable() {
                            @Override
                            public void run() {
                                if (inner.isCancelled()) {
                                    next.trySetCancelled();
                                } else if (inner.isFaulted()) {
                                    next.trySetError(inner.getError());
                                } else {
                                    next.trySetResult(inner.getResult());
                                }
                            }
                        });
                    }
                });
            }
        });
        return next;
    }

    void runCallable(Callable<TResult> callable) {
        if (isCompleted()) {
            return;
        }
        try {
            trySetResult(callable.call());
        } catch (CancellationException e) {
            trySetCancelled();
        } catch (Exception e) {
            trySetError(e);
        }
    }

    boolean trySetResult(TResult value) {
        return finish(value, null, false);
    }

    boolean trySetError(Exception e) {
        return finish(null, e, false);
    }

    boolean trySetCancelled() {
        return finish(null, null, true);
    }

    /**
     * Sets the outcome once and runs the continuations that wait for it; later calls do nothing.
     */
    private boolean finish(TResult value, Exception e, boolean cancel) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            error = e;
            cancelled = cancel;
            toRun = continuations;
            continuations = null;
        }
        for (Runnable r : toRun) {
            r.run();
        }
        return true;
    }

    private void whenComplete(Runnable r) {
        synchronized (lock) {
            if (!complete) {
                continuations.add(r);
                return;
            }
        }
        r.run();
    }

    /**
     * A task made from a callable that runs only when exec is called, and that can be cancelled.
     */
    public static class TaskCrucible2<TResult> extends Task<TResult> {
        private final Callable<TResult> callable;

        public TaskCrucible2(Callable<TResult> callable) {
            this.callable = callable;
        }

        /**
         * Runs the callable on executor, unless the task was cancelled first.
         */
        public void exec(Executor executor) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    runCallable(callable);
                }
            });
        }

        /**
         * Finishes the task as cancelled; a callable that is still running is left to end, and
         * its result is dropped.
         */
        public boolean cancel() {
            return trySetCancelled();
        }
    }
}
