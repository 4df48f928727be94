/*
 * Queues tasks that could not run for lack of a connection. On each connectivity broadcast that
 * finds the network up, it starts every queued task once and empties the queue.
 */
package kl.toolkit.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import kl.toolkit.util.Tiffany;

/**
 * Keeps the tasks that failed for want of network and runs them again once it is back.
 */
public class NetWorkChange extends BroadcastReceiver {
    private final List<WbHttpHelper.NetWorkTask> tasks = new ArrayList<WbHttpHelper.NetWorkTask>();

    public synchronized void addNetWorkTask(WbHttpHelper.NetWorkTask task) {
        // contains compares with equals, so adding the same task object twice queues it only once.
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Tiffany.isNetworkAvailabel(context)) {
            return;
        }
        List<WbHttpHelper.NetWorkTask> waiting;
        synchronized (this) {
            // Copying and clearing under the lock, then running the tasks outside it, lets a task
            // that fails again re-queue itself into the fresh list without disturbing this loop.
            waiting = new ArrayList<WbHttpHelper.NetWorkTask>(tasks);
            tasks.clear();
        }
        for (WbHttpHelper.NetWorkTask task : waiting) {
            task.run();
        }
    }
}
