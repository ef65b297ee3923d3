/*
 * Confirm-button style for the picker that uses the delete background drawable and the label "删除"
 * (delete).
 */
package com.bramero.vwechat.ui.contact;

import com.bramero.vwechat.R;

final class DeleteConfirmButtonStyle extends ContactConfirmButtonStyle.ContactConfirmButtonStyleImpl {
    @Override
    public int getBackgroundRes() {
        return R.drawable.top_but_del;
    }

    @Override
    public String getText() {
        return "删除";
    }
}
