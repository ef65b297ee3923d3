/*
 * Drives the settings screen of a group chat: it loads the group's stored list entry, fills the
 * view from it, and turns user actions into screen launches, contact pickers or GroupOp requests.
 * In that entry, reserve1 holds the comma-separated member IDs and reserve2 is compared with the
 * logged-in member ID. memberIds is rebuilt from reserve1 on every refreshView and is shared by
 * the picker filters, the QR screen and the add/remove diffing. A successful add or remove goes
 * through onGroupUpdated, which rewrites the stored entry from the server JSON, sends a group
 * notice and refreshes the view on the UI thread. onActivityResult handles results from the
 * sub-screens, and cleanup sets this screen's own result.
 */
package com.bramero.vwechat.ui.im.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.androidrn.RNCommonModel;
import com.bramero.vwechat.androidrn.RNReceiveActivity;
import com.bramero.vwechat.groupmanage.model.GroupManageModel;
import com.bramero.vwechat.groupmanage.model.IGroupManageModel;
import com.bramero.vwechat.netty.model.TaskGroup;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactConfirmButtonStyle;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactItem2;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.im.ChangeGroupNameActivity;
import com.bramero.vwechat.ui.im.FindChatActivity;
import com.bramero.vwechat.ui.im.GroupDetailSetting;
import com.bramero.vwechat.ui.im.TwoDimensionalBarCodeActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.util.Nulls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class MsgConfigGroupPresenterImpl implements MsgConfigGroupPresenter
{

    private MsgConfigGroupView view;

    /**
     * Used as the list key and also parsed to a long for GroupOp calls, so it must be numeric text
     * or parsing throws NumberFormatException.
     */
    private String groupId;

    /**
     * The two request codes let onActivityResult tell the detail-settings result apart from the
     * rename result.
     */
    private final int requestCodeGroupDetail = 16;

    private final int requestCodeChangeName = 17;

    private IGroupManageModel groupManageModel = new GroupManageModel();

    /**
     * The same list object for the presenter's lifetime: it is only cleared and refilled, which
     * keeps the ArrayList cast in showQrCode valid.
     */
    private List<String> memberIds = new ArrayList<>();

    private MessageManager messageManager = MessageManager.getInstance();

    /**
     * Reads and writes pinned chats in the "topChatId" preferences file, the same file name the
     * one-to-one presenter uses.
     */
    private MsgConfigModel configModel;

    /**
     * Replaced by a fresh read from storage in onGroupUpdated, so later actions see the updated
     * member list and name.
     */
    private ChatListInfo listInfo;

    /**
     * Starts empty, is replaced by whatever the detail-settings screen returns, and is finally
     * delivered by cleanup.
     */
    private Intent resultIntent = new Intent();

    MsgConfigGroupPresenterImpl(MsgConfigGroupView view, String groupId)
    {
        // The order matters: refreshView dereferences listInfo, so the entry must be loaded first,
        // and a stored entry for this group and user has to exist.
        configModel = new MsgConfigModelImpl(VWeChatApplication.getApplication()
                .getSharedPreferences("topChatId", Context.MODE_PRIVATE));
        this.view = view;
        this.groupId = groupId;
        listInfo = messageManager.getListInfoByListId(groupId,
                LoginUtil.getMemberID());
        this.view.setTopChecked(configModel.isTopChat(groupId));
        refreshView();
    }

    // 退出
    @Override
    public void exit()
    {
        // The logged-in member ID fills both user parameters, so the request removes the current
        // user from the group.
        GroupOp.getInstance(view.getActivity()).quitGroup(Long.valueOf(groupId),
        // 群id
                LoginUtil.getMemberID(),// 发起人
                LoginUtil.getMemberID(),// 操作人
                new GroupOp.ResultCallback()
                {

                    @Override
                    public void onSuccess(String msg, long maxSeq)
                    {
                        // Local list entry and message details are deleted before the screen
                        // closes, so nothing of the group remains in local storage.
                        messageManager.deleteListNoWhat(groupId,
                                LoginUtil.getMemberID());
                        messageManager.deleteDetailListInfos(groupId,
                                LoginUtil.getMemberID());
                        Intent noticeIntent = new Intent();
                        noticeIntent.putExtra("QuitGroup", true);
                        // The result is set before finish so the calling screen receives the
                        // QuitGroup flag.
                        view.getActivity().setResult(Activity.RESULT_OK,
                                noticeIntent);
                        // A global broadcast on this action with type 99 carries the group ID as
                        // closeId to its receivers.
                        Intent intentBroadcast = new Intent("com.bramero.vwechat.V3");
                        intentBroadcast
                                .putExtra("type", 99);
                        intentBroadcast.putExtra("closeId", groupId);
                        view.getActivity().sendBroadcast(intentBroadcast);
                        view.getActivity().finish();
                    }

                    @Override
                    public void onError(int code, String msg)
                    {
                        // Codes 1 and 2 show connection and timeout messages; only -3001 also
                        // closes the screen; every other code shows a generic failure.
                        if (code == 1)
                        {
                            view.Toast("网络连接错误！");
                        }
                        else if (code == 2)
                        {
                            view.Toast("请求超时！");
                        }
                        else if (code == -3001)
                        {
                            view.Toast("您已不在该群组！");
                            view.getActivity().finish();
                        }
                        else
                        {
                            view.Toast("退出群组失败！");
                        }
                    }
                });
    }

    // 修改名称
    @Override
    public void changeGroupName()
    {
        Intent i = new Intent(view.getActivity(), ChangeGroupNameActivity.class);
        i.putExtra("groupName", listInfo.getSenderName());
        i.putExtra("taskId", groupId);
        // Request code 17 routes the new name into the rename branch of onActivityResult.
        view.getActivity().startActivityForResult(i, requestCodeChangeName);
    }

    // 添加成员
    @Override
    public void addMember()
    {
        // The flag values are passed to the builder as they stand; current members are excluded
        // via memberIds and the corp ID is set as the search keyword.
        new ContactsBuilder().addFlags(2)
                .addFlags(16)
                .addFlags(64)
                .addFlags(4096)
                .addFlags(32768)
                .setExcludedIds(memberIds) // 屏蔽已经加入的成员
                .setPlaceholder("search_history_chat")
                .setSearchKeyword(LoginUtil.getCorpID())
                // 设置搜索关键字
                .setItemProvider(new ContactsItemProviderImpl()
                {
                    @Override
                    public ContactItem provideContactItem(WeixinInfo info,
                            PickMode pickMode)
                    {
                        // Existing members and the current user are rendered as ContactItem2;
                        // everyone else gets the default item.
                        if (memberIds.contains(info.getId())
                                || info.getId().equals(LoginUtil.getMemberID()))
                        {
                            return new ContactItem2(info, pickMode);
                        }
                        return super.provideContactItem(info, pickMode);
                    }
                })
                .setCallback(
                        new ContactCallback.ContactCallbackImpl()
                        {
                            @Override
                            public boolean onPickResult2(
                                    List<WeixinInfo> selectedContacts,
                                    CountDownLatch countDownLatch, Context context)
                            {
                                // addMembers runs first and starts the network request, and then
                                // the base handling finishes the pick with the same list and
                                // latch.
                                addMembers(selectedContacts);
                                return super.onPickResult(selectedContacts,
                                        countDownLatch);
                            }

                            @Override
                            public boolean onGroupClick()
                            {
                                return true;
                            }

                            @Override
                            public boolean onPick(WeixinInfo contactItem,
                                    List<WeixinInfo> selectedContacts)
                            {
                                // Returning false for the user's own ID keeps them from picking
                                // themself.
                                return !contactItem.getId().equals(
                                        LoginUtil.getMemberID());
                            }

                            @Override
                            public boolean onUnpick(WeixinInfo contactItem,
                                    List<WeixinInfo> selectedContacts)
                            {
                                // Re-splits reserve1 on each call and refuses to unpick anyone
                                // already listed there.
                                return !Arrays.asList(listInfo.getReserve1().split(",")).contains(contactItem.getId());
                            }

                        }).start(view.getActivity());
    }

    // 打开设置页面
    @Override
    public void openSettings()
    {
        Intent intent = new Intent(view.getActivity(),
                GroupDetailSetting.class);
        intent.putExtra("taskId", groupId);
        intent.putExtra("currentNum", LoginUtil.getMemberID());
        // Request code 16 sends this screen's result to the detail branch of onActivityResult.
        view.getActivity().startActivityForResult(intent, requestCodeGroupDetail);
    }

    // 显示二维码
    @Override
    public void showQrCode()
    {
        Intent intent = new Intent(view.getActivity(),
                TwoDimensionalBarCodeActivity.class);
        intent.putExtra("groupName", listInfo.getSenderName());
        intent.putExtra("taskId", groupId);
        // Safe cast because memberIds is created as an ArrayList and never reassigned.
        intent.putExtra("members", (ArrayList<String>) memberIds);
        view.getActivity().startActivity(intent);
    }

    // 删除成员
    @Override
    public void removeMember()
    {

        // Only members found in local contact storage can be offered; if none are found, no picker
        // opens.
        List<WeixinInfo> localContants = new WeixinService().getGroupMemberByIds(memberIds);

        if (Nulls.isEmpty(localContants))
        {
            return;
        }
        // Every found member starts preselected, and the confirm button shows delete text on the
        // delete background.
        new ContactsBuilder().addFlags(2)
                .addFlags(64)
                .setPlaceholder("search_history_chat")
                .setConfirmButtonStyle(
                        new ContactConfirmButtonStyle.ContactConfirmButtonStyleImpl()
                        {

                            @Override
                            public String getText()
                            {
                                return "删除";
                            }

                            @Override
                            public int getBackgroundRes()
                            {
                                return R.drawable.button_del;
                            }
                        }).setSelectedContacts(localContants)
                .setCallback(
                        new ContactCallback.ContactCallbackImpl()
                        {
                            @Override
                            public boolean onPickResult(
                                    List<WeixinInfo> selectedContacts,
                                    CountDownLatch countDownLatch)
                            {
                                // The contacts still selected at confirm time are the ones
                                // removed.
                                deleteMembers(selectedContacts);
                                return super.onPickResult(selectedContacts,
                                        countDownLatch);
                            }
                        }).start(view.getActivity());
    }

    @Override
    public void toggleTopChat()
    {
        // Writes the opposite of the stored flag, then re-reads it so the checkbox shows what was
        // actually saved; with null preferences it stays unchecked.
        boolean isTop = configModel.isTopChat(groupId);
        configModel.updateTopChat(!isTop, groupId);
        view.setTopChecked(configModel.isTopChat(groupId));
    }

    @Override
    public void reportGroup()
    {
        WeixinService weixinService = new WeixinService(view.getActivity());
        // reserve2 is used as a member ID to look up a phone number for the report payload.
        String telNum = weixinService.getWeixinMenberTelByID(listInfo
                .getReserve2());
        WritableMap writeMap = new WritableNativeMap();
        writeMap.putString("complainId", listInfo.getListID());
        // "2" marks a group report here; the one-to-one presenter sends "1".
        writeMap.putString("from", "2");
        writeMap.putString("creatorTel", telNum);
        writeMap.putString("creatorId", listInfo.getReserve2());
        // The React Native host screen is started before the message is posted to the
        // "complain/complainMain" route.
        view.getActivity().startActivity(new Intent(view.getActivity(), RNReceiveActivity.class));
        RNCommonModel.sendMsgToRN("complain/complainMain", writeMap);
    }

    @Override
    public void searchChat()
    {
        Intent intent = new Intent(view.getActivity(),
                FindChatActivity.class);
        // The search screen gets the group ID, the group name and the current member ID.
        intent.putExtra("taskId", groupId);
        intent.putExtra("taskName", listInfo.getSenderName());
        intent.putExtra("currentNum", LoginUtil.getMemberID());
        view.getActivity().startActivity(intent);
    }

    /**
     * The ID string keeps only contacts that are current members, e.g. memberIds [a,b,c] and
     * selection [b,x] give "b". The full selection still goes to removeGroupMembers, and the
     * string is used only in the notice.
     */
    private void deleteMembers(List<WeixinInfo> deletedContacts)
    {
        StringBuilder members = new StringBuilder();
        for (WeixinInfo info : deletedContacts)
        {
            String memberId = info.getId();

            if (memberIds.contains(memberId))
            {
                if (members.length() > 0)
                {
                    members.append(",");
                }
                members.append(memberId);
            }
        }
        // Loading stops in onGroupUpdated on success or in onError.
        view.startLoading();
        final String ids = members.toString();
        groupManageModel.removeGroupMembers(view.getActivity(), Long.parseLong(groupId),
                deletedContacts, new GroupOp.ResultCallback()
                {
                    @Override
                    public void onSuccess(String msg, long maxSeq)
                    {
                        onGroupUpdated(msg);
                        ChatManager chatManager = new ChatManager(view.getActivity());
                        // Notice type 6 is sent with the removed IDs; maxSeq - 1 is computed
                        // before the string concatenation, so maxSeq 42 gives "41".
                        chatManager.sendGroupNotice(6,
                                groupId, LoginUtil.getMemberID(), ids,
                                maxSeq - 1 + "", LoginUtil.getMemberID());

                    }

                    @Override
                    public void onError(int code, String msg)
                    {
                        view.Toast("删除失败");
                        view.stopLoading();
                    }
                });
    }

    // 刷新界面
    private void refreshView()
    {
        // The member count is the number of comma-separated parts, e.g. "a,b,c" gives 3.
        view.setTitleText(String.format("聊天信息(%d人)",
                listInfo.getReserve1().split(",").length));
        view.setName(listInfo.getSenderName());
        String[] infos = listInfo.getReserve1().split(",");// 成员列表

        memberIds.clear();
        memberIds.addAll(Arrays.asList(infos));

        List<WeixinInfo> info = new WeixinService().getGroupAllMemberByIds(memberIds);

        // The owner flag is true only when the logged-in member ID equals reserve2.
        view.showMembers(info, LoginUtil.getMemberID().equals(
                listInfo.getReserve2()));

    }

    /**
     * An empty or null selection shows a toast and returns before loading starts.
     */
    private void addMembers(List<WeixinInfo> selList)
    {
        if (selList == null || selList.size() == 0)
        {
            view.Toast("请至少添加一人");
            return;
        }
        StringBuilder members = new StringBuilder();
        // Skips people already in the group, e.g. memberIds [a,b] and selection [b,c,d] give
        // "c,d".
        for (WeixinInfo info : selList)
        {
            String memberId = info.getId();
            if (memberIds.contains(memberId))
            {
                continue;
            }

            if (members.length() > 0)
            {
                members.append(",");
            }
            members.append(memberId);
        }
        view.startLoading();
        final String ids = members.toString();
        GroupOp.getInstance(view.getActivity()).addGroupMembers(
                Long.parseLong(groupId),
                // 群id
                LoginUtil.getMemberID(),// 操作人
                ids, new GroupOp.ResultCallback()
                {

                    @Override
                    public void onSuccess(String msg, long maxSeq)
                    {
                        onGroupUpdated(msg);
                        ChatManager chatManager = new ChatManager(view.getActivity());
                        // Notice type 4 reports the added IDs, with the sequence computed the same
                        // way as in deleteMembers.
                        chatManager.sendGroupNotice(
                                4,
                                groupId + "", LoginUtil.getMemberID(), ids,
                                maxSeq - 1 + "", LoginUtil.getMemberID());
                    }

                    @Override
                    public void onError(int code, String msg)
                    {

                        if (code == 1)
                        {
                            view.Toast("网络连接错误！");
                        }
                        else if (code == 2)
                        {
                            view.Toast("请求超时！");
                        }
                        else if (code == -3001)
                        {
                            view.Toast("您已不在该群组！");
                            // Unlike the other codes, -3001 hands off to the view's exit hook.
                            view.exit();
                        }
                        else
                        {
                            view.Toast("群组加人失败！");
                        }
                        // Reached after every error branch, so loading never stays on after a
                        // failure.
                        view.stopLoading();
                    }
                });
    }

    @Override
    public void cleanup()
    {
        // Hands the member ID list and the current name back to the caller, into whichever intent
        // resultIntent now holds.
        resultIntent.putExtra("taskPhone", listInfo.getReserve1());
        resultIntent.putExtra("groupName", listInfo.getSenderName());
        view.getActivity().setResult(Activity.RESULT_OK, resultIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == requestCodeGroupDetail)
        {
            // The returned data is kept whatever the result code; only RESULT_OK forwards it and
            // closes this screen at once.
            resultIntent = data;
            if (resultCode == Activity.RESULT_OK)
            {
                view.getActivity().setResult(Activity.RESULT_OK, data);
                view.getActivity().finish();
            }
        }
        else if (requestCode == requestCodeChangeName && resultCode == Activity.RESULT_OK)
        {
            // 更改群名称
            String newName = data.getStringExtra("groupName");
            // Only the in-memory entry and the shown name change here; nothing is written through
            // messageManager.
            listInfo.setSenderName(newName);
            view.setName(listInfo.getSenderName());
        }
    }

    private void onGroupUpdated(String json)
    {
        view.stopLoading();
        // The server reply is parsed as a TaskGroup to get the new member list and creator value.
        TaskGroup taskGroup = JSON.parseObject(json, TaskGroup.class);
        String currentNum = LoginUtil.getMemberID();
        // The entry is re-read from storage, not taken from the cached listInfo, before it is
        // patched and saved.
        listInfo = messageManager
                .getListInfoByListId(groupId, currentNum);

        if (listInfo != null)
        {
            listInfo.setReserve1(taskGroup.getTaskMembers());
            listInfo.setReserve2(taskGroup.getCreateUserTel());

            // A stored isDel of "true" is switched to "false" before the entry is written back.
            if ("true".equals(listInfo.getIsDel()))
            {
                listInfo.setIsDel("false");
            }
            messageManager.updateListInfoNameById(listInfo);
        }
        // Local broadcasts go out on these two actions to whoever registered for them.
        LocalBroadcastManager.getInstance(view.getActivity()).sendBroadcast(new Intent("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close"));
        LocalBroadcastManager.getInstance(view.getActivity()).sendBroadcast(new Intent("com.bramero.vwechat.ui.contact.ContactsActivity"));
        // refreshView touches views, so it is posted to the UI thread instead of running on the
        // callback's thread.
        view.getActivity().runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                refreshView();
            }
        });

    }
}
