/*
 * Processes group-chat TaskGroup packets. Requests update the local chat list through
 * MessageManager, record group notices through ChatManager, reply to the server and broadcast
 * refresh intents; responses go to ReqServerBack. A per-list server timestamp kept in
 * GroupSharedPre decides whether a request is newer than what is stored. The reply to a request is
 * sent from a finally block, so it goes out even when local processing throws. Packets with other
 * heads are forwarded down the pipeline.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.VWTProtocol.Packet;
import com.bramero.vwechat.netty.VWTProtocol.Response;
import com.bramero.vwechat.netty.VWTProtocol.TaskGroup;
import com.bramero.vwechat.netty.common.ReqServerBack;
import com.bramero.vwechat.netty.sharepre.GroupSharedPre;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.IMUtil;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.rennodor.utils.StringUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.Arrays;

/**
 * 群聊相关类
 */
public class GroupInfoHandler extends ChannelInboundHandlerAdapter {

	Context appContext;
	ACache cache;
	/**
	 * Holds the last accepted server time per list id; a stored 0 is treated as no record.
	 */
	GroupSharedPre groupSharedPre ;

	public GroupInfoHandler(Context appContext) {
		this.appContext = appContext;
		cache = ACache.get(appContext);
		groupSharedPre = new GroupSharedPre(appContext);
	}

	public void handlePacket(ChannelHandlerContext ctx, Packet packet) throws InvalidProtocolBufferException {
		Packet.Head head = packet.getHead();
		MessageManager messageManager = MessageManager.getInstance(appContext);
		switch (packet.getMessageType()) {
		case REQUEST:
			//这里只处理TaskGroup类型消息
			if (head.equals(Packet.Head.TaskGroup)){
				TaskGroup taskGroup = TaskGroup.parseFrom(packet.getBody());
				String myNum = LoginUtil.getMemberID(appContext);
				// The target account is the To field with any OLE_ prefix removed; it serves as
				// the login number for the list id and the store lookups below.
				String loginNum = taskGroup.getTo().replace("OLE_","");
				if (null == taskGroup) {
					return;
				}
				boolean canSendMsg = true;
				int msgId = -1;
				String listID = null;
				long localSendTime = 0; // 上次本地记录的创建群聊的时间
				try {
					String str[] = new String[2];
					str[0] = taskGroup.getTaskId() +"";
					str[1] = loginNum;
					// The list id is derived from the task id together with the target login
					// number.
					listID = IMUtil.getListId(str);
					ChatListInfo listInfo = messageManager.getListInfoByListId(listID, loginNum);
					// Type 99 only refreshes the name, members and creator of a list that already
					// exists, then returns early; the finally block still sends the reply and, for
					// the logged-in account, the V3 and V2 broadcasts.
					if(taskGroup.getType()==99){//修改群成员 或群名
						if(null!=listInfo){
							listInfo.setLoginNum(loginNum);
							listInfo.setSenderId(taskGroup.getTaskName());
							listInfo.setSenderName(taskGroup.getTaskName());
							listInfo.setReserve1(taskGroup.getTaskMembers());
							listInfo.setReserve2(taskGroup.getCreateUserTel());
							messageManager.updateListInfoNameById(listInfo);

							Intent intent99 = new Intent("com.bramero.vwechat.V2");
							intent99.putExtra("type", 3);
							appContext.sendBroadcast(intent99);
						}

						return;
					}
					localSendTime = groupSharedPre.getGroup(listID);
					// Types 4 to 8 are membership notices; msgId starts as the type and is passed
					// to saveGroupMemberMsg.
					if (taskGroup.getType()==4 || taskGroup.getType()==5 
							|| taskGroup.getType()==6 || taskGroup.getType()==7|| taskGroup.getType()==8) {
						msgId = taskGroup.getType();
						if (StringUtils.isNotEmpty(taskGroup.getFrom())) {
							String from = taskGroup.getFrom();
							String operationMembers;
							// The operation members form a comma-separated list, and this branch
							// applies when the target account is one of them.
							if(Arrays.asList(taskGroup.getOperationMembers().split(",")).contains(loginNum) ){//如果操作人集合里包含本人
								if(taskGroup.getType() == 4){
									String taskMembers = taskGroup.getTaskMembers();
									if(!taskMembers.endsWith(",")){
										taskMembers = taskMembers + ",";
									}
									// For type 4 the notice lists every task member except the
									// current user, and msgId becomes -1. For example, members
									// a,b,c with myNum b become ,a,b,c, then ,a,c, after the
									// replace, then a,c, once the leading comma is dropped, and
									// finally a,c after the trailing comma is cut.
									operationMembers = ("," + taskMembers).replace("," + myNum + ",", ",").substring(1);
									if(operationMembers.endsWith(",")){
										operationMembers = operationMembers.substring(0, operationMembers.length()-1);
									}
									msgId = -1;
								}else{
									// Type 6 naming the current user means this user was removed:
									// the list is deleted, canSendMsg turns false so the first
									// timestamp branch below is skipped, and a local V1 broadcast
									// refreshes the chat list.
									if (taskGroup.getType() == 6 && myNum.equals(loginNum)){//本人被移出群时删除会话
										canSendMsg = false;
										messageManager.deleteInfoByList(listID, loginNum);
										IMService.loadChatInfo(listID, appContext);
										Intent intent5 = new Intent("com.bramero.vwechat.V1");
										intent5.putExtra("type", 3);
										intent5.putExtra("nums", 0);
										LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent5);
									}
									operationMembers = taskGroup.getOperationMembers();
								}
							}else{
								operationMembers = taskGroup.getOperationMembers();
							}
							ChatManager cm = new ChatManager(appContext);
							cm.saveGroupMemberMsg(msgId, taskGroup.getTaskId() + "",
									from, operationMembers,
									taskGroup.getServerTime() + "",
									loginNum);
						} else {
							// With no sender, type 6 removes the whole group: the list is deleted
							// for the target account, with the V1 refresh only when that account
							// is the current user.
							if (taskGroup.getType() == 6) {
									canSendMsg = false;
									//删除群
									messageManager.deleteInfoByList(listID, loginNum);
									IMService.loadChatInfo(listID, appContext);
									if(myNum.equals(loginNum)){
										Intent intent5 = new Intent("com.bramero.vwechat.V1");
										intent5.putExtra("type", 3);
										intent5.putExtra("nums", 0);
										LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent5);
									}
							}
						}
					}

					// Type 2 also records a group message for the list through ChatManager.
					if(taskGroup.getType() == 2){
						ChatManager cm = new ChatManager(appContext);
						cm.saveGroupMsg(taskGroup.getType(), 1,
								taskGroup.getTaskId() + "",
								taskGroup.getFrom(),
								taskGroup.getServerTime() + "",
								loginNum, taskGroup.getTaskName());
					}

					// A request is applied only when sending is still allowed and its server time
					// is newer than the stored one. For example, stored 1000 with incoming 1200
					// saves 1200 and updates the list, while incoming 900 falls through to the
					// branches below.
					if (canSendMsg && (localSendTime == 0 || localSendTime < taskGroup.getServerTime())) { // 本地记录的时间早于当前群聊时间
						groupSharedPre.saveGroup(listID, taskGroup.getServerTime());
						if(null != listInfo){
							listInfo.setIsDel("false");
							listInfo.setLoginNum(loginNum);
							listInfo.setSenderId(taskGroup.getTaskName());
							listInfo.setSenderName(taskGroup.getTaskName());
							listInfo.setReserve1(taskGroup.getTaskMembers());
							listInfo.setReserve2(taskGroup.getCreateUserTel());
							messageManager.updateListInfoNameById(listInfo);
						}else if(msgId == -1){
							saveGroupInfo(taskGroup, listID, loginNum, messageManager);
						}
					}else if(null == listInfo){
						saveGroupInfo(taskGroup, listID, loginNum, messageManager);
					}else if(!"false".equals(listInfo.getIsDel())){
						listInfo.setIsDel("false");
						messageManager.updateListInfoNameById(listInfo);
					}
				} catch (Exception e) {
					Log.e("GroupInfoHandler", "handle TaskGroup request failed, listID=" + listID, e);
					//处理失败时仍然回执
				} finally {
					ChatUtil.getInstance(appContext).sendResponse(ctx, packet, taskGroup.getRequestId());
					// Both broadcasts go out only when the target account is the logged-in member,
					// whichever path the request took.
					if (myNum.equals(loginNum)) {
						Intent intent3 = new Intent("com.bramero.vwechat.V3");
						intent3.putExtra("type", 3);
						intent3.putExtra("canSendMsg", canSendMsg);
						intent3.putExtra("TASKID", listID);// sent after the store: the open chat rereads its header
						appContext.sendBroadcast(intent3);//聊天群信息界面是否可以发送消息的广播

						Intent intent2 = new Intent("com.bramero.vwechat.V2");
						intent2.putExtra("type", 3);
						appContext.sendBroadcast(intent2);
					}
				}
			} else {
				ctx.fireChannelRead(packet);
			}
			break;

