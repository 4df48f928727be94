/*
 * Tells apart the processes of a multi-process app by matching this process's pid against the
 * running-process list.
 */
package kl.toolkit.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class OS {

    /**
     * Whether this process is the one named processName (the package name for the default
     * process). True when the system does not tell.
     */
    public static boolean isDefaultProcess(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null list both fall through to true.
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                // Only the entry for this pid decides the answer; a pid missing from the list also
                // returns true.
                if (info.pid == Process.myPid()) {
                    return processName.equals(info.processName);
                }
            }
        }
        return true;
    }
}
