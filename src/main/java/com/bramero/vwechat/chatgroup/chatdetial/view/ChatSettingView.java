/*
 * Screen operations the chat settings presenter calls on its view.
 */
package com.bramero.vwechat.chatgroup.chatdetial.view;

import com.bramero.vwechat.network.view.IActivity;

public interface ChatSettingView extends IActivity {
    void setName(String name);
    void disableGroupRename();

    void setTopChecked(boolean state);
}
