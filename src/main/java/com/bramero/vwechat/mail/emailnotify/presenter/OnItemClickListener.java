package com.bramero.vwechat.mail.emailnotify.presenter;

import android.view.View;

/**
 * Told when a row of the mail notification list is clicked (or long-clicked), with its entity.
 */
public interface OnItemClickListener {
    void onItemClick(View view, Object entity);
}
