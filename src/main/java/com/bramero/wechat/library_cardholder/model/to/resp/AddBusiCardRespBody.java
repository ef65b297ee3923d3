package com.bramero.wechat.library_cardholder.model.to.resp;

/**
 * Body of the add reply: the card as saved.
 */
public class AddBusiCardRespBody extends QryBusiCardItem {
}
