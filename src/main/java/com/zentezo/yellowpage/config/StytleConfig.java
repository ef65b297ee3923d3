/*
 * Holds the app's styling as global static fields that other code reads directly. loadStyle
 * chooses a preset from CommonConstants.sdkName, but only if none of setPrimaryColor,
 * setServiceName, setTitleSize or setMode has run before it. Each preset overwrites only some
 * fields, and any other field keeps its declared default or its last set value. A flagged setter
 * called after loadStyle simply overwrites the preset value. A flagged setter called before
 * loadStyle stops the preset from being applied at all.
 */
package com.zentezo.yellowpage.config;

import android.graphics.Color;

import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.utils.CommonConstants;

/**
 * 用于定制黄页样式
 *
 */
public class StytleConfig {

    /**
     * Becomes true in the four flagged setters and is never reset here. From then on, every later
     * loadStyle call returns without changing anything.
     */
    private static boolean customized = false;

    public static String serviceName = "生活助手";

    /**
     * Only useSexSdkStyle (which sets 0) and setMode change this. The other two presets leave it
     * as it is.
     */
    public static int mode = 1;
    // 主色调
    public static int primaryColor = Color.parseColor("#45b49e");

    // 标题大小
    public static int titleSize = 18;

    // 标题文字颜色
    public static int textColor = Color.parseColor("#ffffff");

    // 是否可见
    public static boolean visible = true;

    // 按钮图标
    public static int dialIcon = R.drawable.asp_yp_dial_icon;

    // 强调色
    public static int accentColor = Color.parseColor("#18ac8e");

    // 分类标签下方滚动线条
    public static int tabLineColor = R.color.asp_yp_svc_tab_line;

    // 子文本颜色
    public static int subTextColor = Color.parseColor("#929292");

    public static boolean debugMode = false;

    /**
     * 应用黄页样式
     */
    public static void useYellowPageStyle() {
        serviceName = "黄页";
        primaryColor = Color.parseColor("#32425f");
        titleSize = 18;
        accentColor = Color.parseColor("#6093d2");
        // tabLineColor holds a color resource id from R.color, not a parsed color value like
        // primaryColor or accentColor.
        tabLineColor = R.color.asp_yp_svc_tab_line_rcs;
    }

    /**
     * 设置主色调
     *
     * @param primaryColor
     */
    public static void setPrimaryColor(int primaryColor) {
        customized = true;
        StytleConfig.primaryColor = primaryColor;
    }

    /**
     * 设置app标题
     *
     * @param serviceName
     */
    public static void setServiceName(String serviceName) {
        customized = true;
        StytleConfig.serviceName = serviceName;
    }

    /**
     * 设置调试模式
     *
     * @param debugMode
     */
    public static void setDebugMode(boolean debugMode) {
        // This setter does not set customized, so it has no effect on whether loadStyle applies a
        // preset.
        StytleConfig.debugMode = debugMode;
    }

    /**
     * 加载样式
     */
    public static void loadStyle() {
        // 已经以自定义方式处理，不再继续加载
        if (customized) {
            // Returning here keeps the caller's values, since every preset would overwrite
            // serviceName, primaryColor and titleSize.
            return;
        }

        // The literal is on the left, so a null sdkName falls through to useDefaultStyle instead
        // of throwing.
        if ("mcontact_hy_rcs_sdk_android".equals(CommonConstants.sdkName)) {
            useYellowPageStyle();
        } else if ("mcontact_hy_sex_sdk_andriod".equals(CommonConstants.sdkName)) {
            useSexSdkStyle();
        } else {
            useDefaultStyle();
        }
    }

    /**
     * Neither setTextColor nor setVisible marks the style as customized. No preset writes
     * textColor or visible, so these values survive loadStyle either way.
     */
    public static void setTextColor(int textColor) {
        StytleConfig.textColor = textColor;
    }

    public static void setVisible(boolean visible) {
        StytleConfig.visible = visible;
    }

    /**
     * Only name, primary color and title size are reset. accentColor, tabLineColor and mode keep
     * whatever values they already have.
     */
    private static void useDefaultStyle() {
        serviceName = "生活助手";
        primaryColor = Color.parseColor("#45b49e");
        titleSize = 18;
    }

    public static void setTitleSize(int titleSize) {
        customized = true;
        StytleConfig.titleSize = titleSize;
    }

    private static void useSexSdkStyle() {
        serviceName ="生活助手";
        primaryColor = Color.parseColor("#fc750e");
        titleSize = 20;
        mode = 0;
    }

    public static void setMode(int mode) {
        customized = true;
        StytleConfig.mode = mode;
    }
}
