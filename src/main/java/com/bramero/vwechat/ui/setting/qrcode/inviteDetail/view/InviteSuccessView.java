/*
 * Callback a view implements to hear that the invitation went through.
 */
package com.bramero.vwechat.ui.setting.qrcode.inviteDetail.view;

public interface InviteSuccessView {

    void onInviteSuccess();
}
