package com.bramero.vwechat.ui.im.workCircle.util;

import android.content.Context;
import android.view.View;

import com.bramero.vwechat.netty.util.ACache;

/**
 * Shows the "new version" dot while the last version check (ACache "newVersion") found one.
 */
public class WorkUtil {

    public static void showVersionIcon(Context context, View icon) {
        if (icon == null) {
            return;
        }
        boolean hasNew = "true".equals(ACache.get(context).getAsString("newVersion"));
        icon.setVisibility(hasNew ? View.VISIBLE : View.GONE);
    }

    public static void refreshVersionIcon(Context context, View icon) {
        showVersionIcon(context, icon);
    }
}
