/*
 * Replays queued offline chat packets on a worker thread. Each message in a packet's offline list
 * is wrapped as a single ImMessage request and either processed or only acknowledged. onCreate
 * creates ChatManager and ACache before starting the worker. The worker removes each finished
 * packet from the application's list, pauses one second between packets and stops the service when
 * the list is done.
 */
package com.bramero.vwechat.netty.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.keepalive.WakeService;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.model.CustomPacket;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.rennodor.utils.StringUtils;

public class OfflineMsgService extends Service {
	ChatManager chatManager;
	protected Context context = this;
	ACache cache;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void resendOfflineMessages(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				for(CustomPacket p : VWeChatApplication.getInstance().allOfflineMsg){
					VWTProtocol.ImMessageList imMessageList = p.getOfflineList();
					for(int i = 0; i < imMessageList.getImMessagesCount(); i++){
						// Checked for each message, so replay halts mid-packet once the user no
						// longer counts as worked, and that packet stays in the list.
						if(!LoginUtil.isWorkedUser(context)) return;
						VWTProtocol.ImMessage msg = imMessageList.getImMessages(i);
						VWTProtocol.Packet.Builder builder = p.getPacket().toBuilder();
						// Each field set here is overwritten on every pass, so rewriting the
						// stored packet for one message never carries the previous message's body.
						builder.setFileData(ByteString.copyFromUtf8(""));//省略fileData数据
						builder.setMessageType(VWTProtocol.Packet.MessageType.REQUEST);
						builder.setHead(VWTProtocol.Packet.Head.ImMessage);
						builder.setBody(msg.toByteString());
						p.setPacket(builder.build());
						// A message id absent from the cache is treated as new and processed; one
						// already cached only gets a response with its request id, so a replay
						// does not handle it twice.
						if(StringUtils.isEmpty(cache.getAsString(msg.getMsgId()))){
							try {
								chatManager.handleImMessage(p.getCtx(), p.getPacket(), 2);//处理离线消息
							} catch (InvalidProtocolBufferException e) {
								e.printStackTrace();
							}
						}else{
							ChatUtil.getInstance(context).sendResponse(p.getCtx(), p.getPacket(), msg.getRequestId());
						}
					}
					VWeChatApplication.getInstance().allOfflineMsg.remove(p);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				stopSelf();// 结束这个service
			}
		}).start();
	}
	
	@Override
	public void onCreate() {
		if(Build.VERSION.SDK_INT >= 26){
			startForeground(OfflineMsgService.class.hashCode(), WakeService.foregroundNotification(this));
		}
		chatManager = new ChatManager(context);
		cache = ACache.get(context);
		super.onCreate();
		resendOfflineMessages();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(Build.VERSION.SDK_INT >= 26){
			startForeground(OfflineMsgService.class.hashCode(), WakeService.foregroundNotification(this));
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
