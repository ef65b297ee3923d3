package com.bramero.wechat.library_cardholder.model.to.resp;

/**
 * Body of the update reply (10014): the card as saved.
 */
public class UpdBusiCardRespBody extends QryBusiCardItem {
}
