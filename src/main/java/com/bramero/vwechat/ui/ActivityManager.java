package com.bramero.vwechat.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open screens in the order they were opened, so that logging out or switching
 * account can close them all. finishAll and finishAllActivities close every tracked screen;
 * finishAllButFirst closes the screens opened after the first tracked one (the home screen stays).
 */
public class ActivityManager {

    private static final List<Activity> ACTIVITIES = new ArrayList<Activity>();

    public static synchronized void addActivity(Activity activity) {
        if (!ACTIVITIES.contains(activity)) {
            ACTIVITIES.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        ACTIVITIES.remove(activity);
    }

    public static void finishAll() {
        finishFrom(0);
    }

    public static void finishAllActivities() {
        finishAll();
    }

    public static void finishAllButFirst() {
        finishFrom(1);
    }

    private static void finishFrom(int start) {
        List<Activity> toFinish;
        synchronized (ActivityManager.class) {
            if (ACTIVITIES.size() <= start) {
                return;
            }
            toFinish = new ArrayList<Activity>(ACTIVITIES.subList(start, ACTIVITIES.size()));
            ACTIVITIES.removeAll(toFinish);
        }
        for (Activity activity : toFinish) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
