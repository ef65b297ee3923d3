/*
 * Actions the delete-member screen sends to its presenter: commit, unselect, keyword filter and
 * selection refresh.
 */
package com.bramero.vwechat.groupmanage.presenter;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

public interface IGroupDeletePresenter
{
    public void commitDelete();
    
    public void removeMember(WeixinInfo member);
    
    public void filterMembers(String keyword);
    
    public void update();
}
