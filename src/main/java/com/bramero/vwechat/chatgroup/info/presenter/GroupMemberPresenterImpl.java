/*
 * Base presenter for a chat group's member screen. It holds the current group, opens contact
 * pickers to add or remove members, runs the quit and dissolve confirmations, and reacts to group
 * pushes. Each user action sends a RequestNetty call. That call's listener updates the cached
 * member string, stops the loading indicator, and then either calls optView.onChanged or closes
 * the page. setGroup must come before init, which points the push receiver at the group id and
 * registers it; stopListening unregisters it. The group field and memberIds are shared between the
 * public actions, the picker callbacks and the listeners.
 */
package com.bramero.vwechat.chatgroup.info.presenter;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.chatgroup.info.view.GroupMemberOptView;
import com.bramero.vwechat.chatgroup.members.view.GroupMembersActivity;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;
import com.bramero.vwechat.network.observer.MyGroupChangedReceive;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactConfirmButtonStyle;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactItem2;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.Nulls;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public abstract class GroupMemberPresenterImpl implements IGroupMemberPresenter, MyGroupChangedReceive.OnGroupChanged {
    //群聊信息对象
    protected GroupBean group;
    /**
     * Every listener, dialog and picker reaches the Activity through optView.getActivity().
     */
    GroupMemberOptView optView;
    /**
     * The receiver is built with group id 0 and the current member's id; init swaps in the real
     * group id before registering. onGroupTypeChanged treats types 8 and 3 as ending notices and
     * any other type as a redraw.
     */
    private MyGroupChangedReceive groupReceiver = new MyGroupChangedReceive(0L, LoginUtil.getMemberID(), Arrays.asList(
            8, 3, 5, 4
    ), this);
    /**
     * Answers fetchGroupMembers' sync request. On success it compares the cached member string
     * with the server's and only asks the view to redraw when they differ; it does not store the
     * new string.
     */
    private IRequestListener memberRefreshListener = new IRequestListener() {
        @Override
        public void onSuccess(Object data) {
            if (data instanceof VWTProtocol.MyGroup) {
                VWTProtocol.MyGroup myGroup = (VWTProtocol.MyGroup) data;
                if (!group.getGroupMembers().equals(myGroup.getGroupMembers())) {
                    optView.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            optView.onChanged();
                        }
                    });
                }
            }
        }

        @Override
        public void onFailed(Object data) {
            // The payload is expected to be the Integer error code.
            final int code = (int) data;
            optView.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For -3008 or -3007 the local group record is deleted and a notice is stored
                    // and shown; confirming that notice finishes the Activity. Any other code is
                    // ignored.
                    if (code == -3008 || code == -3007) {
                        GroupDataBase.deleteGroup(group);
                        ChatManager chatManager = new ChatManager(optView.getActivity());
                        chatManager.insertGroupNotice(group, "管理员已更新群成员，群组已解散", System.currentTimeMillis());
                        GroupMemberPresenterImpl.this.showNotice("管理员已更新群成员，群组已解散");
                    }
                }
            });

        }
    };
    /**
     * Holds the current member ids minus the logged-in user. showAddMembers rebuilds it each time
     * the add picker opens, and the item provider and addMemberCallback.onUnpick read it while
     * that picker is open.
     */
    private final List<String> memberIds = new ArrayList<>();
    /**
     * On success the server's member list replaces the cached string, so later pickers and
     * comparisons start from it. The redraw and toast go through runOnUiThread.
     */
    IRequestListener deleteMemberListener = new IRequestListener() {
        @Override
        public void onSuccess(Object data) {
            VWTProtocol.MyGroup myGroup = (VWTProtocol.MyGroup) data;
            group.setGroupMembers(myGroup.getGroupMembers());
            optView.stopLoading();
            optView.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    optView.onChanged();
                    optView.Toast("删除人员成功");
                }
            });
        }

        @Override
        public void onFailed(Object data) {
            // A null or non-Integer payload fails the cast, which is caught and turned into code
            // 0, so it reaches the generic "delete failed" toast.
            int code;
            try {
                code = (int) data;
            } catch (Exception e) {
                e.printStackTrace();
                code = 0;
            }
            // For -3010 or -3009 a notice is stored, the local group is deleted and the page
            // closes through finishActivity instead of showing a failure toast.
            if (code == -3010 || code == -3009) {
                ChatManager chatManager = new ChatManager(optView.getActivity());
                chatManager.insertGroupNotice(group, String.format("您%s", "已解散群组"), System.currentTimeMillis());
                GroupDataBase.deleteGroup(group);
                optView.stopLoading();
                finishActivity();
                return;
            }
            optView.stopLoading();
            optView.Toast("删除人员失败");
        }
    };
    /**
     * Works like deleteMemberListener: on success the server's member list replaces the cached one
     * before the view redraws.
     */
    private IRequestListener addMemberListener = new IRequestListener() {
        @Override
        public void onSuccess(Object data) {
            VWTProtocol.MyGroup myGroup = (VWTProtocol.MyGroup) data;
            group.setGroupMembers(myGroup.getGroupMembers());
            optView.stopLoading();
            optView.Toast("添加人员成功");
            optView.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    optView.onChanged();
                }
            });
        }

        @Override
        public void onFailed(Object data) {
            optView.stopLoading();
            optView.Toast("添加人员失败");
        }
    };

    /**
     * The group is not set here; callers pass it through setGroup, and most actions return early
     * while it is null.
     */
    public GroupMemberPresenterImpl(GroupMemberOptView optView) {
        this.optView = optView;
    }

    @Override
    public void showDeleteMembers() {
        if (group == null) {
            return;
        }
        // Re-reads the group through GroupsModel by id rather than using the cached field. The
        // current user's id is dropped so they are never offered for removal.
        GroupsModel model = new GroupsModel();
        GroupBean groupminc = model.getGroupById(group.getGroupId());
        String[] membersStr = groupminc.getGroupMembers().split(",");
        List<String> tempM = new ArrayList<>();
        tempM.addAll(Arrays.asList(membersStr));
        tempM.remove(LoginUtil.getMemberID());
        WeixinService service = new WeixinService();
        List<WeixinInfo> weixinInfos = service.getGroupMemberByIds(tempM);
        // If no member resolves to a contact there is nothing to remove, so no picker opens.
        if (Nulls.isEmpty(weixinInfos)) {
            return;
        }
        // The same list is passed as the preselected contacts and to DeleteContactCallback, whose
        // threshold checks count against it.
        new ContactsBuilder()
                .addFlags(2).addFlags(64)
                .setConfirmButtonStyle(new ContactConfirmButtonStyle.ContactConfirmButtonStyleImpl() {
                    @Override
                    public int getBackgroundRes() {
                        return R.drawable.button_del;
                    }

                    @Override
                    public String getText() {
                        return "删除";
                    }
                })
                .setSelectedContacts(weixinInfos)
                .setPlaceholder("search_history_group")
                .setCallback(new DeleteContactCallback(weixinInfos))
                .start(optView.getActivity());
    }

    @Override
    public void init() {
        // Without a group the user sees a notice whose button closes the screen. Otherwise a
        // non-numeric group id throws before register; the exception is printed and no pushes are
        // received.
        if (group == null) {
            showNotice("该群已被解散");
        } else {
            try {
                groupReceiver.setGroupId(Long.parseLong(group.getGroupId()));
                groupReceiver.register();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showAddMembers() {
        if (group == null) {
            return;
        }
        try {
            // Splitting the cached string and removing the current user's id (first occurrence
            // only) fills memberIds; e.g. "a,b,me" becomes [a, b].
            ArrayList<String> members = new ArrayList<>(
                    Arrays.asList(group.getGroupMembers().split(",")));
            memberIds.clear();
            memberIds.addAll(members);
            memberIds.remove(LoginUtil.getMemberID());
            new ContactsBuilder()
                    .addFlags(2).addFlags(16).addFlags(4096).addFlags(64).addFlags(32768)
                    .setExcludedIds(memberIds)
                    .setItemProvider(new ContactsItemProviderImpl() {
                        @Override
                        public ContactItem provideContactItem(WeixinInfo weixinInfo,
                                                              PickMode pickMode) {
                            if (memberIds.contains(weixinInfo.getId())
                                    || weixinInfo.getId().equals(LoginUtil.getMemberID())) {
                                return new ContactItem2(weixinInfo, pickMode);
                            }
                            return super.provideContactItem(weixinInfo, pickMode);
                        }
                    })
                    .setSearchKeyword(LoginUtil.getCorpID())
                    .setTitle("添加群成员").setCallback(addMemberCallback)
                    .setPlaceholder("search_history_group")
                    .start(optView.getActivity());
        } catch (Exception e) {
            // Any failure while building or starting the picker, such as a null member string,
            // ends in a short "operation failed" toast.
            Toast.makeText(optView.getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showGroupMembers() {
        // The member list opens even without a group, with an empty id.
        if (group == null) {
            GroupMembersActivity.start(optView.getActivity(), "");
        } else {
            GroupMembersActivity.start(optView.getActivity(), group.getGroupId());
        }
    }

    @Override
    public void quitOrDissolveGroup() {
        if (group == null) {
            return;
        }
        try {
            // The creator gets the dissolve dialog. Anyone else confirms quitting, which starts
            // loading and sends quitGroup, answered by quitGroupListener.
            if (LoginUtil.getMemberID().equals(group.getCreateUserId())) {
                showDissolveDialog();
            } else {
                new MyAlertDialog.Builder(optView.getActivity()).setTitle("提示").setCancelable(false).setMessage("删除并退出群组").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        optView.startLoading();
                        final long groupId = Long.parseLong(group.getGroupId());
                        RequestNetty.quitGroup(groupId, quitGroupListener);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        } catch (Exception e) {
            // Only exceptions raised while choosing and building the dialog reach this catch; the
            // click handlers run later, outside it.
            Toast.makeText(optView.getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
            optView.stopLoading();
        }
    }

    @Override
    public void stopListening() {
        // Failures from unregister are printed and ignored.
        try {
            groupReceiver.unregister();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the screen after a delete hits a group-ending code; it is protected and can be
     * overridden by subclasses.
     */
    protected void finishActivity() {
        optView.getActivity().finish();
    }

    /**
     * Picker callback for removals. members is the full offered list (everyone but the current
     * user), and both threshold checks measure what would remain against it.
     */
    private class DeleteContactCallback extends ContactCallback.ContactCallbackImpl {
        List<WeixinInfo> members;

        DeleteContactCallback(List<WeixinInfo> members) {
            this.members = members;
        }

        @Override
        public boolean onPick(WeixinInfo weixinInfo, List<WeixinInfo> contacts) {
            if (members != null && contacts != null) {
                // Warns when fewer than 3 offered members would stay: with 4 offered and 2 picked,
                // 4 - 2 = 2 < 3, so the toast appears. The pick still proceeds through
                // super.onPick.
                if (members.size() - contacts.size() < 3) {
                    optView.Toast("本群人数不足3人，将被解散");
                }
            }
            return super.onPick(weixinInfo, contacts);
        }

        @Override
        public boolean onPickResult(List<WeixinInfo> contacts, CountDownLatch countDownLatch) {
            boolean result = false;
            List<String> ids = new ArrayList<>();
            ids.clear();
            if (contacts.size() != 0) {
                result = true;
                for (int i = 0; i < contacts.size(); i++) {
                    ids.add(contacts.get(i).getId());
                }
                // Deletes at once when at least 2 offered members remain: 4 offered with 2 picked
                // leaves 2. Picking 3 leaves 1, so the pick goes to confirmDeleteMembers for a
                // dialog. A null members list skips the dialog, and an empty pick sends nothing
                // and returns false.
                if (members == null || members.size() - ids.size() >= 2) {
                    optView.startLoading();
                    long groupId = Long.parseLong(group.getGroupId());
                    RequestNetty.deleteMembers(groupId, ids, deleteMemberListener);
                } else {
                    confirmDeleteMembers(ids);
                }
            }
            // The latch is counted down on every path, including an empty pick, so whoever waits
            // on it is released.
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
            return result;
        }
    }

    /**
     * Shows the dialog through runOnUiThread, so the caller's thread does not matter. The delete
     * request, answered by deleteMemberListener, is sent only on confirm.
     */
    protected void confirmDeleteMembers(final List<String> ids) {
        optView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MyAlertDialog.Builder(optView.getActivity()).setTitle("提示").setCancelable(false).setMessage("请确认是否删除人员并解散本群").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        optView.startLoading();
                        long groupId = Long.parseLong(group.getGroupId());
                        RequestNetty.deleteMembers(groupId, ids, deleteMemberListener);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });
    }

    /**
     * 显示解散群对话框
     */
    public void showDissolveDialog() {
        // Confirming starts loading and sends dissolveGroup; the result arrives at
        // dissolveGroupListener.
        if (group == null) {
            return;
        }
        new MyAlertDialog.Builder(optView.getActivity())
                .setTitle("提示").setCancelable(false)
                .setMessage("退出后将解散该群").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                optView.startLoading();
                final long groupId = Long.parseLong(group.getGroupId());
                RequestNetty.dissolveGroup(groupId, dissolveGroupListener);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * On success it removes the local group record and closes the page. If that delete throws,
     * onFailed(null) runs, the null payload becomes code 0, and a "quit failed" toast is shown.
     */
    private IRequestListener quitGroupListener = new IRequestListener() {
        @Override
        public void onSuccess(Object data) {
            try {
                GroupDataBase.deleteGroup(group);
            } catch (Exception e) {
                onFailed(null);
                return;
            }
            optView.stopLoading();
            optView.Toast("退出成功");
            closePage();
        }

        @Override
        public void onFailed(Object data) {
            int code;
            try {
                code = (int) data;
            } catch (Exception e) {
                e.printStackTrace();
                code = 0;
            }
            // For -3009 or -3008 a quit notice is stored and the quit is treated as done through
            // onSuccess(null). If that local delete then throws, onFailed(null) yields code 0, so
            // the two calls cannot loop.
            if (code == -3009 || code == -3008) {
                ChatManager chatManager = new ChatManager(optView.getActivity());
                chatManager.insertGroupNotice(group, "您已退出该群", System.currentTimeMillis());
                onSuccess(null);
                return;
            }
            optView.stopLoading();
            optView.Toast("退出失败");
        }
    };
    /**
     * Does the same local cleanup as quitGroupListener, but a server failure is never treated as
     * success. closePage and the following finish both finish the same Activity.
     */
    private IRequestListener dissolveGroupListener = new IRequestListener() {
        @Override
        public void onSuccess(Object data) {
            try {
                GroupDataBase.deleteGroup(group);
            } catch (Exception e) {
                onFailed(null);
                return;
            }
            optView.stopLoading();
            optView.Toast("解散成功");
            closePage();
            optView.getActivity().finish();
        }

        @Override
        public void onFailed(Object data) {
            optView.stopLoading();
            optView.Toast("解散失败");
        }
    };

    @Override
    public void setGroup(GroupBean group) {
        this.group = group;
    }

    /**
     * Picker callback for additions. It relies on memberIds having been filled by showAddMembers
     * for the picker it serves.
     */
    private ContactCallback addMemberCallback = new ContactCallback.ContactCallbackImpl() {

        @Override
        public boolean onUnpick(WeixinInfo weixinInfo, List<WeixinInfo> contacts) {
            // Returns false for anyone already in the group other than the current user, and true
            // otherwise.
            return !memberIds.contains(weixinInfo.getId());
        }

        @Override
        public boolean onPick(WeixinInfo weixinInfo, List<WeixinInfo> contacts) {
            if (contacts != null) {
                // Once 99 contacts are chosen, a further pick gets a toast and returns false.
                if (contacts.size() >= 99) {
                    optView.Toast("本群人数已达上线，无法新增");
                    return false;
                }
            }

            return super.onPick(weixinInfo, contacts);
        }

        @Override
        public boolean onPickResult(List<WeixinInfo> contacts, final CountDownLatch countDownLatch) {
            if (contacts != null && !contacts.isEmpty()) {
                try {
                    String allMembersOld = group.getGroupMembers();
                    List<String> tempMember = new ArrayList<>();
                    for (WeixinInfo info : contacts) {
                        // Only ids not already in the cached member string are sent; the string is
                        // split again for each contact.
                        if (!Arrays.asList(allMembersOld.split(",")).contains(info.getId())) {
                            tempMember.add(info.getId());
                        }
                    }
                    if (!tempMember.isEmpty()) {
                        // The group is capped at 100: with 95 current members, 5 new ids make 100
                        // and are sent, while 6 make 101 and are refused. This path counts the
                        // latch down itself and returns without calling super.
                        if (tempMember.size() + allMembersOld.split(",").length > 100) {
                            optView.Toast("本群人数已达上线，无法新增");
                            countDownLatch.countDown();
                            return false;
                        }
                        optView.startLoading();
                        RequestNetty.addMembers(Long.parseLong(group.getGroupId()), tempMember, addMemberListener);
                    }
                } catch (Exception e) {
                    // Errors such as a null member string or a non-numeric group id only produce a
                    // toast; the method still falls through to super.onPickResult.
                    optView.Toast("操作失败");
                }
            }
            return super.onPickResult(contacts, countDownLatch);
        }
    };

    //群聊成员展示点击事件
    @Override
    public void showMemberDetail(GroupMemberInfoBean info) {
        // Opens the tapped member's detail page; nothing happens until a group is set.
        if (group == null) {
            return;
        }
        PersonalDetailActivity.launch(optView.getActivity(), info.getMemberId());
    }

    //ui close
    public void closePage() {
        // The quit and dissolve listeners call this after the local group record is deleted.
        optView.getActivity().finish();
    }

    /**
     * Asks the server to sync the cached member list; memberRefreshListener handles the answer.
     * With fewer than 3 ids and infos given, ids present in infos are removed first: "a,b" with
     * infos holding a sends only [b]. Exceptions, such as when no group is set, are printed and
     * nothing is sent.
     */
    protected void fetchGroupMembers(List<GroupMemberInfoBean> infos) {
        try {
            String membersStr = group.getGroupMembers();
            final List<String> members = new ArrayList<>(Arrays.asList(membersStr.split(",")));
            // String.split drops trailing empty strings, so a string of only commas gives an empty
            // list and no request is sent.
            if (members.isEmpty()) {
                return;
            }
            if (infos != null && members.size() < 3) {
                for (GroupMemberInfoBean info : infos) {
                    if (members.contains(info.getMemberId())) {
                        members.remove(info.getMemberId());
                    }
                }
            }
            RequestNetty.syncMembers(Long.parseLong(group.getGroupId()), members, memberRefreshListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGroupTypeChanged(int type, VWTProtocol.MyGroup g) {
        // Pushes for other groups are ignored. This check dereferences group, so setGroup must
        // have been called, which init also needs before registering.
        if (!group.getGroupId().equals(String.valueOf(g.getGroupId()))) {
            return;
        }
        if (type == 8 || type == 3) {
            String msg = null;
            try {
                // getFrom is parsed as an integer code. If it is not an integer, the parse throws,
                // the exception is printed and msg stays null.
                int code = Integer.valueOf(g.getFrom());
                // A non-zero code picks the notice text from ChatManager. For -3009 the text is
                // prefixed with the operation members' names joined by "、"; for -3010 it is
                // prefixed with the creator's name.
                if (code != 0) {
                    msg = ChatManager.getNoticeByCode(code);
                    if (code == -3009) {
                        WeixinService weixinService = new WeixinService();
                        msg = weixinService.getMemberNameStrsAll(g.getOperationMembers().split(",")).replace(",", "、") + msg;
                    } else if (code == -3010) {
                        WeixinService weixinService = new WeixinService();
                        String managerName = weixinService.
                                getWeixinMenberNameByID(g.getCreateUserId(), optView.getActivity());
                        msg = managerName + msg;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Type 8 on a group that is neither destroyed nor marked least-organization shows a
            // removal notice naming the sender, or an administrator label when no name is found.
            // Every other case shows msg, or a dissolved-group notice naming the sender when msg
            // is empty.
            if (type == 8 && g.getDestroy() != 1 && !g.getIsLeastOrganization()) {
                WeixinService weixinService = new WeixinService();
                String fromId = weixinService.getWeixinMenberNameByID(g.getFrom(), null);
                showNotice(String.format("%s将您移出群聊", StringUtils.isEmpty(fromId) ? "管理员" : fromId));
            } else {
                if (StringUtils.isEmpty(msg)) {
                    WeixinService weixinService = new WeixinService();
                    String fromId = weixinService.getWeixinMenberNameByID(g.getFrom(), null);
                    showNotice(String.format("%s%s", StringUtils.isEmpty(fromId) ? "管理员" : fromId, "已解散群组"));
                } else {
                    showNotice(msg);
                }
            }
        } else {
            // Pushes arrive on the IM connection's thread; the view is redrawn on the screen's.
            optView.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    optView.onChanged();
                }
            });
        }
    }

    /**
     * The dialog is non-cancelable and its only button finishes the Activity, so every notice ends
     * the screen. Nothing is shown when the Activity is null, and any exception while building the
     * dialog is swallowed.
     */
    private void showNotice(final String msg) {
        if (optView.getActivity() != null) {
            optView.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new MyAlertDialog.Builder(optView.getActivity()).setTitle("提示").setCancelable(false).setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                optView.getActivity().finish();
                            }
                        }).show();
                    } catch (Exception e) {

                    }
                }
            });
        }
    }
}
