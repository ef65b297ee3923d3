/*
 * Shows one contact's detail screen and hands every tap to a PersonalDetailPresenter, which fills
 * the name, head image, job titles, position, reserve fields and menu visibility through the
 * IPersonalDetailView methods here. onCreate builds all widgets and popup menus first, then
 * creates the presenter. It then shows the delete item only when LoginUtil.getLN() equals the
 * person's telephone. A top drop-down menu and a bottom popup hold the secondary actions. The
 * delete action sends a request on a background thread and reports the outcome with a toast on the
 * UI thread, and the lifecycle overrides wrap the base calls with NBS instrumentation calls.
 */
package com.bramero.vwechat.contact.personaldetail.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.personaldetail.bean.ReserveFieldforPerson;
import com.bramero.vwechat.contact.personaldetail.presenter.MyPopWindowListener;
import com.bramero.vwechat.contact.personaldetail.presenter.PersonReListAdapter;
import com.bramero.vwechat.contact.personaldetail.presenter.PersonalDetailPresenter;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.ErrorCorrectionActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.util.MyListView;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workCircle.PersonalWorkCircleActivity;
import com.bramero.vwechat.ui.setting.GetMemberGoActivateUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the view half of the presenter pair: the presenter is created with this activity both as
 * context and as IPersonalDetailView, and UI state changes happen only through the overridden view
 * methods below.
 */
@NBSInstrumented
public class PersonalDetailActivity extends BaseActivity implements IPersonalDetailView {

	/**
	 * Written into titleView by initTitleBar each time the screen is built.
	 */
	private static String title = "个人详情";
	private ImageView attestationImageView;
	/**
	 * Shared by both SMS confirmation dialogs, the one in showInviteConfirmDialog and the one in
	 * activateDialogListener.onSendMessage.
	 */
	private static String warningTitle = "温馨提示";
	private static String smsConfirmMessage = "本邀请短信按两条短信资费收取，请您确认是否发送？";
	/**
	 * Text of loadingDialog, which showProgress shows and hides.
	 */
	private static String loadingText = "正在添加...";
	private TextView nameView;
	private TextView firstJobView;
	private TextView endJobView;
	private TextView positionView;
	private LinearLayout workCircleLayout;
	private LinearLayout lineOneLayout;
	private LinearLayout lineTwoLayout;
	/**
	 * Assigned in onCreate only after initView has run; the click listeners read this field when
	 * tapped, not when registered, so it is set by then.
	 */
	private PersonalDetailPresenter presenter;
	private LoadingDialog loadingDialog;
	private ACache mCache;
	private MyListView infoListView;
	private PersonReListAdapter infoAdapter;
	/**
	 * Top drop-down menu built in initPopupMenu; the more button toggles it, and several menu
	 * items dismiss it before acting.
	 */
	private PopupWindow popupWindow;
	private PersonButtomPopuwindow bottomPopupWindow;
	private LinearLayout functionOneLayout;
	private ImageView headImageView;
	private LinearLayout functionTwoLayout;
	private LinearLayout addContactLayout;
    private LinearLayout functionThreeLayout;
	private LinearLayout actionColumnLayout;
	private FrameLayout startVideoLayout;
	private FrameLayout sendMsgLayout;
	private TextView titleView;
	private LinearLayout editButtonLayout;
	private LinearLayout moreLayout;
	private LinearLayout popupContentLayout;
	/**
	 * Written only by LoginWaitDialogTask.run; nothing else in this class shows or dismisses it.
	 */
	LoadingDialog waitDialog;
	static String loginLoadingText = "IP商务电话正在登录中...";
	/**
	 * The delete-account menu item; onCreate sets its visibility once, from the person's
	 * telephone.
	 */
	private LinearLayout functionFourLayout;

