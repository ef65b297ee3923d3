package com.bramero.wechat.library_cardholder.model.to.req;

/**
 * Request body of the card list (10011); the host adds the owner's number.
 */
public class QryBusiCardListReqBody {
}
