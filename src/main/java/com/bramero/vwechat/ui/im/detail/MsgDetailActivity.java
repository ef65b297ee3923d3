/*
 * Shows one conversation's message screen on top of BaseIMActivity and delegates loading of
 * message pages, list info and group state to MsgDetailPresenter, which reports back through the
 * MsgDetailView methods. Most live updates arrive in handleBroadcast, keyed by an integer "type"
 * extra. Nearly every branch first checks that the broadcast names this conversation's listId, or
 * names none, before reloading entities and refreshing the adapter. Outgoing messages go through
 * sendEntity, and their uuids stay in sendingMsgs until a matching result broadcast removes them.
 * Shared content left on the application object is sent on entry and then cleared.
 */
package com.bramero.vwechat.ui.im.detail;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.chatdetial.view.GroupChatDetailActivity;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;
import com.bramero.vwechat.screenpopup.model.ScreenChatReadStateModel;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.common.ChatOp;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.BaseIMActivity;
import com.bramero.vwechat.ui.im.BaseIMAdapter;
import com.bramero.vwechat.ui.im.PersonSelectorActivity;
import com.bramero.vwechat.ui.im.config.MsgConfigActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.ChatType;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.im.model.IMTypeMach;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements MsgDetailView so the presenter can push group state, member counts and request
 * failures back. Fields such as listId, chatType, currentNum, taskPhone, chatEntities and
 * chatAdapter are not declared here, so they come from BaseIMActivity.
 */
@NBSInstrumented
public class MsgDetailActivity extends BaseIMActivity implements MsgDetailView {

	/**
	 * Set only when the user picks the stay option in the share dialog. The back key then opens
	 * the home tab screen instead of using the normal back handling. initChatData resets it to
	 * false.
	 */
	private boolean stayInApp;

	private MsgDetailPresenter presenter;

	private View backButton;
	/**
	 * Member count shown in the header, taken from the comma-separated reserve1 list or from the
	 * personCount extra of broadcast 1004.
	 */
	private int personCount;
	private String firstMsgTime;
	/**
	 * Overwritten by the canSendMsg extra of broadcast type 3, with true as the default.
	 */
	private boolean canSendMsg = true;
	private String adapterOption = "";
	/**
	 * Keyed by entity uuid. An entry is added only when the connection is up at send time;
	 * broadcasts 1001 and 1002 remove entries by MSGID, and onDestroy clears the map.
	 */
	private final Map<String, Boolean> sendingMsgs = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(MsgDetailActivity.class.getName());
		// The presenter is created before super.onCreate because the setup hooks overridden below
		// (initChildViews, initView) dereference it if the base class runs them during creation.
		presenter = new MsgDetailPresenter(this);
		super.onCreate(savedInstanceState);
		presenter.loadGroup();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	protected void refreshHeader() {
		super.refreshHeader();
		// Without a conversation id there is no header to fill; initChildViews already finishes
		// the activity in that case.
		if (listId == null || listId.equals("")) {
			return;
		}
		// Type "1" shows only the name; every other type is treated as a group and gets a title
		// plus a member count.
		if ("1".equals(chatType)) {
			senderText.setText(taskName);
		} else {
			ChatListInfo info = presenter.getListInfo(currentNum);
			// When the stored member list and taskPhone have different entry counts, taskPhone
			// wins and is persisted. For example, stored "a,b" against taskPhone "a,b,c" gives 2 ≠
			// 3, so reserve1 becomes "a,b,c". An empty taskPhone skips this step.
			if (info != null && StringUtils.isNotEmpty(taskPhone) && info.getReserve1().split(",").length != taskPhone.split(",").length){
				info.setReserve1(taskPhone);
				presenter.updateListInfo(info);
			}
			if (null != info) {
				taskName = info.getSenderName() == null ? ""
						: info.getSenderName();
				taskPhone = info.getReserve1();
				// The count is the number of comma-separated entries: "a,b,c" gives 3 and displays
				// "(3人)".
				personCount = info.getReserve1().split(",").length;
				String mRemoteName = "群聊";
				if (taskName != null && !taskName.equals("")) {
					mRemoteName = taskName;
				}
				String str = "(" + personCount + "人)";
				memberCountText.setText(str);
				senderText.setText(mRemoteName);
			}
		}
	}

