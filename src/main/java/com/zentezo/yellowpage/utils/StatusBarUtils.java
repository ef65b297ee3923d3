/*
 * Colors the status bar. On API 21 and later it sets the window's status bar color. On API 19–20
 * it makes the bar translucent and overlays a colored view of status-bar height, then makes the
 * content fit system windows so the view does not cover it. The color is first darkened by alpha
 * through blendColor. setStatusBarColor2 is gated on StytleConfig.debugMode and always passes
 * alpha 0.
 */
package com.zentezo.yellowpage.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.config.StytleConfig;

/**
 * 顶部状态栏颜色设置工具类
 */
@SuppressLint("NewApi")
public class StatusBarUtils {
    private static int blendColor(int color, int alpha) {
        // Each RGB channel is scaled by 1 - alpha/255 and rounded, and the result is opaque. For
        // example, channel 200 with alpha 51 gives 200 × 0.8 = 160. Alpha 0 keeps the channels and
        // forces alpha to 0xFF.
        float invertAlpha = 1.0F - (alpha / 255.0F);
        int R = (int) (((color >> 16) & 0xFF) * invertAlpha + .5);
        int G = (int) (((color >> 8) & 0xFF) * invertAlpha + .5);
        int B = (int) ((color & 0xFF) * invertAlpha + .5);
        return (0xFF << 24) | (R << 16) | (G << 8) | B;
    }

    private static int getStatusBarHeight(Context activity) {
        int resourceId = activity.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        // If the dimen is not found, resourceId is 0 and getDimensionPixelSize throws
        // Resources.NotFoundException.
        return activity.getResources().getDimensionPixelSize(resourceId);
    }

    private static void adjustContentLayout(Activity activity) {
        // Requires setContentView to have run already, so that the content frame has a first
        // child.
        ViewGroup contentParent = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentParent.setFitsSystemWindows(true);
        contentParent.setClipToPadding(true);
    }

    public static void setStatusBarColor2(Activity activity, int color) {
        //控制手机顶部状态bar颜色
        if (!StytleConfig.debugMode) {
            // When debugMode is false the status bar is left unchanged.
            return;
        }

        try {
            int a = 0;
            // Exceptions from the color change are swallowed, so a failure leaves the bar as it
            // was.
            StatusBarUtils.setStatusBarColorWithAlpha(activity, color, a);
        } catch (Exception e) {
        }

    }

    public static void setStatusBarColorWithAlpha(Activity activity, int color, int alpha) {
        // 5.0以上直接设置statusbar的颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置statusbar颜色
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // FLAG_TRANSLUCENT_STATUS cleared.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(blendColor(color, alpha));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View statusBarView = createStatusBarView(activity, color, alpha);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // Each call adds a further view to the decor view.
            decorView.addView(statusBarView);
            adjustContentLayout(activity);
        }
    }

    private static View createStatusBarView(Activity activity, int color, int alpha) {
        // 绘制一个和状态栏一样高的矩形
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(blendColor(color, alpha));
        return statusBarView;
    }
}
