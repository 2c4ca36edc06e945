/*
 * Posts a Task to the Android main thread through RxAndroid's scheduler and returns without
 * waiting for it.
 */
package jp.norbeza.smartphone.fukuishimbun.utils;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class MainThreadRunner {
    public static void runOnMainThread(Task task) {
        AndroidSchedulers.mainThread().scheduleDirect(task::execute);
    }

    public interface Task {
        void execute();
    }
}