	@Override
	protected void initChildViews() {
		super.initChildViews();
		messageStore = MessageManager.getInstance(this);
		// The "type" and "taskId" extras identify the conversation. With no id the activity
		// finishes, and the return skips the remaining setup.
		chatType = getIntent().getStringExtra("type");
		listId = getIntent().getStringExtra("taskId");
		if (listId == null || "".equals(listId)) {
			finish();
			return;
		}
		// Drops the cached reminder entry for this member and conversation, stored under memberId
		// + "_remind_" + listId.
		mCache.remove(LoginUtil.getMemberID() + "_remind_" + listId);
		// When opened to send a contact card, shows the confirmation dialog and broadcasts type 0
		// on the card action.
		if (getIntent().getBooleanExtra("isSendCarte", false)) {
			String sendNames = getIntent().getStringExtra("sendNames");
			showSendCardDialog(sendNames);
			Intent intent = new Intent("com.bramero.sendCarte");
			intent.putExtra("type", 0);
			sendBroadcast(intent);
		}
		// Called once on entry; broadcast type 3 calls it again whenever presenter.hasProtrait
		// holds for the reloaded entities.
		presenter.sendUnReadMsgs();
		Intent intent = new Intent("com.bramero.vwechat.workCircleWarn");
		intent.putExtra("WORK_TYPE", 19999);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	protected void initListener() {
		super.initListener();
		moreIcon.setBackgroundResource(R.drawable.data);
		moreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				inputMethodManager.hideSoftInputFromWindow(msgEditText.getWindowToken(), 0);
				// Chat types that IMTypeMach maps to 3 open the group detail screen; all others
				// open the config screen. Both use request code 345.
				if (IMTypeMach.mach(chatType) == 3) {
					GroupChatDetailActivity.start(MsgDetailActivity.this,
							listId, 345);
				} else {
					MsgConfigActivity.start(MsgDetailActivity.this,
							getIntent().getStringExtra("type"), listId,
							345);
					overridePendingTransition(R.anim.push_in,
							R.anim.push_out);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		msgEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 退格键
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// Returning false lets the edit text still delete the character after
					// removeLastMention runs.
					removeLastMention();
				}
				return false;
			}
		});



		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				baseGoBack();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	@Override
	public void initChatData() {
		super.initChatData();
		stayInApp = false;
		// Shared text or a file is sent first, then shared images; each path clears its own
		// application state afterward.
		if (VWeChatApplication.getInstance().getmShareMsg() != null) {
			sendShareMsg();
		}
		if (VWeChatApplication.getInstance().getmShareMsgImgThumbs() != null
				&& VWeChatApplication.getInstance().getmShareMsgImgThumbs()
						.size() != 0) {
			sendShareImages();
		}
	}

	/**
	 * thumbs and tmps are read as parallel lists: index i of each describes the same image, so
	 * tmps must hold at least as many entries as thumbs. Each full-size file is read into bytes
	 * and Base64-encoded without line wraps. A missing file sends an empty string. A 10 ms sleep
	 * on the calling thread separates consecutive sends. After the loop the image lists are
	 * cleared and the share dialog is shown.
	 */
	private void sendShareImages() {
		List<String> thumbs = VWeChatApplication.getInstance()
				.getmShareMsgImgThumbs();
		List<String> tmps = VWeChatApplication.getInstance()
				.getmShareMsgImgTmps();
		byte[] bs = new byte[0];
		for (int i = 0; i < thumbs.size(); i++) {
			if (i != 0) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}

			bs = new byte[0];
			if (new File(tmps.get(i)).exists()) {
				bs = FileUtils.readFileToBytes(new File(tmps.get(i)));
			}
			String imgstr = Base64.encodeToString(bs, Base64.NO_WRAP);
			sendPictureMessage(thumbs.get(i), imgstr, false);
		}
		VWeChatApplication.getInstance().clearmShareMsgImgs();
		showShareDialog();
	}

	private void sendShareMsg() {
		// reserve3 picks the path: TEXT sends typed message 1 with the content, FILE sends message
		// 6 with the content, and anything else sends message 8 with empty content.
		if (ChatType.TEXT.getValue().equals(
				VWeChatApplication.getInstance().getmShareMsg().getReserve3())) {
			sendTypedMessage(1, VWeChatApplication.getInstance().getmShareMsg().getContent(),
					"");
		} else if (ChatType.FILE.getValue().equals(
				VWeChatApplication.getInstance().getmShareMsg().getReserve3())) {
			sendMessage(
					6,
					VWeChatApplication.getInstance().getmShareMsg()
							.getContent());
		} else {
			sendMessage(8, "");
		}
		showShareDialog();
	}

	private void showShareDialog() {
		// Only shareType 0 gets the dialog; any other share is cleared at once. The dialog cannot
		// be cancelled, so one button must clear the share. The neutral button also closes every
		// activity through ActivityManager.finishAll. The negative button sets stayInApp.
		if (VWeChatApplication.getInstance().getmShareMsg() != null
				&& VWeChatApplication.getInstance().getmShareMsg()
						.getShareType() == 0) {
			new MyAlertDialog.Builder(MsgDetailActivity.this)
					.setTitle("已分享")
					.setNeutralButton("返回浏览器",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									VWeChatApplication.getInstance()
											.setmShareMsg(null);
									ActivityManager.finishAll();
									dialog.cancel();
								}
							})
					.setNegativeButton(
							"留在"
									+ VWeChatApplication.getApplication()
											.getString(R.string.app_name),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									VWeChatApplication.getInstance()
											.setmShareMsg(null);
									stayInApp = true;
									dialog.cancel();
								}
							}).setCancelable(false).show();
		} else {
			VWeChatApplication.getInstance().setmShareMsg(null);
		}
	}

	@Override
	public void initView() {
		super.initView();
		backButton = findViewById(R.id.btn_back);
		moreLayout.setVisibility(View.VISIBLE);
		refreshHeader();
		// Loads the first page of 15. Fewer than 15 marks the list as fully loaded; for example, 9
		// entities gives setLoadOver(true), so no older pages are requested.
		chatEntities = presenter.getDetailInfos(15);
		if (chatEntities.size() > 0)
			firstMsgTime = chatEntities.get(0).getTvInfoTime();
		messageList.setLoadOver(chatEntities.size() < 15 ? true : false);
		chatAdapter = new BaseIMAdapter(this, chatEntities, messageList, taskName, listId, currentNum, adapterOption, "");
		messageList.setAdapter(chatAdapter);
		// Selecting the adapter count positions the list at its newest message.
		messageList.setSelection(chatAdapter.getCount());
	}

	@Override
	public void handleBroadcast(Intent intent) {
		// The type extra selects the action. 0, the default, and unknown values fall through with
		// no effect.
		int intExtra = intent.getIntExtra("type", 0);
		if (intExtra == 2) {
			finish();
		} else if (intExtra == 555) {
			String ids = intent.getStringExtra("taskId");
			if (ids.length() > 0) {
				ids = ids.substring(0, ids.length() - 1);
				String[] taskIds = ids.split(",");
				for (String tid : taskIds) {
					if (tid.equals(listId)) {
						finish();
					}
				}
			}
		} else if (intExtra == 3) {
			// New-message update. An empty TASKID applies it to whatever conversation is open.
			String tid = StringUtils.defaultIfEmpty(intent
					.getStringExtra("TASKID"));
			if (StringUtils.isEmpty(tid) || listId.equals(tid)) {
				canSendMsg = intent.getBooleanExtra("canSendMsg", true);
				Log.e("消息打印", listId);
				// Auto-scrolling is disabled here; shouldLoadMore decides below whether to scroll
				// to the bottom.
				messageList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
				boolean keyguardLocked = isKeyguardLocked();
				// The shared lock flag holds the keyguard state only while entities are read, then
				// goes back to false.
				ScreenChatReadStateModel.isScreenLocked.set(keyguardLocked);
				// Reads one more entity than is shown to pick up the new message. For example, 20
				// shown means 21 are read.
				chatEntities = presenter.getDetailInfos(chatEntities.size() + 1);
				ScreenChatReadStateModel.isScreenLocked.set(false);
				if (chatEntities.size() > 0){
					if(presenter.hasProtrait(chatEntities)){
						presenter.sendUnReadMsgs();
					}
				}
				chatAdapter.updateChatList(chatEntities);
				messageList.stopLoading();
				chatAdapter.notifyDataSetChanged();
				if (shouldLoadMore()) {
					scrollToBottom();
				}
				// The header is refreshed only when the broadcast named this conversation
				// explicitly, not when TASKID was empty.
				if (listId.equals(tid)) {
					ChatListInfo info = presenter
							.getListInfo(getCurrentUser(currentNum));
					if (info != null) {
						taskName = info.getSenderName();
						// a group's members come from refreshHeader's own read: this one may be older and be written back
						taskPhone = "1".equals(chatType) ? info.getReserve1() : "";
						refreshHeader();
					}
				}
			}
		} else if (intExtra == 5) {
			if ((listId != null && !"".equals(listId)) || !"null".equals(listId)) {
				// Re-reads list info for the current user so a changed name or member list reaches
				// the header.
				ChatListInfo info = presenter.getListInfo(getCurrentUser(currentNum));
				if (info != null) {
					taskName = info.getSenderName();
					// a group's members come from refreshHeader's own read: this one may be older and be written back
					taskPhone = "1".equals(chatType) ? info.getReserve1() : "";
					refreshHeader();
				}
			}
		} else if (intExtra == 6) {
			String tid = StringUtils.defaultIfEmpty(intent
					.getStringExtra("TASKID"));
			if (StringUtils.isEmpty(tid) || listId.equals(tid)) {
				// Redraws only; the entities are not reloaded.
				messageList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
				chatAdapter.notifyDataSetChanged();
			}
		} else if (intExtra == 15) {
			showToast("该用户已被删除，请检查通讯录！");
		} else if (intExtra == 99) {
			// 99 closes this screen when closeId matches; 100 does the same and also reports that
			// the group was dissolved.
			String tid = intent.getStringExtra("closeId");
			if (listId.equals(tid)) {
				finish();
			}
		} else if (intExtra == 100) {
			String tid = intent.getStringExtra("closeId");
			if (listId.equals(tid)) {
				showToast("本群已解散");
				finish();
			}
		} else if (intExtra == 1001) {
			String tid = StringUtils.defaultIfEmpty(intent
					.getStringExtra("TASKID"));
			boolean sameGroup = false;
			try {
				// Also matches ids that differ as strings but decode to the same group; a decode
				// failure leaves sameGroup false and falls back to the string checks.
				sameGroup = IMGroupUtil.decodeGroupId(tid) == IMGroupUtil.decodeGroupId(listId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (StringUtils.isEmpty(tid) || listId.equals(tid) || sameGroup) {
				// Reloads the same number of entities so the list length stays the same while the
				// send state updates.
				chatEntities = presenter.getDetailInfos(chatEntities.size());
				String msgId = StringUtils.defaultIfEmpty(intent
						.getStringExtra("MSGID"));
				sendingMsgs.remove(msgId);
				// A burn-after-reading message starts its deletion through ChatOp, keyed by
				// conversation and message id.
				if (intent.getBooleanExtra("isFire", false)) {
					ChatOp.getInstance(MsgDetailActivity.this)
							.startFireMsgDel(tid, msgId);
				}
				// Resetting pageNo to 1 and loadOver to false makes paging start over after the
				// refresh.
				pageNo = 1;
				messageList.setLoadOver(false);
				refreshChatList(true);
			}
		} else if (intExtra == 1002) {
			String tid = StringUtils.defaultIfEmpty(intent
					.getStringExtra("TASKID"));
			if (StringUtils.isEmpty(tid) || listId.equals(tid)) {
				String msgId = StringUtils.defaultIfEmpty(intent
						.getStringExtra("MSGID"));
				// Same send-result handling as 1001, but with no reload, fire deletion or group-id
				// decoding.
				sendingMsgs.remove(msgId);
				pageNo = 1;
				messageList.setLoadOver(false);
				refreshChatList(true);
			}
		} else if (intExtra == 1003) {
			String tid = StringUtils.defaultIfEmpty(intent
					.getStringExtra("TASKID"));
			if (StringUtils.isEmpty(tid) || listId.equals(tid)) {
				// Reads page 1 directly from MessageManager with the current count, then
				// broadcasts type 3 on the V2 action.
				chatEntities = ((MessageManager) messageStore).getDetailInfos(listId, currentNum, 1,
						chatEntities.size());
				refreshChatList(true);
				Intent mIntent = new Intent("com.bramero.vwechat.V2");
				mIntent.putExtra("type", 3);
				sendBroadcast(mIntent);
			}
		} else if (intExtra == 1004) {
			// Read before the TASKID check, so the stored count changes even when the broadcast
			// names another conversation. The header only changes for a positive count.
			personCount = intent.getIntExtra("personCount", 0);
			String tid = StringUtils.defaultIfEmpty(intent
					.getStringExtra("TASKID"));
			if (StringUtils.isEmpty(tid) || listId.equals(tid)) {
				if (listId != null && !listId.equals("") && personCount > 0) {
					String mRemoteName = "群聊";
					if ("1".equals(chatType)) {
						senderText.setText(taskName);
					} else {
						if (taskName != null && !taskName.equals("")) {
							mRemoteName = taskName;
						}
						String str = "(" + personCount + "人)";
						memberCountText.setText(str);
						senderText.setText(mRemoteName);
					}
				}
			}
		} else if (intExtra == 2001) {
			if (chatAdapter != null) {
				if (chatEntities != null) {
					// The adapter keeps its own chatList, so both lists are cleared before the
					// redraw.
					chatEntities.clear();
					chatAdapter.chatList.clear();
					chatAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private Boolean isKeyguardLocked() {
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
		// True while the keyguard blocks input, which is the value stored in the lock flag during
		// reloads.
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	@Override
	protected void sendEntity(ChatEntity entity, int obj, boolean fire) {
		// Only sends made while connected are tracked as pending. The chat type and the current
		// member list (taskPhone) go along with the entity.
		if (ChatConnection.getInstance().isConnected()) {
			sendingMsgs.put(entity.getUuid(), true);
		}
		ChatOp.getInstance(MsgDetailActivity.this).sendMsgTask(chatType, taskPhone, entity);
	}

	@Override
	public void onItemResult(int position) {
		super.onItemResult(position);
		try {
			ChatEntity entity = chatEntities.get(position);
			entity.setShowImage("安全短信");
			presenter.updateMsg(entity);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			chatAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public String getType() {
		return chatType;
	}

	@Override
	public String getTalkId() {
		return listId;
	}

	@Override
	public String getChatUserId() {
		return currentNum;
	}

	@Override
	public Handler getHandler() {
		return uiHandler;
	}

	@Override
	public void showGroupAvailable() {
		chatAdapter.setAllowRecall(false);
		moreLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.rlbottom).setVisibility(View.VISIBLE);
		findViewById(R.id.group_chat_recovery).setVisibility(View.GONE);
	}

	@Override
	public void showGroupDissolved() {
		chatAdapter.setAllowRecall(true);
		moreLayout.setVisibility(View.INVISIBLE);
		findViewById(R.id.rlbottom).setVisibility(View.GONE);

		ChatListInfo info = presenter.getListInfo(getCurrentUser(currentNum));

		if(info != null && LoginUtil.getMemberID().equals(info.getReserve2())){

			View recovery = findViewById(R.id.group_chat_recovery);
			recovery.setVisibility(View.VISIBLE);
			moreLayout.setVisibility(View.GONE);
			recovery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					showRestoreDialog();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
	}

	@Override
	public void showMemberCount(final int count,final String name) {

		// Posted to the UI thread because the caller may run elsewhere. Each call also asks the
		// presenter to reload the group.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					presenter.loadGroup();
					memberCountText.setText("(" + count + ")");
					senderText.setText(name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Receives the result of the restore request. Both outcomes hop to the UI thread and always
	 * dismiss the loading dialog.
	 */
	private IRequestListener restoreListener = new IRequestListener() {

		@Override
		public void onSuccess(Object t) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					presenter.loadGroup();
					Toast.makeText(MsgDetailActivity.this,"群组恢复成功",Toast.LENGTH_SHORT).show();
					dismissLoadingDialog();
				}
			});
		}

		@Override
		public void onFailed(Object t) {
			// The failure object is an integer result code. -3005 and -3006 get specific messages;
			// every other code gets the generic failure toast.
			final int code = (int) t;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (code){
						case -3005:
							Toast.makeText(MsgDetailActivity.this,"无法恢复加入的群组",Toast.LENGTH_SHORT).show();
							break;
						case -3006:
							Toast.makeText(MsgDetailActivity.this,"群成员已移除，请重新创建",Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(MsgDetailActivity.this,"恢复失败",Toast.LENGTH_SHORT).show();
							break;
					}
					dismissLoadingDialog();
				}
			});
		}
	};

	/**
	 * After confirmation, shows the loading dialog and sends the request with the decoded group
	 * id; restoreListener handles the reply.
	 */
	private void showRestoreDialog() {

		new MyAlertDialog.Builder(this)
				.setTitle("提示")
				.setCancelable(false)
				.setMessage("您是否要恢复该群组？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showLoadingDialog();
						RequestNetty.requestGroupExit(IMGroupUtil.decodeGroupId(listId),restoreListener);
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();

	}


	@Override
	public void onRequestFailed(int code, GroupBean gb) {
		final int finalCode = code;
		final GroupBean finalGb = gb;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (-3008 == finalCode || -3007 == finalCode) {
					GroupDataBase.deleteGroup(finalGb);
					new ChatManager(MsgDetailActivity.this).saveTipMessage(finalGb, "管理员已更新群成员，群组已解散", System.currentTimeMillis());
					presenter.loadGroup();
				}
			}
		});
	}

	@Override
	public MsgDetailActivity getContext() {
		return this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeated back key skips the type 24 broadcast. After a share with stayInApp set, the
		// home screen opens with isLogin false, the share is cleared and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent("com.bramero.vwechat.V1");
			intent.putExtra("type", 24);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			if (stayInApp) {
				Intent it = new Intent(MsgDetailActivity.this,
						HomeTabHostAcitivity.class);
				it.putExtra("isLogin", false);
				startActivity(it);
				finish();
				VWeChatApplication.getInstance().setmShareMsg(null);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onTextTyped(String str) {
		// Opens the member picker (request 11001) when the last character is "@", the text did not
		// shrink, and the chat type is "2" or "3". For example, going from "hi" to "hi@" gives
		// length 3 ≥ 2. str must be non-empty for substring(length - 1) to work.
		if ("@".equals(str.toString().substring(str.length() - 1))
				&& lastInputLength <= str.length() && (chatType.equals("2") || chatType.equals("3"))) {
			Intent intent = new Intent(MsgDetailActivity.this,
					PersonSelectorActivity.class);
			intent.putExtra("taskId", listId);
			intent.putExtra("taskPhone", taskPhone);
			startActivityForResult(intent, 11001);
			overridePendingTransition(R.anim.push_in, R.anim.push_out);

		}
		super.onTextTyped(str);
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(MsgDetailActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(MsgDetailActivity.class.getName());
		super.onStart();
		// Runs off the UI thread: updates unread info and marks this conversation as not deleted
		// in the store. Exceptions are only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					presenter.updateUnReadInfo();
					if (messageStore instanceof MessageManager) {
						((MessageManager) messageStore).updateIsDel("false", listId, currentNum);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending-send entries before releasing the presenter.
		sendingMsgs.clear();
		presenter.release();
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(MsgDetailActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(MsgDetailActivity.class.getName());
		super.onStop();
	}
}
