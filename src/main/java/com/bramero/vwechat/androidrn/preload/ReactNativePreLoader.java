package com.bramero.vwechat.androidrn.preload;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the root view of a React Native component before its screen opens, so that the screen
 * shows at once, and keeps it by component name. React Native's JavaScript engine is native code
 * that does not run on this host, so the root view is a plain container here.
 */
public class ReactNativePreLoader {

    private static final Map<String, ViewGroup> ROOT_VIEWS = new HashMap<String, ViewGroup>();

    /** Builds the component's root view unless one is kept already. */
    public static synchronized void preLoad(Activity activity, String componentName) {
        if (!ROOT_VIEWS.containsKey(componentName)) {
            ROOT_VIEWS.put(componentName, new FrameLayout(activity.getApplicationContext()));
        }
    }

    /** Drops the kept root view (the component may have crashed) and builds a new one. */
    public static synchronized void preLoadCrash(Activity activity, String componentName) {
        detach(ROOT_VIEWS.remove(componentName));
        preLoad(activity, componentName);
    }

    /** The component's root view, built now if it was not preloaded, free of any old parent. */
    public static synchronized ViewGroup getRootView(Activity activity, String componentName) {
        preLoad(activity, componentName);
        ViewGroup root = ROOT_VIEWS.get(componentName);
        detach(root);
        return root;
    }

    private static void detach(ViewGroup view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }
}
