package com.bramero.vwechat.chatgroup.common.bean;

import android.graphics.Bitmap;

/** The bitmap loaded for one piece of a group's composite icon. */
public class GroupIconBitmapBean {
    private Bitmap bitmap;
    private GroupCircleIconBean iconBean;

    public GroupIconBitmapBean(Bitmap bitmap, GroupCircleIconBean iconBean) {
        this.bitmap = bitmap;
        this.iconBean = iconBean;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