	/**
	 * Does nothing when the presenter has no person loaded, so no thread is started. Otherwise the
	 * network call runs off the UI thread, and the toast is posted back with runOnUiThread.
	 */
	private void submitDeleteRequest() {
		if (presenter.getWeixinInfo() == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> param = new HashMap<String, String>();
				// getWeixinInfo() is read again inside the thread, so the id sent is whatever the
				// presenter holds when the thread runs.
				param.put("user_id", presenter.getWeixinInfo().getId());
				String requestString = HttpUtil.getInstance().requestAES(param, "130501");
				// Success is judged only by the response text containing "0000" anywhere; a null
				// or empty response, or one without that substring, gives the failure toast.
				if (null == requestString || requestString.isEmpty() || !requestString.contains("0000")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PersonalDetailActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PersonalDetailActivity.this, "请求已提交，请等待企业管理员审核", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Binds the header widgets; tapping the head image goes to presenter.openAvatar.
	 */
	private void initDetailViews() {
		headImageView = (ImageView) findViewById(R.id.detail_headimg_IV);
		headImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				presenter.openAvatar();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		nameView = (TextView) findViewById(R.id.detail_name_TV);
		firstJobView = (TextView) findViewById(R.id.detail_job_first_TV);
		endJobView = (TextView) findViewById(R.id.detail_jbo_end_TV);
		attestationImageView = (ImageView) findViewById(R.id.detail_attestation_IV);
		positionView = (TextView) findViewById(R.id.detail_job_zhiwei_TV);

	}

	/**
	 * Binds the bottom action column. Its two buttons delegate to the presenter, and the
	 * separators found here are toggled later by setFavoriteState.
	 */
	private void initActionViews() {
		lineOneLayout = (LinearLayout) findViewById(R.id.line_1);
		lineTwoLayout = (LinearLayout) findViewById(R.id.line_2);
		actionColumnLayout = (LinearLayout) findViewById(R.id.action_column_LL);
		startVideoLayout = (FrameLayout) findViewById(R.id.action_startvideo_FL);
		sendMsgLayout = (FrameLayout) findViewById(R.id.action_sendmsg_FL);

		startVideoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				presenter.release();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		sendMsgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// The local broadcast goes out before the presenter's chat broadcast, so the
				// contacts screen is notified first.
				notifyContactsActivity();
				presenter.sendChatBroadcast();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * The work-circle row forwards taps to presenter.showInfo; setAddButtonVisible later shows or
	 * hides this row.
	 */
	private void initInfoViews() {
		infoListView = (MyListView) findViewById(R.id.detail_reInfo_MLV);
		workCircleLayout = (LinearLayout) findViewById(R.id.detail_linear_workquan);

		workCircleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				presenter.showInfo();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * The edit button only finishes the activity, so it works as a back button.
	 */
	private void initTitleBar() {
		editButtonLayout = (LinearLayout) findViewById(R.id.btn_edit);
		editButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				PersonalDetailActivity.this.finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		titleView = (TextView) findViewById(R.id.detail_title);
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				// Taps on the more button alternate: dismiss when the menu is showing, otherwise
				// drop it down under the tapped view.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(view);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * Confirm sends the invite SMS through the presenter; cancel closes the dialog without any
	 * call.
	 */
	private void showInviteConfirmDialog() {
		final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		builder.setTitle(PersonalDetailActivity.warningTitle);
		builder.setMessage(smsConfirmMessage).setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						presenter.sendInviteSms();
						dialog.dismiss();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * LocalBroadcastManager delivers the intent only to receivers registered with it in this
	 * process, matched by the action string.
	 */
	private void notifyContactsActivity() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		Intent intent = new Intent();
		intent.setAction("com.bramero.vwechat.ui.contact.ContactsActivity");
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * The popup menu is built here because the more-button listener and onCreate both rely on
	 * popupWindow and popupContentLayout. The bottom popup is created last; the first menu item
	 * only reaches it on click.
	 */
	private void initView() {
		// 初始化标题栏
		initTitleBar();
		// 初始化人员信息详情
		initDetailViews();
		// 初始化人员动态栏
		initInfoViews();
		// 初始化操作栏
		initActionViews();
		// 初始化弹出菜单
		initPopupMenu();
		bottomPopupWindow = new PersonButtomPopuwindow(this, new popClickListener());
	}

	/**
	 * Bottom-popup callbacks; each choice forwards to one presenter method.
	 */
	class popClickListener implements MyPopWindowListener {
		@Override
		public void onMailSelected() {
			presenter.sendMail();
		}

		@Override
		public void onWeixinSelected() {
			presenter.shareToWeixin();
		}

		@Override
		public void onSmsSelected() {
			presenter.sendReserveSms();
		}
	}

	/**
	 * Also creates loadingDialog, so showProgress does nothing until this has run.
	 */
	public void initPopupMenu() {
		loadingDialog = new LoadingDialog(PersonalDetailActivity.this, R.style.dialogNeed, loadingText);
		popupContentLayout = (LinearLayout) View.inflate(this, R.layout.popuwindow_layout_top_persondetail, null);
		popupWindow = new PopupWindow(popupContentLayout,
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A non-focusable window that closes on an outside touch lets a second tap on the more
		// button reach its toggle.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupContentLayout.setFocusableInTouchMode(true);

		functionOneLayout = (LinearLayout) popupContentLayout.findViewById(R.id.ll_function_1);
		functionTwoLayout = (LinearLayout) popupContentLayout.findViewById(R.id.ll_function_2);
		functionThreeLayout = (LinearLayout) popupContentLayout.findViewById(R.id.ll_function_3);
		functionFourLayout = (LinearLayout) popupContentLayout.findViewById(R.id.ll_function_4);
		addContactLayout = (LinearLayout) popupContentLayout.findViewById(R.id.ll_function_add_general_contact);

		functionOneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				popupWindow.dismiss();
				// The bottom popup is anchored to the rl_top11 view at the bottom center, with
				// zero offsets.
				bottomPopupWindow.showAtLocation((View) findViewById(R.id.rl_top11), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				bottomPopupWindow.setFocusable(true);
				bottomPopupWindow.setTouchable(true);
				bottomPopupWindow.setOutsideTouchable(false);
				NBSActionInstrumentation.onClickEventExit();
			}

		});
		functionTwoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				// The presenter is reset before the menu closes.
				presenter.resetModel();
				popupWindow.dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		functionThreeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				if (popupWindow != null && popupWindow.isShowing())
					popupWindow.dismiss();
				// The correction screen opens only when a person is loaded, and it receives
				// department, name, telephone and memberId as extras.
				if (presenter.getWeixinInfo() != null) {
					Intent i = new Intent(PersonalDetailActivity.this, ErrorCorrectionActivity.class);
					i.putExtra("department",presenter.getWeixinInfo().getPartName());
					i.putExtra("name", presenter.getWeixinInfo().getMemberName());
					i.putExtra("telephone", presenter.getWeixinInfo().getTelNum());
					i.putExtra("memberId", presenter.getWeixinInfo().getId());
					startActivity(i);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
        functionFourLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				//弹出提示
				if (popupWindow != null && popupWindow.isShowing())
					popupWindow.dismiss();
				// Asks for confirmation first; submitDeleteRequest runs only on the positive
				// button, after the dialog is dismissed.
				new MyAlertDialog.Builder(PersonalDetailActivity.this)
						.setMessage("确定要删除当前账户信息吗？提交后将由企业管理员审核后处理！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						submitDeleteRequest();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		addContactLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				// Saves the number through the presenter, then closes the menu.
				presenter.saveNumToCommon();
				popupWindow.dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * Shows or hides the work-circle row together with its separator line.
	 */
	@Override
	public void setAddButtonVisible(boolean visible) {
		if (visible) {
			findViewById(R.id.workquanline).setVisibility(View.VISIBLE);
			workCircleLayout.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.workquanline).setVisibility(View.GONE);
			workCircleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The mapping is inverted: enable true hides infoList, and false shows it.
	 */
	@Override
	public void setEditEnabled(boolean enable) {
		if (enable)
			findViewById(R.id.infoList).setVisibility(View.GONE);
		else
			findViewById(R.id.infoList).setVisibility(View.VISIBLE);
	}

	/**
	 * Only the work-circle separator changes: visible true hides it, and false shows it.
	 */
	@Override
	public void setShareVisible(boolean visible) {
		if (visible) {
			findViewById(R.id.workquanline).setVisibility(View.GONE);
		} else {
			findViewById(R.id.workquanline).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Order matters here. The layout is set before initView looks up views, and the popup content
	 * exists before the delete item's visibility is changed below.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(PersonalDetailActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personaldetail);
		mCache = ACache.get(this);
		initView();
		presenter = new PersonalDetailPresenter(this, this);
		// With no person loaded, the delete item and its separator keep whatever visibility the
		// layout gives them.
		if (presenter.getWeixinInfo() != null) {
			// Example: if the logged-in number and the person's telephone are equal, this is the
			// user's own card, so the delete item and line_4_4 are shown; any other person gets
			// both set to GONE.
			if (LoginUtil.getLN().equals(presenter.getWeixinInfo().getTelNum())) {
				functionFourLayout.setVisibility(View.VISIBLE);
				popupContentLayout.findViewById(R.id.line_4_4).setVisibility(View.VISIBLE);
			} else {
				functionFourLayout.setVisibility(View.GONE);
				popupContentLayout.findViewById(R.id.line_4_4).setVisibility(View.GONE);
			}
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * Closes the menu and loading dialog before the base teardown, so neither window outlives the
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
        super.onDestroy();
	}

	/**
	 * Posts to the UI thread, so the presenter may call this from a worker thread; the application
	 * context is used for the toast.
	 */
	@Override
	public void showToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Entries are shown in reverse order. For [A] the first view shows A and the end view is
	 * hidden. For [A,B] they show "B" and "A". For [A,B,C] they show "C/B" and "A". An empty list
	 * matches no branch and leaves both views unchanged, and a null list throws on size().
	 */
	@Override
	public void setJobTitles(List<BaseContactBean> jobTitles) {
		int tag = jobTitles.size();
		if (tag == 1) {
			firstJobView.setText(jobTitles.get(0).getName());
			endJobView.setVisibility(View.GONE);
		} else if (tag == 2) {
			firstJobView.setText(jobTitles.get(1).getName());
			endJobView.setText(jobTitles.get(0).getName());
		} else if (tag == 3) {
			firstJobView.setText(jobTitles.get(2).getName() + "/" + jobTitles.get(1).getName());
			endJobView.setText(jobTitles.get(0).getName());
		} else if (tag > 3) {
			firstJobView.setText(jobTitles.get(tag - 1).getName() + "/" + jobTitles.get(tag - 2).getName());
			endJobView.setText(jobTitles.get(1).getName());
		}

	}

	/**
	 * The position line is hidden when duty is null or empty; otherwise it is shown with that
	 * text.
	 */
	@Override
	public void showPersonInfo(WeixinInfo info) {
		if (info.getDuty() == null || info.getDuty().isEmpty()) {
			positionView.setVisibility(View.GONE);
		} else {
			positionView.setVisibility(View.VISIBLE);
			positionView.setText(info.getDuty());
		}

	}

	/**
	 * The name goes through StringUtils.defaultIfEmpty before display.
	 */
	@Override
	public void showCard(WeixinInfo infoResult) {
		nameView.setText(StringUtils.defaultIfEmpty(infoResult.getMemberName()));
	}

	/**
	 * The default head is drawn first, from telephone and name. The avatar loader is then handed
	 * the same view only when an avatar string is present.
	 */
	@Override
	public void showDetail(WeixinInfo info) {
		DefaultHeadUtil.getInstance().showDefaultHead(info.getTelNum(),info.getMemberName(),headImageView);
		if (StringUtils.isNotEmpty(info.getAvatar())) {
			HeadIconLoader.getInstance().loadHead(info.getAvatar(), headImageView);
		}
	}

	/**
	 * Opens the person's work-circle screen, keyed by the id under the extra "personalNum".
	 */
	@Override
	public void showEditInfo(WeixinInfo infoResult) {
		Intent intent = new Intent(ctx, PersonalWorkCircleActivity.class);
		intent.putExtra("personalNum", infoResult.getId());
		ctx.startActivity(intent);
	}

	/**
	 * Entry point for other screens; the member id travels as the "memberId" extra.
	 */
	public static void launch(Context context, String memberId) {
		Intent intent = new Intent(context, PersonalDetailActivity.class);
		intent.putExtra("memberId", memberId);
		context.startActivity(intent);
	}

	/**
	 * The add-contact menu item is offered only when the person is not already a friend.
	 */
	@Override
	public void onFriendAdded(boolean isFriend){
		if(isFriend){
			addContactLayout.setVisibility(View.GONE);
		}else{
			addContactLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A favorite hides both separator lines, lineline_3 and the whole action column; a
	 * non-favorite shows all four.
	 */
	@Override
	public void setFavoriteState(boolean isFavorite) {
		if (!isFavorite) {
			lineOneLayout.setVisibility(View.VISIBLE);
			lineTwoLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.lineline_3).setVisibility(View.VISIBLE);
			actionColumnLayout.setVisibility(View.VISIBLE);
		} else {
			lineOneLayout.setVisibility(View.GONE);
			lineTwoLayout.setVisibility(View.GONE);
			findViewById(R.id.lineline_3).setVisibility(View.GONE);
			actionColumnLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * show true with no dialog yet falls into the else branch, which then finds nothing to
	 * dismiss, so the call does nothing.
	 */
	@Override
	public void showProgress(boolean show) {
		if (loadingDialog != null && show) {
			loadingDialog.show();
		} else {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * A fresh adapter is made on each call. The height fix runs after setAdapter because
	 * fitListViewHeight reads the adapter back from the list.
	 */
	@Override
	public void showReserveFields(List<ReserveFieldforPerson> fieldforPersons, WeixinInfo info) {
		infoAdapter = new PersonReListAdapter(PersonalDetailActivity.this, fieldforPersons, info, PersonalDetailActivity.this);
		infoListView.setAdapter(infoAdapter);
		fitListViewHeight(infoListView);
	}

	/**
	 * Called again, this replaces the badge's click listener. An inactive person gets a visible
	 * badge: type 0 opens the activation dialog with activateDialogListener, and any other type
	 * asks to confirm an invite SMS. An active person gets INVISIBLE, which keeps the badge's
	 * space.
	 */
	@Override
	public void setMenuState(boolean isActive, int type) {
		if (!isActive) {
			attestationImageView.setVisibility(View.VISIBLE);
			if (type == 0) {
				attestationImageView.setImageResource(R.drawable.invite_28);
				attestationImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						GetMemberGoActivateUtil.getInstant().showActivateDialog(PersonalDetailActivity.this, activateDialogListener);
						NBSActionInstrumentation.onClickEventExit();
					}
				});
			} else if (type != 0) {
				attestationImageView.setImageResource(R.drawable.weijihuo_icon_blue);
				attestationImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						v.getId();
						showInviteConfirmDialog();
						NBSActionInstrumentation.onClickEventExit();
					}
				});
			}
		} else {
			attestationImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Initialized with the instance, before onCreate runs; each callback reaches presenter only
	 * when the dialog fires it.
	 */
	GetMemberGoActivateUtil.DialogOnclick activateDialogListener = new GetMemberGoActivateUtil.DialogOnclick() {
		@Override
		public void onCopyLink() {
			presenter.copyShareUrl();
		}

		@Override
		public void onShareWeixin() {
			// The two share callbacks differ only in the first argument passed to shareWebpage, 0
			// here and 1 in onShareMoments.
			presenter.shareWebpage(0, "");
		}

		// Uses the same title and message as showInviteConfirmDialog, but confirming calls
		// presenter.shareInvite instead of sendInviteSms.
		@Override
		public void onSendMessage() {
			//发短信
			final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(PersonalDetailActivity.this);
			builder.setTitle(PersonalDetailActivity.warningTitle);
			builder.setMessage(PersonalDetailActivity.smsConfirmMessage).setCancelable(false).
					setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									presenter.shareInvite();
									dialog.dismiss();
								}
							}).setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							dialog.dismiss();
						}
					});
			builder.create().show();
		}

		@Override
		public void onShareMoments() {
			presenter.shareWebpage(1, "");
		}
	};

	/**
	 * Sets the list height to the sum of all row heights plus dividers, so every row is laid out.
	 * measure(0,0) asks each row for its natural size. Example: 3 rows of 48px with a 2px divider
	 * give 3*48 + 2*2 = 148. With no rows the divider term is zero.
	 */
	public void fitListViewHeight(ListView minHeightListView) {
		ListAdapter listAdapter = minHeightListView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// A null convertView makes the adapter build a new row for each index, so no row view
			// is reused while measuring.
			View listItem = listAdapter.getView(i, null, minHeightListView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = minHeightListView.getLayoutParams();
		// Math.max keeps the divider count at zero for an empty adapter instead of going to -1.
		params.height = totalHeight + (minHeightListView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		minHeightListView.setLayoutParams(params);
	}

	/**
	 * Intentionally left empty; the delete item's visibility is decided in onCreate instead.
	 */
	@Override
	public void setDeleteVisible(boolean visible) {
	}

	/**
	 * Passes every key to the base class unchanged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Each lifecycle override brackets the base call with NBS instrumentation calls; the class
     * name is the key passed to them.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PersonalDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
	public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PersonalDetailActivity.class.getName());
		super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PersonalDetailActivity.class.getName());
		super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(PersonalDetailActivity.class.getName());
		super.onStop();
	}

	/**
	 * run must execute on the UI thread, since it creates and shows a dialog, and activity has to
	 * be set before run is called. The dialog is non-cancelable, so it stays up until code
	 * dismisses waitDialog.
	 */
	static class LoginWaitDialogTask implements java.lang.Runnable
	{

		PersonalDetailActivity activity;
	
		@Override
		public void run ()
		{
			activity.waitDialog = new LoadingDialog(activity, R.style.dialogNeed, PersonalDetailActivity.loginLoadingText);
			activity.waitDialog.setCancelable(false);
			activity.waitDialog.show();
		}

	}
}
