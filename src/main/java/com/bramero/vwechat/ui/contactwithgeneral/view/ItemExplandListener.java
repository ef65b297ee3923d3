package com.bramero.vwechat.ui.contactwithgeneral.view;

/**
 * Told when the user expands or collapses a company group of the enterprise list.
 */
public interface ItemExplandListener {
    void onItemExpand(boolean explandStatus, int position);
}
