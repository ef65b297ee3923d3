/*
 * Presenter contract for the group chat settings screen. It loads the group, opens related pages,
 * toggles pinning, files complaints and builds the screen's result intent.
 */
package com.bramero.vwechat.chatgroup.chatdetial.presenter;

import android.content.Intent;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;

public interface ChatSettingPresenter {
    void init();
    void searchHistory();
    void goBack();
    void renameGroup();
    void openGroupInfo();
    void openGroupSetting();
    GroupBean getGroup();
    void setIntent(Intent intent);
    void toggleTopChat();
    void complain();
}
