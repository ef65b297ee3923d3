/*
 * Drives the screen that removes members from a group chat: the constructor reads the member ids
 * and the group id from the launching Intent, loads member details through the model and shows
 * them. As the view reports selection changes, update() caches the selected list. commitDelete()
 * sends that list to the model, and on success posts a group notice, rewrites the stored chat-list
 * entry's member list and returns the new list to the caller as the Activity result. filterMembers
 * narrows the shown list by keyword and leaves the selection alone.
 */
package com.bramero.vwechat.groupmanage.presenter;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.groupmanage.model.GroupManageModel;
import com.bramero.vwechat.groupmanage.model.IGroupManageModel;
import com.bramero.vwechat.groupmanage.view.IGroupDeleteMemberView;
import com.bramero.vwechat.netty.model.TaskGroup;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupDeletePresenter implements IGroupDeletePresenter
{
    private IGroupDeleteMemberView view;
    
    private IGroupManageModel model;
    
    private Activity activity;
    
    /**
     * Full member list from the model; every filter starts from this list, so clearing the keyword
     * brings it back.
     */
    private List<WeixinInfo> members;
    
    /**
     * The same list object the select adapter holds, because the view returns it directly;
     * refreshed on each update(). It stays null until the first selection change, which
     * commitDelete treats as nothing to delete.
     */
    private List<WeixinInfo> selectedMembers;
    
    /**
     * Set to -1 when the Intent's group id is missing or not a number; commitDelete then only
     * closes the screen.
     */
    private long groupId;
    
    public GroupDeletePresenter(IGroupDeleteMemberView view, Activity activity)
    {
        this.view = view;
        this.activity = activity;
        model = new GroupManageModel();
        ArrayList<String> recentMembers = activity.getIntent().getStringArrayListExtra("extra_members");
        String strGroupId = activity.getIntent().getStringExtra("extra_group_id");
        try
        {
            // Long.valueOf throws NumberFormatException for null as well as for text like "abc",
            // so both cases land in the catch.
            groupId = Long.valueOf(strGroupId);
        }
        catch (NumberFormatException e)
        {
            groupId = -1L;
        }
        // showMembers is called on the view right away, so the view's adapters must already exist
        // when this presenter is built.
        members = model.getMembersInfo(recentMembers);
        view.showMembers(members);
    }
    
    @Override
    public void commitDelete()
    {
        // Three guards: a selection exists, it is non-empty and the group id parsed. If any fails,
        // the screen closes with no request and no result set.
        if (selectedMembers != null && !selectedMembers.isEmpty() && groupId != -1L)
        {
            view.startLoading();
            model.deleteMembers(activity, groupId, selectedMembers, new GroupOp.ResultCallback()
            {
                @Override
                public void onSuccess(String response, long sequence)
                {
                    // A null response skips the result and the local updates but still falls
                    // through to finish().
                    if (response != null)
                    {
                        view.stopLoading();
                        // The response is the group as it now stands, and its member list becomes
                        // the list that is stored and returned.
                        TaskGroup group = JSON.parseObject(response, TaskGroup.class);
                        String currentUser = LoginUtil.getMemberID();
                        ChatListInfo listInfo =
                                MessageManager.getInstance(activity).getListInfoByListId("" + groupId, currentUser);
                        String memberList = group.getTaskMembers();
                        String addId = "";
                        // Joins the selected ids with commas: ids 101 and 205 give "101,205,", and
                        // the trim below turns that into "101,205".
                        for (WeixinInfo weixinInfo : selectedMembers)
                        {
                            addId += weixinInfo.getId() + ",";
                        }
                        if (addId.endsWith(","))
                        {
                            addId = addId.substring(0, addId.length() - 1);
                        }
                        ChatManager chatManager = new ChatManager(activity);
                        // Announces the removal to the group, passing the current user, the
                        // removed ids and the sequence one below the one the callback received, so
                        // 42 is sent as "41".
                        chatManager.sendGroupMessage(6,
                                "" + groupId,
                                LoginUtil.getMemberID(),
                                addId,
                                "" + (sequence - 1L),
                                LoginUtil.getMemberID());
                        // The local chat-list row is updated only if one exists for this group and
                        // user; the member list goes into reserve1 and the creator's phone into
                        // reserve2.
                        if (listInfo != null)
                        {
                            listInfo.setLoginNum(currentUser);
                            listInfo.setReserve1(memberList);
                            listInfo.setReserve2(group.getCreateUserTel());
                            MessageManager.getInstance(activity).updateListInfoNameById(listInfo);
                        }
                        // The caller gets the refreshed member list under extra_members as a
                        // single string, not the string list the constructor read under that key.
                        Intent payload = new Intent().putExtra("extra_members", memberList);
                        activity.setResult(Activity.RESULT_OK, payload);
                    }
                    activity.finish();
                }
                
                @Override
                public void onError(int errorCode, String message)
                {
                    // The screen stays open so the user can retry; the Activity posts Toast and
                    // stopLoading to the UI thread.
                    view.Toast("删除失败");
                    view.stopLoading();
                }
            });
        }
        else
        {
            activity.finish();
        }
    }
    
    @Override
    public void removeMember(WeixinInfo member)
    {
        // The view's adapter drops the member from the selection and reports the change, which
        // comes back here as update().
        view.removeMember(member);
    }
    
    @Override
    public void filterMembers(String keyword)
    {
        // An empty keyword shows the full list again.
        if (StringUtils.isEmpty(keyword))
        {
            view.showMembers(members);
        }
        else
        {
            List<WeixinInfo> filtered = new ArrayList<>();
            // With no members loaded, the displayed list is left as it is.
            if (members == null || members.isEmpty())
            {
                return;
            }
            for (WeixinInfo memberInfo : members)
            {
                if (matchesKeyword(memberInfo, keyword))
                {
                    filtered.add(memberInfo);
                }
            }
            view.showMembers(filtered);
        }
    }
    
    @Override
    public void update()
    {
        // Called through onMemberChanged after every toggle or removal; the count label and the
        // chip strip both read this same list.
        selectedMembers = view.getSelectedMembers();
        view.updateCommitCount(selectedMembers.size());
        view.showSelectedMembers(selectedMembers);
    }
    
    /**  
     * @方法说明: 通过关键字查询员工
     */
    private boolean matchesKeyword(WeixinInfo info, String keyword)
    {
        // An empty keyword matches everyone; filterMembers never passes one, since it handles that
        // case first.
        if (StringUtils.isEmpty(keyword))
        {
            return true;
        }
        
        // Case-insensitive substring match over six fields in turn, stopping at the first hit,
        // with empty fields skipped. For example, "ZH" matches a spell of "zhangsan".
        String lowerCaseKeyword = keyword.toLowerCase();
        
        // 检查各个字段
        if (StringUtils.isNotEmpty(info.getMemberName())
                && info.getMemberName().toLowerCase().contains(lowerCaseKeyword))
        {
            return true;
        }
        if (StringUtils.isNotEmpty(info.getTelNum()) && info.getTelNum().toLowerCase().contains(lowerCaseKeyword))
        {
            return true;
        }
        if (StringUtils.isNotEmpty(info.getJobNum()) && info.getJobNum().toLowerCase().contains(lowerCaseKeyword))
        {
            return true;
        }
        if (StringUtils.isNotEmpty(info.getSpell()) && info.getSpell().toLowerCase().contains(lowerCaseKeyword))
        {
            return true;
        }
        if (StringUtils.isNotEmpty(info.getFirstSpell())
                && info.getFirstSpell().toLowerCase().contains(lowerCaseKeyword))
        {
            return true;
        }
        if (StringUtils.isNotEmpty(info.getShortNum()) && info.getShortNum().toLowerCase().contains(lowerCaseKeyword))
        {
            return true;
        }
        return false;
    }
}
