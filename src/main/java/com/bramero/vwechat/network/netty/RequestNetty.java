/*
 * Builds group-management requests for the chat server as VWTProtocol messages and sends them,
 * giving the outcome to an IRequestListener. Most MyGroup methods first check the locally stored
 * group with GroupDataBase. Operations only the creator may do go through checkGroupOwner. A
 * failed check is reported through onFailed and the method returns without sending. Each request
 * carries a numeric type, and most get their shared fields from fillRequestFields. Methods that
 * take a member list remove the current member from the caller's list before joinIds turns it into
 * one comma-separated string.
 */
package com.bramero.vwechat.network.netty;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.managecompany.utils.ValidateEmptyException;
import com.bramero.vwechat.managecompany.utils.ValidateUtils;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.observable.MyGroupObservable;
import com.bramero.vwechat.network.observer.MyGroupDBReceive;
import com.bramero.vwechat.network.observer.MyGroupReceive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 所有发送给Netty的消息
 */
@NBSInstrumented
public class RequestNetty {

    /**
     * Asks for the groups of all the user's role IDs. MyGroupDBReceive is registered on
     * MyGroupObservable first, so it is in place before any reply comes back.
     */
    public static void requestAllRoleGroups() {
        MyGroupObservable.getInstance().addObserver(MyGroupDBReceive.getInstance());
        Map<String, Object> contentMap = new HashMap<String, Object>();
        contentMap.put("roleIds", LoginUtil.getAllMemberID());

        VWTProtocol.RequestAction.Builder request = VWTProtocol.RequestAction.newBuilder();
        request.setRequestId(UUID.randomUUID().toString());
        // Type 10 with a JSON body {"roleIds": ...}. It is sent straight through ChatConnection
        // with no listener, so the answer reaches the app only through the observer.
        request.setType(10);
        request.setContent(NBSJSONObjectInstrumentation.toString(new JSONObject(contentMap)));
        ChatConnection.getInstance().sendRequest(VWTProtocol.Packet.Head.RequestAction, request.build().toByteString());
    }

    /**
     * Owner only. Sends type 5 with the chosen members as operationMembers. It also removes the
     * current member from the caller's list.
     */
    public static void deleteMembers(long groupId, List<String> memberIds,
                                     IRequestListener requestListener) {

        try {
            checkGroupOwner(String.valueOf(groupId));
            ValidateUtils.validateNotEmpty(memberIds, "无删除成员");
        } catch (ValidateEmptyException e3) {
            requestListener.onFailed(e3.getMessage());
            return;
        }

        VWTProtocol.MyGroup.Builder request = VWTProtocol.MyGroup.newBuilder();
        request.setType(5);
        request.setGroupId(groupId);
        fillRequestFields(request);
        // List.remove(Object) drops only the first match, so if the current member appears twice,
        // one copy stays in the list.
        if (memberIds.contains(LoginUtil.getMemberID())) {
            memberIds.remove(LoginUtil.getMemberID());
        }

        // For example, [me] passes the non-empty check above, becomes [] here, and is rejected
        // without sending.
        if (memberIds.isEmpty()) {
            requestListener.onFailed("无添加成员");
        } else {
            request.setOperationMembers(joinIds(memberIds));
            MyGroupReceive.requestGroup(requestListener, request.build());
        }
    }

    /**
     * Checks only that the group exists locally, not who created it. Sends type 12.
     */
    public static void syncMembers(long  groupId, List<String> memberIds,
                                   IRequestListener requestListener) {

        try {
            if (GroupDataBase.getGroup(LoginUtil.getMemberID(),
                    String.valueOf(groupId)) == null) {
                throw new ValidateEmptyException("不存在的群组");
            }

            ValidateUtils.validateNotEmpty(memberIds, "无同步成员");
        } catch (ValidateEmptyException e3) {
            requestListener.onFailed(e3.getMessage());
            return;
        }

        VWTProtocol.MyGroup.Builder request = VWTProtocol.MyGroup.newBuilder();
        request.setType(12);
        request.setGroupId(groupId);
        fillRequestFields(request);
        if (memberIds.contains(LoginUtil.getMemberID())) {
            memberIds.remove(LoginUtil.getMemberID());
        }

        if (memberIds.isEmpty()) {
            requestListener.onFailed("无同步成员");
        } else {
            request.setOperationMembers(joinIds(memberIds));
            MyGroupReceive.requestGroup(requestListener, request.build());
        }
    }

