package com.mikepenz.fastadapter.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the ViewHolderFactory of older FastAdapter releases (not served): makes an item's
 * view holder for a view.
 */
public interface ViewHolderFactory<VH extends RecyclerView.ViewHolder> {
    VH create(View v);
}
