/*
 * Loads a set of members from a comma-separated id string, caches them in the members field and
 * pushes them to the view. filterMembers narrows that cached list by keyword, and refreshMembers
 * rebuilds the cache from two id lists. Filtering only sees what the last load or refresh stored,
 * so before either runs a non-empty keyword shows an empty list and an empty keyword passes null
 * to the view.
 */
package com.bramero.vwechat.contact.select.presenter;

import android.content.Context;

import com.bramero.vwechat.contact.select.view.ISelectMembersActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatOrGroupMembersPresenter implements IChatOrGroupMembersPresenter{
    private ISelectMembersActivity view;
    private Context context;
    private String keyword;

    private WeixinService weixinService;
    private List<WeixinInfo> members;

    public ChatOrGroupMembersPresenter(ISelectMembersActivity view, Context context) {
        this.view = view;
        this.context = context;
        weixinService = new WeixinService(this.context);
    }

    @Override
    public void loadMembersByIds(String ids) {
        try {
            // "a,b,c" splits into ["a","b","c"] as a fixed-size list. A null ids or a failing
            // lookup lands in the catch, and then the view is not updated.
            List<String> memberIds = Arrays.asList(ids.split(","));
            members = weixinService.getGroupAllMemberByIds(memberIds);
            view.showMembers(members);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    @Override
    public void filterMembers(String keyword) {
        this.keyword = keyword;
        List<WeixinInfo> searchMembers = new ArrayList<>();
        Map<String, List<WeixinInfo>> contactsMap = new HashMap<String, List<WeixinInfo>>();
        if(StringUtils.isNotEmpty(keyword)){
            for(WeixinInfo memberInfo: members != null ? members : new ArrayList<WeixinInfo>()){
                // The match is a case-sensitive substring test on the name, spelling or phone
                // number. Any one of the three fields matching is enough.
                if(memberInfo.getMemberName().contains(keyword)||memberInfo.getSpell().contains(keyword)||memberInfo.getTelNum().contains(keyword)){
                    searchMembers.add(memberInfo);
                }
            }
            view.showMembers(searchMembers);
        }else {
            view.showMembers(members);
            return;
        }

    }

    @Override
    public void refreshMembers(ArrayList<String> selectdMembers, List<String> members2) {
        if (null != members2 ){
            // This mutates the caller's list, so ids already in members2 are not fetched twice.
            // For example, selected [a,b] and members2 [b] leave selected as [a].
            selectdMembers.removeAll(members2);
        }
        members = weixinService.getGroupMemberByIds(members2);
        // The cached list becomes members2's members first, then the remaining selected ones.
        // Later filters search this combined list.
        members.addAll(weixinService.getGroupMemberByIds(selectdMembers));
        view.showRefreshedMembers(members);
    }
}