    /**
     * Type 11 with a JSON body {"deptId", "roleId"}. Unlike requestAllRoleGroups, the reply goes
     * to the listener through requestAction.
     */
    public static void queryDeptGroups(String deptId, IRequestListener requestListener) {
        MyGroupObservable.getInstance().addObserver(MyGroupDBReceive.getInstance());
        Map<String, Object> contentMap = new HashMap<String, Object>();
        contentMap.put("deptId", deptId);
        contentMap.put("roleId", LoginUtil.getMemberID());

        VWTProtocol.RequestAction.Builder request = VWTProtocol.RequestAction.newBuilder();
        request.setRequestId(UUID.randomUUID().toString());
        request.setType(11);
        request.setContent(NBSJSONObjectInstrumentation.toString(new JSONObject(contentMap)));

        MyGroupReceive.requestAction(requestListener, request.build());
    }

    /**
     * Checks only that the group exists locally. Sends type 5, the same type as deleteMembers,
     * with the current member as the member being removed.
     */
    public static void quitGroup(long groupId,
                                 IRequestListener requestListener) {
        try {
            if (GroupDataBase.getGroup(LoginUtil.getMemberID(),
                    String.valueOf(groupId)) == null) {
                throw new ValidateEmptyException("不存在的群组");
            }
        } catch (ValidateEmptyException e3) {
            requestListener.onFailed(e3.getMessage());
            return;
        }
        VWTProtocol.MyGroup.Builder request = VWTProtocol.MyGroup.newBuilder();
        request.setType(5);
        request.setGroupId(groupId);
        request.setOperationMembers(LoginUtil.getMemberID());
        fillRequestFields(request);
        MyGroupReceive.requestGroup(requestListener, request.build());
    }

    /**
     * Sends type 9 for the current member with no local check at all, so it works even for a group
     * not stored locally.
     */
    public static void requestGroupExit(long groupId,
                                        IRequestListener requestListener) {
        VWTProtocol.MyGroup.Builder request = VWTProtocol.MyGroup.newBuilder();
        request.setType(9);
        request.setGroupId(groupId);
        request.setOperationMembers(LoginUtil.getMemberID());
        fillRequestFields(request);
        MyGroupReceive.requestGroup(requestListener, request.build());
    }

    /**
     * Sends type 1 with the current member as creator, removed from the member list.
     */
    public static void createGroup(String groupName, List<String> memberIds, IRequestListener requestListener){

        try {
            ValidateUtils.validateNotEmpty(groupName, "群组名称空");
            ValidateUtils.validateNotEmpty(memberIds, "群组成员空");

        } catch (ValidateEmptyException e3) {
            requestListener.onFailed(e3.getMessage());
            return;
        }

        VWTProtocol.MyGroup.Builder request = VWTProtocol.MyGroup.newBuilder();
        request.setType(1);
        request.setGroupName(groupName);

        String memberId = LoginUtil.getMemberID();
        request.setCreateUserId(memberId);

        // Unlike the other methods, this removes with no check for an empty list afterward. For
        // example, [a, me, b] gives "a,b", but [me] gives "" and is still sent.
        memberIds.remove(memberId);
        request.setOperationMembers(joinIds(memberIds));

        fillRequestFields(request);

        MyGroupReceive.requestGroup(requestListener, request.build());
    }

    /**
     * Type 1 for a department group. It has no name and no member list, and creatorId is passed in
     * rather than taken from the login.
     */
    public static void createDeptGroup(String creatorId, String deptId, IRequestListener requestListener){
        VWTProtocol.MyGroup.Builder request = VWTProtocol.MyGroup.newBuilder();
        request.setType(1);
        request.setCreateUserId(creatorId);
        request.setDeptId(deptId);
        fillRequestFields(request);

        // These two lines must come after fillRequestFields, which sets from to the current member
        // and isLeastOrganization to false. Setting them earlier would let those defaults
        // overwrite them.
        request.setFrom(creatorId);
        request.setIsLeastOrganization(true);

        MyGroupReceive.requestGroup(requestListener, request.build());
    }

