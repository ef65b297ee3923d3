/*
 * Drives the message-list screen, a child activity hosted inside HomeTabHostAcitivity, whose
 * layout, popup menu and listeners are built by initUi before the presenter exists. List queries
 * and connection-state changes go through the main-thread Handler as integer codes: 0 re-runs the
 * search with the current search text, 6 or 7 update the title, 8 renders the chat list and 1
 * refreshes the top label. The view-callback methods (startLoading, refreshList, showOtherCount
 * and so on) are the activity's side of the presenter contract. Several paths cast getParent() to
 * HomeTabHostAcitivity, so the activity only works when launched inside that host.
 */
package com.bramero.vwechat.ui.im.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchListener;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenter;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenterImpl;
import com.bramero.vwechat.font.view.FontSizeScaleView;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.qrcode.task.QRCodeDecodeTask;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.common.ChatOp;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.adapter.IMMainAdapter;
import com.bramero.vwechat.ui.im.view.IMTopLabel;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.setting.ShareInfoActivity;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.view.UserHeadUtil;
import com.rennodor.libzxing.zxing.activity.CaptureActivity;
import com.rennodor.utils.NetworkUtils;

import java.util.List;

@NBSInstrumented
public class MsgListActivity extends Activity implements MsgListView, FontSizeScaleView, RequestView {
	private MsgListPresenter presenter;
	private FontSizeScalePresenter fontSizePresenter;
	public ListView listView;
	private IMMainAdapter adapter;
	/**
	 * The Handler is built in a field initializer on the thread that constructs the activity, so
	 * handleMessage runs there and views can be touched even when workers such as refreshList post
	 * to it. It reads presenter, searchLayout and topLabel, so no code may be sent before onCreate
	 * has run initUi and created the presenter.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes are a private protocol: 0 searches, 6 and 7 set the title, 8 renders the
			// result and 1 refreshes the top label; unknown codes fall through and are ignored.
			switch (msg.what) {
			case 0:
				LogFileUtil.getInstance().writeOnCreateMessageLog(
						"MSGlistactivity search from handler + keyword: "
								+ searchLayout.getText().toString());
				presenter.searchChats(searchLayout.getText().toString());
				break;
			case 6:
				if (NetworkUtils.isConnected(MsgListActivity.this)) {
					showConnectedTitle();
				} else {
					showDisconnectedTitle();
				}
				break;
			case 7:
				showConnecting();
				break;
			case 8:
				List items = presenter.getChatList();
				// The "no result" view appears only when a filter is active: for example, a search
				// for "abc" that matches 0 chats hides the list, while 0 chats with an empty
				// search box still shows the (empty) list.
				if (items.size() == 0
						&& searchLayout.getText().length() != 0) {
					listView.setVisibility(View.GONE);
					noResultTv.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					noResultTv.setVisibility(View.GONE);
				}
				// The adapter is created lazily on the first render and reused after; initUi
				// resets it to null so that a freshly inflated ListView gets its own adapter bound
				// instead of updating one attached to discarded views.
				if (adapter == null) {
					adapter = new IMMainAdapter(MsgListActivity.this, items,
							LoginUtil.getMemberID());
					// The shared highlight util is handed to the adapter here; removeChat later
					// changes its text, which affects rows drawn by this adapter.
					adapter.setHighLightUtil(highlightUtil);
					listView.setAdapter(adapter);
				} else {
					adapter.setData(items);
					adapter.notifyDataSetChanged();
				}
				LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity showListview "+items.size());
				LogFileUtil.getInstance().writeOnCreateMessageLog("ALL END");
				break;
			case 1:
                topLabel.refreshManagerView();
                break;
			}
		}
	};
	private Animation animIn;
	private Animation animOut;
	private Button editBtn;
	private LinearLayout sendLayout;
	private LinearLayout topImBackLayout;
	private PopupWindow popupWindow;
	private RelativeLayout topImRelative;
	private RelativeLayout topBarRelative;
	private TextView noResultTv;
	private TextView titleTv;
	private RelativeLayout topBarHeadRl;
	private ImageView headImage;
	private CommonSearchLayout searchLayout;
	private TextViewHighLightUtil highlightUtil = new TextViewHighLightUtil();
	private LinearLayout networkLayout;
	private Button allBtn;
	private Button groupBtn;
	private LinearLayout function1Layout;
	private LinearLayout function2Layout;
	private LinearLayout function3Layout;
	private View popupView;
	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;
	private TextView unreadTv;
	private ACache cache;
	/**
	 * Fixed relative path appended to the cached "sysUrl" base to form the customer-service page
	 * address.
	 */
	private static String webTransitPath="h5/html/webtransit/index.html?src=v";
	/**
	 * Horizontal shift, in pixels, applied when dropping the popup below ll_fasong; computed in
	 * initPopupWindow from the popup's measured width.
	 */
	private int popupOffset;
	private LinearLayout customerServiceLayout;
	private LoadingDialog loadingDialog;

