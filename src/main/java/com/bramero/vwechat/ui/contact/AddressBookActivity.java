/*
 * Address-book tab screen that shows a department list and a collapsible list of common contacts,
 * and keeps both in sync with AddressBookPresenter. The presenter pushes data back through the
 * IAddressBookView callbacks (setDeptList, setContactList, setDeptExpanded), and each callback
 * hops onto the UI thread before touching the adapters. Contacts are added through the
 * ContactsBuilder picker. Row actions arrive as packed Integer events on EventBus, and deletion
 * runs on a worker thread before the result is posted back to the main looper. Broadcast receivers
 * refresh the top bar, reload contacts and toggle a new-item reminder bubble. The activity must be
 * hosted by HomeTabHostAcitivity, because several paths cast getParent() to it.
 */
package com.bramero.vwechat.ui.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.yellowpage.InitUtil;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.addressbook.view.UpdateAddressBookDilog;
import com.bramero.vwechat.contact.chatgroup.view.MyGroupActivity;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenter;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenterImpl;
import com.bramero.vwechat.font.view.FontSizeScaleView;
import com.bramero.vwechat.managecompany.view.impl.LocalContactActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.view.UserHeadUtil;
import com.bramero.wechat.library_cardholder.model.InterfaceService;
import com.bramero.wechat.library_cardholder.ui.activity.CardHolderMainActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import java8.util.function.Function;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * 通讯录页面
 */
@NBSInstrumented
public class AddressBookActivity extends FragmentActivity implements IAddressBookView, View.OnClickListener, FontSizeScaleView {
	private NestedScrollView scrollView;
	private RecyclerView contactRecycler;
	private RecyclerView enterpriseRecycler;
	private FastItemAdapter<CommonContactItem> contactAdapter;
	private FastItemAdapter<AddressDeptItem> enterpriseAdapter;
	private AddressBookPresenter presenter;
	private View remindView;
	//新消息提醒气泡
	private PopupWindow remindPopup;
	/**
	 * Horizontal offset for the reminder bubble, set once in initRemindPopup from screenWidth;
	 * screenWidth must be read before that call.
	 */
	private int remindOffsetX;
	private WindowManager windowManager;
	private int screenWidth;
	/**
	 * Built at field initialisation with this as its view; init runs in onCreate and release in
	 * onDestroy.
	 */
	private FontSizeScalePresenter fontPresenter = new FontSizeScalePresenterImpl(this);

	@SuppressWarnings("unchecked")
	private void initAdapters() {
		if (enterpriseAdapter == null) {
			enterpriseAdapter = new FastItemAdapter<>();
			enterpriseAdapter.withOnClickListener(new FastAdapter.OnClickListener<AddressDeptItem>() {
				@Override
				public boolean onClick(View v, IAdapter<AddressDeptItem> adapter, AddressDeptItem item, int position) {
					onDeptClick(item, position);
					// Returning true consumes the click. The contact adapter gets no click
					// listener, so contact row actions come in through onEventMainThread instead.
					return true;
				}
			});
			enterpriseRecycler.setAdapter(enterpriseAdapter);
		}
		if (contactAdapter == null) {
			contactAdapter = new FastItemAdapter<>();
			contactRecycler.setAdapter(contactAdapter);
		}
	}

