/*
 * Declares the person detail's data operations: network calls report through the IRequestListener
 * they are given, while collecting fields and building texts return their results directly.
 */
package com.bramero.vwechat.contact.personaldetail.model;

import com.bramero.vwechat.contact.personaldetail.bean.ReserveFieldforPerson;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import java.util.List;

/** The person detail's data: permissions, calls, fields, contacts and share texts. */
public interface IPersonalDetailModel {
    void GetVoipPermission(IRequestListener listener);
    void IPCallAbout(IRequestListener listener);
    /**
     * Yields the ReserveFieldforPerson list that buildShareText and buildDetailText take.
     */
    List<ReserveFieldforPerson> collectFilledFields();
    void addToContacts();
    void saveNumToCommon(IRequestListener listener);
    WeixinInfo getMemberInfo();
    String buildShareText(List<ReserveFieldforPerson> list, String organization);
    String buildDetailText(List<ReserveFieldforPerson> list, String empty);
}
