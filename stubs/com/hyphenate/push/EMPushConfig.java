// Stand-in for the hyphenate (Easemob) IM and push SDK (com.hyphenate, a push service; not served). There
// is no server to reach: a login is answered with an error, and no message or connection event arrives.
package com.hyphenate.push;

import android.content.Context;

import java.util.EnumSet;

/** Which phone makers' push channels are turned on. */
public class EMPushConfig {
    private final EnumSet<EMPushType> enabled;

    private EMPushConfig(EnumSet<EMPushType> enabled) {
        this.enabled = enabled;
    }

    public static class Builder {
        private final EnumSet<EMPushType> enabled = EnumSet.noneOf(EMPushType.class);

        public Builder(Context context) {
        }

        public Builder enableVivoPush() {
            enabled.add(EMPushType.VIVOPUSH);
            return this;
        }

        public Builder enableMiPush(String appId, String appKey) {
            enabled.add(EMPushType.MIPUSH);
            return this;
        }

        public Builder enableHWPush() {
            enabled.add(EMPushType.HMSPUSH);
            return this;
        }

        public Builder enableFCM(String senderId) {
            enabled.add(EMPushType.FCM);
            return this;
        }

        public EMPushConfig build() {
            return new EMPushConfig(enabled);
        }
    }
}
