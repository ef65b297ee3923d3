package com.bramero.library_tbs;

/**
 * Holds the host's share hook of the web container. Until a host sets one, sharing to WeChat
 * (whose SDK is not part of this build) does nothing.
 */
public class InterfaceService {

    /** The host's share hook. */
    public interface ShareListener {
        /** Shares a page to WeChat: type 0 to a friend, 1 to the moments timeline. */
        void weiXinInvitation(int type, String title, String url);
    }

    private static ShareListener listener = new ShareListener() {
        @Override
        public void weiXinInvitation(int type, String title, String url) {
        }
    };

    public static void setListener(ShareListener shareListener) {
        listener = shareListener;
    }

    public static ShareListener getListener() {
        return listener;
    }
}