	private void initRemindPopup() {
		remindView = View.inflate(this, R.layout.address_remind_view, null);
		// Measuring with unspecified specs makes getMeasuredWidth usable before the popup is ever
		// shown, which the offset below needs.
		remindView.measure(0, 0);
		remindPopup = new PopupWindow(remindView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		remindPopup.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		remindPopup.setFocusable(false);
		remindPopup.setOutsideTouchable(false);
		remindPopup.update();
		// For example, a screenWidth of 1080 and a bubble width of 200 give 1080 - 200 - 14 = 866
		// as the x offset passed to showAsDropDown.
		remindOffsetX = screenWidth - remindPopup.getContentView().getMeasuredWidth() - 14;
	}
	//初始化TopBar
	private void initTopBar() {
		// Hides the parts of the shared top bar this tab does not use and shows the avatar and
		// update entries.
		findView(R.id.qiyebutton).setVisibility(View.GONE);
		findView(R.id.private1button).setVisibility(View.GONE);
		findView(R.id.ll_topsearch).setVisibility(View.GONE);
		findView(R.id.ll_topimback).setVisibility(View.GONE);
		findView(R.id.ll_upadte).setVisibility(View.GONE);
		findView(R.id.top_bar_head_rl).setVisibility(View.VISIBLE);
		findView(R.id.ll_tvUpdate).setVisibility(View.VISIBLE);
		findView(R.id.tv_card_holder).setOnClickListener(this);
		TextView detailTitle = findTypedView(R.id.detail_title);
		detailTitle.setVisibility(View.VISIBLE);
		detailTitle.setText("通讯录");
		ImageView headView = findTypedView(R.id.top_bar_head_iv);
		UserHeadUtil.showUserHead(headView);
		headView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				((HomeTabHostAcitivity) getParent()).openDrawer();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		TextView unreadView = findTypedView(R.id.unread_tv);
		((HomeTabHostAcitivity) getParent()).postUnreadRefresh(unreadView);
		findView(R.id.ll_tvUpdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				// Manual address-book update: shows the check dialog and writes a marker line to
				// the address log.
				new UpdateAddressBookDilog().showCheckDialog(AddressBookActivity.this);
				LogFileUtil.getInstance().writeAddressLog("address request-manual_AddressBookActivity");
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	private void loadContacts() {
		// Asks the presenter to refresh and then load. The list is expanded right away, and a
		// later setContactList with an empty result collapses it again.
		presenter.refreshAddressBook();
		presenter.loadContactList(true);
		showContactList();
	}

	private void showContactList() {
		// Posted to the UI thread because the picker callback in openContactPicker also calls this
		// method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				contactRecycler.setVisibility(View.VISIBLE);
				findView(R.id.common_contact_divider).setVisibility(View.VISIBLE);
				((ImageView) findView(R.id.contact_arrow)).setImageResource(R.drawable.arrow_up);
			}
		});
	}

	/**
	 * 打开通讯录联系人选择页面
	 */
	private void openContactPicker() {
		// Turns search-all off while the picker is open; onResume turns it back on when this
		// screen returns.
		LoginUtil.putIsSearchAll(false);
		// Collects the IDs of the contacts already listed so the picker starts with them
		// preselected.
		List<String> selectedIds = StreamSupport.stream(contactAdapter.getAdapterItems())
				.map(new Function<CommonContactItem, String>() {
					@Override
					public String apply(CommonContactItem item) {
						return item.data.getId();
					}
				}).collect(Collectors.toList());
		//添加到联系人检索窗口
		new ContactsBuilder()
				.addFlags(2)
				.addFlags(16)
				.addFlags(64)
				.setPlaceholder("search_history_contacts")
				.setSearchKeyword(LoginUtil.getCorpID())
				.setSelectedIds(selectedIds)
				.setItemProvider(new ContactsItemProviderImpl() {
					@Override
					public ContactItem provideContactItem(WeixinInfo data, PickMode pickMode) {
						// Marks the signed-in user's own entry through setDisNeedSelf.
						ContactItem item = new ContactItem(data, pickMode);
						if (data.getId().equals(LoginUtil.getMemberID())) {
							item.setDisNeedSelf(true);
						}
						return item;
					}
				})
				.setCallback(new ContactCallback.ContactCallbackImpl() {
					@Override
					public boolean onPick(WeixinInfo data, List<WeixinInfo> currentSelection) {
						// Returning false refuses a pick of the signed-in user.
						if (data.getId().equals(LoginUtil.getMemberID(null))) {
							//用户本人
							return false;
						}
						return true;
					}

					@Override
					public boolean onPickResult(List<WeixinInfo> currentSelection, final CountDownLatch latch) {
						// Maps the final selection to IDs for the presenter, expands the list, and
						// then lets the base callback handle the latch.
						final List<String> selectedIds = StreamSupport.stream(currentSelection).map(new Function<WeixinInfo, String>() {
							@Override
							public String apply(WeixinInfo data) {
								return data.getId();
							}
						}).collect(Collectors.toList());
						presenter.syncContacts(selectedIds);
						showContactList();
						return super.onPickResult(currentSelection, latch);
					}
				}).start(this);
	}

	/**
	 * 打开讨论组
	 */
	private void openMyGroup() {
		MyGroupActivity.start(this);
	}

	/**
	 * 打开本地通讯录
	 */
	private void openLocalContact() {
		startActivity(new Intent(this, LocalContactActivity.class));
	}

	/**
	 * 打开黄页
	 */
	private void initYellowPage() {
		// Opens the yellow pages and sends the log code "8".
		InitUtil.openYellowPages(this);
		CommonReq.getInstance(this).reqLogIntf("8");
	}

