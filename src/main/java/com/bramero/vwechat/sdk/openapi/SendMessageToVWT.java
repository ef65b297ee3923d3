/*
 * A request that carries a media message. Both fromBundle paths fill the base request fields
 * first, then build the media message from the same Bundle.
 */
package com.bramero.vwechat.sdk.openapi;

import android.os.Bundle;

import com.bramero.vwechat.sdk.message.VWTMediaMessage;

public class SendMessageToVWT {
    public static class Req extends BaseReq {

        public VWTMediaMessage mediaMessage;

        public Req() {
        }

        public Req(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            mediaMessage = VWTMediaMessage.Builder.fromBundle(bundle);
        }
    }
}
