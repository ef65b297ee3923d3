/*
 * Shows the settings screen for one chat, picked by the "taskId" extra: a grid of member avatars
 * with add and remove controls, plus rows for pinning, message alerts, renaming, searching,
 * clearing history, a QR card and quitting the group. onCreate loads the member ids from the
 * "taskPhone" extra when the type is "1", and from the stored chat list record otherwise, then
 * runs updateTitle, initView and initListener in that order. Group changes go out asynchronously
 * through GroupOp or the group manage model. Their callbacks rewrite the stored record and the
 * shared members list through updateGroupInfo, then post to refreshHandler, which rebuilds the
 * grid and title. mHandler turns numbered messages into dialog, toast and broadcast actions, and
 * the back key returns the name, the cleared flag and the joined member ids to the caller.
 */
package com.bramero.vwechat.ui.im;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.groupmanage.model.GroupManageModel;
import com.bramero.vwechat.groupmanage.model.IGroupManageModel;
import com.bramero.vwechat.netty.model.TaskGroup;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.netty.operate.GroupOp.ResultCallback;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.address.weixin.model.MemberBasicModel;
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
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 单聊，群组的聊天信息/设置
 */
@NBSInstrumented
public class IMConfigActivity extends BaseActivity {
	/**
	 * Only "1" selects the single-chat layout and reads members from "taskPhone"; any other value,
	 * including null from a missing "type" extra, takes the group path, and "2" additionally
	 * limits renaming to the owner.
	 */
	private String chatType="0";//1:单聊        其他:群聊
	private String groupName="";
	/**
	 * Loaded in onCreate from the cache key currentNum+taskId (only the string "true" turns it
	 * on), flipped by the alert row, and written back by updateMsgAlertView.
	 */
	private boolean msgAlertOn=false;//消息提醒是否显示
	/**
	 * Each of quitGroup, inviteMembers and removeMemberById replaces this with a new dialog, and
	 * mHandler message 1 closes whichever one is current.
	 */
	LoadingDialog loadingDialog;
	
	/**
	 * When true, initMember shows each tile's delete badge, a tile tap removes that member, and
	 * the add/remove buttons are left out; refreshHandler resets it to false once one or no
	 * members remain.
	 */
	private boolean editMode=false;

	/**
	 * Both flags are reported back to the caller only through the back-key result, and only when
	 * set.
	 */
	private boolean groupNameChanged=false;//是否修改过聊天的名称
	private boolean chatCleared=false;	//是否清空过聊天记录
	
	/**
	 * Request code 4, used for the search and QR screens, has no constant here and falls to the
	 * default branch of onActivityResult.
	 */
	private final int REQUEST_SET_BG=1;
	private final int REQUEST_CHANGE_NAME=2;//修改聊天名称的请求标识
	private final int REQUEST_DETAIL_SETTING=3;//详细资料的请求标识
	private final int REQUEST_ADD_MEMBERS=5; // 添加成员
	private final int REQUEST_SELECT_MEMBERS=6; // 选择成员
	
	/**
	 * Compared with the logged-in id to decide whether renaming is enabled and whether the remove
	 * button appears; the group path replaces it with the stored record's reserve2, and
	 * updateGroupInfo overwrites it after each server change.
	 */
	private String senderId="";//群主id
	
	/**
	 * Prefix of the cache key for the message alert flag, and passed on unchanged to the
	 * detail-setting and search screens.
	 */
	private String currentNum;
	private String taskId;//聊天id，从上个页面得到
	/**
	 * Pinned chat ids for the logged-in member, newest first, saved as the List's toString form
	 * such as "[12, 7]"; parseTopChatIds reads that form back.
	 */
	private List<String> topChatIds=new ArrayList<String>();

	/**
	 * Ordered member ids read by the grid, the title, the back-key result and the invite filter;
	 * it is cleared and refilled in place rather than replaced, so every reader sees the latest
	 * list.
	 */
	private ArrayList<String> members;
	
	private RelativeLayout soundLayout;
	
	private ImageView soundImage;
	
	private ACache mCache;
	
	MessageManager messageManager;
	
