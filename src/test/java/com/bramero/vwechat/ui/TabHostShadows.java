package com.bramero.vwechat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets an ActivityGroup start its children under Robolectric (SDK 35): the platform's sandbox
 * check on a child launch asks a package-manager call Robolectric does not answer, and
 * Robolectric's getParent() ignores the parent the group sets. Use with
 * {@code @Config(shadows = {TabHostShadows.SandboxAuthority.class, TabHostShadows.Child.class})}.
 */
public class TabHostShadows {

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class SandboxAuthority {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    @Implements(Activity.class)
    public static class Child extends ShadowActivity {
        @RealObject
        Activity real;

        @Override
        @Implementation
        protected Activity getParent() {
            return ReflectionHelpers.getField(real, "mParent");
        }
    }
}
