/*
 * Base for activity groups. It applies the title bar and registers with ActivityManager for its
 * lifetime. It writes "start" into ACache as "true" while resumed and "false" when paused.
 */
package com.bramero.vwechat.ui;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.netty.util.ACache;

public class BaseActivityGroup extends ActivityGroup {

    private final String tag = "BaseActivityGroup";
    private ACache cache;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        new TitleBar().apply(this);
        cache = ACache.get(this);
        ActivityManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.removeActivity(this);
    }

    @Override
    protected void onPause() {
        // Written before super.onPause(), so the flag reads "false" as soon as pausing begins.
        cache.put("start", "false");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cache.put("start", "true");
    }
}