	/**
	 * 监听关闭此页面的广播接收者
	 */
	BroadcastReceiver closeReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered in onCreate for "My_Close_AboutInfo" after taskId is known to be
			// non-empty; only type 1 with a closeId equal to this chat's taskId closes the screen.
			int type=intent.getIntExtra("type", 0);
			if(type==1){
				String closeId=intent.getStringExtra("closeId");
				if(taskId.equals(closeId)){
					//返回聊天页面
					finish();
				}
			}
		}
	};

	/**
	 * Message codes: 1 closes the loading dialog; 2 toasts msg.obj and broadcasts the two
	 * contact-screen close actions; 998 and 997 show and hide the loading dialog; 996 shows a
	 * delete-failed toast; 777 sends only the broadcasts; 999 invites the comma-separated ids in
	 * msg.obj. Network callbacks post here so that dialog and toast work runs on the thread that
	 * built the activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Any exception from closing the dialog is dropped, so a failure here only skips
				// the close.
				try {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.cancel();
						loadingDialog.dismiss();
					}

				} catch (Exception e) {

				}
				break;
			case 2:
				// The concatenation turns a null obj into the text "null" instead of throwing.
				String content = "" + msg.obj;
				showShortToast(content);
				LocalBroadcastManager
						.getInstance(ctx)
						.sendBroadcast(
								new Intent(
										"com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close"));

				LocalBroadcastManager.getInstance(ctx)
						.sendBroadcast(
								new Intent(
										"com.bramero.vwechat.ui.contact.ContactsActivity"));
				break;
			case 998:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoadingDialog();
					}
				});
				break;
			case 997:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
					}
				});
				break;
			case 996:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("删除失败");
					}
				});
				break;
			case 777:
				LocalBroadcastManager
						.getInstance(ctx)
						.sendBroadcast(
								new Intent(
										"com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close"));

				LocalBroadcastManager.getInstance(ctx)
						.sendBroadcast(
								new Intent(
										"com.bramero.vwechat.ui.contact.ContactsActivity"));
				break;
			case 999:
				// Posted by checkAndInvite one second after the picker returns, carrying ids such
				// as "8,9,".
				inviteMembers((String)msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};


	/**
	 * 转为逗号分隔的字符串
	 */
	private String getMemberIdsString() {
		// Joins members with commas and removes the last comma, so ["a","b"] gives "a,b" and an
		// empty list gives "".
		StringBuffer extra=new StringBuffer();
		for(String member : members){
			extra.append(member);
			extra.append(",");
		}
		if (extra.length()>0){
			extra.deleteCharAt(extra.length()-1);
		}
		return extra.toString();
	}
	
	//是否开启声音提醒
	boolean soundOn = true;
	
	
	/**
	 * 语音提醒开关的状态切换
	 */
	private void initSoundSwitch() {
		// Runs only on the single-chat path; the row is hidden at once, but its image and click
		// handler are still set up.
		soundLayout=(RelativeLayout) findViewById(R.id.isNotSound);
		soundLayout.setVisibility(View.GONE);
		//音频提醒开关
		soundImage=(ImageView) findViewById(R.id.isNotSoundImageView);
		// Only the string "true" turns the switch on; null, empty or any other value shows it off
		// and sets soundOn to false.
		String voice=mCache.getAsString(Constant.TASK_IS_SOUND + taskId);
		if(null != voice && !"".equals(voice)){
			if(voice.equals("true")){
				soundImage.setBackgroundResource(R.drawable.group_selected);
				soundOn = true;
	    	}else{
	    		soundImage.setBackgroundResource(R.drawable.group_un_selected);
	    		soundOn = false;
	    	}
		}else{
			
			soundImage.setBackgroundResource(R.drawable.group_un_selected);
			soundOn =false;
		}
		//禁止声音事件
		soundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Each tap flips soundOn and stores "true" or "false" under TASK_IS_SOUND+taskId,
				// the same key updateMsgAlertView writes.
				if(soundOn){
					soundImage.setBackgroundResource(R.drawable.group_un_selected);
					mCache.put(Constant.TASK_IS_SOUND + taskId,"false");
					soundOn = false;
				}else{
					soundImage.setBackgroundResource(R.drawable.group_selected);
					mCache.put(Constant.TASK_IS_SOUND + taskId,"true");
					soundOn = true;
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * 添加成员
	 */
	private View createAddMemberView(){
		// Builds the "+" tile: a centered image button, 5 dp from the top, wrapped in a weighted
		// column so it takes one of the four row slots.
		ImageButton ib = new ImageButton(this);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		lp.setMargins(0,DensityUtils.dp2px(IMConfigActivity.this, 5),0,0);
        ib.setLayoutParams(lp);

		ib.setBackgroundResource(R.drawable.group_add_member);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				switchAddMode();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		LinearLayout column = createMemberColumn();
		column.addView(ib);
		return column;
	}

	/**
	 * 添加新成员模式
	 */
	private void switchAddMode() {
		// Gathers the ids of members other than the logged-in user that the local contact store
		// knows; members it cannot find are left out.
		ArrayList<String> memberIds = new ArrayList<>();
		WeixinService dbService = new WeixinService();

		for (String memberId : members) {
			if (memberId.equals(LoginUtil.getMemberID(ctx))) {
				continue;
			}

			WeixinInfo member = dbService.getMemberInfo(memberId, this);

			if (member != null) {
				memberIds.add(member.getId());
			}
		}

		// Exactly one other known member (for example a single chat) launches a new group chat
		// with that person; any other count opens the contact picker with the current members
		// excluded.
		if (memberIds.size() == 1) {
			CallMemPickAndStartActivity.launchGroupChat(ctx, memberIds);
		} else {
			pickContacts(memberIds);
		}
	}

	private LinearLayout createMemberColumn(){
		LinearLayout view = new LinearLayout(this);
		// Width 0 with weight 1 against the row's weight sum of 4 makes each column a quarter of
		// the row.
		view.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT,1));
		view.setOrientation(LinearLayout.VERTICAL);
		return view;
	}

	private LinearLayout createMemberRow(){
		LinearLayout view = new LinearLayout(this);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		view.setOrientation(LinearLayout.HORIZONTAL);
		view.setWeightSum(4);
		view.setPadding(5,5,5,5);
		return view;
	}

	/**
	 * 添加删除成员按钮
	 */
	private View createRemoveMemberView(){
		// Builds the "−" tile the same way as the add tile; tapping it opens the picker for
		// choosing members to remove.
		ImageButton ib = new ImageButton(this);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		lp.setMargins(0,DensityUtils.dp2px(IMConfigActivity.this, 5),0,0);
		ib.setLayoutParams(lp);


		ib.setBackgroundResource(R.drawable.group_minus_member);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				switchRemoveMode(true);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		LinearLayout column = createMemberColumn();
		column.addView(ib);
		return column;
	}
	
	/**
	 * 退出群组
	 */
	private void quitGroup() {
		// The non-cancelable dialog stays up until the callback posts message 1; taskId is parsed
		// as a long here with no guard, so a non-numeric id throws before the request is sent.
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在加载...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		
		String memberId = LoginUtil.getMemberID(ctx);
		long tid=new Long(taskId);
		
		// The logged-in member is passed both as the acting member and as the member leaving.
		GroupOp.getInstance(ctx).quitGroup(tid, memberId, memberId, new ResultCallback() {

			@Override
			public void onSuccess(String arg0,long time) {
				mHandler.sendEmptyMessage(1);

				// Deletes this chat's list entry and its stored messages for the logged-in member
				// before the screen closes.
				messageManager.deleteListNoWhat(taskId, LoginUtil.getMemberID(ctx));
				messageManager.deleteDetailListInfos(taskId, LoginUtil.getMemberID(ctx));

				
                // The result must be set before finish so the caller receives "QuitGroup"; the V3
                // broadcast with type 99 and closeId carries the chat id to any receiver listening
                // for it.
                Intent intent=new Intent();
                intent.putExtra("QuitGroup", true);
                setResult(RESULT_OK, intent);

            	Intent i = new Intent("com.bramero.vwechat.V3");
    			i.putExtra("type", 99);
    			i.putExtra("closeId", taskId);
    			sendBroadcast(i);

				finish();
				overridePendingTransition(R.anim.push_in,R.anim.push_out);
			}

			@Override
			public void onError(int errcode,String arg0) {
				// Error codes map to messages: 1 is a connection error, 2 a timeout, -3001 means
				// the user is no longer in the group (the screen also closes), and anything else
				// is a generic failure; message 2 shows the text and sends the close broadcasts.
				mHandler.sendEmptyMessage(1);
				
				Message msg = new Message();
				msg.what = 2 ;
				if(errcode == 1){//连接错误
	            	msg.obj = "网络连接错误！";
	            }else if(errcode == 2){//连接超时
	            	msg.obj = "请求超时！";
	            }else if(errcode==-3001){
	            	msg.obj = "您已不在该群组！";
	            	finish();
				}else{
					msg.obj = "退出群组失败！";
				}
				mHandler.sendMessage(msg);
				
			}
		});
	}

	
	/**
	 * 消息提醒的状态更新
	 */
	private void updateMsgAlertView() {
		// Writes both the alert key and the sound key on every call, and initView calls it from
		// onCreate, so opening the screen already sets the sound flag to match the alert flag.
		ImageView img=(ImageView) findViewById(R.id.isShutMsgAlertImageView);
		if(img!=null){
			if(msgAlertOn){
				img.setBackgroundResource(R.drawable.group_selected);
				mCache.put(currentNum+taskId, "true");
				// 开启消息提醒 禁止声音一起开启
				mCache.put(Constant.TASK_IS_SOUND + taskId, "true");
			}else{
				img.setBackgroundResource(R.drawable.group_un_selected);
				mCache.put(currentNum+taskId, "false");
				
				mCache.put(Constant.TASK_IS_SOUND + taskId, "false");
			}
		}
		// The unread-count row is hidden whatever the alert state.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.notShowUnReadCountSepRelative);
		if (null != layout) {
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 修改标题，显示成员人数
	 */
	private void updateTitle() {
		TextView view = (TextView) findViewById(R.id.title);
		if (view != null) {
			// The count appears only for single chats or groups with more than two members; a
			// two-member group keeps the layout's own title.
			if (members.size() > 2 || "1".equals(chatType)) {
				view.setText("聊天信息(" + members.size() + "人)");
			}
		}
	}

	/**
	 * 注册事件监听/设置点击响应事件
	 */
	private void initListener() {
		LinearLayout v=(LinearLayout) findViewById(R.id.bgLinearLayout);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Passes false, for which switchRemoveMode skips the picker.
				switchRemoveMode(false);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		// 打开设置背景界面
		RelativeLayout setChatBgRow=(RelativeLayout) findViewById(R.id.setChatBg);
		if(setChatBgRow!=null){
			setChatBgRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					Intent intent=new Intent(IMConfigActivity.this, SetChatBgActivity.class);
					intent.putExtra("taskId", taskId);
					startActivityForResult(intent, REQUEST_SET_BG);
					overridePendingTransition(R.anim.push_in,R.anim.push_out);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
		
		RelativeLayout topChatRelative=(RelativeLayout) findViewById(R.id.topChatRelative);
		if(topChatRelative!=null){
			topChatRelative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					ImageView topChatImg=(ImageView) findViewById(R.id.topChatImg);
					//保存置顶的聊天
					SharedPreferences.Editor editor;
					SharedPreferences sp = getSharedPreferences("topChatId" , Context.MODE_PRIVATE);
					// Unpinning removes the id; pinning puts it at the front, so the newest pin
					// comes first.
					if (topChatIds.contains(taskId)) {
						topChatImg.setBackgroundResource(R.drawable.off);
						topChatIds.remove(taskId);
					} else {
						topChatImg.setBackgroundResource(R.drawable.on);
						topChatIds.add(0, taskId);
					}
					editor = sp.edit();
					// Saved under the logged-in member id as the list's toString, e.g. "[5, 3]",
					// and commit writes it synchronously.
					editor.putString(LoginUtil.getMemberID(ctx), topChatIds.toString());
					editor.commit();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
		
		RelativeLayout changeNameRow=(RelativeLayout) findViewById(R.id.changeGroupNameRelative);
		if(changeNameRow!=null){
			changeNameRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					//设置点击点击修改聊天名称
					Intent intent=new Intent(IMConfigActivity.this, ChangeGroupNameActivity.class);
					intent.putExtra("groupName", groupName);
					intent.putExtra("taskId", taskId);
					startActivityForResult(intent, REQUEST_CHANGE_NAME);
					overridePendingTransition(R.anim.push_in,R.anim.push_out);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}

		// For type "2" only the group owner can open the rename screen; for other types the row
		// stays as the layout leaves it.
		if("2".equals(chatType)){
			if(LoginUtil.getMemberID().equals(senderId)){
				changeNameRow.setClickable(true);
				changeNameRow.setEnabled(true);
			}else{
				changeNameRow.setClickable(false);
				changeNameRow.setEnabled(false);
			}
		}
		
		RelativeLayout isShutMsgAlertRelative = (RelativeLayout) findViewById(R.id.isShutMsgAlertRelative) ;
		if(isShutMsgAlertRelative!=null){
			isShutMsgAlertRelative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					// Flips the flag, then lets updateMsgAlertView redraw it and save both cache
					// keys.
					msgAlertOn = !msgAlertOn;
					updateMsgAlertView();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
		RelativeLayout detailSettingRelative=(RelativeLayout) findViewById(R.id.detailSettingRelative);
		if(detailSettingRelative!=null){
			detailSettingRelative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					//跳转到详细设置界面
					Intent intent=new Intent(IMConfigActivity.this, GroupDetailSetting.class);
					intent.putExtra("taskId", taskId);
					intent.putExtra("currentNum", currentNum);
					startActivityForResult(intent, REQUEST_DETAIL_SETTING);
					overridePendingTransition(R.anim.push_in,R.anim.push_out);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
		
		RelativeLayout relative=(RelativeLayout) findViewById(R.id.findChatItemRelative);//查找聊天内容
		if(relative!=null){
			relative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					Intent intent=new Intent(IMConfigActivity.this, FindChatActivity.class);
					intent.putExtra("taskId", taskId);
					intent.putExtra("taskName", groupName);
					// "taskName" carries the current groupName, which may have been edited here,
					// while "groupName" passes on the launching intent's value through
					// defaultIfEmpty.
					String groupname=StringUtils.defaultIfEmpty(getIntent().getStringExtra("groupName")) ;
					intent.putExtra("groupName", groupname);
					intent.putExtra("currentNum", currentNum);
					startActivityForResult(intent, 4);
					overridePendingTransition(R.anim.push_in,R.anim.push_out);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
		
		//清除聊天记录
		RelativeLayout clearChatRelative=(RelativeLayout) findViewById(R.id.clearChatItemRelative);
		if(clearChatRelative!=null){
			clearChatRelative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					MyAlertDialog.Builder builder = new MyAlertDialog.Builder(IMConfigActivity.this);
					builder.setTitle("温馨提示");
					builder.setMessage("确定要清除聊天记录吗？")
					.setCancelable(false)
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// "Yes" deletes the stored messages for this chat, resets its unread
							// count, and sets chatCleared so the back-key result carries
							// isClearChat.
							MessageManager.getInstance(IMConfigActivity.this).deleteDetailListInfos(taskId, LoginUtil.getMemberID(ctx));
							IMService.resetUnreadCount(taskId, IMConfigActivity.this);
							chatCleared=true;
						}
					})
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					// The dialog is shown only while the activity is not finishing.
					if(!isFinishing()){//把窗口提示框显示出来
						alert.show();
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}

		//二维码交互界面
		RelativeLayout twoDimRelative=(RelativeLayout) findViewById(R.id.twoDimRelative);
		if(twoDimRelative!=null){
			twoDimRelative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					//跳转到二维码名片
					Intent intent=new Intent(IMConfigActivity.this, TwoDimensionalBarCodeActivity.class);
					intent.putExtra("groupName", groupName);
					intent.putExtra("taskId", taskId);
					// The member id list goes to the QR screen as an ArrayList extra.
					intent.putExtra("members", members);
					startActivityForResult(intent, 4);
					overridePendingTransition(R.anim.push_in,R.anim.push_out);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}

		//退出群组
		Button quitGroupButton=(Button) findViewById(R.id.quitGroupButton);
		if(quitGroupButton!=null){
			quitGroupButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					quitGroup();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
	}

	/**
	 * Rebuilds the member grid from members in rows of four: a new row starts whenever i%4 is 0
	 * and goes in at position i/4. For 5 members, row 0 holds tiles 0–3 and row 1 holds tile 4,
	 * the add tile at slot 5%4=1 and, for the owner, the remove tile at slot 2. For 4 members, i
	 * ends at 4, so a new row 1 takes the add tile at slot 0 and the remove tile at slot 1.
	 */
	private void initMember() {
		LinearLayout group = (LinearLayout) findViewById(R.id.senderGroupLinear);
		group.removeAllViews();

		// Names and avatars are looked up in one batch; ids missing from the result build
		// unknownMemberIds, for example "7,9,".
		memberNameMap = new WeixinService().getMemberInfoNameVSId(members);

		unknownMemberIds = "";
		LinearLayout row = new LinearLayout(this);

		int i;
		for (i = 0; i < members.size(); i++) {
			if (i % 4 == 0) {
				row = createMemberRow();
				group.addView(row, i / 4);
			}

			RelativeLayout memberItemView = (RelativeLayout) LayoutInflater.from(IMConfigActivity.this)
					.inflate(R.layout.select_sender, null);
			memberItemView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

			// The tag stores the list position so a tap in edit mode can map the tile back to
			// members.
			memberItemView.setTag(i);
			memberItemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if (editMode) {
						Integer index = (Integer) v.getTag();
						removeMember(index);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});

			// A tile that cannot be placed in its row is skipped, together with its avatar and
			// name setup.
			try {
				row.addView(memberItemView, i % 4);
			} catch (IndexOutOfBoundsException e) {
				continue;
			}

			// 加载头像
			MemberBasicModel m = memberNameMap.get(members.get(i));
			// The inflated item is read by position: child 0 is the avatar, child 1 the name,
			// child 2 the delete badge.
			ImageView avatarImg = (ImageView) memberItemView
					.getChildAt(0);
			String name = "未知";
			if (m == null) {
				unknownMemberIds = unknownMemberIds + members.get(i) + ",";
				// Unknown members get a text head labelled "未知"; known ones get a default head
				// first, which is then replaced by the avatar image when an avatar URL exists.
				DefaultHeadUtil.getInstance().showTextHead("0", "未知", avatarImg);
			} else {
				name = m.getMemberName();

				DefaultHeadUtil.getInstance().showDefaultHead(m.getMemberId(), avatarImg);

				if (!StringUtils.isEmpty(m.getAvatar())) {
					HeadIconLoader.getInstance().loadHead(m.getAvatar(), avatarImg);
				}
			}


			// 加载成员姓名
			TextView txtView = (TextView) memberItemView.getChildAt(1);
			txtView.setText(name);

			View deleteBtn = memberItemView.getChildAt(2);

			if (editMode) {
				deleteBtn.setVisibility(View.VISIBLE);
			} else {
				deleteBtn.setVisibility(View.INVISIBLE);
			}
		}

		// A group refresh is requested only when the set of unknown ids differs from the last one
		// requested; the refresh rebuilds this grid, and an unchanged unknown set does not request
		// again.
		if (!unknownMemberIds.equals(requestedUnknownIds)) {
			requestedUnknownIds = unknownMemberIds;
			refreshGroupInfo(unknownMemberIds);
		}

		memberNameMap.clear();

		// The add and remove tiles go after the last member tile, and only outside edit mode; the
		// remove tile also needs the user to be the owner and more than one member.
		if (!editMode) {
			int index = i % 4;
			if (index == 0) {
				row = createMemberRow();
				group.addView(row, i/4);
			}
			row.addView(createAddMemberView(), index);

			String loginId = LoginUtil.getMemberID(ctx);
			// 显示移除成员按钮
			boolean isCurrentUserOwner = loginId.equals(senderId);

			if (members.size() > 1 && isCurrentUserOwner) {
				index = (i + 1) % 4;
				if (index == 0) {
					row = createMemberRow();
					group.addView(row, (i+1) / 4);
				}
				row.addView(createRemoveMemberView(), index);
			}
		}
	}

	/**
	 * Filled and cleared inside each initMember pass; it keeps no data between rebuilds.
	 */
	private Map<String, MemberBasicModel> memberNameMap = new HashMap<>();

	String unknownMemberIds = "";

	/**
	 * Last unknown-id string sent to refreshGroupInfo, used to avoid repeating the same request.
	 */
	private String requestedUnknownIds = "";

	/**
	 * Message 1 is posted after members has been rewritten: it tells the contact screens to close,
	 * leaves edit mode when one or no members remain, and rebuilds the grid and title from the
	 * current list.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			if (msg.what==1) {
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
						.getInstance(IMConfigActivity.this.ctx);
				localBroadcastManager.sendBroadcast(new Intent(
						"com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close"));

				localBroadcastManager.sendBroadcast(new Intent(
						"com.bramero.vwechat.ui.contact.ContactsActivity"));

				if (members.size() <= 1) {
					editMode = false;
				}

				initMember();

				updateTitle();
			}
		}

	};

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Builds the member grid first, then reads the pin state and name into the fixed rows.
		initMember();

		findViewById(R.id.btn_edit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				baseGoBack();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		//是否置顶
		ImageView topChatImg=(ImageView) findViewById(R.id.topChatImg);
		SharedPreferences sp = getSharedPreferences("topChatId" , Context.MODE_PRIVATE);
		// The default "-1" stands for no stored pins and makes parseTopChatIds leave the list
		// empty.
		parseTopChatIds(sp.getString(LoginUtil.getMemberID(ctx), "-1"));
		if (topChatIds.contains(taskId)) {
			topChatImg.setBackgroundResource(R.drawable.on);
		} else {
			topChatImg.setBackgroundResource(R.drawable.off);
		}
		
		TextView textView=(TextView) findViewById(R.id.groupNameTextView);
		if(textView!=null){
			// A null or empty name shows "未命名".
			if(groupName!=null && !"".equals(groupName)){
				textView.setText(groupName);
			}else{
				textView.setText("未命名");
			}
		}
		
		//消息提醒
		updateMsgAlertView();
	}

	private void removeMember(int position) {
		// Positions beyond the current list are ignored, since the list may have shrunk after the
		// tiles were built; removing yourself is refused with a toast.
		if (position < members.size()) {
			if (LoginUtil.getMemberID(ctx).equals(members.get(position))) {
				Toast.makeText(this, "不允许移除自己", Toast.LENGTH_SHORT).show();
			} else {
				removeMemberById(members.get(position));
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any child returning result code 99 is ignored for every request code.
		if (resultCode == 99) {
			return ;
		}
		switch (requestCode) {
		// A background change is passed straight up to the caller and this screen closes.
		case REQUEST_SET_BG:
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		case REQUEST_CHANGE_NAME://更改聊天名称
			if(resultCode==RESULT_OK){
				groupNameChanged=true;
				TextView textView=(TextView) findViewById(R.id.groupNameTextView);
				if(textView!=null){
					// A missing name becomes "" so the text view and later extras never hold null.
					groupName=data.getStringExtra("groupName");
					if(groupName==null){
						groupName="";
					}
					textView.setText(groupName);
				}
			}
			break;

		case REQUEST_DETAIL_SETTING://详细设置
			// The cleared flag is taken from data before the result code is checked.
			chatCleared=data.getBooleanExtra("isClearChat", false);
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		case REQUEST_ADD_MEMBERS: // 从选人组件返回的结果，处理添加成员
			if(resultCode==RESULT_OK){
				// Each entry is split on "#" and its third field is taken as the member id, so
				// "x#y#1001" yields "1001"; the user's own id is skipped, and the trailing comma
				// is left for inviteMembers.
				ArrayList<String> sendNames = data.getStringArrayListExtra("sendNames");
				StringBuffer newMemberBuffer = new StringBuffer();

				for (String sendName : sendNames) {
					String memberId = sendName.split("#")[2];
					if (!(memberId.equals(LoginUtil.getMemberID(ctx)))) {
						newMemberBuffer.append(memberId);
						newMemberBuffer.append(",");
					}
				}

				if (sendNames.size() > 0) {
					inviteMembers(newMemberBuffer.toString());
				}
			}
			break;
		case REQUEST_SELECT_MEMBERS:
			if (resultCode == RESULT_OK) {
				// The returned "extra_members" comma list replaces members in place, then
				// refreshHandler redraws the grid.
				String names=data.getStringExtra("extra_members");
				String[] ms = names.split(",");
				members.clear();
				members.addAll(Arrays.asList(ms));

				refreshHandler.sendEmptyMessage(1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(IMConfigActivity.class.getName());
		super.onCreate(savedInstanceState);

		currentNum=getIntent().getStringExtra("currentNum");
		taskId=getIntent().getStringExtra("taskId");
		// With no taskId the screen closes before the receiver is registered; onDestroy's catch
		// covers that case.
		if(taskId==null || "".equals(taskId)){
			finish();
			NBSAppInstrumentation.activityCreateEndIns();
			return;
		}
		
		mCache = ACache.get(this);

		messageManager=MessageManager.getInstance(this);
		registerReceiver(closeReceiver, new IntentFilter("My_Close_AboutInfo"));

		members = new ArrayList<String>();

		// Only the string "true" turns the alert on; any other stored value leaves the default
		// off.
		String isShutMsgAlertOn = mCache.getAsString(currentNum+taskId);
		if(isShutMsgAlertOn != null){
			if("true".equals(isShutMsgAlertOn)){
				msgAlertOn = true;
			}
		}
		chatType=getIntent().getStringExtra("type");
		groupName=getIntent().getStringExtra("taskName");
		senderId=getIntent().getStringExtra("senderId");
		if("1".equals(chatType)){//单聊
			setContentView(R.layout.im_config);
			String numStr = getIntent().getStringExtra("taskPhone");
			// "taskPhone" is required here and split on commas into member ids.
			String[] taskPhones = numStr.split(",");
			for (String taskPhone : taskPhones) {
				members.add(taskPhone);
			}

			initSoundSwitch();
		}else{//群聊
			setContentView(R.layout.im_config_group);
			
			// A group with no stored list record for the logged-in member closes the screen
			// immediately.
			ChatListInfo listInfo = messageManager.getListInfoByListId(taskId,LoginUtil.getMemberID(ctx));
			if(null == listInfo){
				finish();
				NBSAppInstrumentation.activityCreateEndIns();
				return;
			}
			// Adds a comma and removes "loginId," from the stored ids, so reserve1 "1,2,3" with
			// login "2" gives "1,3,".
			otherMemberIds = listInfo.getReserve1() + ",";
			
			String loginId = LoginUtil.getMemberID();
			otherMemberIds = otherMemberIds.replace(loginId + ",", "");
			String[] tPhones = listInfo.getReserve1().split(",");
			senderId = listInfo.getReserve2();
			members.addAll(Arrays.asList(tPhones));
			
		}
		
		// The title and views are filled in before listeners are set, because initListener reads
		// the senderId and chatType that were set just above.
		updateTitle();//更新标题
		initView();//初始化一些数据
		initListener();//注册事件监听/设置点击响应事件
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On the V2 action, type 1 with msgId set to this chat id tells receivers that the
		// settings screen has closed.
		Intent intent2 = new Intent("com.bramero.vwechat.V2");
		intent2.putExtra("type", 1);
		intent2.putExtra("msgId", taskId);
		sendBroadcast(intent2);
		
		try {
			unregisterReceiver(closeReceiver);
		} catch (IllegalArgumentException e) {
			// taskId为空时未注册接收者
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first back press is handled: the result always carries the joined member ids as
		// "taskPhone", and adds the name and cleared flag only when they changed; other keys
		// return false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent=new Intent();
			if(groupNameChanged){
				intent.putExtra("groupName", groupName);
			}
			if(chatCleared){
				intent.putExtra("isClearChat", chatCleared);
			}
			intent.putExtra("taskPhone", getMemberIdsString());//返回部分数据给前一个Activity 
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Used by addMembersToGroup, which removes the chosen members through deleteMembers.
	 */
	private IGroupManageModel groupManageModel = new GroupManageModel();

	private void inviteMembers(String memberIds) {
		// The dialog is shown before parsing; a non-numeric taskId returns early.
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在加载...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		
		long groupId = -1;
		try {
			groupId = new Long(taskId);
		} catch (NumberFormatException e) {
			return;
		}

		// Adds a trailing comma, then strips each "member," already in the group. For input "4,5"
		// with member 4 present: "4,5," becomes "5," and then "5".
		String remains = memberIds + ",";

		for (int i = 0; i < members.size(); i++) {
			remains = remains.replace(members.get(i) + ",", "");
		}

		if (remains.endsWith(",")) {
			remains = remains.substring(0, remains.length() - 1);
		}

		// 邀请成员
		GroupOp.getInstance(ctx).addGroupMembers(groupId, LoginUtil.getMemberID(ctx),
				remains, new ChatGroupOperationCallback(remains));
	}

	/**
	 * Asks the server for the group only when some ids are unknown and taskId parses as a long; a
	 * non-empty reply updates the record and members and triggers a redraw, and errors are
	 * ignored.
	 */
	private void refreshGroupInfo(String unknownMemberIds) {
		if (StringUtils.isEmpty(unknownMemberIds))
			return;

		long groupId = -1;
		try {
			groupId = new Long(taskId);
		} catch (NumberFormatException e) {
			return;
		}

		GroupOp.getInstance(ctx).requestGroupRole(groupId, LoginUtil.getMemberID(ctx),
				new ResultCallback() {

					@Override
					public void onSuccess(String arg0, long arg1) {
						if (StringUtils.isNotEmpty(arg0)) {
							TaskGroup taskGroup = JSON.parseObject(arg0,
									TaskGroup.class);

							if (taskGroup != null) {
								updateGroupInfo(taskGroup.getCreateUserTel(), taskGroup,taskGroup.getTaskId());
								refreshHandler.sendEmptyMessage(1);
							}
						}
					}

					@Override
					public void onError(int arg0, String arg1) {

					}
				});
	}

	/**
	 * 删除成员
	 */
	private void removeMemberById(final String memberId) {
		// Same flow as quitGroup for the dialog and error messages: the dialog stays until the
		// callback posts message 1, and taskId is parsed without a guard.
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在加载...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();

        final long groupId = new Long(taskId);
		// 移除成员
		GroupOp.getInstance(ctx).removeGroupMembers(groupId , LoginUtil.getMemberID(ctx),
                memberId, new ResultCallback() {
					@Override
					public void onSuccess(String response,long time) {
						mHandler.sendEmptyMessage(1);

						// On success the reply is parsed into the new group state, and
						// updateGroupInfo stores it before the type 5 notice naming the removed
						// member is sent and the grid is redrawn.
						TaskGroup taskGroup = JSON.parseObject(response,
												TaskGroup.class);
						updateGroupInfo(taskGroup.getCreateUserTel(),
											taskGroup,taskGroup.getTaskId());

			        	ChatManager manager = new ChatManager(ctx);
			    		manager.sendGroupNotice(
			    					5,
			    					groupId + "",
			    					LoginUtil.getMemberID(ctx), 
			    					memberId,
			    					(time-1) + "", 
			    					LoginUtil.getMemberID(ctx)
		    					);
			    		
			    		refreshHandler.sendEmptyMessage(1);
					}

					@Override
					public void onError(int arg0, String arg1) {
						mHandler.sendEmptyMessage(1);
						
						Message msg = new Message();
						msg.what = 2 ;
						if(arg0 == 1){//连接错误
			            	msg.obj = "网络连接错误！";
			            }else if(arg0 == 2){//连接超时
			            	msg.obj = "请求超时！";
			            }else if(arg0==-3001){
			            	msg.obj = "您已不在该群组！";
			            	finish();
						}else{
							msg.obj = "移除人员失败！";
						}
						mHandler.sendMessage(msg);
					}
				});
	}

	private String otherMemberIds;

	private void showShortToast(String str) {
		Toast.makeText(IMConfigActivity.this, str, Toast.LENGTH_SHORT).show();
	}



	/**
	 * 选择要删除的成员
	 */
	private void switchRemoveMode(boolean showSenderView) {
		// Collects members other than the user that the contact store knows, and opens the removal
		// picker with them; false does nothing.
		if(showSenderView) {
			ArrayList<String> memberIds = new ArrayList<>();
			WeixinService dbService = new WeixinService();

			for (String memberId : members) {
				if (memberId.equals(LoginUtil.getMemberID(ctx))) {
					continue;
				}

				WeixinInfo member = dbService.getMemberInfo(memberId, this);

				if (member == null || member.getId().equals(LoginUtil.getMemberID(ctx))) {
					continue;
				}
				memberIds.add(member.getId());
			}

			pickMembersToRemove(memberIds);
		}
	}
	
	/**
	 * Reads the stored toString form back into topChatIds: "[5, 3]" gives ["5","3"], "[7]" gives
	 * ["7"], and "-1", "[]" and "" leave it empty.
	 */
	void parseTopChatIds(String string) {
		topChatIds.clear();
		if(string.isEmpty()){
			return;
		}
		if(string.startsWith("[")){
			string=string.substring(1, string.length()-1);
		}
		if("-1".equals(string) || string.isEmpty()){
			return;
		}
		if(!string.contains(", ")){
			topChatIds.add(0, string.trim());
			return;
		}
		String[] ids=string.split(", ");
		for(String id:ids){
			topChatIds.add(id);
		}
	}

	public void pickContacts(List<String> memberIds) {
		// Current members minus the logged-in user; the picker renders them with ContactItem2 and
		// they cannot be unpicked.
		final List<String> excludedIds = new ArrayList<>();
		excludedIds.clear();
		excludedIds.addAll(memberIds);

		excludedIds.remove(LoginUtil.getMemberID());

		new ContactsBuilder().addFlags(2).addFlags(16).addFlags(64).addFlags(4096)
				.addFlags(32768) // 此处的ids用于在加号页面过滤已选联系人
				.setExcludedIds(excludedIds)
				.setPlaceholder("search_history_chat").setSearchKeyword(LoginUtil.getCorpID())
				.setItemProvider(new ContactsItemProviderImpl() {
					@Override
					public ContactItem provideContactItem(WeixinInfo memberInfo, PickMode mode) {
						if (excludedIds.contains(memberInfo.getId()) || memberInfo.getId().equals(LoginUtil.getMemberID())) {
							return new ContactItem2(memberInfo, mode);
						}

						return super.provideContactItem(memberInfo, mode);
					}
				}).setCallback(new ContactCallback.ContactCallbackImpl() {
			@Override
			public boolean onPick(WeixinInfo weixinInfo, List<WeixinInfo> weixinInfos) {
				// Picking yourself is refused; unpicking is refused only for current members.
				return !weixinInfo.getId().equals(LoginUtil.getMemberID(ctx));
			}

			@Override
			public boolean onPickResult2(List<WeixinInfo> selectedIds, CountDownLatch countDownLatch, Context context) {
				// Filters and schedules the invite, then, when a latch is supplied, waits one
				// second and counts it down in finally, so the picker is released even if the
				// sleep is interrupted.
				checkAndInvite(selectedIds, excludedIds);

				if (countDownLatch != null) {
					try {
						TimeUnit.SECONDS.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						countDownLatch.countDown();
					}
				}

				return true;
			}

			@Override
			public boolean onUnpick(WeixinInfo weixinInfo, List<WeixinInfo> list) {
				return !excludedIds.contains(weixinInfo.getId());
			}

			@Override
			public boolean onGroupClick() {
				return true;
			}
		}).start(ctx);
	}

	private void pickMembersToRemove(List<String> excludedIds) {
		// The argument holds the removal candidates; an empty lookup result opens no picker.
		List<WeixinInfo> memberIds = new WeixinService().getGroupMemberByIds(excludedIds);

		if (Nulls.isEmpty(memberIds)) {
			return;
		}

		// The picker opens with every candidate preselected and a red "删除" confirm button.
		new ContactsBuilder().addFlags(2).addFlags(64)
				.setPlaceholder("search_history_chat")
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
                .setSelectedContacts(memberIds).setCallback(new ContactCallback.ContactCallbackImpl() {
            @Override
            public boolean onPickResult(List<WeixinInfo> selectedIds, CountDownLatch countDownLatch) {
                // The chosen members go to addMembersToGroup, which removes them; taskId is parsed
                // here without a guard.
                addMembersToGroup(selectedIds, new Long(taskId));
                return super.onPickResult(selectedIds, countDownLatch);
            }
        }).start(ctx);
	}

	/**
	 * Copies the server's group state into the stored list record (members into reserve1, owner
	 * into reserve2, and the record undeleted if it was marked deleted), then replaces senderId
	 * and the members list. The senderId parameter shadows the field, so the field is assigned
	 * through this.
	 */
	private void updateGroupInfo(String senderId,TaskGroup taskGroup,long id) {
		// 更新数据库
		String loginId = LoginUtil.getMemberID(ctx);
		ChatListInfo listInfo = messageManager
				.getListInfoByListId(id + "", loginId);
		if(null != listInfo){
			listInfo.setLoginNum(loginId);
			listInfo.setReserve1(taskGroup.getTaskMembers());
			listInfo.setReserve2(taskGroup.getCreateUserTel());
			if("true".equals(listInfo.getIsDel())){
				listInfo.setIsDel("false");
			}
			messageManager.updateListInfoNameById(listInfo);
		}
		this.senderId=senderId;
		
		// 更新本地数据
		
		String[] ms = taskGroup.getTaskMembers().split(",");
		members.clear();
		members.addAll(Arrays.asList(ms));
	}

	/**
	 * Drops current members and the user from the selection; for selected [3, 8] with 3 excluded,
	 * the invite string is "8,". If nothing is left, a long toast is shown through the application
	 * context instead.
	 */
	private void checkAndInvite(List<WeixinInfo> selectedIds, List<String> excludedIds) {
		if (selectedIds == null || selectedIds.isEmpty()) {
			return;
		}

		StringBuffer stringBuffer = new StringBuffer();

		List<WeixinInfo> newIds = new ArrayList<WeixinInfo> ();
		newIds.addAll(selectedIds);

		for (String excluded : excludedIds) {
			for (WeixinInfo contact : selectedIds) {
				if (contact.getId().equals(excluded) || contact.getId().equals(LoginUtil.getMemberID(ctx))) {
					newIds.remove(contact);
				}
			}
		}

		if (newIds.size() < 1) {
			Toast.makeText(VWeChatApplication.getApplication(),
					"请至少添加一人", Toast.LENGTH_LONG).show();
		} else {
			for (int i = 0; i < newIds.size(); i++) {
				String memberId = newIds.get(i).getId();
				if (!(memberId.equals(LoginUtil.getMemberID(ctx)))) {
					stringBuffer.append(memberId);
					stringBuffer.append(",");
				}
			}

			// The invite is posted to mHandler as message 999 one second later rather than run
			// here.
			if (selectedIds.size() > 0) {
				Message msg = new Message();
				msg.what = 999;
				msg.obj = stringBuffer.toString();
				mHandler.sendMessageDelayed(msg, 1000);
			}
		}
	}

	private void addMembersToGroup(final List<WeixinInfo> selectedIds, final long groupId) {
		if (selectedIds == null || selectedIds.isEmpty()) {
			return;
		}

		// -1 is the value inviteMembers and refreshGroupInfo use for an unparsed id, and it is
		// refused here.
		if (groupId == -1) {
			return;
		}

		Message msg1 = new Message();
		msg1.what = 998;
		// The loading dialog appears half a second later through message 998, so it runs on the
		// handler's thread.
		mHandler.sendMessageDelayed(msg1, 500);

		groupManageModel.deleteMembers(ctx, groupId, selectedIds, new ResultCallback() {
			@Override
			public void onSuccess(String s, long l) {
				// Only a non-null reply hides the dialog and applies the change; after a null
				// reply the dialog posted by message 998 stays up.
				if (s != null) {
					Message msg = new Message();
					msg.what = 997;
					mHandler.sendMessageDelayed(msg, 500);


					TaskGroup taskGroup = JSON.parseObject(s, TaskGroup.class);
					String userId = LoginUtil.getMemberID();
					ChatListInfo listInfo = MessageManager.getInstance(ctx).getListInfoByListId(groupId + "", userId);
					String membersString = taskGroup.getTaskMembers();

					// Joins the removed ids, e.g. "3,8", as the content of the type 6 group
					// notice.
					String extra = "";
					for (WeixinInfo weixinInfo : selectedIds) {
						extra += (weixinInfo.getId()) + ",";

					}
					if (extra.endsWith(",")) {
						extra = extra.substring(0, extra.length() - 1);
					}

					new ChatManager(ctx).sendGroupNotice(
							6,
							groupId + "",
							LoginUtil.getMemberID(),
							extra,
							(l - 1) + "",
							LoginUtil.getMemberID()
					);



					if (listInfo != null) {
						listInfo.setLoginNum(userId);
						listInfo.setReserve1(membersString);
						listInfo.setReserve2(taskGroup.getCreateUserTel());
						MessageManager.getInstance(ctx).updateListInfoNameById(listInfo);
					}

					Intent data = new Intent();
					data.putExtra("extra_members", membersString);

					String[] ms = membersString.split(",");

					// Members are replaced with the server's list, and the grid redraws half a
					// second later.
					members.clear();
					members.addAll(Arrays.asList(ms));

					Message msg2 = new Message();
					msg2.what = 1;
					refreshHandler.sendMessageDelayed(msg2, 500);
				}
			}

			@Override
			public void onError(int i, String s) {
				// Both messages carry the same half-second delay and are handled in the order
				// sent: the failure toast first, then the dialog closes.
				Message msg = new Message();
				msg.what = 996;
				mHandler.sendMessageDelayed(msg, 500);
				Message mg1 = new Message();
				mg1.what = 997;
				mHandler.sendMessageDelayed(mg1, 500);
			}
		});
	}



	/**
	 * Callback for inviteMembers; mContent holds the filtered ids that were invited and becomes
	 * the content of the type 4 group notice.
	 */
	private class ChatGroupOperationCallback implements ResultCallback {
		private String mContent;

		public ChatGroupOperationCallback(String content) {
			mContent = content;
		}
		@Override
		public void onSuccess(String response, long time) {
			Message msg = new Message();
			msg.what = 1;
			// Closes the dialog half a second later, updates the stored group and members, sends
			// the notice, redraws at once, and a second later broadcasts the contact-screen closes
			// through message 777.
			mHandler.sendMessageDelayed(msg, 500);

			TaskGroup taskGroup = JSON.parseObject(response, TaskGroup.class);
			updateGroupInfo(taskGroup.getCreateUserTel(), taskGroup, taskGroup.getTaskId());

			ChatManager manager = new ChatManager(ctx);
			manager.sendGroupNotice(4, "" + taskGroup.getTaskId(),
					LoginUtil.getMemberID(ctx), mContent, (time-1) + "",
					LoginUtil.getMemberID(ctx)
			);

			refreshHandler.sendEmptyMessage(1);

			Message msg1 = new Message();
			msg1.what = 777;
			mHandler.sendMessageDelayed(msg1, 1000);
		}

		@Override
		public void onError(int errorcode, String error) {
			// Closes the dialog after half a second and shows the mapped error a second later;
			// -3001 closes the screen straight away.
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessageDelayed(msg, 500);

			Message msg1 = new Message();
			msg1.what = 2;
			if (errorcode == 1) {// 连接错误
				msg1.obj = "网络连接错误！";
			} else if (errorcode == 2) {// 连接超时
				msg1.obj = "请求超时！";
			} else if (errorcode == -3001) {
				msg1.obj = "您已不在该群组！";
				finish();
			} else {
				msg1.obj = "群组加人失败！";
			}
			mHandler.sendMessageDelayed(msg1, 1000);
		}
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(IMConfigActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(IMConfigActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		// onStart and onStop report the activity's start and stop to the monitor before calling
		// super.
		NBSApplicationStateMonitor.getInstance().activityStarted(IMConfigActivity.class.getName());
		super.onStart();

		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(IMConfigActivity.class.getName());
		super.onStop();

	}
}
