package com.bramero.vwechat.groupmanage.view;

import android.content.Context;

/**
 * The list divider of the group screens: the same drawing as the steps module's divider
 * (orientation 0 draws lines under the rows of a vertical list).
 */
public class RecycleViewDivider extends com.bramero.migushanpao.utils.RecycleViewDivider {

    public RecycleViewDivider(Context context, int orientation, int size, int color) {
        super(context, orientation, size, color);
    }
}
