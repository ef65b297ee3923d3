package com.bramero.vwechat.ui.setting.qrcode.inviteDetail.model;

import com.bramero.vwechat.network.listener.IRequestListener;

public interface ValidateModel {

    /**
     * Asks the server to add the member who scanned the group's QR code to the group.
     */
    void validate(String operationMemberId, String qrcodeCreaterId, long groupId, IRequestListener listener);
}