    public static void requestGroupQrCode(long groupId, String qrCodeCreater,
                                          String corpId, String operationMembers, String token,
                                          IRequestListener requestListener) {

        // Does not call fillRequestFields and sets the same fields itself, along with corpId,
        // token and the QR code creator. Sends type 14.
        VWTProtocol.MyGroup.Builder request = VWTProtocol.MyGroup.newBuilder();
        request.setType(14);
        request.setCreateUserId("");
        request.setGroupId(groupId);
        request.setIsLeastOrganization(false);
        request.setFrom(LoginUtil.getMemberID());
        request.setDestinationType(1);
        request.setRequestId(UUID.randomUUID().toString());
        // The later of the two setters wins, so the request goes out with isLeastOrganization
        // true.
        request.setIsLeastOrganization(true);
        request.setQRCodeCreater(qrCodeCreater);
        request.setCorpId(corpId);
        request.setOperationMembers(operationMembers);
        request.setToken(token);
        MyGroupReceive.requestGroup(requestListener, request.build());
    }

    /**
     * Owner only, and the name must not be empty. Sends type 2.
     */
    public static void renameGroup(long groupId,
                                   String groupName, IRequestListener requestListener) {

        try {
            checkGroupOwner(String.valueOf(groupId));
            ValidateUtils.validateNotEmpty(groupName, "群组名称空");
        } catch (ValidateEmptyException e3) {
            requestListener.onFailed(e3.getMessage());
            return;
        }

        VWTProtocol.MyGroup.Builder request = VWTProtocol.MyGroup.newBuilder();
        request.setType(2);
        request.setGroupName(groupName);
        request.setGroupId(groupId);
        fillRequestFields(request);

        MyGroupReceive.requestGroup(requestListener, request.build());
    }

    /**
     * Owner only, and the announcement must not be empty. Sends type 7.
     */
    public static void updateAnnouncement(String announcement, long  groupId, IRequestListener requestListener){

        try {
            checkGroupOwner(String.valueOf(groupId));
            ValidateUtils.validateNotEmpty(announcement, "群组公告空");
        } catch (ValidateEmptyException e3) {
            requestListener.onFailed(e3.getMessage());
            return;
        }

        VWTProtocol.MyGroup.Builder request = VWTProtocol.MyGroup.newBuilder();
        request.setType(7);
        request.setAnnouncement(announcement);
        request.setGroupId(groupId);
        fillRequestFields(request);

        MyGroupReceive.requestGroup(requestListener, request.build());
    }

    /**
     * Owner only. The file must exist. Its bytes go out beside a type 6 request through
     * requestGroupWithBytes.
     */
    public static void uploadGroupFile(File file, long groupId, IRequestListener requestListener){

        try {
            checkGroupOwner(String.valueOf(groupId));
        } catch (ValidateEmptyException e2) {
            requestListener.onFailed(e2.getMessage());
            return;
        }

        if (file == null || !file.exists()) {
            requestListener.onFailed("不存在的文件！");
            return;
        }

        VWTProtocol.MyGroup.Builder request = VWTProtocol.MyGroup.newBuilder();
        request.setType(6);

        byte[] data = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            // The whole file is read into one array sized by file.length() cast to int, so the
            // file is held in memory in full.
            data = new byte[(int) file.length()];
            input.read(data);
            input.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            requestListener.onFailed(e1.getMessage());
            return;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        request.setGroupId(groupId);
        fillRequestFields(request);

        MyGroupReceive.requestGroupWithBytes(requestListener, request.build(), data);
    }

