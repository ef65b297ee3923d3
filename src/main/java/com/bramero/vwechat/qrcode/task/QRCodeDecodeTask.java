/*
 * Routes a scanned QR string to an action, working from the constructor in a fixed order. First it
 * checks for the group-link prefix with a Base64 "taskId/token". Then it checks the info links
 * that carry Base64 JSON. Next it opens any other web URL in the in-app browser, and last it shows
 * a failure toast. Group codes open the existing chat, found by list id in MessageManager, or join
 * through a GroupOp token update and then open it. Person codes open a local detail page or fetch
 * details over HTTP, and type "1" codes send a join request that the group owner must approve. The
 * activity and request view are kept as fields because the network callbacks fire after the
 * constructor returns.
 */
package com.bramero.vwechat.qrcode.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Patterns;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.MyBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.contact.personaldetail.view.QrPersonDetailActivity;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.netty.model.TaskGroup;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.setting.qrcode.ScanQrTipActivity;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;
import java.util.Timer;

/**
 * 处理扫描二维码后的业务逻辑执行体
 * 群二维码，人员二维码，普通链接等，执行相应的操作
 */
public class QRCodeDecodeTask{

	/**
	 * Used by the callbacks to start activities and run code on the UI thread.
	 */
	Activity activity;
	RequestView requestView;
	private Timer timer = new Timer();

	public QRCodeDecodeTask(String content, Activity mActivity, RequestView requestView) {
		activity = mActivity;
		this.requestView = requestView;
		try{
			// A group link is the prefix written by GroupQRCodeTask followed by the Base64 of
			// "taskId/token".
			if(StringUtils.isNotEmpty(content) && content.startsWith("http://qr.example/v/g/")){
				String g = content.replace("http://qr.example/v/g/", "");
				byte[] result = Base64.decode(g, Base64.NO_WRAP);
				String taskStr = new String(result);
				// indexOf > 0 needs at least one character before the first slash, so "/tok" is
				// rejected. The token keeps any later slashes: "42/ab/c" gives taskId "42" and
				// token "ab/c".
				if(StringUtils.isNotEmpty(taskStr)&& taskStr.indexOf("/") > 0){
					int index = taskStr.indexOf("/");
					String taskId = taskStr.substring(0,index);
					String token = taskStr.substring(index + 1);
					if(StringUtils.isNotEmpty(taskId) && StringUtils.isNotEmpty(token)){
						ChatListInfo info = MessageManager.getInstance(mActivity).getListInfoByListId(taskId, LoginUtil.getMemberID());
						try{
							// If the current member already has a chat list entry with this id,
							// the chat opens directly; otherwise the member joins with the token.
							if(info != null && taskId.equals(info.getListID())) {
								openGroupChat(taskId);
							}else{
								joinGroupByTask(taskId, token);
							}
							// The return sits inside the inner try, so a NumberFormatException
							// from joinGroupByTask's Long.valueOf skips it and the content falls
							// through to the info-link and URL checks.
							return;
						}catch (NumberFormatException e){
							e.printStackTrace();
						}
					}
				}
			}
			// When tryHandleInfoLink returns false, the content still goes on to the web-URL check
			// below.
			if(!StringUtils.isEmpty(content) && (content.indexOf("/h5/html/vwtdownload/index.html?info=") > 0 ||content.startsWith("https://app.example/index.html?info=") ||content.startsWith("https://app.example/index.html?info="))){
				if(tryHandleInfoLink(content, mActivity)){
					return;
				}
			}
		}catch (Exception e){
			// Decoding and parsing errors are swallowed here so the content can still be handled
			// as a plain URL.
			e.printStackTrace();
		}
		// Content that matched no QR format but is a web URL opens in the in-app browser with an
		// empty app name.
		if (Patterns.WEB_URL.matcher(content).matches()) {
			Intent intent = new Intent(mActivity, MyBrowserActivity.class);
			intent.putExtra("app_name", "");
			intent.putExtra("url", content);
			mActivity.startActivity(intent);
			return;
		}
		if(requestView != null){
			requestView.Toast("二维码扫描失败,请再次扫描");
		}
		
	}

