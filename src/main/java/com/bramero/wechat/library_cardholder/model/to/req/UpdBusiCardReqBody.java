package com.bramero.wechat.library_cardholder.model.to.req;

import com.bramero.wechat.library_cardholder.model.to.resp.QryBusiCardItem;

/**
 * Request body of adding or updating a card: the card's fields and the owner's number.
 */
public class UpdBusiCardReqBody extends QryBusiCardItem {

    private String serviceNum;

    public String getServiceNum() {
        return serviceNum;
    }

    public void setServiceNum(String serviceNum) {
        this.serviceNum = serviceNum;
    }
}
