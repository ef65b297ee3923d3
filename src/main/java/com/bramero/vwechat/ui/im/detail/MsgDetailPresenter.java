/*
 * Connects a chat-detail screen to local message storage, group data and network requests. The
 * constructor registers a broadcast receiver for two actions, and release() undoes it, unregisters
 * any group-change receiver and shuts down the single-thread executor. For group chats, loadGroup
 * reads the group from the local database and treats a type-0 group with fewer than three members
 * as unavailable. It then starts a background fetch of members not stored locally, and the network
 * reply comes back through requestListener to the view. Unread-message records are sent as JSON on
 * the executor.
 */
package com.bramero.vwechat.ui.im.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.common.model.GroupMemberModel;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;
import com.bramero.vwechat.network.observer.MyGroupChangedReceive;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.message.db.MsgRelatedSharedPre;
import com.bramero.vwechat.ui.im.message.model.MsgRelatedModel;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.im.model.IMTypeMach;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MsgDetailPresenter {
    private MyGroupChangedReceive groupChangedReceiver;
    private MsgDetailView view;
    private MsgDetailActivity activity;
    private MessageManager messageManager;
    private GroupBean groupBean;
    /**
     * One worker thread, so sendUnReadMsgs tasks run one at a time in submit order until release()
     * shuts it down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Registration happens here, so each presenter must be paired with a release() call or the
     * receiver stays registered on the activity.
     */
    MsgDetailPresenter(MsgDetailView view) {
        this.view = view;
        activity = view.getContext();
        messageManager = MessageManager.getInstance(activity);
        // 注册监听
        IntentFilter filter = new IntentFilter("com.bramero.vwechat.V3");
        filter.addAction("SENT_SMS_ACTION");
        activity.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Does nothing unless the chat type maps to 3, the group case. The group-change receiver is
     * created once and reused by later calls, including the ones its own listener triggers. The
     * calling thread is blocked for 300 ms before the database read.
     */
    void loadGroup() {
        if (IMTypeMach.mach(view.getType()) == 3) {
            if (groupChangedReceiver == null) {
                groupChangedReceiver = new MyGroupChangedReceive(
                        IMGroupUtil.decodeGroupId(view.getTalkId()), LoginUtil.getMemberID(),
                        Arrays.asList(3, 8, 9, 4), groupChangedListener);
                groupChangedReceiver.register();
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The group id is decoded from the talk id, and the lookup is keyed by the logged-in
            // member id.
            groupBean = GroupDataBase.getGroup(LoginUtil.getMemberID(), String.valueOf(IMGroupUtil.decodeGroupId(view.getTalkId())));
            try {
                // 如果当前群聊不够三个人且类型为0，要把群聊屏蔽了
                if (null != groupBean) {
                    // Example: a type-0 group with members "a,b" splits into 2 entries, so it is
                    // dropped and the view is told the group was dissolved. Any exception here is
                    // only printed, and the group is kept.
                    if (groupBean.getType() == 0 && groupBean.getGroupMembers().split(",").length < 3) {
                        groupBean = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs before the availability check and returns at once when groupBean was cleared
            // above.
            fetchMissingMembers();
            if (groupBean == null) {
                onGroupUnavailable();
            } else {
                view.showGroupAvailable();
            }
        }
    }

    /**
     * Fires for the change types 3, 8, 9 and 4 given at registration, and reloads the group and
     * refreshes the header 500 ms later on the view's handler.
     */
    private MyGroupChangedReceive.OnGroupChanged groupChangedListener = new MyGroupChangedReceive.OnGroupChanged() {

        @Override
        public void onGroupTypeChanged(int type, VWTProtocol.MyGroup myGroup) {
            view.getHandler().postDelayed(new Runnable() {//延迟0.5秒重新查询
                @Override
                public void run() {
                    try {
                        loadGroup();
                        activity.refreshHeader();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }

    };

    private void fetchMissingMembers() {
        final GroupBean bean = groupBean;
        if (bean == null)
            return;

        // Runs off the calling thread; uses the group as it was when the thread was started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The local member read happens on the new thread, not the caller's.
                List<GroupMemberInfoBean> localMembers = new GroupMemberModel().getMembers(bean.getGroupId(), bean.getRoleId());
                try {
                    // Ids of locally stored members are removed and only the rest are requested.
                    // Example: members "1,2,3" with local members 1 and 3 requests ["2"].
                    List<String> members = new ArrayList<>(Arrays.asList(bean.getGroupMembers().split(",")));
                    if (members.isEmpty())
                        return;
                    if (localMembers != null) {
                        for (GroupMemberInfoBean m : localMembers) {
                            if (members.contains(m.getMemberId())) {
                                // remove(Object) drops only the first matching id.
                                members.remove(m.getMemberId());
                            }
                        }
                    }
                    //查询需要请求的群成员
                    RequestNetty.syncMembers(Long.parseLong(bean.getGroupId()), members, requestListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The reply reads the current groupBean field, which a later loadGroup may have replaced or
     * cleared since the request was made.
     */
    private IRequestListener requestListener = new IRequestListener() {
        @Override
        public void onFailed(Object error) {
            // The error object is cast to Integer, so failures must report an integer code.
            view.onRequestFailed((Integer) error, groupBean);
        }

        @Override
        public void onSuccess(Object obj) {
            // Replies other than a MyGroup, or arriving after the group was cleared, are ignored.
            if (groupBean == null || !(obj instanceof VWTProtocol.MyGroup)) return;

            VWTProtocol.MyGroup myGroup = (VWTProtocol.MyGroup) obj;
            String membersStr = myGroup.getGroupMembers();
            String groupName = myGroup.getGroupName();
            int cnt = membersStr.split(",").length;
            // The comparison is on the exact string, so the same ids in a different order still
            // count as a change. Example: server "1,2,3" against local "1,2" gives
            // showMemberCount(3, name).
            if (groupBean.getGroupMembers().equals(membersStr)) return;
            view.showMemberCount(cnt, groupName);
        }
    };

    private void onGroupUnavailable() {
        view.showGroupDissolved();
    }

    /**
     * Loads unread records for this talk and member, stamps each with the chat type, and sends
     * them together as one JSON array. Nothing is sent when the list is empty.
     */
    protected void sendUnReadMsgs() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                MsgRelatedSharedPre shared = new MsgRelatedSharedPre(view.getContext());
                List<MsgRelatedModel> list = messageManager.getUnReadMsg(shared, view.getTalkId(), LoginUtil.getMemberID(activity));
                if (list.size() > 0) {
                    String chatId = view.getTalkId();
                    if (IMTypeMach.mach(view.getType()) == 3)
                        chatId = String.valueOf(IMGroupUtil.decodeGroupId(view.getTalkId()));
                    for (MsgRelatedModel model : list) {
                        model.setChatType(view.getType());
                    }
                    ChatUtil.getInstance(activity).sendMessage(JSON.toJSONString(list), chatId);
                }
            }
        });
    }

    void updateUnReadInfo() {
        messageManager.updateDetailInfoUnRead(activity, view.getTalkId(), view.getChatUserId());
    }

    /**
     * Tasks already submitted still run after shutdown, but later submits are rejected.
     */
    void release() {
        if (activity != null) activity.unregisterReceiver(broadcastReceiver);
        if (groupChangedReceiver != null) groupChangedReceiver.unregister();
        executor.shutdown();
    }

    List<ChatEntity> getDetailInfos(int limit) {
        return messageManager.getDetailInfos(view.getTalkId(), view.getChatUserId(), 1, limit);
    }

    ChatListInfo getListInfo(String id) {
        return messageManager.getListInfoByListId(view.getTalkId(), id);
    }

    void updateListInfo(ChatListInfo info) {
        messageManager.updateListInfos(info);
    }

    void updateMsg(ChatEntity chatEntity) {
        messageManager.updateMsg(chatEntity);
    }

    /**
     * Returns true if any of the first three entries, or all entries when there are fewer, has
     * portrait type 4.
     */
    public boolean hasProtrait(List<ChatEntity> list) {
        if (list.size() >= 3) {
            for (int i = 0; i < 3; i++) {
                ChatEntity chat = list.get(i);
                Integer type = chat.getProtrait();
                if (type == 4) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                ChatEntity chat = list.get(i);
                Integer type = chat.getProtrait();
                if (type == 4) {
                    return true;
                }
            }
        }
        return false;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The V3 action goes straight to the view. SENT_SMS_ACTION first reports the item
            // position, and any other action returns before reaching the view.
            switch (action) {
                case "com.bramero.vwechat.V3":
                    break;
                case "SENT_SMS_ACTION":
                    handleResult(this, intent);
                    break;
                default:
                    return;
            }
            view.handleBroadcast(intent);
        }
    };

    private void handleResult(BroadcastReceiver broadcastReceiver, Intent intent) {
        // Reads the result code set on this broadcast. The position defaults to -1 when the extra
        // is absent.
        int resultCode = broadcastReceiver.getResultCode();
        int current = intent.getIntExtra("CurrentPos", -1);
        // Only successful sends report the item position back.
        if (resultCode == Activity.RESULT_OK) {
            view.onItemResult(current);
        }
    }

}
