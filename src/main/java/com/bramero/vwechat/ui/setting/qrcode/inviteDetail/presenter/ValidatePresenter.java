/*
 * Presenter side of the QR-code group join, keyed by scanner, code creator and group.
 */
package com.bramero.vwechat.ui.setting.qrcode.inviteDetail.presenter;

public interface ValidatePresenter {

    void validate(String operationMemberId, String qrcodeCreaterId, long groupId);
}
