package com.bramero.vwechat.sdk.openapi;

import android.os.Bundle;

/**
 * The common part of a request another app sends through the open SDK: the caller's transaction
 * id and the user's open id, under the "_vwtapi_basereq_" keys of the Bundle.
 */
public abstract class BaseReq {

    public String transaction;

    public String openId;

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("_vwtapi_basereq_transaction");
        openId = bundle.getString("_vwtapi_basereq_openid");
    }
}
