/*
 * Makes sure each member role has a department group of type TYPE_MIN_GROUP and greets that group
 * once. syncMemberGroups and updateGroup run on new threads and hand a GroupBean to handleGroup. A
 * bean with a group id triggers a query for the department's groups, and one without triggers a
 * create request through a listener from createRequestListener. SharedPreferences flags keyed by
 * member id mark a finished create request, and flags keyed by dept id mark a sent welcome
 * message.
 */
package com.bramero.vwechat.chatgroup.common.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupMinModel {

    public static void syncMemberGroups() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ids arrive joined by "#", so "a#b#c" becomes [a, b, c]. They are copied into an
                // ArrayList because Arrays.asList cannot shrink, and ids are removed below.
                List<String> list = new ArrayList<>(Arrays.asList(LoginUtil.getAllMemberID().split("#")));
                GroupMinModel model = new GroupMinModel();
                //排除掉已经存在dept_group的roleId
                String sql = String.format("select a.* from %s a,VIEW_MEMBER_ENTERPRISE b where a.roleId = b.id and a.deptId = b.orgNum and %s = ?",
                        "my_group", "type");
                // Keeps only min-type groups whose dept matches the role's orgNum. Each such role
                // is taken off the list and rechecked through handleGroup.
                Cursor cursor = GroupDataBase.query(sql, new String[]{String.valueOf(GroupBean.TYPE_MIN_GROUP)});
                List<GroupBean> groupBeans = GroupDataBase.parseListFrom(cursor);
                GroupDataBase.closeCursor(cursor);
                SharedPreferences preferences = model.getPreferences();
                if (groupBeans != null) {
                    for (GroupBean bean : groupBeans) {
                        list.remove(bean.getRoleId());
                        model.handleGroup(bean, null);
                    }
                }

                if (list.isEmpty()) {
                    return;
                }

                //剩余数据则是新增的，新增的数据我们自己去查询
                WeixinService service = new WeixinService();
                List<WeixinInfo> infos = service.getMemberByIds(list);
                if (infos == null || infos.isEmpty()) {
                    return;
                }

                // One bean is reused for all remaining ids. handleGroup reads roleId and deptId
                // before it returns, and the listener keeps its own copy of the id, so the next
                // pass's overwrite leaves earlier requests untouched. Ids flagged by a finished
                // create request are skipped.
                GroupBean bean = new GroupBean();
                for (WeixinInfo info : infos) {
                    if (!preferences.getBoolean(info.getId(), false)) {
                        bean.setRoleId(info.getId());
                        bean.setDeptId(info.getOrgNum());
                        model.handleGroup(bean, null);
                    }
                }
            }
        }).start();
    }

    public void onGroupUpdated(VWTProtocol.MyGroup myGroup) {
        try {
            // Only type 8 removes the dept flag, which lets sendWelcomeMessage greet that
            // department's group again. Errors are printed and ignored.
            if (myGroup.getType() == 8) {
                getPreferences().edit().remove(myGroup.getDeptId()).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 3 until setMinLimit stores a value.
     */
    public static int getMinLimit() {
        return new GroupMinModel().getPreferences().getInt("min_limit", 3);
    }

    public static void setMinLimit(int minLimit) {
        new GroupMinModel().getPreferences().edit().putInt("min_limit", minLimit).apply();
    }

    /**
     * 部门群应该是自己所在的部门群
     *
     * @param listener 请求结果的回调，可为null
     */
    public static void updateGroup(final IRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the stored org group when one exists. Otherwise it builds a bean with no
                // group id from the member's own orgNum, so handleGroup requests creation. If both
                // lookups fail, handleGroup gets null and the listener is never called.
                GroupBean groupBean = new GroupsModel().getOrgGroup();
                if (groupBean == null) {
                    WeixinService service = new WeixinService();
                    WeixinInfo weixinInfo = service.getMemberInfoDetail(LoginUtil.getMemberID(), null);
                    if (weixinInfo != null) {
                        groupBean = new GroupBean();
                        groupBean.setRoleId(LoginUtil.getMemberID());
                        groupBean.setDeptId(weixinInfo.getOrgNum());
                    }
                }
                new GroupMinModel().handleGroup(groupBean, listener);
            }
        }).start();
    }

    /**
     * 获取deptId和当前用户所在部门不一致的群
     *
     * @return 群的集合
     */
    public static List<GroupBean> getGroupsOutsideDept() {
        // The placeholders are filled in order: the member id for the subquery, the member id as
        // roleId, then the min-group type. The result is the member's min groups whose deptId
        // differs from the member's current orgNum.
        String sql = String.format("select %s from %s a,(select orgNum from VIEW_MEMBER_ENTERPRISE where id = ?)b where a.deptId != b.orgNum and %s = ? and %s = ?",
                "groupId,roleId,type,createUserId,groupName,announcement,groupMembers,avatar,serverTime,taskId,deptId",
                "my_group", "roleId", "type");
        Cursor cursor = GroupDataBase.query(sql, new String[]{LoginUtil.getMemberID(), LoginUtil.getMemberID(), String.valueOf(GroupBean.TYPE_MIN_GROUP)});
        List<GroupBean> beans = GroupDataBase.parseListFrom(cursor);
        return beans;
    }

    private void handleGroup(GroupBean bean, IRequestListener listener) {
        if (bean == null) {
            return;
        }
        // A group id means the group already exists on the server, so only the department's groups
        // are queried. Before a create request, the dept's welcome flag is removed so the new
        // group gets a greeting.
        if (StringUtils.isNotEmpty(bean.getGroupId())) {
            RequestNetty.queryDeptGroups(bean.getDeptId(), listener);
            boolean hasSentWelcomeMessage = getPreferences().getBoolean((bean.getRoleId() + bean.getGroupId()), false);
            if (!hasSentWelcomeMessage) {
                sendWelcomeMessage(bean);
            }
        } else {
            getPreferences().edit().remove(bean.getDeptId()).apply();
            IRequestListener iRequestListener = createRequestListener(bean.getRoleId(), listener);
            RequestNetty.createDeptGroup(bean.getRoleId(), bean.getDeptId(), iRequestListener);
        }
    }

    private SharedPreferences getPreferences() {
        return VWeChatApplication.getApplication().getSharedPreferences(
                VWeChatApplication.getInstance().checkToOle(GroupMinModel.class.getName() + LoginUtil.getLN()), Context.MODE_PRIVATE);
    }

    /**
     * Wraps the caller's listener. A failure with code -1, or any success, flags memberId so that
     * syncMemberGroups skips it later; other failure codes leave it unflagged so it is tried
     * again. The caller hears back only when memberId is the logged-in member.
     */
    private IRequestListener createRequestListener(final String memberId, final IRequestListener listener) {
        return new IRequestListener() {
            @Override
            public void onFailed(Object o) {
                try {
                    // A result that is not an Integer throws here; the exception is printed, and
                    // the caller's listener is still notified below.
                    int code = (int) o;
                    if (code == -1) {
                        getPreferences().edit().putBoolean(memberId, true).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (listener != null) {
                    if (LoginUtil.getMemberID().equals(memberId)) {
                        listener.onFailed(o);
                    }
                }
            }

            @Override
            public void onSuccess(Object o) {
                try {
                    VWTProtocol.MyGroup myGroup = (VWTProtocol.MyGroup) o;
                    GroupBean groupBean = new GroupBean(myGroup);
                    sendWelcomeMessage(groupBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                getPreferences().edit().putBoolean(memberId, true).apply();
                if (listener != null) {
                    if (LoginUtil.getMemberID().equals(memberId)) {
                        listener.onSuccess(o);
                    }
                }
            }
        };
    }

    /**
     * Keyed by dept id, so one greeting is inserted per department. The flag is written only after
     * the chat-list row and the message are inserted, so if either throws, the next call tries
     * again.
     */
    private void sendWelcomeMessage(GroupBean bean) {
        boolean sendWelcomeMessage = getPreferences().getBoolean(bean.getDeptId(), false);
        if (sendWelcomeMessage) {
            return;
        }

        try {
            MessageManager manager = MessageManager.getInstance();
            manager.insertGroupChatList(bean);
            ChatManager chatManager = new ChatManager(VWeChatApplication.getApplication());
            chatManager.insertGroupMessage(bean, String.format("欢迎加入%s群，该群里都是你的同事，和大家问个好吧。", bean.getGroupName()), bean.getServerTime());
            getPreferences().edit().putBoolean(bean.getDeptId(), true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
