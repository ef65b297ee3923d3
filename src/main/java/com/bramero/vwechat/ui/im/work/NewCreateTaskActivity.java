/*
 * Builds the screen for creating a task, or editing one when a TaskInfo arrives in the intent, and
 * submits it to the server. onCreate reads the TaskInfo, fills the type list and binds the views.
 * When editing, it also rebuilds receiverList from the task's comma-separated ids and names.
 * Receivers are kept as '#'-separated strings in receiverList, with their ids in receiverIds, and
 * the attachment path comes back from FileSelectActivity on request 1001. sendSponsorTask checks
 * the form, then CreateNewTask posts it in the background; on response code 0000 it may text the
 * receivers, then broadcasts new_task_action and finishes with result 101.
 */
package com.bramero.vwechat.ui.im.work;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.adapter.RemindSelectAdapter;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.im.model.TaskInfo;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NewCreateTaskActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 123 replaces receiverList with the 'sendNames' entries; the label lists field 0
		// of each entry whose field 1 differs from memberId, each followed by a comma.
		if (requestCode == 123) {
			if (resultCode == 4) {
				receiverList.clear();
				receiverList.addAll(data.getStringArrayListExtra("sendNames"));
				String friendNamesStr = "";
				for (int i = 0; i < receiverList.size(); i++) {
					if (!memberId.equals(receiverList.get(i).split("#")[1])) {
						friendNamesStr = friendNamesStr + receiverList.get(i).split("#")[0] + ",";// 讨论组成员
					}
				}
				receiverText.setText(friendNamesStr);
			}
		} else if (requestCode == 1001) {
			if (resultCode == 1001) {
				@SuppressWarnings("unused")
				ArrayList<String> choiceList = new ArrayList<String>();
				choiceList = data.getStringArrayListExtra("CHOICE_LIST");
				for (int i = 0; i < choiceList.size(); i++) {
					// Each choice is 'path#size' in bytes; 5242880 is 5 × 1024 × 1024, so
					// 6,000,000 is refused and 5,242,880 accepted, and zero-byte files are refused
					// too. Each accepted choice overwrites attachmentPath, so the last accepted
					// one wins.
					if (5242880 < new Integer(choiceList.get(i).split("#")[1])) {
						Toast.makeText(this, "附件不能大于5M,请重新选择", Toast.LENGTH_LONG).show();
					} else if (new Integer(choiceList.get(i).split("#")[1]) == 0) {
						Toast.makeText(this, "不能上传空文件，请重新选择", Toast.LENGTH_LONG).show();
					} else {
						attachmentPath = choiceList.get(i).split("#")[0];
						// Only the part after the last '/' is shown, e.g. /sdcard/a/report.pdf
						// gives report.pdf; with no '/' lastIndexOf is -1 and the whole path is
						// shown.
						attachmentText.setText(attachmentPath.subSequence(attachmentPath.lastIndexOf("/") + 1, attachmentPath.length()));
					}
				}
			}
		}

	}
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.fujian_task_btn:
			// onActivityResult handles the reply only when both the request code and the result
			// code are 1001.
			Intent intent = new Intent(this, FileSelectActivity.class);
			intent.putExtra("MAX_COUNT", 1);
			intent.putExtra("RESULT_CODE", 1001);
			intent.putExtra("BUTTON_STR", "确定");
			startActivityForResult(intent, 1001);

			break;
		case R.id.fujian_tv:
			AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			builder.setMessage("附件路径：" + attachmentPath);
			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			// Removing the attachment empties attachmentPath, so requestFile gets an empty path.
			// It also blanks taskInfo's URL, so an edit sends an empty attachementUrl instead of
			// the old one.
			builder.setNegativeButton("删除附件", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					builder.setMessage("");
					attachmentText.setText("");
					attachmentPath = "";
					if (taskInfo != null) {
						taskInfo.setAttachementUrl("");
					}
				}
			});
			builder.create().show();
			break;

		case R.id.ll_new_task_people:
			// The summary dialog opens only when the label has text. Clearing empties both
			// receiverList and receiverIds, so sendSponsorTask refuses to send until receivers are
			// picked again.
			if (!"".equals(receiverText.getText().toString())) {
				AlertDialog.Builder receiverBuilder = new MyAlertDialog.Builder(this);
				receiverBuilder.setMessage(receiverText.getText().toString());
				receiverBuilder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				receiverBuilder.setNegativeButton("清除", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						receiverBuilder.setMessage("");
						receiverText.setText("");
						receiverList.clear();
						receiverIds.clear();
					}
				});
				receiverBuilder.create().show();
			} else {
				Toast.makeText(this, "请选择任务接收人", Toast.LENGTH_SHORT).show();

			}
			break;
		case R.id.ll_new_task_type:
			// A tap on an entry in this dialog reaches onItemClick, which sets taskType.
			showListDialog("任务类型", typeList);
			break;
		case R.id.receiveMan_add_imagebtn:
			// Opens the contact picker with receiverIds preselected; the item provider flags the
			// current member's own item with setDisNeedSelf.
			new ContactsBuilder().addFlags(2).addFlags(16)
				.addFlags(4096).setPlaceholder("search_history_work").putExtra("needGroup", true)
				.setSelectedIds(receiverIds).setSearchKeyword(LoginUtil.getCorpID()).setItemProvider(new ContactsItemProviderImpl() {
					@Override
					public ContactItem provideContactItem(WeixinInfo info, PickMode pickMode) {
						ContactItem item = new ContactItem(info, pickMode);
						if (info.getId().equals(LoginUtil.getMemberID())) {
							item.setDisNeedSelf(true);
						}
						return item;
					}
				}).setCallback(new ContactCallback.ContactCallbackImpl() {
					@Override
					public boolean onPick(WeixinInfo weixinInfo, List<WeixinInfo> pickedMembers) {
						// The current member cannot be picked, and neither can anyone for whom
						// Nulls.isEmptyOrNull holds on their phone number.
						return !weixinInfo.getId().equals(LoginUtil.getMemberID(null)) && !Nulls.isEmptyOrNull(weixinInfo.getTelNum());
					}

					@Override
					public boolean onPickResult(List<WeixinInfo> pickedMembers, CountDownLatch countDownLatch) {
						// An empty pick keeps the previous receivers. Otherwise each member
						// becomes 'name#tel#id##email', which splits into five fields with an
						// empty field 3; CreateNewTask reads the id at field 2 and the SMS step
						// reads field 4.
						if (pickedMembers.size() > 0) {
							// 清空之前的
							receiverIds.clear();
							receiverList.clear();

							for (int i = 0; i < pickedMembers.size(); i++) {
								receiverList.add(pickedMembers.get(i).getMemberName() + "#" + pickedMembers.get(i).getTelNum() + "#" + pickedMembers.get(i).getId() + "##"
									+ pickedMembers.get(i).getEmail());
								receiverIds.add(pickedMembers.get(i).getId());
							}
							String friendNamesStr = "";
							for (int i = 0; i < receiverList.size(); i++) {
								friendNamesStr = friendNamesStr + receiverList.get(i).split("#")[0] + ",";// 讨论组成员
							}
							// The label is updated by posting message 1 to mHandler rather than
							// touching the view here, so the change runs on the thread of
							// mHandler's looper.
							Message message = new Message();
							message.what = 1;
							message.obj = friendNamesStr;
							mHandler.sendMessage(message);
						}
						return super.onPickResult(pickedMembers, countDownLatch);
					}

					@Override
					public boolean shouldSkip(WeixinInfo receiver) {
						return false;
					}

					@Override
					public boolean onGroupClick() {
						return true;
					}
				}).start(ctx);

			break;
		case R.id.send_btn:
			sendSponsorTask();
			break;
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Created with the activity, so it handles messages on that thread; only what == 1 is handled,
	 * with obj as the receiver label text.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String receiver = (String) msg.obj;
				receiverText.setText(receiver);
				break;
			}
		}
	};
	private Button sendButton;
	private ImageButton receiverAddButton;
	private TextView receiverText;
	private LinearLayout receiverLayout;
	private ImageButton typeAddButton;
	private TextView typeText;
	private LinearLayout typeLayout;
	private EditText titleEdit;
	private EditText contentEdit;
	private Button attachmentButton;
	private CheckBox checkBox;
	/**
	 * Each entry is '#'-separated, with name at field 0, phone at field 1 and member id at field
	 * 2; the same list feeds the label, the request's userGroup and the SMS phone list.
	 */
	private ArrayList<String> receiverList = new ArrayList<String>();
	/**
	 * Passed to the picker as its current selection; the picker callback and the clear button keep
	 * it in step with receiverList.
	 */
	private ArrayList<String> receiverIds = new ArrayList<String>();
	List<String> typeList = new ArrayList<String>();
	private ACache mCache;
	/**
	 * Server type code from 1 to 4, equal to the typeList position plus one; 3 matches
	 * task_common, the type shown by default.
	 */
	private int taskType = 3;
	/**
	 * An empty string means no attachment; the file picker result or NewCreateTaskFileCallback
	 * sets it.
	 */
	String attachmentPath = "";
	TextView attachmentText;
	private WeixinService weixinService;
	WeixinService weixinHelper = new WeixinService();
	/**
	 * 要编辑的任务，新建时为空
	 */
	private TaskInfo taskInfo;
	private String memberId;

	private void sendSponsorTask() {

		if (titleEdit.getText().toString().trim().length() == 0) {
			Toast.makeText(NewCreateTaskActivity.this, "任务标题不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		if (contentEdit.getText().toString().trim().length() == 0) {
			Toast.makeText(NewCreateTaskActivity.this, "任务内容不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		if (receiverList.size() == 0) {
			Toast.makeText(NewCreateTaskActivity.this, "请选择接收人", Toast.LENGTH_LONG).show();
			return;
		}
		File attachmentFile = new File(attachmentPath);
		// Integer division by 1,048,576 counts any size from 5,242,880 bytes up as 5 and refuses
		// it, while 5,242,879 gives 4 and passes. An empty or missing path has length 0 and
		// passes.
		if (attachmentFile.length() / (1024 * 1024) >= 5) {
			Toast.makeText(this, "附件大小不得超出5M", Toast.LENGTH_LONG).show();
		} else {
			showLoadingDialog();
			// CreateNewTask.onPostExecute closes this loading dialog.
			new CreateNewTask().execute();
		}

	}

	private void bindClickListeners() {
		receiverLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		attachmentButton.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		receiverAddButton.setOnClickListener(this);

	}

	private void initData() {
		mCache = ACache.get(this);

		// The order matters: onItemClick and initView map positions 0–3 to taskType 1–4.
		typeList.add(getResources().getString(R.string.task_checking_in));
		typeList.add(getResources().getString(R.string.task_week_newspaper));
		typeList.add(getResources().getString(R.string.task_common));
		typeList.add(getResources().getString(R.string.task_emergency_notice));
		memberId = LoginUtil.getMemberID(this);
	}

	private void initView() {
		findViewById(R.id.fujian_tv).setOnClickListener(this);
		attachmentButton = (Button) findViewById(R.id.fujian_task_btn);
		attachmentText = (TextView) findViewById(R.id.fujian_tv);
		sendButton = (Button) findViewById(R.id.send_btn);
		sendButton.setOnClickListener(this);
		receiverAddButton = (ImageButton) findViewById(R.id.receiveMan_add_imagebtn);
		receiverText = (TextView) findViewById(R.id.task_receiveman_tv);
		receiverLayout = (LinearLayout) findViewById(R.id.ll_new_task_people);

		typeAddButton = (ImageButton) findViewById(R.id.tasktype_add_imagebtn);
		typeText = (TextView) findViewById(R.id.task_tasktype_tv);
		typeLayout = (LinearLayout) findViewById(R.id.ll_new_task_type);
		titleEdit = (EditText) findViewById(R.id.task_title_et);
		contentEdit = (EditText) findViewById(R.id.task_content_et);
		checkBox = (CheckBox) findViewById(R.id.task_checkBox1);

		typeText.setText(R.string.task_common);
		if (taskInfo != null) {
			titleEdit.append(taskInfo.getTitle());
			receiverText.append(taskInfo.getUsernameGroup());
			contentEdit.append(taskInfo.getContent());
			attachmentText.setText(taskInfo.getAttachmentName());
			sendButton.setText("提交");
			new Integer(taskInfo.getType());
			// A stored type of 0 shows the first entry and is saved as 1; any other type n shows
			// typeList[n - 1], so n must be between 1 and 4.
			if (new Integer(taskInfo.getType()) == 0) {
				typeText.setText(typeList.get(0));
				taskType = 1;
			} else {
				typeText.setText(typeList.get(new Integer(taskInfo.getType()) - 1));
				taskType = new Integer(taskInfo.getType());
			}

			// userGroup and usernameGroup are parallel comma lists, so the i-th name pairs with
			// the i-th id; a found member becomes 'name#tel#id#avatar'.
			String[] iidd = taskInfo.getUserGroup().split(",");
			String[] inName = taskInfo.getUsernameGroup().split(",");
			for (int i = 0; i < iidd.length; i++) {
				String str = "";
				str = str + inName[i] + "#";
				WeixinInfo weixinInfo = weixinService.getMemberInfo(iidd[i], NewCreateTaskActivity.this);
				if (weixinInfo != null) {
					String avatar = weixinInfo.getAvatar();
					str = str + weixinInfo.getTelNum() + "#" + weixinInfo.getId() + "#" + avatar;
				} else {
					// When the member is not found, the phone field is left empty and the id
					// stays at field 2.
					str = str + "#" + iidd[i] + "#";
				}
				receiverList.add(str);

			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(NewCreateTaskActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newtask_create);
		weixinService=new WeixinService();
		// taskInfo and weixinService must be set before initView reads them, and initData must run
		// before initView because initView indexes typeList.
		taskInfo = (TaskInfo) getIntent().getSerializableExtra("TaskInfo");

		initData();
		initView();
		bindClickListeners();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	class CreateNewTask extends AsyncTask<Void, Integer, String> {
		@Override
		protected String doInBackground(Void... params) {
			HashMap map = new HashMap();
			String interfaceNum = "";
			// A new task uses interface 1501. An edit uses 1503 and also sends the task id, plus
			// the current attachementUrl when both the name and the URL are non-null.
			if (taskInfo == null) {
				interfaceNum = "1501";
			} else {
				map.put("id", taskInfo.getId());
				if (taskInfo.getAttachmentName() != null && taskInfo.getAttachementUrl() != null) {
					map.put("attachementUrl", taskInfo.getAttachementUrl());
				}
				interfaceNum = "1503";
			}

			map.put("fromUserId", LoginUtil.getMemberID());
			map.put("fromUsername", LoginUtil.getLNName(ctx));
			map.put("title", titleEdit.getText().toString());
			map.put("content", contentEdit.getText().toString());
			String userGroup = "";
			String usernameGroup = "";
			// Entries whose field 2 is the current member are skipped and the rest are joined with
			// commas, e.g. ids A, self, B give userGroup 'A,B' and the matching names.
			for (int i = 0; i < receiverList.size(); i++) {
				if (!LoginUtil.getMemberID().equals(receiverList.get(i).split("#")[2])) {
					if ("".equals(userGroup)) {
						userGroup = userGroup + receiverList.get(i).split("#")[2];
					} else {
						userGroup = userGroup + "," + receiverList.get(i).split("#")[2];
					}
					if ("".equals(usernameGroup)) {
						usernameGroup = usernameGroup + receiverList.get(i).split("#")[0];
					} else {
						usernameGroup = usernameGroup + "," + receiverList.get(i).split("#")[0];
					}
				}
			}

			map.put("userGroup", userGroup);
			map.put("usernameGroup", usernameGroup);
			map.put("type", taskType + "");
			String result = HttpUtil.getInstance().requestFile(map, interfaceNum, attachmentPath);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// The loading dialog is closed in every case, but the outcome is reported only when
			// detect(...) returns true.
			if (NewCreateTaskActivity.this.detect(NewCreateTaskActivity.this)) {
				if (result == null) {

					Toast.makeText(NewCreateTaskActivity.this, "服务器响应异常", Toast.LENGTH_LONG).show();
					return;
				}
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					String responseCode = jo.getString("response_code");
					if (responseCode.equals("0000")) {
						// The SMS goes out only after the server has accepted the task.
						if (checkBox.isChecked()) {
							ArrayList<String> phoneList = new ArrayList<String>();
							for (int i = 0; i < receiverList.size(); i++) {
								// A five-field entry from the contact picker is not texted when
								// its field 4 is "1". Any other entry is texted at field 1, which
								// is empty for a member not found while editing.
								if (receiverList.get(i).split("#").length == 5) {
									if (!receiverList.get(i).split("#")[4].equals("1")) {
										phoneList.add(receiverList.get(i).split("#")[1]);
									}
								} else
									phoneList.add(receiverList.get(i).split("#")[1]);
							}
							String msgPush = "你有新的任务，请登录" + VWeChatApplication.getApplication().getString(R.string.app_name) + "查看";
							Util.smsMembers(NewCreateTaskActivity.this, phoneList, msgPush);
						}
						Toast.makeText(NewCreateTaskActivity.this, "任务创建成功", Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.setAction("new_task_action");
						sendBroadcast(intent);
						setResult(101);
						finish();
					} else {
						Toast.makeText(NewCreateTaskActivity.this, "任务创建失败", Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					
					// A reply that is not valid JSON, or has no response_code, ends here.
					e.printStackTrace();
					Toast.makeText(NewCreateTaskActivity.this, "服务器响应异常", Toast.LENGTH_LONG).show();
				}
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		typeText.setText(typeList.get(position));
		// For example, the third entry (position 2) sets taskType 3.
		taskType = position + 1;
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		NBSActionInstrumentation.onItemClickExit();
	}

	public void showListDialog(String title, List<String> list) {
		// Any exception while building the dialog is printed, and no dialog is shown.
		try {
			// 对话框
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.dialog_area_list_layout, null);
			((TextView) (view.findViewById(R.id.dialog_title))).setText(title);
			((ListView) view.findViewById(R.id.listView1)).setAdapter(new RemindSelectAdapter(this, list));
			((ListView) view.findViewById(R.id.listView1)).setOnItemClickListener(this);
			dialog = new Dialog(this, R.style.dialogNeed);
			dialog.setContentView(view);
			dialog.show();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(NewCreateTaskActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(NewCreateTaskActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		// The start and stop hooks report to the instrumentation state monitor before calling
		// super.
		NBSApplicationStateMonitor.getInstance().activityStarted(NewCreateTaskActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(NewCreateTaskActivity.class.getName());
		super.onStop();
	}
}
