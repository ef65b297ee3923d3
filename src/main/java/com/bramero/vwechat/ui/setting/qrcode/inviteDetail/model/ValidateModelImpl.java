/*
 * Sends a QR-code group join to the server by passing the scanning member's id, the code creator's
 * id and the group id to RequestNetty; the outcome reaches the given listener.
 */
package com.bramero.vwechat.ui.setting.qrcode.inviteDetail.model;

import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;

public class ValidateModelImpl implements ValidateModel {

    @Override
    public void validate(String operationMemberId, String qrcodeCreaterId, long groupId, IRequestListener listener) {
        RequestNetty.addMemberByQrCode(operationMemberId, qrcodeCreaterId, groupId, listener);
    }
}
