/*
 * Presenter's hooks into the rename screen: read or fill the name, show loading, and finish with
 * it.
 */
package com.bramero.vwechat.chatgroup.rename.view;

import com.bramero.vwechat.network.view.OnLoading;

public interface IGroupRenameView extends OnLoading {
    public void finishWithResult();
    public String getGroupName();
    public void setGroupName(String groupName);
}