	private void initView() {
		scrollView = findTypedView(R.id.scroll_view_layout);
		contactRecycler = findTypedView(R.id.contact_list);
		// No item animator, so setNewList and remove redraw rows without animation.
		contactRecycler.setItemAnimator(null);
		contactRecycler.setLayoutManager(new LinearLayoutManager(this));
		// Nested scrolling is off so both lists scroll inside the outer NestedScrollView as one
		// page.
		contactRecycler.setNestedScrollingEnabled(false);
		enterpriseRecycler = findTypedView(R.id.enterprise_list);
		enterpriseRecycler.setItemAnimator(null);
		enterpriseRecycler.setLayoutManager(new LinearLayoutManager(this));
		enterpriseRecycler.setNestedScrollingEnabled(false);
		findView(R.id.search_tv).setOnClickListener(this);
		findView(R.id.img_voice).setOnClickListener(this);
		findView(R.id.toolbar_tel).setOnClickListener(this);
		findView(R.id.toolbar_page).setOnClickListener(this);
		findView(R.id.toolbar_group).setOnClickListener(this);
		findView(R.id.contact_head_layout).setOnClickListener(this);
		findView(R.id.contact_add).setOnClickListener(this);
	}

	@Override
	public void initContent() {
		setContentView(R.layout.address_book);
		// Display width in pixels; initRemindPopup, called last below, depends on it.
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		initTopBar();
		initView();
		// Nulling the adapters forces initAdapters to create new ones even when content is set up
		// again.
		enterpriseAdapter = null;
		contactAdapter = null;
		initAdapters();
		// Must run after initAdapters and after presenter creation in onCreate, because the
		// presenter results feed these adapters.
		loadContacts();
		initRemindPopup();
	}

