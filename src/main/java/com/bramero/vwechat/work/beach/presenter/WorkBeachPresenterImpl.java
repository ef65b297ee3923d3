/*
 * Drives a workbench screen that shows cached desk apps, top apps and banners, then fetches fresh
 * lists from the server, stores them and redisplays them. The two app-list requests share a
 * two-count latch. Once both have reported, success or failure, a background thread writes per-app
 * config and service-number data, and the view's refresh indicator stops. A tap on an app goes
 * through operateApp, which may first ask consent for a third-party app. It then reaches openApp,
 * which dispatches on the app's name, decoded id, showType and type. Shown lists are filtered,
 * sorted and padded with placeholder entries to full rows.
 */
package com.bramero.vwechat.work.beach.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.model.IOnLoadSuccess;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.managecompany.utils.HelpHandler;
import com.bramero.vwechat.migushanpao.MGSPInitUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.announcement.AnnouncementListActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.model.IMTopModel;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.work.TaskMainActivity;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleActivity;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.BannerModel;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.util.AppSharedPre;
import com.bramero.vwechat.ui.im.workplatform.util.SortSharedPre;
import com.bramero.vwechat.ui.main.Common;
import com.bramero.vwechat.videomeeting.activity.VideoMainActivity;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;
import com.bramero.vwechat.work.appstore.view.WorkAppStoreActivity;
import com.bramero.vwechat.work.beach.model.WorkBeachModel;
import com.bramero.vwechat.work.beach.model.WorkBeachModelImpl;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;
import com.bramero.vwechat.work.beach.view.WorkBeachView;
import com.bramero.vwechat.work.common.model.WorkAppModel;
import com.bramero.vwechat.work.common.model.WorkAppModelImpl;
import com.bramero.vwechat.work.common.presenter.WorkOperatPresenterImpl;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.bramero.vwechat.work.search.view.impl.AppSearchActivity;
import com.rennodor.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class WorkBeachPresenterImpl extends WorkOperatPresenterImpl implements WorkBeachPresenter {
	private WorkBeachView view;
	private WorkAppModel appModel;
	private WorkBeachModel beachModel;
	/**
	 * Set to a fresh two-count latch by each requestData call; counted down once by each of the
	 * two app-list listeners.
	 */
	private CountDownLatch dataLatch;
	/**
	 * Holds user-adjusted sort values per app id. It is created before loadData runs because
	 * refreshApps reads it.
	 */
	private SortSharedPre sortPref;

	public WorkBeachPresenterImpl(WorkBeachView view) {
		super(view);
		appModel = new WorkAppModelImpl();
		beachModel = new WorkBeachModelImpl();
		this.view = view;

		// The preference must exist before loadData below, or refreshApps would dereference a null
		// sortPref.
		this.sortPref = new SortSharedPre(view.getActivity());
		view.setSortPreference(sortPref);

		// Cached data is shown first so the screen is filled before the network answers arrive.
		loadData();
		requestData();
	}

	/**
	 * Redraws from whatever the models and BannerModel currently hold; it makes no network calls.
	 */
	public void loadData() {
		refreshPreApps();
		refreshApps();
		refreshBanner();
	}
	/**
	 * Handles the desk app list. Both outcomes call onDataLoaded, so the latch is counted down
	 * even when the request fails.
	 */
	private IRequestListener appListListener = new IRequestListener() {

		@Override
		public void onSuccess(Object object) {
			JSONObject json = (JSONObject) object;
			// The raw JSON string is stored as-is; refreshApps later reads the parsed list back
			// from the model.
			beachModel.saveApps(json.getString("squareInfoList"));
			// The refresh touches the view, so it is posted to the UI thread rather than run in
			// the callback's thread.
			view.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshApps();
				}
			});
			onDataLoaded();
		}

		@Override
		public void onFailed(Object object) {
			onDataLoaded();
		}
	};

	/**
	 * Same pattern as appListListener, but for the top app list stored under the "functionList"
	 * key.
	 */
	private IRequestListener preAppListListener = new IRequestListener() {

		@Override
		public void onSuccess(Object object) {
			JSONObject json = (JSONObject) object;
			beachModel.savePreApps(json.getString("functionList"));
			view.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshPreApps();
				}
			});
			onDataLoaded();
		}

		@Override
		public void onFailed(Object object) {
			onDataLoaded();
		}
	};
	/**
	 * Banners are not counted by the latch, so banner loading never holds back onDataLoaded.
	 */
	private IOnLoadSuccess bannerLoadListener = new IOnLoadSuccess() {

		@Override
		public void onLoadSuccess() {
			view.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshBanner();
				}
			});
		}
	};

	private void refreshBanner() {
		view.showBanners(BannerModel.getInstance().getBannerBeens());
	}

	/**
	 * Builds the top grid: filters, sorts, pads to rows of 8, shows the list, then broadcasts the
	 * "top" action.
	 */
	private void refreshPreApps() {
		// 刷新数据
		List<CollectionAppDTO> preApps = (ArrayList<CollectionAppDTO>) beachModel.getPreAppList();
		// A null list from the model becomes an empty one, so an empty grid with no padding is
		// shown.
		if (preApps == null) {
			preApps = new ArrayList<>();
		}
		Iterator<CollectionAppDTO> iterator = preApps.iterator();
		// 过滤隐藏的应用和IP商务电话
		while (iterator.hasNext()) {
			CollectionAppDTO next = iterator.next();
			if (next.getName() != null && next.getName().equals("IP商务电话") || next.isHideIcon() == 1) {
				iterator.remove();
				continue;
			}
			// The conference-call entry is also removed, but only when oleFilter() is false and
			// the selected main tab is not index 1.
			if (!VWeChatApplication.getInstance().oleFilter() && Common.selectedTabIndex != 1) {
				if (next.getName() != null && next.getName().equals("电话会议") || next.isHideIcon() == 1) {
					iterator.remove();
				}
			}
		}
		Collections.sort(preApps);
		// With 5 entries: 5 % 8 = 5, so 3 placeholders are added to give one full row of 8.
		padList(preApps, 8);
		view.showTopApps(preApps);
		view.getActivity().sendBroadcast(new Intent("com.bramero.vwechat.top"));
	}

	@Override
	public void reset() {
		Intent intent = new Intent(view.getActivity(), AppSearchActivity.class);
		view.getActivity().startActivity(intent);
	}

	/**
	 * Synchronized because the two listener callbacks may arrive on different threads. Each call
	 * counts down once, and only the call that brings the count to zero goes on. With no latch
	 * set, it goes straight to saving and stopping the refresh.
	 */
	private synchronized void onDataLoaded() {
		if (dataLatch != null) {
			dataLatch.countDown();
			if (dataLatch.getCount() > 0) {
				return;
			}
		}
		// Persisting runs on its own thread, so the caller's thread and the UI are not blocked.
		new SaveSeveiceTask().start();

		view.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.stopRefreshing();
			}
		});
	}

	/**
	 * Merges the desk and top app lists and stores per-app settings for later use by
	 * service-number chats and opened apps.
	 */
	private class SaveSeveiceTask extends Thread {
		@Override
		public void run() {
			List<CollectionAppDTO> apps = new ArrayList<>();
			// Each source is read in its own try, so a failure in one list still lets the other be
			// saved.
			try {
				apps.addAll(beachModel.getAppList());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				apps.addAll(beachModel.getPreAppList());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (apps.isEmpty()) {
				return;
			}

			ACache aCache = ACache.create();
			AppSharedPre appSp = new AppSharedPre(view.getActivity());
			for (CollectionAppDTO app : apps) {
				// Per-app try, so one malformed entry does not stop the remaining apps from being
				// saved.
				try {
					// For type 3 the menu is cached under the id plus "_SN". For other types,
					// params are stored only when paramFlag is not "0".
					if (app.getType() == 3) {
						aCache.put(app.getId() + "_SN", app.getSquareMenuVos());
					} else {
						if (!app.getParamFlag().equals("0")) {
							appSp.saveApp(app.getId(), app.getParamList());
						}
					}
					ServiceNoUtil.removeDeletedSnId(app.getId(), view.getActivity());
					ServiceNoUtil.saveCollectionAppAsChat(app);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				// The whole merged list, including cached menus' owners, is serialized to JSON and
				// handed to SNManage.
				SNManage.getInstance().savaSNList(JSON.toJSONString(apps));

				MessageManager mm = MessageManager.getInstance(view.getActivity());
				String uid = LoginUtil.getMemberID();
				List<String> infos = mm.getListInfosServiceNo(uid);
				CollectionAppDTO dto = null;
				for (String info : infos) {
					dto = new CollectionAppDTO(info);
					apps.contains(dto);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the main grid. Stored sort values take precedence, and unseen apps record their
	 * server sort. It also registers three apps by name with IMTopModel, then filters, sorts and
	 * pads to rows of 4.
	 */
	private void refreshApps() {
		List<CollectionAppDTO> apps = beachModel.getAppList();
		for (CollectionAppDTO app : apps) {
			float sort = sortPref.getSort(app.getId());
			// -1 means no stored value, so the server's sort is saved as the starting point for
			// this id.
			if (sort != -1) {
				app.setSort(sort);
			} else {
				sortPref.saveSort(app.getId(), app.getSort());
			}

			if ("OA办公".equals(app.getName())) {
				IMTopModel.getInstance().setOA(app);
			} else if ("公司会议".equals(app.getName())) {
				IMTopModel.getInstance().setCompanyMeeting(app);
			} else if ("一线直通车".equals(app.getName())) {
				IMTopModel.getInstance().setOneLineTrain(app);
			}
		}
		Iterator<CollectionAppDTO> iterator = apps.iterator();
		// 过滤隐藏的应用和IP商务电话
		while (iterator.hasNext()) {
			CollectionAppDTO next = iterator.next();
			if (next.getName() != null && next.getName().equals("IP商务电话") || next.isHideIcon() == 1) {
				iterator.remove();
			}
		}
		// The entry built with 2 is appended after sorting, so it always follows the real apps and
		// precedes any padding.
		Collections.sort(apps);
		apps.add(new CollectionAppDTO(2));
		// Example: 6 apps plus the appended entry gives 7; 7 % 4 = 3, so one placeholder brings
		// the list to 8.
		padList(apps, 4);
		view.showApps(apps);
	}

	/**
	 * Appends placeholder entries (built with 3) until the size is a multiple of column. A list
	 * already at a multiple, or empty, is left unchanged.
	 */
	private void padList(List<CollectionAppDTO> dtos, int column) {
		int size = dtos.size();
		int padLen = size % column;
		if (padLen > 0) {
			for (int i = 0; i < column - padLen; i++) {
				dtos.add(new CollectionAppDTO(3));
			}
		}
	}

	@Override
	public void requestData() {
		// The count of 2 matches the two listener callbacks below; the banner request is not
		// counted.
		dataLatch = new CountDownLatch(2);
		appModel.getDeskApplications(appListListener);
		appModel.getDeskPreApplications(preAppListListener);
		BannerModel.getInstance().initBeeners(bannerLoadListener);
	}

	@Override
	public void initBanner() {
		BannerModel.getInstance().initBeeners(bannerLoadListener);
	}

	@Override
	public void openAppStore(Boolean isOrder) {
		Intent intent = new Intent(view.getActivity(), WorkAppStoreActivity.class);
		intent.putExtra("isOrder", isOrder);
		view.getActivity().startActivity(intent);
	}

	@Override
	public void sendRemindBroadcasts(Intent intent) {
		Intent newRemindIntent = new Intent("com.bramero.vwechat.V2");
		boolean isCeateSn = WorkRemindModel.isReminded("3");
		if (!isCeateSn) {
			newRemindIntent.putExtra("type", 10);
			view.getActivity().sendBroadcast(newRemindIntent);
		}
		boolean isCircle = WorkRemindModel.isReminded("2");
		if (!isCircle) {
			newRemindIntent.putExtra("type", 12);
			view.getActivity().sendBroadcast(newRemindIntent);
		}

		// This one goes through LocalBroadcastManager, so only receivers registered in this
		// process get it.
		newRemindIntent = new Intent("com.bramero.vwechat.V1");
		newRemindIntent.putExtra("type", 21);
		newRemindIntent.putExtra("isHasNew", WorkRemindModel.hasNewRemind());
		LocalBroadcastManager.getInstance(view.getActivity()).sendBroadcast(newRemindIntent);
		view.refresh();
	}

	private LoadingDialog loadingDialog;

	/**
	 * Skipped when the activity has no window or is finishing. A dismiss that still throws is
	 * logged instead of crashing.
	 */
	public void dismissLoadingDialog() {
		if (view.getActivity().getWindow() != null && !view.getActivity().isFinishing()) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
					LogFileUtil.getInstance().onException(e);
				}
			}
		}
	}

	/**
	 * Single-app form of the per-app step in SaveSeveiceTask, used when a type 3 app has no stored
	 * chat entry yet.
	 */
	private void saveAppConfig(CollectionAppDTO app) {
		if (app.getType() == 3) {
			ACache.get().put(app.getId() + "_SN", app.getSquareMenuVos());
		} else if (!app.getParamFlag().equals("0")) {
			new AppSharedPre(view.getActivity()).saveApp(app.getId(), app.getParamList());
		}
		ServiceNoUtil.removeDeletedSnId(app.getId(), view.getActivity());
		ServiceNoUtil.saveCollectionAppAsChat(app);
	}

	/**
	 * Video meeting apps are matched by name before any id logic and return early. Otherwise the
	 * decoded id picks a built-in screen for "1" to "7". Failing that, showType 2 opens the store,
	 * and type 1, 2 or 3 opens a native app, HTML5 page or service-number chat.
	 */
	private void openApp(final CollectionAppDTO app) {
		if ("云视讯".equals(app.getName()) || "视频会议".equals(app.getName())) {
			loadingDialog = new LoadingDialog(view.getActivity(), R.style.dialogNeed, "正在努力加载.....");
			loadingDialog.show();
			// Two-step start: fetch a token, then register it with VideoMeetingUtil, and only then
			// open VideoMainActivity. Each failure path dismisses the dialog and shows a toast.
			MeetingHttpUtil.getInstance().GetToken(new MeetingHttpUtil.httpListener() {

				@Override
				public void onFailure(final String errorCode) {
					view.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dismissLoadingDialog();
							// These two codes get the permission message; every other code is
							// reported as a timeout.
							if ("-1026".equals(errorCode) || "-1005".equals(errorCode)) {
								Toast.makeText(view.getActivity(), "请联系企业管理员开通该功能使用权限！", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(view.getActivity(), "连接超时，请重试！", Toast.LENGTH_LONG).show();
							}
						}
					});
				}

				@Override
				public void onSuccess(Object object) {
					JSONObject json = (JSONObject) object;
					final String token = json.getString("token");
					view.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A null or empty token is treated as missing permission rather than
							// as a network error.
							if (token != null && token.length() > 0) {
								VideoMeetingUtil.getInstance().setToken(token, view.getActivity(), new VideoMeetingUtil.initListener() {

									@Override
									public void onSuccess() {
										view.getActivity().runOnUiThread(new Runnable() {

											@Override
											public void run() {
												dismissLoadingDialog();
											}
										});
										Intent videoIntent = new Intent(view.getActivity(), VideoMainActivity.class);
										view.getActivity().startActivity(videoIntent);
									}

									@Override
									public void onFailed(final String errorId) {
										view.getActivity().runOnUiThread(new Runnable() {

											@Override
											public void run() {
												dismissLoadingDialog();
												if ("-1026".equals(errorId) || "-1005".equals(errorId)) {
													Toast.makeText(view.getActivity(), "请联系企业管理员开通该功能使用权限！", Toast.LENGTH_LONG).show();
												} else {
													Toast.makeText(view.getActivity(), errorId, Toast.LENGTH_LONG).show();
												}
											}
										});

									}
								});
							} else {
								dismissLoadingDialog();
								Toast.makeText(view.getActivity(), "请联系企业管理员开通该功能使用权限！", Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			});
			return;
		}

		int type = app.getType();
		// The stored id is encoded; the decoded form is compared against the built-in ids and
		// passed to the detail screen.
		String appId = IMServiceNoUtil.decode(app.getId());
		if ("1".equals(appId)) {// 工作圈
			view.getActivity().startActivity(new Intent(view.getActivity(), WorkCircleActivity.class).putExtra("position", 0));
		} else if ("2".equals(appId)) {// 公告
			view.getActivity().startActivity(new Intent(view.getActivity(), AnnouncementListActivity.class).putExtra("position", 0));
		} else if ("3".equals(appId)) {// 用户任务
			view.getActivity().startActivity(new Intent(view.getActivity(), TaskMainActivity.class).putExtra("position", 0));
		} else if ("4".equals(appId)) {// VOIP通话
			// The local icon is swapped, and a flag keyed by the login name is saved, before the
			// call screen opens.
			app.setImgUrlLocal(R.drawable.ip_phone_icon);
			view.refresh();
			view.getActivity().getSharedPreferences(VWeChatApplication.getInstance().checkToOle(HelpHandler.class.getName()), Context.MODE_PRIVATE).edit()
					.putBoolean("TYPE_VOIPCALL_NEW_STEP_BUTTON" + LoginUtil.getLN(), true).apply();
			CallMemPickAndStartActivity.launchIpCall(view.getActivity());
			CommonReq.getInstance(view.getActivity()).reqLogIntf("10");

		} else if ("5".equals(appId)) {// 电话会议
			CallMemPickAndStartActivity.launchConference(view.getActivity());
		} else if ("6".equals(appId)) {// 邮件
			CommonReq.getInstance(view.getActivity()).reqLogIntf("4");
			view.getActivity().startActivity(new Intent(view.getActivity(), MailLoginActivity.class).putExtra("position", 0));
		} else if ("7".equals(appId)) {
			MGSPInitUtil.initShanpaoWithStep(view.getActivity());
			CommonReq.getInstance(view.getActivity()).reqLogIntf("12");
		} else if (app.getShowType() == 2) {
			openAppStore(false);
		} else if (type == 1) {
			// A native app that is not installed opens its detail page; an installed one is opened
			// through SNManage.
			if (!AppUtils.isInstalled(view.getActivity(), app.getPackageName())) {
				view.getActivity().startActivity(new Intent(view.getActivity(), AppDetailActivity.class).putExtra("appId", IMServiceNoUtil.decode(app.getId())));
			} else {
				SNManage.getInstance().watch(view.getActivity(), app);
			}
		} else if (type == 2) {
			SNManage.getInstance().openHTML5(view.getActivity(), app);
		} else if (type == 3) {
			MessageManager mm = MessageManager.getInstance(view.getActivity());
			// The config is saved only when no stored list entry exists for this app and member,
			// so the chat screen has its menu and params.
			if (mm.getListInfoByListId(app.getId(), LoginUtil.getMemberID()) == null) {
				saveAppConfig(app);
			}
			Intent intent1 = new Intent(view.getActivity(), ServiceNoIMActivity.class);
			intent1.putExtra("app_id", app.getId());
			intent1.putExtra("app_name", app.getName());
			intent1.putExtra("app_url", app.getLogo());
			intent1.putExtra("req_type", app.getIsSystemApp() == 1 ? "system" : "corp");
			intent1.putExtra("SN_TYPE", app.getType());
			intent1.putExtra("SN_MENU", app.getSquareMenuVos());
			// Params are added only when paramFlag is not "0", the same rule used when saving.
			if (!app.getParamFlag().equals("0")) {
				intent1.putExtra("paramStr", app.getParamList());
			}
			view.getActivity().startActivity(intent1);
		}
	}

	@Override
	public void operateApp(final CollectionAppDTO app) {
		// 第三方服务号需先确认授权提示
		if (app.getIsThird() == 0) {
			openApp(app);
		} else {
			final SharedPreferences preferences = view.getActivity().getSharedPreferences("workgrid_alert", Context.MODE_PRIVATE);
			// Consent is remembered per login name and app id; oleFilter() being true also skips
			// the prompt.
			if (preferences.getBoolean(LoginUtil.getLN() + "_" + app.getId(), false) || VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())) {
				openApp(app);
			} else {
				// true代表选中过不再提示，默认false
				AlertDialog.Builder dialog = new MyAlertDialog.Builder(view.getActivity());
				dialog.setTitle("提示");
				ConnectivityManager cm = (ConnectivityManager) view.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				// With no active network, the method returns without opening the app or showing
				// the dialog.
				if (info == null || !info.isAvailable())
					return;
				dialog.setMessage(view.getActivity().getString(R.string.workgrid_alert)).setCancelable(false).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNegativeButton("同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 将结果保存到preferences中
						preferences.edit().putBoolean(LoginUtil.getLN() + "_" + app.getId(), true).commit();
						openApp(app);
					}
				}).show();
			}
		}
	}

}
