/*
 * View contract the delete presenter drives: full and selected member lists, commit count and
 * unselecting a member, plus the loading and toast calls inherited from RequestView.
 */
package com.bramero.vwechat.groupmanage.view;

import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.List;

public interface IGroupDeleteMemberView extends RequestView
{

    public List<WeixinInfo> getSelectedMembers();
    
    public void showMembers(List<WeixinInfo> members);
    
    public void showSelectedMembers(List<WeixinInfo> members);
    
    public void updateCommitCount(int count);
    
    public void removeMember(WeixinInfo member);
}
