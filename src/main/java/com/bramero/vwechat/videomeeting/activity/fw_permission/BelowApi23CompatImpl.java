package com.bramero.vwechat.videomeeting.activity.fw_permission;

import android.content.Context;
import android.os.Build;

/**
 * Compat impls for sdk version below API23.
 *
 */
public abstract class BelowApi23CompatImpl implements FloatWinPermissionCompat.CompatImpl {

  /**
   * From KitKat on, the app-op check decides; below that, permission is treated as granted.
   */
  @Override public boolean check(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // 24: app op for drawing system alert windows
      return FloatWinPermissionCompat.checkOp(context, 24);
    }
    return true;
  }
}
