package com.bramero.vwechat.work.beach.model;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The work bench's red dots: the set of reminder keys with news ("1" work circle, "2"
 * announcements, "3" tasks, "5" service numbers; an app id for an app's own badge). A push marks a
 * key, opening the matching screen clears it.
 */
public class WorkRemindModel {

    private static final Set<String> reminders = Collections.synchronizedSet(new HashSet<String>());

    /** The key that clearRemind(Context) clears. */
    private static volatile String remindType;

    public static void markNewRemind(String type) {
        reminders.add(type);
    }

    public static void clearRemind(String type) {
        reminders.remove(type);
    }

    /** Clears the key last given to setRemindType. */
    public static void clearRemind(Context context) {
        if (remindType != null) {
            clearRemind(remindType);
        }
    }

    public static void removeRemind(String type) {
        clearRemind(type);
    }

    public static void setRemindType(String type) {
        remindType = type;
    }

    public static boolean isReminded(String type) {
        return reminders.contains(type);
    }

    public static boolean hasReminder(String id) {
        return isReminded(id);
    }

    /** True while any key has news. */
    public static boolean hasNewRemind() {
        return !reminders.isEmpty();
    }

    public static boolean hasNew() {
        return hasNewRemind();
    }

    public static boolean isHasNew() {
        return hasNewRemind();
    }
}
