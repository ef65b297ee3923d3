/*
 * Hosts the settings screen for one chat. At creation it picks a one-to-one layout or a group
 * layout from the TYPE extra, and hands every action to a presenter built with the TASK_ID extra.
 * Each inner view class inflates its layout in its constructor, wires the click listeners and
 * forwards taps to its presenter. The presenter calls back into the view to draw members, toggle
 * state and show or hide loading. A broadcast receiver closes the screen when a matching close
 * request arrives, and on destroy the activity broadcasts its own task id.
 */
package com.bramero.vwechat.ui.im.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.StringUtils;

import java.util.List;

@NBSInstrumented
public class MsgConfigActivity extends BaseActivity {

	/**
	 * Chat id from the TASK_ID extra; it is passed to the presenter, matched against incoming
	 * close requests and sent out again on destroy.
	 */
	private String taskId;

	/**
	 * Set in onCreate from whichever inner view was built; stays null when TYPE is neither "1" nor
	 * "2".
	 */
	private MsgConfigContextPresenter presenter;

	/**
	 * Finishes this screen only for a type 1 broadcast whose closeId equals taskId; other types,
	 * including the default 0 when the extra is absent, are ignored.
	 */
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);

			if (type == 1) {
				String closeId = intent.getStringExtra("closeId");
				if (taskId.equals(closeId)) {
					finish();
				}
			}
		}
	};

	/**
	 * Wraps the add-member button in one weighted column so it fills a grid cell like a member
	 * avatar; callers fetch the button back with getChildAt(0) to attach a click handler.
	 */
	private View createAddMemberButtonLayout() {
		ImageButton button = createMemberButton();
		button.setBackgroundResource(R.drawable.group_add_member);
		LinearLayout layout = createVerticalLayout();
		layout.addView(button);
		return layout;
	}

	/**
	 * Same as the add layout but with the minus drawable; the caller attaches the click handler.
	 */
	private View createMinusMemberButtonLayout() {
		ImageButton button = createMemberButton();
		button.setBackgroundResource(R.drawable.group_minus_member);
		LinearLayout layout = createVerticalLayout();
		layout.addView(button);
		return layout;
	}

	private ImageButton createMemberButton() {
		ImageButton button = new ImageButton(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		// The top margin is 5dp converted to pixels, so the spacing scales with screen density.
		params.setMargins(0, DensityUtils.dp2px(this, 5.0F), 0, 0);
		button.setLayoutParams(params);
		return button;
	}

	/**
	 * Width 0 with weight 1 makes each column take an equal share of the row's weight sum.
	 */
	private LinearLayout createVerticalLayout() {
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;

	}

	private LinearLayout createRowLayout() {
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// A weight sum of 4 with weight-1 cells gives four equal columns even when a row is short;
		// for example, a last row with 3 cells leaves one quarter empty.
		layout.setWeightSum(4);
		// These values are raw pixels, unlike the dp-converted button margin.
		layout.setPadding(5, 5, 5, 5);
		return layout;
	}

	@Override
	public void finish() {
		// presenter is null when the activity was started with an unknown type
		if (presenter != null) {
			// Gives the presenter a chance to release what it holds before closing; the edit
			// button, the group exit callback and the close broadcast all pass through here.
			presenter.cleanup();
		}
		super.finish();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate, so everything through activityCreateEndIns is
		// measured, including the layout inflation in the view constructors.
		NBSTraceEngine.startTracing(MsgConfigActivity.class.getName());

        super.onCreate(savedInstanceState);

        String type = this.getIntent().getStringExtra("TYPE");

		// Read before either view is built, because each view's constructor hands taskId to its
		// presenter.
		taskId = this.getIntent().getStringExtra("TASK_ID");

		// Registered before the type check so it is registered on every path, which matches the
		// unconditional unregister in onDestroy.
		this.registerReceiver(closeReceiver, new IntentFilter("My_Close_AboutInfo"));

		// 私聊
		if ("1".equals(type)) {
			presenter = new PersonConfigView().getPresenter();
		}else if ("2".equals(type)) {
			// 群聊
			presenter = new GroupConfigView().getPresenter();
		}else {
			// A missing or unknown TYPE leaves no content view and no presenter; finish() copes
			// with the null presenter.
			finish();
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Announces that this chat's settings screen is gone by sending type 1 with the task id
		// under msgId.
		Intent intent = new Intent("com.bramero.vwechat.V2");

		intent.putExtra("type", 1);

		intent.putExtra("msgId", taskId);

		this.sendBroadcast(intent);

		this.unregisterReceiver(closeReceiver);

	}

	private View createSenderView(String memberName, String telNum, String avatar) {
		// Inflated without a parent, so the layout params are set here: a weight-1 column, the
		// same as the add and remove button cells.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.select_sender, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(params);
		ImageView img = (ImageView) view
                .findViewById(R.id.senderImg);
		// Avatar loading goes to the shared loader, with the phone number and name passed
		// alongside the avatar value.
		HeadIconLoader.getInstance().loadHeadIcon(telNum, memberName, avatar, img);
		TextView nam = (TextView) view.findViewById(R.id.senderNam);
		nam.setText(memberName);
		return view;
	}

	/**
	 * Launches for a result so the caller gets a reply under requestCode; type "1" opens the
	 * one-to-one layout, "2" the group layout, and anything else closes the screen at once.
	 */
	public static void start(Activity context, String type, String taskId, int requestCode) {
		Intent starter = new Intent(context, MsgConfigActivity.class);
		starter.putExtra("TYPE", type);
		starter.putExtra("TASK_ID", taskId);
		context.startActivityForResult(starter, requestCode);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		// Instrumentation begin hooks run before the super call and end hooks after it, so they
		// bracket the framework work.
		NBSAppInstrumentation.activityRestartBeginIns(MsgConfigActivity.class.getName());
		super.onRestart();

		NBSAppInstrumentation.activityRestartEndIns();
	}


	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(MsgConfigActivity.class.getName());
		super.onResume();

		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(MsgConfigActivity.class.getName());
		super.onStart();

		NBSAppInstrumentation.activityStartEndIns();
	}


	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(MsgConfigActivity.class.getName());
		super.onStop();

	}


	@NBSInstrumented
	private class PersonConfigView implements MsgConfigPersonView, View.OnClickListener {

        private String telNum = "";
		private MsgConfigPersonPresenter presenter;
        private ImageView topChatImg;
        private LinearLayout senderGroupLayout;

		PersonConfigView() {
			// The constructor sets the activity's layout, so the findViewById calls below search
			// the one-to-one layout; the presenter is created last, after every listener is wired.
			setContentView(R.layout.im_config);
            topChatImg = (ImageView) findViewById(R.id.topChatImg);
            senderGroupLayout = (LinearLayout) findViewById(R.id.senderGroupLinear);
            topChatImg.setOnClickListener(this);
			findViewById(R.id.btn_edit).setOnClickListener(this);
			findViewById(R.id.setChatBg).setOnClickListener(this);
			findViewById(R.id.findChatItemRelative).setOnClickListener(this);
			findViewById(R.id.clearChatItemRelative).setOnClickListener(this);
			findViewById(R.id.complainChatItemRelative).setOnClickListener(this);
			presenter = new MsgConfigPersonPresenterImpl(this, taskId);
		}

		/**
		 * Asks for confirmation before clearing the history; the dialog is not cancelable, so the
		 * user must choose yes or no.
		 */
		private void showClearHistoryDialog() {
			MyAlertDialog.Builder builder = new MyAlertDialog.Builder(MsgConfigActivity.this);
			builder.setTitle("温馨提示");
			builder.setMessage("确定要清除聊天记录吗？").setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dl, int id) {
							presenter.clear();
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dl, int id) {
					dl.cancel();
					dl.dismiss();
				}
			});
			final AlertDialog dl = builder.create();
			// Skips showing when the activity is already finishing, since a dialog on a closing
			// window can throw.
			if (!isFinishing()) {
				dl.show();
			}
		}

		@Override
		public void showMemberInfo(WeixinInfo member) {
			// Clears earlier content so repeated calls redraw rather than append; the result is
			// one row with the peer's avatar and an add button.
			senderGroupLayout.removeAllViews();
			LinearLayout layout = createRowLayout();

			layout.addView(createSenderView(member.getMemberName(), member.getTelNum(), member.getAvatar()));

			ViewGroup buttonLayout = (ViewGroup) createAddMemberButtonLayout();

			layout.addView(buttonLayout);
			senderGroupLayout.addView(layout);

			telNum = member.getTelNum();

			// In the one-to-one view, the add button starts a call through the presenter rather
			// than adding a member.
			buttonLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					presenter.startCall();
					NBSActionInstrumentation.onClickEventExit();
				}
			});

		}

		@Override
		public Activity getActivity() {
			// Gives the presenter the host activity rather than this inner object.
			return MsgConfigActivity.this;
		}

		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			switch (v.getId()) {
				case R.id.topChatImg:
					presenter.toggleTopChat();
					break;
				case R.id.btn_edit:
					// The edit button acts as back and closes the screen, which runs presenter
					// cleanup in finish().
					finish();
					break;
				case R.id.clearChatItemRelative:
					// 清除聊天记录
					showClearHistoryDialog();
					break;
				case R.id.findChatItemRelative:
					presenter.findChat();
					break;
				case R.id.complainChatItemRelative:
					// 投诉
					presenter.complain();
					break;
				case R.id.setChatBg:
					// 设置聊天背景
					presenter.setChatBackground();
				default:
					break;
			}
			NBSActionInstrumentation.onClickEventExit();
		}

		@Override
		public void setTopChecked(boolean topChecked) {
			topChatImg.setBackgroundResource(topChecked ? R.drawable.on : R.drawable.off);
		}

		public MsgConfigContextPresenter getPresenter() {
			return presenter;
		}

	}

	@NBSInstrumented
	private class GroupConfigView implements MsgConfigGroupView, View.OnClickListener {

		private MsgConfigGroupPresenter presenter;
        private ImageView topChatImg;
        private LinearLayout senderGroupLayout;

		GroupConfigView() {
			// Uses the group layout; as in the person view, the presenter is built last so it can
			// call back into fully wired views.
			setContentView(R.layout.im_config_group);
            topChatImg = (ImageView) findViewById(R.id.topChatImg);
            senderGroupLayout = (LinearLayout) findViewById(R.id.senderGroupLinear);
            topChatImg.setOnClickListener(this);
			findViewById(R.id.btn_edit).setOnClickListener(this);
			findViewById(R.id.changeGroupNameRelative).setOnClickListener(this);
			findViewById(R.id.twoDimRelative).setOnClickListener(this);
			findViewById(R.id.findChatItemRelative).setOnClickListener(this);
			findViewById(R.id.detailSettingRelative).setOnClickListener(this);
			findViewById(R.id.quitGroupButton).setOnClickListener(this);
			findViewById(R.id.detailComplainRelative).setOnClickListener(this);
			presenter = new MsgConfigGroupPresenterImpl(this, taskId);
		}

		@Override
		public void Toast(final CharSequence txt) {
			// Posted to the UI thread so the presenter may call this from a background thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MsgConfigActivity.this.showToast(txt);
				}
			});
		}

		View createMinusMemberView() {
			ViewGroup buttonLayout = (ViewGroup) createMinusMemberButtonLayout();

			buttonLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					presenter.removeMember();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			return buttonLayout;
		}

		@Override
		public void setTitleText(String title) {
			TextView titleView = (TextView) findViewById(R.id.title);
			titleView.setText(title);
		}

		@Override
		public void exit() {
			// Lets the presenter close the screen, which also runs its cleanup through finish().
			finish();
		}

		@Override
		public Activity getActivity() {
			return MsgConfigActivity.this;
		}

		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			switch (v.getId()) {
				case R.id.topChatImg:
					presenter.toggleTopChat();
					break;
				case R.id.btn_edit:
					finish();
					break;
				case R.id.changeGroupNameRelative:
					presenter.changeGroupName();
					break;
				case R.id.twoDimRelative:
					presenter.showQrCode();
					break;
				case R.id.findChatItemRelative:
					presenter.searchChat();
					break;
				case R.id.detailSettingRelative:
					// 聊天设置
					presenter.openSettings();
					break;
				case R.id.detailComplainRelative:
					// 举报
					presenter.reportGroup();
					break;
				case R.id.quitGroupButton:
					// 退出群聊
					presenter.exit();
					break;
				default:
					break;
			}
			NBSActionInstrumentation.onClickEventExit();
		}

		@Override
		public void runOnUiThread(Runnable runnable) {
			MsgConfigActivity.this.runOnUiThread(runnable);
		}

		@Override
		public void setName(String s) {
            TextView groupNameTextView = (TextView) findViewById(R.id.groupNameTextView);
            // An empty name shows a fixed placeholder instead of blank text.
            groupNameTextView.setText(StringUtils.isEmpty(s) ? "未命名" : s);
		}

		@Override
		public void startLoading() {
			// Posted to the UI thread, like Toast and stopLoading, so background callers can
			// trigger it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MsgConfigActivity.this.showLoadingDialog();
				}
			});
		}

		@Override
		public void stopLoading() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MsgConfigActivity.this.dismissLoadingDialog();
				}
			});
		}

		@Override
		public void showMembers(List<WeixinInfo> members, boolean isOwner) {
				// Rebuilds the whole grid on each call.
				senderGroupLayout.removeAllViews();
			int size = members.size();
			// Cells are the members plus an add button, plus a remove button only for the owner
			// with at least two members. For example, an owner with 5 members gets 7 cells in 2
			// rows, while 1 member gives 2 cells with no remove slot.
			int count = size > 1 && isOwner ? size + 2 : size + 1;
			// one row per four cells: members plus the add and remove buttons
			int rowCount = (int) Math.ceil(count * 1.0 / 4);
			// All rows are added first so that getChildAt(i / 4) below finds the row for any cell
			// index.
			for (int i = 0; i < rowCount; i++) {
				LinearLayout layout = createRowLayout();
				senderGroupLayout.addView(layout);
			}

			for (int i = 0; i < count; i++) {
				// Cell i goes to row i / 4; for example, cell 5 lands in row 1 as that row's
				// second cell.
				ViewGroup layout = (ViewGroup) senderGroupLayout.getChildAt(i / 4);
				if (i < size) {
					WeixinInfo info = members.get(i);
					layout.addView(createSenderView(info.getMemberName(), info.getTelNum(), info.getAvatar()));
				} else if (i == size) {
					layout.addView(createAddMemberView());
				} else if (i == size + 1 && isOwner) {
					layout.addView(createMinusMemberView());
				}

			}
		}

		public MsgConfigContextPresenter getPresenter() {
			return presenter;
		}

		@Override
		public void setTopChecked(boolean topChecked) {
			topChatImg.setBackgroundResource(topChecked ? R.drawable.on : R.drawable.off);
		}

		/**
		 * Add-button cell for the group grid; a tap asks the presenter to add a member.
		 */
		View createAddMemberView() {
			ViewGroup buttonLayout = (ViewGroup) createAddMemberButtonLayout();

			buttonLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					presenter.addMember();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			return buttonLayout;
		}

	}
}
