/*
 * Receives decoded protobuf packets from a Netty pipeline and handles announcement, task, meeting,
 * address-book and business-push requests. channelRead casts each message to Packet and passes it
 * to handlePacket, which switches on the message type and then on the head. Packets whose head is
 * not handled here go on to the next handler through fireChannelRead. The announce, mission,
 * meeting and department-join paths each update or create one summary ChatListInfo row per user
 * and category, call refreshWorkRemind, and queue a notification. Acknowledgements go back through
 * ChatUtil.sendResponse, using the request id from the parsed body.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.presenter.UpdateTaskPresenter;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.VWTProtocol.AnnounceAction;
import com.bramero.vwechat.netty.VWTProtocol.BuinessPushAction;
import com.bramero.vwechat.netty.VWTProtocol.ImMeetingAction;
import com.bramero.vwechat.netty.VWTProtocol.ImMissionAction;
import com.bramero.vwechat.netty.VWTProtocol.Packet;
import com.bramero.vwechat.netty.model.BusinessModel;
import com.bramero.vwechat.netty.model.MeetingMsgAction;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.IMUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.service.UpLoadLogService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;
import com.rennodor.utils.StringUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class OtherBusinessHandler extends ChannelInboundHandlerAdapter {
    /**
     * Used to build intents, send global broadcasts and start the login activity and log service;
     * callers of refreshWorkRemind pass this same field.
     */
    Context context;
    /**
     * Obtained from ACache for the constructor's context and written only by handleMeeting, when
     * it creates a meeting summary row.
     */
    ACache cache;

    public OtherBusinessHandler(Context context) {
        this.context = context;
        this.cache = ACache.get(context);
    }

    /**
     * Each body is parsed before any handling, so a malformed body throws
     * InvalidProtocolBufferException before anything changes and before a response is sent. For
     * the announce, mission and meeting heads, the response is sent only after the handler
     * returns, so an exception while handling skips the acknowledgement.
     */
    public void handlePacket(ChannelHandlerContext ctx, Packet packet) throws InvalidProtocolBufferException {
        Packet.Head head = packet.getHead();
        switch (packet.getMessageType()) {
            case REQUEST:
                if (head.equals(Packet.Head.AnnounceAction)) {
                    AnnounceAction announceAction = AnnounceAction.parseFrom(packet.getBody());
                    this.handleAnnounce(announceAction, announceAction.getToRoleId());
                    ChatUtil.getInstance(context).sendResponse(ctx, packet, announceAction.getRequestId());
                } else if (head.equals(Packet.Head.ImMissionAction)) {
                    ImMissionAction imMissionAction = ImMissionAction.parseFrom(packet.getBody());
                    this.handleMission(imMissionAction, imMissionAction.getToRoleId());
                    ChatUtil.getInstance(context).sendResponse(ctx, packet, imMissionAction.getRequestId());
                } else if (head.equals(Packet.Head.ImMeetingAction)) {
                    ImMeetingAction imMeetingAction = ImMeetingAction.parseFrom(packet.getBody());
                    this.handleMeeting(imMeetingAction, imMeetingAction.getToRoleId());
                    ChatUtil.getInstance(context).sendResponse(ctx, packet, imMeetingAction.getRequestId());
                } else if (head.equals(Packet.Head.AddressUpdateAction)) {
                    //通讯录人员变更 用于更新通讯录
                    UpdateTaskPresenter.getInstance().startUpdate(null, 1);
                    // Unlike the branches above, this one parses no body and sends no response; it
                    // only starts an address-book update and logs it.
                    LogFileUtil.getInstance().writeAddressLog("address request-member_change");
                } else if (head.equals(Packet.Head.BuinessPushAction)) {
                    BuinessPushAction imBusinessAction = BuinessPushAction.parseFrom(packet.getBody());
                    // The integer type selects the action below; a type not listed falls through
                    // the switch, with no action and no response.
                    int processor = imBusinessAction.getType();
                    switch (processor) {
                        case 5://权限被收回
                            // Logs out only when the push targets the member who is logged in; an
                            // empty role id or someone else's id is ignored, and this case sends
                            // no response.
                            if (StringUtils.isNotEmpty(imBusinessAction.getToRoleId()) && imBusinessAction.getToRoleId().equals(LoginUtil.getMemberID())) {
                                LoginUtil.logout("您的权限已被收回,请联系管理员", "true");
                            }
                            break;
                        case 4://激活
                            //通讯录变更 用于更新通讯录
                            UpdateTaskPresenter.getInstance().startUpdate(null, 1);
                            // Type 4 does the same address-book refresh as the AddressUpdateAction
                            // head and likewise sends no response.
                            LogFileUtil.getInstance().writeAddressLog("address request-new_identity");
                            break;
                        case 3://认证成功，退出后重新登录
                            // The response goes out first because this case ends by killing the
                            // process, so nothing placed after killProcess would run.
                            ChatUtil.getInstance(context).sendResponse(ctx, packet, imBusinessAction.getRequestId());
                            LoginUtil.logout("no");
                            LogFileUtil.getInstance().writeUserLog("logout by OtherBusinessHandler");
                            Intent mintent = new Intent(context, LoginActivity.class);
                            // NEW_TASK is required to start an activity from a non-Activity
                            // context, and CLEAR_TASK drops the existing activity stack so that
                            // only the login screen remains.
                            mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mintent.putExtra("isTiShi", "您已成功认证，成为" + VWeChatApplication.getApplication().getString(R.string.app_name) + "正式企业用户，重新登录后可使用更多功能。");
                            context.startActivity(mintent);
                            // Ends the current process at once, so the break that follows is never
                            // reached.
                            Process.killProcess(Process.myPid());
                            break;
                        case 2://会议回执
                            ChatUtil.getInstance(context).sendResponse(ctx, packet, imBusinessAction.getRequestId());
                            Intent mintent4 = new Intent("com.bramero.vwechat.V1");
                            mintent4.putExtra("type", 1006);
                            // The content string is turned into bytes with the platform default
                            // charset, then Base64-encoded with NO_WRAP (no line breaks), and sent
                            // as a byte-array extra under type 1006. LocalBroadcastManager
                            // delivers it only to receivers inside this process.
                            mintent4.putExtra("content", android.util.Base64.encode(imBusinessAction.getContent().getBytes(), Base64.NO_WRAP));
                            mintent4.putExtra("toUserID", imBusinessAction.getToRoleId());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(mintent4);
                            showNotification("收到新的信息", "您有新的会议决策信息，请查看", imBusinessAction.getToRoleId());
                            break;
                        case 1://加入部门
                            // The content is JSON mapped to BusinessModel. handleDeptJoin runs
                            // before the response, so a parse or handling exception means no
                            // acknowledgement is sent.
                            BusinessModel model = JSON.parseObject(imBusinessAction.getContent(), BusinessModel.class);
                            handleDeptJoin(model);
                            ChatUtil.getInstance(context).sendResponse(ctx, packet, imBusinessAction.getRequestId());
                            break;
                        case 10://不需要展示的通知类消息
                            ChatUtil.getInstance(context).sendResponse(ctx, packet, imBusinessAction.getRequestId());
                            // Type 10 sends no notification; the raw content string is passed to
                            // local receivers under type 3000.
                            Intent mintent5 = new Intent("com.bramero.vwechat.V1");
                            mintent5.putExtra("type", 3000);
                            mintent5.putExtra("content", imBusinessAction.getContent());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(mintent5);
                            break;
                        case 99://收到实时上传日志的触发命令类消息
                            // The request id is handed to UpLoadLogService, and this case sends no
                            // response itself.
                            Intent serviceIntent5 = new Intent(context, UpLoadLogService.class);
                            serviceIntent5.putExtra("command","vip");
                            serviceIntent5.putExtra("requestId",imBusinessAction.getRequestId());
                            // From API 26 on, background apps cannot use startService freely, so
                            // startForegroundService is used; the started service must then call
                            // startForeground within the system time limit.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(serviceIntent5);
                            } else {
                                context.startService(serviceIntent5);
                            }
                            break;
                        case 97://任务回复
                            handleTaskReply(imBusinessAction);
                            ChatUtil.getInstance(context).sendResponse(ctx, packet, imBusinessAction.getRequestId());
                            break;
                        case 98://删除消息
                            // If the delete throws, handleDeleteAction wraps the error in a
                            // RuntimeException. channelRead does not catch that type, so it
                            // escapes and the response below is not sent.
                            handleDeleteAction(imBusinessAction);
                            ChatUtil.getInstance(context).sendResponse(ctx, packet, imBusinessAction.getRequestId());
                            break;
                    }

                } else {
                    // Requests with any other head are left to the next inbound handler in the
                    // pipeline.
                    ctx.fireChannelRead(packet);
                }

                break;
            case RESPONSE:
                // Acknowledgements for the four heads this handler responds to are consumed here
                // and dropped; responses for any other head are forwarded.
                if (head.equals(Packet.Head.AnnounceAction) || head.equals(Packet.Head.ImMissionAction) || head.equals(Packet.Head.ImMeetingAction) || head.equals(Packet.Head.BuinessPushAction)) {
                } else {
                    ctx.fireChannelRead(packet);
                }
                break;
            // Message types other than REQUEST and RESPONSE are neither handled nor forwarded.
            default:
                break;
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // An upstream decoder is assumed to produce Packet objects; any other message type would
        // throw ClassCastException here.
        Packet packet = (Packet) msg;
        try {
            handlePacket(ctx, packet);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads content JSON of the form {"deleteType":3,"deleteValue":"g1"}. With type 3, the group
     * "g1" is removed from GroupDataBase using its raw id, and then the chat-list entry is removed
     * using the encoded group id. Type 2 uses deleteValue directly as the list key. Type 1, a
     * missing deleteType (defaults to 0) and any other number delete nothing, yet they still reach
     * the broadcast in finally.
     */
    private void handleDeleteAction(BuinessPushAction imBusinessAction) {
        // Null or empty content returns without parsing and without any broadcast.
        if (imBusinessAction.getContent() != null && !imBusinessAction.getContent().equals("")) {
            JSONObject contentJson = JSON.parseObject(imBusinessAction.getContent());
            int deleteType = 0;
            if (contentJson.containsKey("deleteType")) {
                deleteType = contentJson.getIntValue("deleteType");
            }
            if (contentJson.containsKey("deleteValue")) {
                String deleteValue = contentJson.getString("deleteValue");
                // Without a non-empty deleteValue nothing runs, including the broadcast.
                if (StringUtils.isNotEmpty(deleteValue)) {
                    MessageManager msgManager = MessageManager.getInstance();
                    try {
                        switch (deleteType) {
                            case 1:
                                break;
                            case 2:
                                msgManager.deleteInfoByList(deleteValue, imBusinessAction.getToRoleId());
                                break;
                            case 3:
                                GroupDataBase.deleteGroupById(deleteValue, imBusinessAction.getToRoleId());
                                msgManager.deleteInfoByList(IMGroupUtil.encodeGroupId(deleteValue), imBusinessAction.getToRoleId());
                                break;
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    } finally {
                        // Runs whether the delete succeeded or threw, so the V2 type 3 broadcast
                        // goes out before any wrapped exception propagates.
                        Intent mintent = new Intent("com.bramero.vwechat.V2");
                        mintent.putExtra("type", 3);
                        context.sendBroadcast(mintent);
                    }
                }
            }
        }
    }

    /**
     * Each missing JSON field falls back to "" (or 0 for source). A source of 1 encodes
     * respondentId as a user id, 3 encodes it as a group id, and 2, 0 or any other value keep it
     * raw. The push's request id is passed as the second argument of saveTaskReply.
     */
    private void handleTaskReply(BuinessPushAction imBusinessAction) {
        //source:1-个人，2-机构，3-群
        if (imBusinessAction.getContent() != null && !imBusinessAction.getContent().equals("")) {
            JSONObject contentJson = JSON.parseObject(imBusinessAction.getContent());
            int source = 0;
            if (contentJson.containsKey("source")) {
                source = contentJson.getIntValue("source");
            }
            String respondentId = "";
            if (contentJson.containsKey("respondentId")) {
                respondentId = contentJson.getString("respondentId");
            }
            String label = "";
            if (contentJson.containsKey("dealRemark")) {
                label = contentJson.getString("dealRemark");
            }
            String timestamp = "";
            if (contentJson.containsKey("dealDate")) {
                timestamp = contentJson.getString("dealDate");
            }
            // Exceptions from encoding or saving are swallowed. The two broadcasts in finally
            // still go out, V2 with type 3 and V3 with type 3 and an empty TASKID.
            try {
                switch (source) {
                    case 1:
                        respondentId = IMUtil.encodeUserId(respondentId);
                        break;
                    case 2:
                        break;
                    case 3:
                        respondentId = IMGroupUtil.encodeGroupId(respondentId);
                        break;
                }
                new ChatManager(context).saveTaskReply(respondentId, imBusinessAction.getRequestId(), timestamp, imBusinessAction.getToRoleId(), label);
            } catch (Exception e) {
            } finally {
                Intent mintent = new Intent("com.bramero.vwechat.V2");
                mintent.putExtra("type", 3);
                context.sendBroadcast(mintent);
                Intent mintent2 = new Intent("com.bramero.vwechat.V3");
                mintent2.putExtra("TASKID", "");
                mintent2.putExtra("type", 3);
                context.sendBroadcast(mintent2);
            }
        }
    }


    /**
     * Keeps one summary row per role in category "8", looked up with isExistInfo("8", roleId). An
     * existing row gets new last-message fields and is un-deleted by setting isDel to "false".
     * Otherwise a row is created with list id "-1005" plus the role id, so role "r7" gives
     * "-1005r7".
     */
    private void handleDeptJoin(BusinessModel model) {
        MessageManager mMsgManager = MessageManager.getInstance(context.getApplicationContext());
        ChatListInfo listInfo = mMsgManager.isExistInfo("8", model.getRoleId());
        if (listInfo != null) {
            listInfo.setLastContent("欢迎加入本部门");
            listInfo.setLastSenderId(model.getDeptId());
            listInfo.setLastSenderName(model.getDeptName());
            listInfo.setLoginNum(model.getRoleId());
            listInfo.setLastTime(model.getServerTime());
            listInfo.setIsDel("false");
            mMsgManager.updateLastListInfos(listInfo);
        } else {
            listInfo = new ChatListInfo();
            listInfo.setListID("-1005" + model.getRoleId());
            listInfo.setSenderId(model.getDeptId());
            listInfo.setSenderName(model.getDeptName());
            listInfo.setLoginNum(model.getRoleId());
            listInfo.setType("1");
            listInfo.setReserve1("");
            listInfo.setLoginNum(model.getRoleId());
            listInfo.setIsDel("false");
            listInfo.setReserve2(model.getDeptName());
            listInfo.setReserve3(model.getDeptName());
            listInfo.setIsType("8");
            listInfo.setIsRead("0");
            listInfo.setLastContent("欢迎加入本部门");
            listInfo.setLastSenderId(model.getDeptId());
            listInfo.setLastSenderName(model.getDeptName());
            listInfo.setLastTime(model.getServerTime());
            mMsgManager.saveListInfos(listInfo);
        }
        // Type 8 matches no remind key in refreshWorkRemind, but the broadcasts still go out when
        // the role belongs to the logged-in member.
        refreshWorkRemind(context, 8, model.getRoleId());
        showNotification(model.getDeptName(), "欢迎加入本部门", model.getRoleId());
    }

    /**
     * Keeps one summary row per user in category "5", with list id "-1004" plus cuserId for a new
     * row. The title is passed through LoginUtil.getTranscoding before it is used in the preview
     * text.
     */
    private void handleAnnounce(AnnounceAction announceAction, String cuserId
    ) {
        String sendDate = announceAction.getSendDate();
        String title = LoginUtil.getTranscoding(announceAction.getTitle());
        MessageManager mMsgManager = MessageManager.getInstance(context
                .getApplicationContext());
        ChatListInfo listInfo = mMsgManager.isExistInfo("5", cuserId);
        String text = "";
        // Type 1 prefixes the title as new and type 2 as updated. Any other type leaves the text
        // empty, and that empty text is still stored and shown in the notification.
        if (announceAction.getType() == 1) {
            text = "新公告：" + title;
        } else if (announceAction.getType() == 2) {
            text = "更新公告：" + title;
        }
        if (listInfo != null) {
            listInfo.setLastContent(text);
            listInfo.setLastSenderId("");
            listInfo.setLastSenderName("");
            listInfo.setLoginNum(cuserId);
            listInfo.setLastTime(sendDate);
            listInfo.setIsDel("false");
            mMsgManager.updateLastListInfos(listInfo);
        } else {
            listInfo = new ChatListInfo();
            listInfo.setListID("-1004" + cuserId);
            listInfo.setSenderId("我的公告");
            listInfo.setSenderName("我的公告");
            listInfo.setLoginNum(cuserId);
            listInfo.setType("1");
            listInfo.setReserve1("");
            listInfo.setLoginNum(cuserId);
            listInfo.setIsDel("false");
            listInfo.setReserve2("我的公告");
            listInfo.setReserve3("我的公告");
            listInfo.setIsType("5");
            listInfo.setIsRead("0");
            listInfo.setLastContent(text);
            listInfo.setLastSenderId("");
            listInfo.setLastSenderName("");
            listInfo.setLastTime(sendDate);
            mMsgManager.saveListInfos(listInfo);
        }
        // Type 5 marks remind key "2" in refreshWorkRemind.
        refreshWorkRemind(context, 5, cuserId);
        showNotification("我的公告", text, cuserId);
    }

    /**
     * Keeps one summary row per user in category "2", with list id "-1001" plus cuserId for a new
     * row. Reserve1 takes the sender name only when the row is created. The preview is the sender
     * name followed by the action word, for example fromUsername + ":发布新的任务" for type 1.
     */
    private void handleMission(ImMissionAction action, String cuserId
    ) {
        String sendDate = action.getSendDate();
        String fromUsername = action.getFromUsername();

        MessageManager mMsgManager = MessageManager.getInstance(context
                .getApplicationContext());

        ChatListInfo listInfo = mMsgManager.isExistInfo("2", cuserId);
        String word = "";
        // Types 1 and 2 have their own wording, and every other type, including 0, is worded as a
        // cancellation.
        if (action.getType() == 1) {
            word = ":发布新的任务";
        } else if (action.getType() == 2) {
            word = ":修改了任务信息";
        } else {
            word = ":取消了任务信息";
        }
        if (listInfo != null) {
            listInfo.setLastContent(fromUsername + word);
            listInfo.setLastSenderId(fromUsername);
            listInfo.setLastSenderName(fromUsername);
            listInfo.setLastTime(sendDate);
            listInfo.setIsDel("false");
            listInfo.setLoginNum(cuserId);
            mMsgManager.updateLastListInfos(listInfo);
        } else {
            listInfo = new ChatListInfo();
            listInfo.setListID("-1001" + cuserId);
            listInfo.setSenderId("我的任务");
            listInfo.setSenderName("我的任务");
            listInfo.setLoginNum(cuserId);
            listInfo.setType("1");
            listInfo.setReserve1(fromUsername);
            listInfo.setIsDel("false");
            listInfo.setLoginNum(cuserId);
            listInfo.setReserve2("我的任务");
            listInfo.setReserve3("我的任务");
            listInfo.setIsType("2");
            listInfo.setIsRead("0");
            listInfo.setLastContent(fromUsername + word);
            listInfo.setLastSenderId(fromUsername);
            listInfo.setLastSenderName(fromUsername);
            listInfo.setLastTime(sendDate);

            mMsgManager.saveListInfos(listInfo);
        }

        // Type 2 marks remind key "3" in refreshWorkRemind.
        refreshWorkRemind(context, 2, cuserId);

        showNewMessageNotification("新的任务消息", cuserId);
    }


    /**
     * Keeps one summary row per user in category "3", with list id "-1002" plus cuserId for a new
     * row. Types 2, 4 and 7 also send a global NEW_MEETING_BROADCAST, with type 3 (adjusted), 2
     * (removed) and 1 (cancelled) respectively. Types outside 1 to 8 leave the word empty, so the
     * preview is just the sender name.
     */
    private void handleMeeting(ImMeetingAction action, String cuserId
    ) {
        String sendDate = action.getSendDate();
        // 会议信息
        String meetingSubject = action.getTitle();
        String fromUsername = action.getFromUsername();
        String users = action.getUsers();
        long msgId = action.getMsgId();
        // The meeting id is the decimal string of msgId; for example, 42 becomes "42".
        String meetingId = msgId + "";

        // 会议提示文字
        String word = "";
        if (action.getType() == 1) {
            word = ":'" + meetingSubject + "'会议被创建！";
        } else if (action.getType() == 2) {
            word = ":'" + meetingSubject + "'会议已调整，请查询！";
            Intent mintent2 = new Intent(
                    "NEW_MEETING_BROADCAST");
            mintent2.putExtra("type", 3);
            mintent2.putExtra("meetingId", meetingId);
            context.sendBroadcast(mintent2);
        } else if (action.getType() == 3) {
            word = ":您已加入'" + meetingSubject + "'会议！";
        } else if (action.getType() == 4) {
            word = ":您已被移除出'" + meetingSubject + "'会议！";
            Intent mintent2 = new Intent(
                    "NEW_MEETING_BROADCAST");
            mintent2.putExtra("type", 2);
            mintent2.putExtra("meetingId", meetingId);
            context.sendBroadcast(mintent2);
        } else if (action.getType() == 5) {
            word = ":'" + meetingSubject + "'会议即将开始请签到！";
        } else if (action.getType() == 6) {
            // This wording has no leading colon, so the preview is the sender name followed
            // directly by the text.
            word = "已在'" + meetingSubject + "'会议签到！";
        } else if (action.getType() == 7) {
            word = ":'" + meetingSubject + "'会议已被取消！";
            Intent mintent2 = new Intent(
                    "NEW_MEETING_BROADCAST");
            mintent2.putExtra("type", 1);
            mintent2.putExtra("meetingId", meetingId);
            context.sendBroadcast(mintent2);
        } else if (action.getType() == 8) {
            // Type 8 carries a JSON MeetingMsgAction in its content. It is forwarded and then
            // returns early, with no row update, remind refresh or notification.
            MeetingMsgAction msgAction = JSON.parseObject(action.getContent(), MeetingMsgAction.class);
            handleMeetingMsg(msgAction, cuserId);
            return;
        }

        MessageManager mMsgManager = MessageManager.getInstance(context
                .getApplicationContext());

        ChatListInfo listInfo = mMsgManager.isExistInfo("3", cuserId);

        if (listInfo != null) {
            listInfo.setLastContent(fromUsername + word);
            listInfo.setLastSenderId(fromUsername);
            listInfo.setLastSenderName(fromUsername);
            listInfo.setLastTime(sendDate);
            listInfo.setLoginNum(cuserId);
            listInfo.setIsDel("false");
            mMsgManager.updateLastListInfos(listInfo);
        } else {
            listInfo = new ChatListInfo();
            listInfo.setListID("-1002" + cuserId);
            listInfo.setSenderId("我的会议");
            listInfo.setSenderName("我的会议");
            listInfo.setLoginNum(cuserId);
            listInfo.setType("1");
            listInfo.setReserve1(users);
            listInfo.setLoginNum(cuserId);
            listInfo.setIsDel("false");
            listInfo.setReserve2("我的会议");
            listInfo.setReserve3("我的会议");
            listInfo.setIsType("3");
            listInfo.setIsRead("0");
            listInfo.setLastContent(fromUsername + word);
            listInfo.setLastSenderId(fromUsername);
            listInfo.setLastSenderName(fromUsername);
            listInfo.setLastTime(sendDate);

            mMsgManager.saveListInfos(listInfo);

            // Written only when the meeting row is first created, under a key made of
            // Constant.MEETING_COUNT plus the user id; later updates leave it unchanged.
            cache.put(Constant.MEETING_COUNT + cuserId, fromUsername + word);
        }
        // Type 3 marks remind key "5" in refreshWorkRemind.
        refreshWorkRemind(context, 3, cuserId);

        showNewMessageNotification("新的任务消息", cuserId);
    }

    /** Hands a meeting invitation to the home screen, which starts or rings it (HomeTabHostAcitivity.Broad). */
    public void handleMeetingMsg(MeetingMsgAction meetingMsgaction, String cuserId) {
        // Re-serialises the parsed object to JSON and sends it as a global broadcast, not through
        // LocalBroadcastManager.
        Intent intent = new Intent(HomeTabHostAcitivity.ACTION_MEETING);
        intent.putExtra("content", JSON.toJSONString(meetingMsgaction));
        context.sendBroadcast(intent);
    }

    /**
     * Uses the fixed title "收到新的信息" with the given body. ClassNotFoundException is part of
     * sendNotification's signature; it is caught here and only printed.
     */
    private static void showNewMessageNotification(String notifyBody, String loginNum) {
        try {
            sendNotification(R.drawable.icon_v, "收到新的信息", notifyBody, loginNum);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the method above, except that the caller chooses the title.
     */
    private static void showNotification(String title, String content, String loginNum) {
        try {
            sendNotification(R.drawable.icon_v, title, content, loginNum);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void sendNotification(int iconRes, String notifyTitle, String notifyContent, String loginNum) throws ClassNotFoundException {
        // Hands the icon, title, content and login number to NotifyMessageHandler's queue.
        NotifyMessageHandler.getInstance().queueDelayedNotify(iconRes, notifyTitle, notifyContent, loginNum);
    }

    /**
     * Maps a category to a remind key: 2 (tasks) marks "3", 3 (meetings) marks "5", and 5
     * (announcements) marks "2"; any other type marks nothing. The key is marked before
     * hasNewRemind is read, so the V1 flag already counts this item. The broadcasts go out only
     * when cuserid equals the logged-in member id, and a null cuserid throws NullPointerException.
     */
    void refreshWorkRemind(Context context, int type, String cuserid) {
        Intent mintent = new Intent("com.bramero.vwechat.workCircleWarn");
        if (type == 2) {
            WorkRemindModel.markNewRemind("3");
        } else if (type == 3) {
            WorkRemindModel.markNewRemind("5");
        } else if (type == 5) {
            WorkRemindModel.markNewRemind("2");
        }
        if (cuserid.equals(LoginUtil.getMemberID(this.context))) {
            // The workCircleWarn intent is delivered only inside this process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(mintent);
        }
        if (cuserid.equals(LoginUtil.getMemberID(this.context))) {
            // V2 and V3 go out as global broadcasts on the field context, while V1 below uses
            // LocalBroadcastManager with the parameter context.
            Intent mintent2 = new Intent("com.bramero.vwechat.V2");
            mintent2.putExtra("type", 1);
            this.context.sendBroadcast(mintent2);

            Intent mintent4 = new Intent("com.bramero.vwechat.V3");
            mintent4.putExtra("type", 5);
            this.context.sendBroadcast(mintent4);

            Intent intent = new Intent("com.bramero.vwechat.V1");
            intent.putExtra("type", 21);
            intent.putExtra("isHasNew", WorkRemindModel.hasNewRemind());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
