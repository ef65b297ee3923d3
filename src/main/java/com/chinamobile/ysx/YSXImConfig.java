/*
 * Holds the three IM settings, an offline push config, a connection listener and a message
 * listener, and offers a Builder that gathers them and copies them into a new instance in
 * create(). A built config can still be changed afterwards through its own public setters.
 */
package com.chinamobile.ysx;

import com.chinamobile.ysx.iminterface.IMOflineLinePushConfig;
import com.chinamobile.ysx.iminterface.ImConnectionListener;
import com.chinamobile.ysx.iminterface.ImMessageListener;

public class YSXImConfig {

    private IMOflineLinePushConfig imOflineLinePushConfig;
    private ImConnectionListener imConnectionListener;
    private ImMessageListener imMessageListener;


    public ImConnectionListener getImConnectionListener() {
        return imConnectionListener;
    }

    public ImMessageListener getImMessageListener() {
        return imMessageListener;
    }

    public IMOflineLinePushConfig getImOflineLinePushConfig() {
        return imOflineLinePushConfig;
    }

    public void setImConnectionListener(ImConnectionListener imConnectionListener) {
        this.imConnectionListener = imConnectionListener;
    }

    public void setImMessageListener(ImMessageListener imMessageListener) {
        this.imMessageListener = imMessageListener;
    }

    public void setImOflineLinePushConfig(IMOflineLinePushConfig imOflineLinePushConfig) {
        this.imOflineLinePushConfig = imOflineLinePushConfig;
    }

    /**
     * Fluent builder: each setter stores its argument and returns the same Builder so calls can be
     * chained. Nothing is checked, so any value left unset stays null in the created config.
     */
    public static class Builder{

        private IMOflineLinePushConfig imOflineLinePushConfig;
        private ImConnectionListener imConnectionListener;
        private ImMessageListener imMessageListener;

        /**
         * Makes a fresh config on every call and passes over the references the builder holds at
         * that moment. Two create() calls therefore give two objects that share the same listener
         * instances.
         */
        public YSXImConfig create(){
            YSXImConfig ysxImConfig = new YSXImConfig();
            ysxImConfig.setImConnectionListener(imConnectionListener);
            ysxImConfig.setImMessageListener(imMessageListener);
            ysxImConfig.setImOflineLinePushConfig(imOflineLinePushConfig);
            return ysxImConfig;
        }

        /**
         * Spelled with a capital IM, unlike the config's own setImOflineLinePushConfig, so code
         * chaining on the builder must use this spelling.
         */
        public Builder setIMOflineLinePushConfig( IMOflineLinePushConfig imOflineLinePushConfig) {
            this.imOflineLinePushConfig = imOflineLinePushConfig;
            return this;
        }

        public Builder setImConnectionListener(ImConnectionListener imConnectionListener) {
            this.imConnectionListener = imConnectionListener;
            return this;
        }

        public Builder setImMessageListener(ImMessageListener imMessageListener) {
            this.imMessageListener = imMessageListener;
            return this;
        }
    }
}
