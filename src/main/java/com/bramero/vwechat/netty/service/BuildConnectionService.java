/*
 * Fetches the chat server's address and a session token over HTTP, then starts a Netty connection
 * with a fixed chain of handlers. onCreate posts the foreground notification on API 26+ and calls
 * connect(), whose worker thread runs reconnect() only while the saved login state is set, then
 * stops the service. reconnect() parses the reply, caches side settings and posts a LoginParam to
 * messageHandler on the main thread. That handler installs fresh pipeline handlers and starts a
 * thread named "netty_server" unless one is already alive. A reply code of -1024 or -1028 instead
 * posts message 2, which disconnects and logs out.
 */
package com.bramero.vwechat.netty.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.keepalive.WakeService;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.hanlder.AddressAboutHandler;
import com.bramero.vwechat.netty.hanlder.ExceptionHandler;
import com.bramero.vwechat.netty.hanlder.GroupInfoHandler;
import com.bramero.vwechat.netty.hanlder.HeartBeatHandler;
import com.bramero.vwechat.netty.hanlder.LoginHandler;
import com.bramero.vwechat.netty.hanlder.MsgInfoHandler;
import com.bramero.vwechat.netty.hanlder.NotifyMessageHandler;
import com.bramero.vwechat.netty.hanlder.MyGroupHandler;
import com.bramero.vwechat.netty.hanlder.OtherActionHandler;
import com.bramero.vwechat.netty.hanlder.OtherBusinessHandler;
import com.bramero.vwechat.netty.hanlder.ServiceNoHandler;
import com.bramero.vwechat.netty.hanlder.WorkCirclHandler;
import com.bramero.vwechat.netty.model.LoginParam;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.announcement.util.RSAUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BuildConnectionService extends Service {
	/**
	 * Read by connect() for the login state and by reconnect() for the first-login flag; it is
	 * created in onCreate before connect() is called, so both see it set.
	 */
	LoginSharedPre loginSharedPre;
	Context context = this;
	/**
	 * 控制线程与connect的通道
	 */
	private Handler messageHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//设置管道里的handlers，netty未运行时创建连接线程
				final LoginParam loginParam = (LoginParam)msg.obj;
				// Replaces the context set in reconnect() with the service itself; initPipeline
				// then takes its application context.
				loginParam.setCtx(context);
				initPipeline(loginParam);
				
				// The check is by thread name, so a second login message while the earlier connect
				// thread is alive only hands ChatConnection a new handler list and starts no
				// second thread.
				if(false == isNettyRunning()){
					Thread t = new Thread(new Runnable() {
						public void run() {
							try{
								// Runs on its own thread because connecting may block; any
								// exception it throws is shown to the user as the not-connected
								// state.
								ChatConnection.getInstance().connect(loginParam);
								
							}catch(Exception e){
								LoginUtil.showNotConn(context);
								Log.e("netty", "netty connection error");
								
							}finally{
								
							}
						}
					});
					// isNettyRunning() searches for exactly this name, so changing one without the
					// other defeats the duplicate-thread check.
					t.setName("netty_server");
					t.start();
				}
				break;
			case 2:
				ConnUtil.logDebug(" 密码错误，请重新登陆客户端！");
				// Reached only from reconnect() when the server answers -1024 or -1028.
				ChatConnection.getInstance().handleDisconnect(BuildConnectionService.this.context);
				LogFileUtil.getInstance().writeUserLog("logout by buildconnection");
				LoginUtil.logout();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 
	 * 发送消息到handler<BR>
	 * 
	 * @param obj
	 */
	private synchronized void sendLoginMessage(LoginParam obj) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj= obj;
		// Hands the parameters from reconnect()'s worker thread to the main-thread handler, where
		// pipeline setup and the thread check run.
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * Keeps the network work off the main thread. The service stops itself after each attempt,
	 * whether it posted a login message, failed or threw, while any "netty_server" thread keeps
	 * running on its own.
	 */
	public void connect(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// When the saved login state is false nothing is fetched and the service
					// simply stops.
					if(loginSharedPre.getLoginState()){
						LogFileUtil.getInstance().writeUserLog(context.getClass().getName()+" Netty正在连接。。。。。。。。连接开始");
						ConnUtil.logDebug(" Netty正在连接。。。。。。。连接开始");
						reconnect(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					stopSelf();// 结束这个service
				}
			}
		}).start();
	}
	public void onCreate() {
		// On API 26+ a service started with startForegroundService must call startForeground
		// promptly; the class hash code gives a fixed notification id.
		if(Build.VERSION.SDK_INT >= 26){
			startForeground(BuildConnectionService.class.hashCode(), WakeService.foregroundNotification(this));
		}
		loginSharedPre = new LoginSharedPre(context);
		// Built here on the main thread, before any handler of the connection posts a notification.
		NotifyMessageHandler.getInstance().initialize(getApplicationContext());
		LogFileUtil.getInstance().writeUserLog("BuildConnectionService...建立连接开始");
		ConnUtil.logDebug(" BuildConnectionService...建立连接开始");
		// connect() reads loginSharedPre, so it must come after the assignment above.
		connect();
		super.onCreate();
	}
	public int onStartCommand(Intent intent, int flags, int startId) {

		try{
			// Repeated here so every start request, not only the one that triggers onCreate, is
			// followed by startForeground; errors in this block are swallowed and the default
			// start mode is returned.
			if(Build.VERSION.SDK_INT >= 26){
				startForeground(BuildConnectionService.class.hashCode(), WakeService.foregroundNotification(this));
			}
			LogFileUtil.getInstance().writeUserLog("---start");
			ConnUtil.logDebug("---start");
		}catch(Exception e){
			
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Builds new handler instances on every login message, so each connection gets its own
	 * LoginHandler carrying that message's LoginParam; the list order is the order handed to
	 * ChatConnection.
	 */
	private void initPipeline(LoginParam loginParam) {
		Context appCtx = loginParam.getCtx().getApplicationContext();
		HeartBeatHandler heartBeatHandler = new HeartBeatHandler();
		LoginHandler loginHandler = new LoginHandler(loginParam);
		OtherActionHandler otherActionHandler = new OtherActionHandler(
				appCtx);
		MsgInfoHandler msgInfoHandler = new MsgInfoHandler(appCtx);
		GroupInfoHandler groupInfoHandler = new GroupInfoHandler(appCtx);
		ServiceNoHandler serviceNoHandler=new ServiceNoHandler(appCtx);
		ExceptionHandler exceptionHandler = new ExceptionHandler(appCtx);
		// Reader and writer idle times of 0 turn those checks off; after 120 seconds with neither
		// reads nor writes it fires an all-idle event toward the handlers after it, starting with
		// HeartBeatHandler.
		IdleStateHandler idleStateHandler = new IdleStateHandler(0, 0, 120, TimeUnit.SECONDS);
		List<ChannelInboundHandlerAdapter> handlers = new ArrayList<ChannelInboundHandlerAdapter>();
		handlers.add(exceptionHandler);
		handlers.add(idleStateHandler);
		handlers.add(heartBeatHandler);
		handlers.add(loginHandler);
		handlers.add(msgInfoHandler);
		handlers.add(groupInfoHandler);
		handlers.add(serviceNoHandler);
		handlers.add(new MyGroupHandler());
		handlers.add(otherActionHandler);
		handlers.add(new AddressAboutHandler());
		handlers.add(new WorkCirclHandler(appCtx));
		handlers.add(new OtherBusinessHandler(appCtx));
		ChatConnection.getInstance().setHandlers(handlers);
	}
	
	/**
	 * 判断netty是否在运行
	 * @return
	 */
	protected boolean isNettyRunning(){
		boolean isNettyRunning = false;
        ThreadGroup currentGroup = Thread.currentThread().getThreadGroup();
        // 找到根线程组，以便枚举所有线程
        ThreadGroup rootGroup = currentGroup;
        while (currentGroup != null) {
            rootGroup = currentGroup;
            currentGroup = currentGroup.getParent();
        }
        // activeCount is only an estimate and enumerate silently drops threads that do not fit, so
        // the array is doubled; for example, 40 active threads give 80 slots.
        int noThreads = rootGroup.activeCount();
        Thread[] lstThreads = new Thread[noThreads * 2];
        int count = rootGroup.enumerate(lstThreads);
        // Only the first count slots are filled; copying them out keeps null entries away from
        // getName() below.
        Thread[] destThreads = new Thread[count];
        System.arraycopy(lstThreads, 0, destThreads, 0, count);
        for (Thread thread : destThreads) {
            if (thread.getName().equals("netty_server")) {
            	isNettyRunning = true;
                break;
            }
        }
        return isNettyRunning;
	}

	/**
	 * The HTTP request blocks, so this runs on connect()'s worker thread. Each path ends in a
	 * login message, a logout message or the not-connected state.
	 */
	public void reconnect(final Context context)  {
		String newShareUrl = null;
		ACache aCache = ACache.get(context);
		String usernName = LoginUtil.getLN(context);
		LoginUtil.showIsConn();// 进入重连状态
		HashMap<String, String> params = new HashMap<String, String>();
	
		// 开始执行HTTP请求，从服务器端获取IP和端口号
		String tel = LoginUtil.getLN(context);
		String uid = LoginUtil.getMemberID();
		params.put("telNum", tel);
		params.put("userId", uid);
		// The token signs the phone number, member id and current time in milliseconds joined by
		// colons, so it differs on every call.
		String token = RSAUtil.getKeyValue(context,(tel
				+ ":" + uid + ":" + (System.currentTimeMillis())));
		params.put("token", token);
		String response = HttpUtil.getInstance().requestRSA(params, "9007");

		if (response != null && !response.equals("")) {// 如果返回不为空，则连接netty服务器
			String authToken = null;
			JSONObject jo;
			try {
				LogFileUtil.getInstance().writeUserLog("reconnectImServer response received");
				jo = JSON.parseObject(response);
				// A missing response_code makes the equals call below throw, which the outer catch
				// turns into the not-connected state.
				String responseCode = jo.getString("response_code");// 0000为成功
				// -1024、-1028被T下线
				if (responseCode.equals("0000")) {
					// Server address, port and session token come from the nested response_body
					// JSON string, not from the top level.
					jo = JSON.parseObject(jo.getString("response_body"));
					String serviceIP = jo.getString("imServerIp");
					int port = jo.getIntValue("imServerPort");
					authToken = jo.getString("token");// token
		
					try {
						//服务器返回的IMS_DURATION，缺省为6000
						String duration = jo.getString("IMS_DURATION");
						// An absent or empty IMS_DURATION is stored as "6000", so after a
						// successful reply the cache always holds a value.
						if(StringUtils.isEmpty(duration)){
							duration = "6000";
						}
						aCache.put("IMS_DURATION", duration);
					} catch (JSONException e) {
						//无时长字段时使用缺省值
						aCache.put("IMS_DURATION", "6000");
					}
					
					String white = null;
					try {
						 white = jo.getString("white");
					} catch (JSONException e) {
					}
					// Stored only when non-empty, so a reply without it leaves this user's cached
					// value untouched.
					if(StringUtils.isNotEmpty(white)){
						aCache.put("IS_WHITE" + LoginUtil.getLN(), white);
					}
		
					//获取ftp信息
					if(jo.containsKey("ftpIp") && jo.containsKey("ftpPort")
							&& jo.containsKey("ftpUsername")&& jo.containsKey("ftpPassword")){
						String ftpIp=jo.getString("ftpIp");
						String ftpPort=jo.getString("ftpPort");
						String ftpUsername=jo.getString("ftpUsername");
						String ftpPassword=jo.getString("ftpPassword");
						if(StringUtils.isNotEmpty(ftpIp) && StringUtils.isNotEmpty(ftpPort) && StringUtils.isNotEmpty(ftpUsername) && StringUtils.isNotEmpty(ftpPassword)){
							CommonReq.getInstance(context).putFtpInfo(ftpIp, ftpPort, ftpUsername, ftpPassword);
						}
					}
		
					//公用分享地址
					if(jo.containsKey("newShareUrl")){
						newShareUrl=jo.getString("newShareUrl");
						aCache.put("shareUrl", newShareUrl);
					}
		
					LoginParam loginParam = new LoginParam();
					loginParam.setCtx(context);
					loginParam.setUserName(usernName);
					loginParam.setIp(serviceIP);
					loginParam.setPort(port);
					loginParam.setToken(authToken);
					loginParam.setLoginButton(loginSharedPre.getFirstLogin());
					loginParam.setRoleIds(LoginUtil.getAllMemberID());
					// Posts to the main-thread handler, which sets up the pipeline and starts the
					// connection thread.
					sendLoginMessage(loginParam);
				} else if (jo.getString("response_code").equals("-1024")||(jo.getString("response_code").equals("-1028"))) {
					LogFileUtil.getInstance().writeUserLog(context.getClass().getName()+" 被T下线"+jo.getString("response_code"));
					messageHandler.sendEmptyMessage(2);
				} else {
					LogFileUtil.getInstance().writeUserLog(context.getClass().getName()+" 获取重连信息错误："+jo.getString("response_code"));
					ConnUtil.logDebug(" 获取重连信息错误："+jo.getString("response_code"));
					LoginUtil.showNotConn(context);
				}
			} catch (Exception e) {
				LogFileUtil.getInstance().writeUserLog(context.getClass().getName()+" 获取重连信息异常："+e.getMessage());
				ConnUtil.logDebug(" 获取重连信息异常："+e.getMessage());
				LogFileUtil.getInstance().writeErrorLog();
				LoginUtil.showNotConn(context);// 展示未链接状态
			}
		} else {
			LogFileUtil.getInstance().writeUserLog(context.getClass().getName()+"获取重连信息：连接失败");
			LogFileUtil.getInstance().writeErrorLog();
			LoginUtil.showNotConn(context);// 展示未链接状态
		}
	}
}
