package com.bramero.wechat.library_cardholder.model.to.resp;

import java.util.List;

/**
 * Body of the card-list reply (10011): the cards and the scan switch ("1" on) with its tip.
 */
public class QryBusiCardRespBody {

    private List<QryBusiCardItem> items;
    private String swithFlag;
    private String swithFlagTip;

    public List<QryBusiCardItem> getItems() {
        return items;
    }

    public String getSwithFlag() {
        return swithFlag;
    }

    public String getSwithFlagTip() {
        return swithFlagTip;
    }
}
