/*
 * Actions of the one-to-one chat settings screen, implemented by MsgConfigPersonPresenterImpl.
 */
package com.bramero.vwechat.ui.im.config;

interface MsgConfigPersonPresenter extends MsgConfigContextPresenter
{
    void toggleTopChat();

    void clear();

    void complain();

    void findChat();

    void startCall();

    void setChatBackground();
}