	/**
	 * Builds the customer-service URL off the main thread, reading the base from ACache, then
	 * appending the caller's phone number from LoginUtil.getLN() and member id as FromUserTelNum
	 * and FromUserId query parameters before opening ServiceBrowserActivity with it under the
	 * "url" extra.
	 */
	class CustomerServiceThread extends Thread {

		@Override
		public void run() {
			cache = ACache.get(MsgListActivity.this);
			String sysUrl = cache.getAsString("sysUrl");
			StringBuffer buffer = new StringBuffer();
			// webTransitPath already carries "?src=v", so the later parameters are joined with
			// "&".
			buffer.append(sysUrl + webTransitPath);
			buffer.append("&FromUserTelNum=" + LoginUtil.getLN());
			buffer.append("&FromUserId=" + LoginUtil.getMemberID(MsgListActivity.this));
			Intent customerService= new Intent(MsgListActivity.this, ServiceBrowserActivity.class);
			customerService.putExtra("url",buffer.toString());
			startActivity(customerService);
		}

	};
	/**
	 * A fresh thread is started per click, so each tap reads the cache and launches the browser
	 * again.
	 */
	private void startCustomerService() {
		Thread thread=new CustomerServiceThread();
		thread.start();
	}
	private void bindListeners() {
    	// The two tab buttons only swap their pressed/normal backgrounds; nothing here changes
    	// which chats are listed.
    	allBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                allBtn.setBackgroundResource(R.drawable.add_1_press);
                groupBtn.setBackgroundResource(R.drawable.add_3_normal);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        groupBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                allBtn.setBackgroundResource(R.drawable.add_1_normal);
                groupBtn.setBackgroundResource(R.drawable.add_3_press);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    sendLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The same button both opens and closes the popup; since the popup is not focusable,
        // outside touches and the back key handler in onKeyDown also close it.
        if (!popupWindow.isShowing()) {
          popupWindow.showAsDropDown(findViewById(R.id.ll_fasong),
              -popupOffset, 2);
        } else {
          popupWindow.dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
      }
    });

    topImBackLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Leaves search mode: restores the normal top bar, re-runs the search with an empty
        // keyword to show all chats, and hides the soft keyboard bound to this view's window.
        topBarRelative.setVisibility(View.VISIBLE);
        topImRelative.setVisibility(View.GONE);
        LogFileUtil.getInstance().writeOnCreateMessageLog(
            "MSGlistactivity search from ll_topimback");
        presenter.searchChats("");
        InputMethodManager imm =
            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    searchLayout.setSearchListener(new SearchListener() {

      @Override public void onSearch(String text) {
        LogFileUtil.getInstance()
            .writeOnCreateMessageLog("MSGlistactivity search from searchLayout + keyword: "
                + text);
        presenter.searchChats(text);
      }

      // Clearing the search box is treated the same as searching for "", which restores the full
      // list.
      @Override public void onClear() {
        LogFileUtil.getInstance().writeOnCreateMessageLog(
            "MSGlistactivity search from searchLayout onClear");
        presenter.searchChats("");
      }
    });
    }
	private void initPopupWindow() {

    // measure(0, 0) passes an UNSPECIFIED spec in both directions, so the measured width is the
    // content's natural width and can be used before the popup is ever shown.
    popupView = View.inflate(this, R.layout.add_person, null);
    popupView.measure(0, 0);
    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow
        .setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
    // Non-focusable with outside touch enabled: the popup closes on a tap elsewhere without taking
    // key events away from the activity.
    popupWindow.setFocusable(false);
    popupWindow.setOutsideTouchable(true);
    popupWindow.update();
    popupView.setFocusableInTouchMode(true);
    function1Layout =
        (LinearLayout) popupView.findViewById(R.id.ll_function1);
    function2Layout =
        (LinearLayout) popupView.findViewById(R.id.ll_function2);
    function3Layout =
        (LinearLayout) popupView.findViewById(R.id.ll_function3);
    // Worked example: a popup measured at 300 px wide gives 150 + 72 = 222, so it is drawn 222 px
    // left of the anchor and 2 px below it.
    popupOffset = (popupWindow.getContentView().getMeasuredWidth() / 2) + 72;
    // The first menu entry is always hidden; only the group-chat, share, scan and customer-service
    // entries are usable.
    function1Layout.setVisibility(View.GONE);
    function2Layout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Passing null starts the group-chat member picker with no preselected members as far as
        // this call shows; the popup is dismissed after launching.
        CallMemPickAndStartActivity.launchGroupChat(MsgListActivity.this, null);
        popupWindow.dismiss();
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    function3Layout.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
          startActivity(new Intent(MsgListActivity.this,
                  ShareInfoActivity.class));
        popupWindow.dismiss();
        NBSActionInstrumentation.onClickEventExit();
      }
    });
    // The avatar opens the host's drawer; this needs the parent to be HomeTabHostAcitivity.
    headImage.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        ((HomeTabHostAcitivity) getParent()).openDrawer();
        NBSActionInstrumentation.onClickEventExit();
      }
    });
        popupView.findViewById(R.id.scan_qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Permission is checked against the parent activity; if it returns false the
                // capture screen is not started and the popup stays open.
                if(PhoneRightsUtils.ensureCameraPermission(getParent())){
                    // Request code 0 is matched in onActivityResult, which reads the "result"
                    // extra from the capture screen.
                    startActivityForResult(new Intent(MsgListActivity.this, CaptureActivity.class), 0);
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    //在线客服
    customerServiceLayout = (LinearLayout) popupView.findViewById(R.id.online_customer_service);
		customerServiceLayout.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        startCustomerService();
        popupWindow.dismiss();
        NBSActionInstrumentation.onClickEventExit();
			}
    });
	}

	/**
	 * Binds every view field from im_main, shows the send button and top-bar avatar, loads the
	 * user avatar and lets the host refresh the unread badge. initPopupWindow is called here
	 * because it wires headImage, so it must follow the headImage lookup; topLabel is looked up
	 * last, before any code 1 message can arrive.
	 */
	private void findViews() {

        searchLayout = (CommonSearchLayout) findViewById(R.id.search_layout);
        animIn = AnimationUtils.loadAnimation(this, R.anim.need_my1);
        animOut = AnimationUtils.loadAnimation(this, R.anim.need_my2);
        editBtn = (Button) findViewById(R.id.btn_edit);
        sendLayout = (LinearLayout) findViewById(R.id.ll_fasong);
        topImBackLayout = (LinearLayout) findViewById(R.id.ll_topimback);
        topImRelative = (RelativeLayout) findViewById(R.id.rl_top_im2);
        topBarRelative = (RelativeLayout) findViewById(R.id.rl_top);
        noResultTv = (TextView) findViewById(R.id.tv_noresult);
        titleTv = (TextView) findViewById(R.id.im_main_title);
        sendLayout.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.lv_list);
        networkLayout = (LinearLayout) findViewById(R.id.ll_network);
        allBtn = (Button) findViewById(R.id.btn_all);
        groupBtn = (Button) findViewById(R.id.btn_group);
        loadingImage = (ImageView) findViewById(R.id.msg_loading);
        topBarHeadRl = (RelativeLayout) findViewById(R.id.top_bar_head_rl);
        topBarHeadRl.setVisibility(View.VISIBLE);
        headImage = (ImageView) findViewById(R.id.top_bar_head_iv);
        unreadTv = (TextView) findViewById(R.id.unread_tv);
        UserHeadUtil.loadUserHead(headImage);
        ((HomeTabHostAcitivity) getParent()).postUnreadRefresh(unreadTv);
        // The loading image's background must be an AnimationDrawable in the layout; showLoading
        // and hideConnecting start and stop it.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        initPopupWindow();
        topLabel = (IMTopLabel) findViewById(R.id.top_label);

	}

    /**
     * Inflates the layout, binds views and listeners and sets the network banner from the current
     * connectivity; creates the loading dialog so later showLoadingDialog calls reuse it.
     */
    @Override
    public void initUi() {
        adapter = null;
        setContentView(R.layout.im_main);
        findViews();
        bindListeners();
        updateNetworkState();
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
    }
	void showLoading() {
		loadingAnimation.start();
		loadingImage.setVisibility(View.VISIBLE);
	}
	void showConnecting() {
		showLoading();
		titleTv.setText("正在连接...");
	}
    void showConnectedTitle() {
        hideConnecting();
        titleTv.setText(getResources().getString(R.string.message_title));
    }
	/**
	 * Recreates the dialog if it was cleared, and skips showing it once the activity is finishing,
	 * since a dialog cannot be attached to a window that is going away.
	 */
	public void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, R.style.dialogNeed,
					"正在努力加载.....");

		}
		if (!isFinishing()) {
			loadingDialog.show();
		}
	}

	void showDisconnectedTitle() {
		hideConnecting();
		// Disconnected state shows the app name with a "(not connected)" suffix instead of the
		// message title.
		titleTv.setText(getResources().getString(R.string.app_name) + "(未连接)");
	}
	void hideConnecting() {
		loadingAnimation.stop();
		loadingImage.setVisibility(View.GONE);
	}

	/**
	 * Presenter messages are shown as a modal alert dialog rather than a toast.
	 */
	@Override public void Toast(CharSequence message) {
		showAlert(message);
	}

	@Override public Handler getHandler() {
		return handler;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK with no data is silently ignored.
                    if (data == null) {
                        return;
                    }
                    String photoPath = data.getStringExtra("result");
                    // The decode task is constructed with the scanned photo path and this activity
                    // in two roles; the task object is not kept.
                    new QRCodeDecodeTask(photoPath, this, this);
                }
                break;
        }
    }

	/**
	 * Order matters: initUi must run first because the presenter's search reads searchLayout, and
	 * presenter must be assigned before any handler message that uses it. The pinned-chat ids are
	 * loaded from the presenter's preferences keyed by the current member id, defaulting to ""
	 * when nothing is stored, before the first search renders the list.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(MsgListActivity.class.getName());
		super.onCreate(savedInstanceState);
		LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity oncreate start");
		initUi();
		fontSizePresenter=new FontSizeScalePresenterImpl(this);
		fontSizePresenter.attach();
		presenter = new MsgListPresenter(this);
		presenter.init();
		presenter.clearPortraits();
		presenter.saveTopChatIds(presenter.getTopPrefs().getString(
				LoginUtil.getMemberID(this), ""));
		LogFileUtil.getInstance().writeOnCreateMessageLog(
				"MSGlistactivity search from oncreate + keyword: "
						+ searchLayout.getText().toString());
		presenter.searchChats(searchLayout.getText().toString());
		ChatOp.getInstance(this).mapThreadClear();
		presenter.registerNotifier();
		LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity oncreate end");
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * Null checks guard the case where onCreate did not get as far as creating the presenters.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		if(presenter!=null){
			presenter.unregisterNotifier();
		}
		if(fontSizePresenter!=null){
			fontSizePresenter.detach();
		}
	}

	/**
	 * Only the first back press (repeat count 0) is handled: in search mode or with the popup open
	 * it restores the top bar, clears the search and closes the popup; otherwise it sends a local
	 * broadcast with type 2 instead of finishing. Held back presses and all other keys return
	 * false without calling super.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (popupWindow.isShowing() || topBarRelative.getVisibility() == View.GONE) {
                topBarRelative.setVisibility(View.VISIBLE);
                topImRelative.setVisibility(View.GONE);
                LogFileUtil.getInstance().writeOnCreateMessageLog(
                        "MSGlistactivity search from keycode_back");
                presenter.searchChats("");
                popupWindow.dismiss();
			} else {
				Intent intent = new Intent("com.bramero.vwechat.V1");
				intent.putExtra("type", 2);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
			return true;
		}

		return false;
	}
	/**
	 * Coming back to the screen reloads pinned chat ids before refreshList re-runs the search, so
	 * pin changes made elsewhere appear in the new list.
	 */
	@Override protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(MsgListActivity.class.getName());
		super.onRestart();
		presenter.loadTopChatIds();
		refreshList();
		NBSAppInstrumentation.activityRestartEndIns();
	}
	@Override protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(MsgListActivity.class.getName());
		super.onResume();
		// Each resume records click index 1 with CommonReq, requests VoIP registration only when
		// isRegistDHHY() reports false, runs the number check and unlocks the host's drawer.
		CommonReq.getInstance(this).putLastClick(1);
		if (!CommonReq.getInstance(this).isRegistDHHY()){
			CommonReq.getInstance(this).requestRegVoip();
		}
		CommonReq.getInstance(this).requestCheckIsJiangsuNum();
		((HomeTabHostAcitivity) getParent()).setDrawerLocked(false);
		NBSAppInstrumentation.activityResumeEndIns();
    }

	@Override public void startLoading() {
		showLoadingDialog();
	}

	@Override public void stopLoading() {
		dismissLoading();
	}

	/**
	 * The banner visibility follows the flag directly: true shows ll_network, false hides it.
	 */
	@Override public void setDisconnected(boolean disconnected) {
		if (disconnected)
			networkLayout.setVisibility(View.VISIBLE);
		else
			networkLayout.setVisibility(View.GONE);
	}

	/**
	 * Posts code 1 from a worker thread so the top label refresh runs on the handler's thread; the
	 * post is skipped once the activity is destroyed or finishing.
	 */
	@Override public void refreshTopChats() {
		new Thread(new Runnable() {
			@Override public void run() {
				if(MsgListActivity.this!=null&&!MsgListActivity.this.isDestroyed()&&!MsgListActivity.this.isFinishing()){
					MsgListActivity.this.handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Same banner rule as setDisconnected, but derived from live connectivity instead of a
	 * presenter flag.
	 */
	void updateNetworkState() {

		if (NetworkUtils.isConnected(this)) {
			networkLayout.setVisibility(View.GONE);
		} else {
            networkLayout.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Only updates the highlight text used by the adapter's rows; it does not remove anything from
	 * the list.
	 */
	@Override public void removeChat(String chat) {
		highlightUtil.setHighLightText(chat);
	}

	public MsgListPresenter getPresenter() {
		return presenter;
	}

	/**
	 * Safe to call from any thread because the dismissal is posted to the UI thread; nothing is
	 * done if the activity is finishing or the dialog is not showing.
	 */
	public void dismissLoading() {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (!isFinishing() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Posts code 0 and then code 6 from a worker; since both come from one thread to one queue,
	 * the search is processed before the title is updated from connectivity.
	 */
	@Override public void refreshList() {
		new Thread(new Runnable() {
			@Override public void run() {
				MsgListActivity.this.handler.sendEmptyMessage(0);
				MsgListActivity.this.handler.sendEmptyMessage(6);
			}
		}).start();
	}

	@Override public void hideOtherCount() {
		UserHeadUtil.loadUserHead(headImage);
	}

	public void showAlert(final CharSequence message) {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				new MyAlertDialog.Builder(MsgListActivity.this).setTitle("提示")
						.setMessage(message)
						.setPositiveButton("确定", null).show();
			}
		});
	}

	/**
	 * The unread badge is owned by the host; its per-item counts are reloaded only when the host's
	 * drawer is open.
	 */
	@Override public void showOtherCount(int count) {
		((HomeTabHostAcitivity) getParent()).updateLeftBadge(unreadTv, count);
		if(((HomeTabHostAcitivity) getParent()).drawerOpened){
			((HomeTabHostAcitivity) getParent()).loadUnreadCounts();
		}
	}
	@Override
	public MsgListActivity getContext() {
		return this;
	}



	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(MsgListActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(MsgListActivity.class.getName());
		super.onStop();
	}

  /**
   * Top label view, set in findViews and refreshed by handler code 1.
   */
  @SuppressLint("HandlerLeak") private IMTopLabel topLabel;
}