	public void toggleContactList() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With no contacts there is nothing to toggle, so header clicks do nothing.
				if (contactAdapter.getAdapterItemCount() <= 0) {
					return;
				}
				final ImageView arrow = findTypedView(R.id.contact_arrow);
				if (contactRecycler.getVisibility() == View.VISIBLE) {
					contactRecycler.setVisibility(View.GONE);
					findView(R.id.common_contact_divider).setVisibility(View.GONE);
					arrow.setImageResource(R.drawable.arrow_down);
				} else {
					contactRecycler.setVisibility(View.VISIBLE);
					findView(R.id.common_contact_divider).setVisibility(View.VISIBLE);
					// Sums the heights above the contact list and subtracts half the scroll view
					// height, so the list's head lands near mid-screen. For example, 300 + 2 + 800
					// + 120 - 1600/2 = 422. These are measured heights from the last layout pass.
					final int scrollY = findViewById(R.id.toolbar_layout_all).getMeasuredHeight()
							+ findViewById(R.id.ll_line).getMeasuredHeight()
							+ findViewById(R.id.enterprise_list).getMeasuredHeight()
							+ findViewById(R.id.contact_head_layout).getMeasuredHeight()
							- findViewById(R.id.scroll_view_layout).getMeasuredHeight()/2;
					arrow.setImageResource(R.drawable.arrow_up);
					// The 200 ms delay gives the newly visible list time to lay out before
					// scrolling.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.smoothScrollTo(0, scrollY);
						}
					}, 200);
				}
			}
		});

	}

	@Override
	public void setDeptList(final List<AddressDeptItem> depts) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replaces the whole department list on the UI thread.
				enterpriseAdapter.setNewList(depts);
			}
		});
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// One listener serves the search, voice, toolbar, header, add and card-holder views wired
		// in initView and initTopBar.
		switch (v.getId()) {
			case R.id.search_tv:
				AddressSearchActivity.start(this);
				break;
			case R.id.img_voice:
				AddressSearchActivity.start(this, true);
				break;
			case R.id.toolbar_tel:
				// The local contacts screen opens only when the permission check returns true, but
				// log code "18" is sent either way.
				if (PhoneRightsUtils.ensureReadContactsPermission(HomeTabHostAcitivity.currentInstance)) {
					openLocalContact();
				}
				CommonReq.getInstance(getContext()).reqLogIntf("18");
				break;
			case R.id.toolbar_page:
				initYellowPage();
				CommonReq.getInstance(getContext()).reqLogIntf("19");
				break;
			case R.id.toolbar_group:
				openMyGroup();
				break;
			case R.id.contact_head_layout:
				toggleContactList();
				break;
			case R.id.contact_add:
				openContactPicker();
				break;
			case R.id.tv_card_holder:
				// The card-holder module's listener is set statically before launch, and the phone
				// number and member ID travel as extras.
				InterfaceService.setListener(new CardHolderHost());
				startActivity(new Intent(this, CardHolderMainActivity.class)
						.putExtra("userPhoneNum", LoginUtil.getLN()).putExtra("USER_ID", LoginUtil.getMemberID()));
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	//通讯录入口
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(AddressBookActivity.class.getName());
		super.onCreate(savedInstanceState);
		// userReceiver is registered system-wide for two actions, while hasNewReceiver goes
		// through LocalBroadcastManager; onDestroy unregisters both the same way.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bramero.WeixinAddressActivity");
		intentFilter.addAction("com.bramero.vwechat.V2");
		registerReceiver(userReceiver, intentFilter);
		LocalBroadcastManager.getInstance(this).registerReceiver(hasNewReceiver, new IntentFilter("AddressBook_HasNew"));
		// The presenter must exist before initContent, because loadContacts calls it.
		presenter = new AddressBookPresenter(this);
		initContent();
		fontPresenter.init();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	protected void onDestroy() {
		// Unregisters both receivers, then releases the presenter, the adapters and the font
		// presenter, each only when it is non-null.
		unregisterReceiver(userReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(hasNewReceiver);
		super.onDestroy();
		if (presenter != null) {
			presenter.release();
		}
		if (enterpriseAdapter != null) {
			enterpriseAdapter.clear();
		}
		if (contactAdapter != null) {
			contactAdapter.clear();
		}
		if (fontPresenter != null) {
			fontPresenter.release();
		}
	}

	// 0x40：查看详情，0x80：删除，第 8 位起为列表位置
	@Subscribe
	@NotProguard
	public void onEventMainThread(Integer event) {
		// The position sits above the low 8 bits, clear of both flags. For example, 3 << 8 | 0x40
		// = 0x340 opens item 3.
		if ((event & 0x40) != 0) {
			// Only the upper bound is checked against the current item count.
			Integer position = event >> 8;
			if (position < contactAdapter.getAdapterItemCount()) {
				// The item is captured now so its ID stays known while the worker thread runs.
				final CommonContactItem item = contactAdapter.getAdapterItem(position);
				if (item != null) {
					PersonalDetailActivity.launch(this, item.data.getId());
				}
			}
		} else if ((event & 0x80) != 0) {
			Integer position = event >> 8;
			if (position < contactAdapter.getAdapterItemCount()) {
				final CommonContactItem item = contactAdapter.getAdapterItem(position);
				if (item != null) {
					// The removal runs later on the main looper, so the row is looked up again by
					// ID against whatever the list holds then.
					final LoadingDialog loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在删除...");
					// removeContact runs off the main thread, and its boolean result is posted
					// back to the main looper for the UI update.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final boolean success = presenter.removeContact(item.data.getId());
							new Handler(getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (success) {
										// Yields -1 if the row is already gone, in which case
										// nothing is removed.
										int currentPosition = -1;
										List<CommonContactItem> items = contactAdapter.getAdapterItems();
										for (int i = 0; i < items.size(); i++) {
											if (items.get(i).data.getId().equals(item.data.getId())) {
												currentPosition = i;
												break;
											}
										}
										if (currentPosition >= 0) {
											contactAdapter.remove(currentPosition);
										}
										// Removing the last row goes through setContactList(null),
										// which also collapses the arrow and divider.
										if (contactAdapter.getAdapterItemCount() == 0) {
											setContactList(null);
										}
									} else {
										Toast.makeText(AddressBookActivity.this, "删除失败，请稍后再试", Toast.LENGTH_SHORT).show();
									}
									// The dialog is closed on both success and failure.
									if (loadingDialog != null && loadingDialog.isShowing()) {
										loadingDialog.dismiss();
									}
								}
							});
						}
					}).start();
					// Shown after the thread starts and dismissed by the posted runnable.
					loadingDialog.show();
				}
			}
		}
	}

	private void onDeptClick(AddressDeptItem item, int position) {
		// Departments with zero employees ignore clicks; any other count opens the search history
		// for that department's ID.
		if (item.employeeQuantity != 0) {
			ContactsBuilder.openSearchHistory(AddressBookActivity.this, item.data.getId());
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back press the activity does not finish. It sends type 2 on the local V1
		// broadcast and consumes the key; repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent("com.bramero.vwechat.V1");
			intent.putExtra("type", 2);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(AddressBookActivity.class.getName());
		super.onResume();
		// Records 2 as the last click, then turns search-all back on after the picker turned it
		// off.
		CommonReq.getInstance(this).putLastClick(2);

		LoginUtil.putIsSearchAll(true);
		// Reloads the contact list on every resume, passing false where loadContacts passes true.
		presenter.loadContactList(false);
		final View rlHead = findViewById(R.id.rlhead);
		findViewById(R.id.ll_line).setFocusable(true);
		findViewById(R.id.ll_line).setFocusableInTouchMode(true);
		findViewById(R.id.ll_line).requestFocus();
		// The Jiangsu-number check is requested only while the cached answer is not yet true.
		if (!CommonReq.getInstance(this).isJiangsuNum()) {
			CommonReq.getInstance(this).requestCheckIsJiangsuNum();
		}
		// The reminder flag is read from the cache at resume. Showing it is posted to rlHead so
		// the anchor is laid out before showAsDropDown.
		final String hasNewValue = ACache.create().getAsString("AddressBook_HasNew");
		rlHead.post(new Runnable() {
			@Override
			public void run() {
				if (hasNewValue != null && hasNewValue.equals("true")) {
					remindPopup.showAsDropDown(rlHead, remindOffsetX, 2);
				} else {
					if (remindPopup.isShowing()) {
						remindPopup.dismiss();
					}
				}
			}
		});
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onPause() {
		// The bubble is closed when leaving, and onResume decides again from the cached flag.
		if (remindPopup.isShowing()) {
			remindPopup.dismiss();
		}
		super.onPause();
	}
	/**
	 * 用户信息变化广播接收
	 */
	private BroadcastReceiver userReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type reads as 0 and matches no case.
			int type = intent.getIntExtra("type", 0);
			switch (type) {
				case 17:
					UserHeadUtil.showUserHead((ImageView) findTypedView(R.id.top_bar_head_iv));
					((HomeTabHostAcitivity) getParent()).updateLeftBadge((TextView) findTypedView(R.id.unread_tv),
							intent.getIntExtra("otherCount", -1));
					break;
				case 18:
					((HomeTabHostAcitivity) getParent()).updateLeftBadge((TextView) findTypedView(R.id.unread_tv),
							intent.getIntExtra("otherCount", -1));
					break;
				case 19:
					UserHeadUtil.showUserHead((ImageView) findTypedView(R.id.top_bar_head_iv));
					break;
				case 1004: {
					// Reloads the contacts and expands the list, as during initial setup.
					loadContacts();
					break;
				}
				default:
					break;
			}
		}
	};
	private BroadcastReceiver hasNewReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals("AddressBook_HasNew")) {
				String isHasNew = intent.getStringExtra("isHasNew");
				// The bubble appears only when the flag is "true" and the host's current tab index
				// is 1; any other case dismisses it.
				final int currentIndex = ((HomeTabHostAcitivity) getParent()).currentTabIndex();
				if ((isHasNew != null && isHasNew.equals("true")) && currentIndex == 1) {
					remindPopup.showAsDropDown(findViewById(R.id.rlhead), remindOffsetX, 2);
				} else {
					if (remindPopup.isShowing()) {
						remindPopup.dismiss();
					}
				}
			}
		}
	};

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(AddressBookActivity.class.getName());
		super.onStart();
		// Registered in onStart and unregistered in onStop, so the Integer row events are handled
		// only while this screen is started.
		EventBus.getDefault().register(this);
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(AddressBookActivity.class.getName());
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void setContactList(final List<CommonContactItem> contacts) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Null or empty input collapses the section and clears the adapter. A non-empty
				// list replaces the items but leaves visibility and the arrow as they are.
				if (Nulls.isEmpty(contacts)) {
					((ImageView) findTypedView(R.id.contact_arrow)).setImageResource(R.drawable.arrow_down);
					findView(R.id.common_contact_divider).setVisibility(View.GONE);
					if (contactRecycler != null) {
						contactRecycler.setVisibility(View.GONE);
					}
					if (contactAdapter != null) {
						contactAdapter.clear();
					}
				} else {
					contactAdapter.setNewList(contacts);
				}
			}
		});

	}


	@SuppressWarnings("unchecked")
	private <T> T findTypedView(@IdRes int id) {
		return (T) findViewById(id);
	}

	private View findView(@IdRes int id) {
		return findViewById(id);
	}

	@Override
	public void setDeptExpanded(final int position, final boolean expand) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Expand or collapse calls are skipped while the department adapter is empty;
				// position is not checked further.
				if (enterpriseAdapter.getAdapterItemCount() <= 0) {
					return;
				}
				if (expand) {
					enterpriseAdapter.expand(position, true);
				} else {
					enterpriseAdapter.collapse(position, true);
				}
			}
		});
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(AddressBookActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}
}