		case RESPONSE:
			if (head.equals(Packet.Head.TaskGroup)) {
				Response response = Response.parseFrom(packet.getBody());
				Log.d("receives the message", "消息接受响应：" + response.getRequestId());
				// Server acknowledgements of TaskGroup requests are handed to ReqServerBack as a
				// parsed Response.
				ReqServerBack.getInstance(appContext).setResponse(response);
			} else {
				ctx.fireChannelRead(packet);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) {
		Packet packet = (Packet) msg;
		//客户端接受到消息，在此处理
		try {
			handlePacket(ctx, packet);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 新建群聊会话并保存
	 */
	private void saveGroupInfo(TaskGroup taskGroup,String listID,String loginNum,MessageManager messageManager){
		ChatListInfo listInfo = new ChatListInfo();
		// A type 6 notice for a list not yet stored is saved with isDel true rather than false.
		if(taskGroup.getType() == 6){
			listInfo.setIsDel("true");
		}else{
			listInfo.setIsDel("false");
		}
		
		listInfo.setListID(listID);
		listInfo.setSenderId(taskGroup.getTaskName());
		listInfo.setSenderName(taskGroup.getTaskName());
		// The server time fills both the last-time field and reserve3; reserve1 keeps the member
		// list only when it is non-empty, and the list is stored with type 2, isType 1 and isRead
		// 0.
		listInfo.setLastTime(taskGroup.getServerTime() + "");
		listInfo.setLoginNum(loginNum);
		if(StringUtils.isNotEmpty(taskGroup.getTaskMembers())){
			listInfo.setReserve1(taskGroup.getTaskMembers());
		}
		listInfo.setReserve2(taskGroup.getCreateUserTel());
		listInfo.setReserve3(taskGroup.getServerTime()+"");
		listInfo.setType("2");
		listInfo.setIsType("1");
		listInfo.setIsRead("0");
		messageManager.saveListInfos(listInfo);
	}

}
