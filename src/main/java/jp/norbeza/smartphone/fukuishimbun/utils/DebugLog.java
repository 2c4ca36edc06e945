/*
 * Gates Android logging behind the shared enabled switch, so every debug, info, verbose, warning,
 * error and heap-usage call does nothing until enabled is set to true. getCallerLocation builds a
 * short location tag and works whether or not logging is enabled.
 */
package jp.norbeza.smartphone.fukuishimbun.utils;

import android.os.Debug;
import android.util.Log;

public class DebugLog {
    /**
     * volatile, so a change made on one thread is seen by logging calls on other threads.
     */
    public volatile static boolean enabled = false;

    public final static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public final static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public final static String getCallerLocation() {
        // Takes the stack frame three levels down from the top of the current thread's trace and
        // uses it as the caller's position.
        StackTraceElement locationElement = Thread.currentThread().getStackTrace()[3];

        return locationElement.getClassName().substring(locationElement.getClassName().lastIndexOf(".") + 1) + "." + locationElement.getMethodName() + ":" + locationElement.getLineNumber();
    }

    public final static void logHeapUsage(String tag) {
        if (enabled) {
            // Each native heap figure is a byte count divided by 1024 with integer division, so
            // 2047 bytes prints as 1kb.
            Log.v(tag, "heap : Free=" + Long.toString(Debug.getNativeHeapFreeSize() / 1024) + "kb, Allocated=" + Long.toString(Debug.getNativeHeapAllocatedSize() / 1024) + "kb, Size=" + Long.toString(Debug.getNativeHeapSize() / 1024) + "kb");
        }
    }

    public final static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public final static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public final static void warning(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }
}
