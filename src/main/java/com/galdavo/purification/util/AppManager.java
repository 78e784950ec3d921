/*
 * Keeps one process-wide list of open activities behind a lazily created singleton. Screens add
 * themselves, and finished or destroyed entries are dropped on each add. finishAllActivity and
 * appExit finish every listed screen not already finishing and then clear the list; appExit then
 * kills the process.
 */
package com.galdavo.purification.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理：记录打开的界面，统一关闭或退出应用
 */
public class AppManager {

    private static AppManager instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Pruning happens only here, so a finished screen can stay in the list until the next add.
     */
    public void addActivity(Activity activity) {
        // 已结束的界面不再保留
        activities.removeIf(a -> a.isFinishing() || a.isDestroyed());
        activities.add(activity);
    }

    /**
     * 结束所有记录的 Activity（进程继续运行）
     */
    public void finishAllActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * 结束所有 Activity 并退出应用
     */
    public void appExit(Context context) {
        finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
