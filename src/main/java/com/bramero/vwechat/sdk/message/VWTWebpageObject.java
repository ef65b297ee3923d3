package com.bramero.vwechat.sdk.message;

import android.os.Bundle;

/**
 * A web page shared through the open SDK.
 */
public class VWTWebpageObject implements VWTMediaMessage.IMediaObject {

    public String webpageUrl;

    public VWTWebpageObject() {
    }

    @Override
    public void unserialize(Bundle data) {
        webpageUrl = data.getString("_vwtwebpageobject_webpageUrl");
    }
}