    /**
     * Owner only. Sends type 4 after removing the current member from the caller's list, and fails
     * if nothing is left.
     */
    public static void addMembers(long groupId, List<String> memberIds,
                                  IRequestListener requestListener) {

        try {
            checkGroupOwner(String.valueOf(groupId));
            ValidateUtils.validateNotEmpty(memberIds, "无添加成员");
        } catch (ValidateEmptyException e3) {
            requestListener.onFailed(e3.getMessage());
            return;
        }

        VWTProtocol.MyGroup.Builder request = VWTProtocol.MyGroup.newBuilder();
        request.setType(4);
        request.setGroupId(groupId);
        fillRequestFields(request);

        if (memberIds.contains(LoginUtil.getMemberID())) {
            memberIds.remove(LoginUtil.getMemberID());
        }

        if (memberIds.isEmpty()) {
            requestListener.onFailed("无添加成员");
        } else {
            request.setOperationMembers(joinIds(memberIds));
            MyGroupReceive.requestGroup(requestListener, request.build());
        }
    }

    /**
     * 通过二维码添加成员
     */
    public static void addMemberByQrCode(String ids,String qrcodeCreater, long groupId,IRequestListener requestListener){
        // Also type 4, but ids is sent exactly as given: it is not split, and the current member
        // is not removed. The QR code creator is added to the request.
        try {
            checkGroupOwner(String.valueOf(groupId));
            ValidateUtils.validateNotEmpty(ids, "无添加成员");
        } catch (ValidateEmptyException e3) {
            requestListener.onFailed(e3.getMessage());
            return;
        }

        VWTProtocol.MyGroup.Builder request = VWTProtocol.MyGroup.newBuilder();
        request.setType(4);
        request.setGroupId(groupId);
        request.setOperationMembers(ids);
        request.setQRCodeCreater(qrcodeCreater);
        fillRequestFields(request);


        if(ids.isEmpty()){
            requestListener.onFailed("无添加成员");
        }else{
            MyGroupReceive.requestGroup(requestListener, request.build());
        }
    }


    /**
     * Owner only. Sends type 3 with the current member as operationMembers.
     */
    public static void dissolveGroup(long groupId,
                                     IRequestListener requestListener) {
        try {
            checkGroupOwner(String.valueOf(groupId));
        } catch (ValidateEmptyException e3) {
            requestListener.onFailed(e3.getMessage());
            return;
        }

        VWTProtocol.MyGroup.Builder request = VWTProtocol.MyGroup.newBuilder();
        request.setType(3);
        request.setGroupId(groupId);
        request.setOperationMembers(LoginUtil.getMemberID());
        fillRequestFields(request);

        MyGroupReceive.requestGroup(requestListener, request.build());
    }

    /**
     * Throws "不存在的群组" when the user has no stored record of the group, and "无操作权限" when the stored
     * creator is not the current member. Both use ValidateEmptyException, so one catch in each
     * caller handles both.
     */
    private static void checkGroupOwner(String  groupId) throws ValidateEmptyException {
        GroupBean group = GroupDataBase.getGroup(LoginUtil.getMemberID(), String.valueOf(groupId));
        if (group == null) {
            throw new ValidateEmptyException("不存在的群组");
        }
        if (!LoginUtil.getMemberID().equals(group.getCreateUserId())) {
            throw new ValidateEmptyException("无操作权限");
        }
    }

    /**
     * Fills the fields most MyGroup requests share: isLeastOrganization false, the current member
     * as sender, destinationType 1, and a new random UUID as the request ID.
     */
    private static void fillRequestFields(VWTProtocol.MyGroup.Builder builder) {
        builder.setIsLeastOrganization(false);
        builder.setFrom(LoginUtil.getMemberID());
        builder.setDestinationType(1);
        builder.setRequestId(UUID.randomUUID().toString());
    }

    /**
     * Joins IDs with commas and no comma at either end. For example, [a, b, c] gives "a,b,c", and
     * an empty list gives "".
     */
    private static String joinIds(List<String> memberIds) {

        StringBuilder membersBuilder = new StringBuilder();
        if (!memberIds.isEmpty()) {
            for (String memberId : memberIds) {
                if (membersBuilder.length() > 0){
                    membersBuilder.append(",");
                }
                membersBuilder.append(memberId);
            }
        }

        return membersBuilder.toString();
    }
}