	/**
	 * 处理人员二维码
	 * @param content
	 * @param mActivity
	 * @return
	 */
	private boolean tryHandleInfoLink(String content, Activity mActivity){
		// The info value is everything after the first '=', so info must be the first query
		// parameter. For example, "...index.html?info=eyJ..." yields "eyJ...".
		int index = content.indexOf("=");
		try{
			String info = content.substring(index + 1);
			// The decoded JSON's type picks the branch: "0" is a person, "1" is a join request,
			// "2" is a direct join. A missing or other type returns false.
			byte[] result = Base64.decode(info, Base64.DEFAULT);
			String jsonStr = new String(result);
			JSONObject jsonObject = JSON.parseObject(jsonStr);
			String userId = jsonObject.getString("userId");
			String cropId = jsonObject.getString("corpId");
			jsonObject.getString("sourceType");
			String type = jsonObject.getString("type");
			if(StringUtils.isEmpty(type))
				return false;
			if(type.equals("0")){  //人员二维码
				if(StringUtils.isEmpty(userId))
					return false;
				//处理人员二维码,先加载到本地人员信息,拿到本地数据后,跳到个人详情页面,并显示发消息按钮
				WeixinService weixinService = new WeixinService();
				// A local member record counts only if both its id and its name are non-empty.
				WeixinInfo info_item = weixinService.getMemberInfoDetail(userId, VWeChatApplication.getApplication());
				if(info_item != null && !StringUtils.isEmpty(info_item.getId()) && !StringUtils.isEmpty(info_item.getMemberName())){
					//如果微信录存在,直接跳到个人信息详情页面
					Intent intent = new Intent(VWeChatApplication.getApplication(), PersonalDetailActivity.class);
					intent.putExtra("memberId", userId);
					intent.putExtra("qrFlag",true);
					mActivity.startActivity(intent);
					return true;
				}else{
					//如果不存在,则通过网络去加载
					fetchPersonDetail(info, userId, cropId);
				}
				// Returns true while the fetch is still pending, so the constructor does not fall
				// back to the URL branch.
				return true;
			}else if(type.equals("1")){//群二维码
				String token = jsonObject.getString("token");
				// A missing taskId unboxes null and throws, and a non-numeric one fails fastjson's
				// conversion; both are caught below and the method returns false.
				long taskID = jsonObject.getLong("taskId");
				requestJoinGroup(token, jsonObject.getString("corpId"), taskID, userId);
				return true;
			}else if(type.equals("2")){
			//通过token加群二维码,改为直接加群
				String taskId = jsonObject.getString("taskId");
				String token = jsonObject.getString("token");
				// Uses the same open-or-join choice as the constructor's group-link branch. A
				// non-numeric taskId returns false, so the caller goes on to the URL check.
				if(StringUtils.isNotEmpty(taskId) && StringUtils.isNotEmpty(token)){
					ChatListInfo chatInfo = MessageManager.getInstance(mActivity).getListInfoByListId(taskId, LoginUtil.getMemberID());
					try{
						if(chatInfo != null && taskId.equals(chatInfo.getListID())) {
							openGroupChat(taskId);
						}else{
							joinGroupByTask(taskId, token);
						}
					}catch (NumberFormatException e){
						e.printStackTrace();
						return false;
					}
					return true;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// Reached for an unknown type, a type "2" code missing its taskId or token, or any
		// exception.
		return false;
	}

	/**
	 * 获取人员详细信息,并跳转到人员详情页面
	 * @param info  二维码中的info参数
	 * @param memberID	人员的ID
	 * @param cropID	人员的corpID
	 */
	private void fetchPersonDetail(final String info, final String memberID, final String cropID){

		requestView.startLoading();
		new AsyncTask<Void,Void,String>(){

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("info", info);
				// Runs off the UI thread and posts the info value under key "info" with request
				// code "2207" through HttpUtil's AES request.
				return HttpUtil.getInstance().requestAES(map, "2207");
			}

			@Override
			protected void onPostExecute(String result) {
				requestView.stopLoading();
				if(StringUtils.isNotEmpty(result)){
					HttpResponse response = JSON.parseObject(result, HttpResponse.class);

					// Only responseCode "0000" opens QrPersonDetailActivity with the response
					// body. An empty result or any other code shows a toast.
					if("0000".equals(response.getResponseCode())) {
						Intent intent = new Intent(VWeChatApplication.getApplication(), QrPersonDetailActivity.class);
						intent.putExtra("weixinInfo", response.getResponseBody());
						intent.putExtra("memberId", memberID);
						intent.putExtra("cropId", cropID);
						QRCodeDecodeTask.this.activity.startActivity(intent);
						return;
					}
				}
				Toast.makeText(QRCodeDecodeTask.this.activity,"该用户信息加载失败",Toast.LENGTH_SHORT).show();
			}
		}.execute();
		new Thread(new Runnable() {
			@Override
			public void run() {

			}
		}).start();
	}


	/**
	 * 给群主发送消息，申请加入群，群主同意后才能加入
	 * @param token   二维码中的token
	 * @param cropId   二维码中的corpId
	 * @param taskId  	二维码中的taskId
	 * @param userId  	二维码中的userId
	 * @return  数据发送是否正常
	 */
	private boolean requestJoinGroup(String token, String cropId, final long taskId,String userId) {
		// The "" + cropId concatenation turns a null corpId into "null", which does not match. A
		// member of another corp sees a tip screen and no request is sent.
		if (!LoginUtil.getCorpID().equals("" + cropId)) {
			Intent intent = new Intent(activity, ScanQrTipActivity.class);
			intent.putExtra("scan_qr_tip", "您不是同一个企业,没有权限加入");
			activity.startActivity(intent);
			return false;
		}
		// Success here means the application was submitted to the group owner, not that the user
		// has joined.
		RequestNetty.requestGroupQrCode(taskId, userId, cropId, LoginUtil.getMemberID(), token, new IRequestListener() {
            @Override
            public void onFailed(Object err) {
                // The failure object must be a numeric code string, because it is parsed with
                // Integer.parseInt on the UI thread.
                final String errCode = err.toString();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // -3013 shows the same toast as onSuccess.
                        if(Integer.parseInt(errCode) == -3013){
                            Toast.makeText(activity, "申请已提交,请等待群主审核通过", Toast.LENGTH_LONG).show();
                            return;
                        }else if(Integer.parseInt(errCode) == -3014){
							// For -3014 the group is read from GroupDataBase and its chat list
							// entry is inserted or refreshed. The chat then opens with an encoded
							// id and type "3", unlike openGroupChat, which passes the raw id with
							// type "2".
							GroupBean bean = GroupDataBase.getGroup(LoginUtil.getMemberID(), "" + taskId);
							ChatListInfo info = MessageManager.getInstance().getListInfoByListId(bean.getGroupId(), LoginUtil.getMemberID());
							if (info == null) {
								MessageManager.getInstance().insertGroupChatList(bean);
							} else {
								MessageManager.getInstance().updateGroupChatList(bean);
							}
							Intent intent = new Intent(activity, MsgDetailActivity.class);
							intent.putExtra("taskId", IMGroupUtil.encodeGroupId(bean.getGroupId()));
							intent.putExtra("taskName", bean.getDeptId());
							intent.putExtra("type", String.valueOf(3));
							activity.startActivity(intent);
                            return;
                        }else{
                            Intent intent = new Intent(activity, ScanQrTipActivity.class);
                            // Any other code is turned into text by RespErrCodeTool and shown on
                            // the tip screen.
                            intent.putExtra("scan_qr_tip", RespErrCodeTool.getErrorMessage(Integer.parseInt(errCode)));
                            activity.startActivity(intent);
                            return;
                        }
                    }
                });

            }

            @Override
            public void onSuccess(Object result) {
                result.toString();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
						Toast.makeText(activity, "申请已提交,请等待群主审核通过", Toast.LENGTH_LONG).show();

                    }
                });
            }
        });
		// true only means the request was dispatched; the outcome arrives in the listener.
		return true;
	}
	
	/**
	 * 根据群ID加入群
	 * @param taskId
	 * @param token
	 */
	private void joinGroupByTask(String taskId,String token){
		requestView.startLoading();
		// A non-numeric id throws NumberFormatException here, and both callers catch it to choose
		// their fallback.
		long mcTaskId = Long.valueOf(taskId);
		GroupOp groupOp = GroupOp.getInstance(activity);
		groupOp.updateGroupToken(mcTaskId, LoginUtil.getMemberID(), token, new GroupOp.ResultCallback() {
			@Override
			public void onSuccess(String result, long taskID) {
				requestView.stopLoading();
				String memberId = LoginUtil.getMemberID();
				// The success result is JSON for a TaskGroup, which supplies the group id, name,
				// member list and creator phone.
				TaskGroup top = JSON.parseObject(result, TaskGroup.class);

				String groupId = String.valueOf(top.getTaskId());
				// Saves a local chat list entry keyed by the group id, with type "2", read flag
				// "0", the member list in reserve1 and the creator phone in reserve2.
				ChatListInfo info = new ChatListInfo();
				info.setListID(groupId);
				info.setLoginNum(memberId);
				info.setSenderId(top.getTaskName());
				info.setSenderName(top.getTaskName());
				info.setReserve1(top.getTaskMembers());
				info.setReserve2(top.getCreateUserTel());
				info.setIsDel("false");
				info.setType("2");
				info.setIsType("1");
				info.setIsRead("0");
				MessageManager.getInstance(activity).saveListInfos(info);

				// 群成员中去掉自己
				String mem = top.getTaskMembers();
				// For members "7,8,9" and memberId "8": "7,8,9," becomes ",7,8,9,", the replace
				// gives ",7,9,", substring gives "7,9," and trimming gives "7,9". The comma
				// wrapping matches whole ids only, so "18" is kept.
				if (!mem.endsWith(","))
					mem = mem + ",";
				mem = ("," + mem).replace("," + memberId + ",", ",").substring(1);
				if (mem.endsWith(",")) {
					mem = mem.substring(0, mem.length() - 1);
				}
				ChatManager manager = new ChatManager(activity);
				// Registers the group chat with the remaining members and the callback's taskID
				// before opening it.
				manager.addGroupChat(0, "" + top.getTaskId(), LoginUtil.getMemberID(), mem, "" + taskID, memberId);
				openGroupChat(groupId);
			}

			@Override
			public void onError(int code, String msg) {
				requestView.stopLoading();
				// 1: 网络错误, 2: 请求超时
				if(code == 1){
					requestView.Toast("网络连接错误！");
				}else if(code == 2){
					requestView.Toast("请求超时！");
				}else{
					// Other error codes show the server's message directly.
					requestView.Toast(msg);
				}
			}
		});
	}

	/**
	 * 进入群的会话界面
	 * */
	private void openGroupChat(String bodyToString) {
		Intent intent = new Intent(activity, MsgDetailActivity.class);
		// If MsgDetailActivity is already in the task, the activities above it are cleared instead
		// of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The id is passed unchanged, with type "2" and an empty name and phone.
		intent.putExtra("taskId", bodyToString);
		intent.putExtra("taskName", "");
		intent.putExtra("taskPhone", "");
		intent.putExtra("type", "2");
		activity.startActivity(intent);
	}

}
