/*
 * Presents the detail page of a collected app: it forwards page actions (load, download, cancel,
 * follow toggle) to a WorkApplicationModelImpl and turns that model's listener callbacks into
 * calls on the view. When the model calls showError, the presenter refetches the app's details
 * through a separate WorkAppModel, then either refreshes the page with the result and saves it to
 * SNManage, or removes it and closes the page. A finished download goes to the system package
 * installer, or first to the unknown-sources settings screen when installs are not yet allowed.
 * openApp launches an app by its type, with a token-gated path for two apps matched by name, and
 * shares the loadingDialog field with dismissLoadingDialog.
 */
package com.bramero.vwechat.work.detail.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.util.AppSharedPre;
import com.bramero.vwechat.videomeeting.activity.VideoMainActivity;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;
import com.bramero.vwechat.work.common.model.WorkAppModel;
import com.bramero.vwechat.work.common.model.WorkAppModelImpl;
import com.bramero.vwechat.work.detail.model.WorkApplicationModel;
import com.bramero.vwechat.work.detail.model.WorkApplicationModelImpl;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.bramero.vwechat.work.detail.view.WorkApplicationView;
import com.rennodor.utils.AppUtils;

import java.io.File;

public class WorkApplicationPresenterImpl implements WorkApplicationPresenter {
    /**
     * Used only for the detail refetch in showError, apart from model, which handles the page's
     * own loading and downloading.
     */
    private WorkAppModel appModel = new WorkAppModelImpl();
    private WorkApplicationView view;
    private WorkApplicationModel model;
    /**
     * Created by each video-meeting launch in openApp and closed by dismissLoadingDialog; a newer
     * launch replaces the reference to an earlier dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * The listener is wired here, before any action method can run. The activity serves both as
     * the view and as the page that refreshView closes.
     */
    public WorkApplicationPresenterImpl (AppDetailActivity activity, CollectionAppDTO collectionAppDTO) {
        view = activity;
        model = new WorkApplicationModelImpl(collectionAppDTO, new WorkApplicationModelImpl.IBusinessListener() {
            @Override
            public void showToast(String toast) {
                view.showToast(toast);
            }

            @Override
            public void onAppChanged(CollectionAppDTO collectionAppDTO) {
                view.dismissLoading();
                view.onDetailLoaded(null,collectionAppDTO);
            }

            @Override
            public void setButtonText(String text) {
                view.setButtonText(text);
            }

            @Override
            public void showError(String appid) {
                appModel.requestAppDetail(appid, new IRequestListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The detail arrives as a JSON string under appDetailInfo and is parsed a
                        // second time into a CollectionAppDTO; a null result closes the page with
                        // the load-error toast.
                        CollectionAppDTO collectionAppDTO = JSON.parseObject(((JSONObject) obj).getString("appDetailInfo"), CollectionAppDTO.class);
                        if (collectionAppDTO == null) {
                            view.dismissLoading();
                            view.showToast("加载出错");
                            view.closePage();
                            return;
                        }
                        // Only status 2 keeps the page open; any other status removes the app from
                        // SNManage and closes the page. Type 3 gets the service-number message and
                        // every other type keeps the default app message.
                        if (collectionAppDTO.getStatus() != 2) {
                            int type = collectionAppDTO.getType();
                            String msg = "本应用已下架";
                            if (type == 3) {
                                msg = "本服务号已下架";
                            } else if (type == 1 || type == 2) {
                                msg = "本应用已下架";
                            }
                            SNManage.getInstance().removeSNObject(collectionAppDTO);
                            view.dismissLoading();
                            view.showToast(msg);
                            view.closePage();
                        } else {
                            // The fetched record is saved to SNManage and handed to the model
                            // after the view shows it, so later model actions work on the fetched
                            // data rather than the DTO given to the constructor.
                            SNManage.getInstance().savaSNObject(collectionAppDTO);
                            view.dismissLoading();
                            view.onDetailLoaded(null, collectionAppDTO);
                            model.setCollectionApp(collectionAppDTO);
                        }
                    }

                    @Override
                    public void onFailed(Object obj) {
                        String msg;
                        // Response code -1056 gets the same delisted message as a status other
                        // than 2, and every other failure gets the load-error toast; both paths
                        // close the page.
                        if (Integer.parseInt(((HttpResponse) obj).getResponseCode()) == -1056) {
                            msg = "本应用已下架";
                        } else {
                            msg = "加载出错";
                        }
                        view.dismissLoading();
                        view.showToast(msg);
                        view.closePage();
                    }
                });
            }

            @Override
            public void showClosed() {
                view.hideRightIcon();
            }

            @Override
            public void showOpened() {
                view.showRightIcon();
            }

            @Override
            public void showProgress() {
                view.showDownloadDialog();
            }

            @Override
            public void hideProgress() {
                view.dismissDownloadDialog();
            }

            @Override
            public void updateProgress(int i, double d, double d2) {
                view.updateDownloadProgress(i, d, d2);
            }

            @Override
            public void onFileReady(String target) {
                // Opens the downloaded file at target as an Android package so the system
                // installer handles it. Exceptions are only printed, so a failed launch leaves the
                // page as it was.
                Intent intent = new Intent(Intent.ACTION_VIEW);// 系统的action
                try {
                    if (Build.VERSION.SDK_INT >= 24){
                        Uri uri = FileProvider.getUriForFile(VWeChatApplication.getApplication(),"com.bramero.ochat.fileProvider",new File(target));//第二个参数是与manifest中对应的
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//设置标记，该标记可以读取内容URI
                        intent.setDataAndType(uri,"application/vnd.android.package-archive");
                        // From API 26 the app needs the user's permission to install packages;
                        // without it the settings screen is opened and this call returns without
                        // starting the installer.
                        if (Build.VERSION.SDK_INT >= 26) {
                            boolean canInstall = VWeChatApplication.getApp().getPackageManager().canRequestPackageInstalls();
                            if (!canInstall) {//申请权限
                                openUnknownSourceSettings(VWeChatApplication.getApp());
                                return;
                            }
                        }
                    } else {
                        // Below API 24 a plain file URI is still accepted by the installer.
                        intent.setDataAndType(Uri.parse("file://" + target), "application/vnd.android.package-archive");
                    }
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void refreshView() {
                // Closes the page rather than reloading it.
                activity.closePage();
            }
        });
    }

    @Override
    public void cancelDownload() {
        model.cancelDownload();
    }

    @Override
    public void loadAppDetail(String params) {
        model.loadFtpInfo(params);
    }

    @Override
    public void downloadApp() {
        model.startDownload();
    }

    @Override
    public void changeAttention() {
        model.toggleAttend();
    }

    @RequiresApi(api = 26)
    private void openUnknownSourceSettings(Context mContext) {
        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * For type 3 the square menu list is stored in ACache under the id plus _SN (id 42 gives key
     * 42_SN); for other types the parameter list goes to AppSharedPre unless paramFlag is "0", in
     * which case nothing is cached. In every case the id is then removed from the deleted
     * service-number list and the app is saved as a chat entry.
     */
    public void cacheAppData(CollectionAppDTO dto, Context mContext) {
        if (dto.getType() == 3) {
            //服务号
            ACache.get().put(dto.getId() + "_SN", dto.getSquareMenuVos());
        } else if (!dto.getParamFlag().equals("0")) {
            //应用
            new AppSharedPre(mContext).saveApp(dto.getId(), dto.getParamList());
        }
        ServiceNoUtil.removeDeletedSnId(dto.getId(), mContext);
        ServiceNoUtil.saveCollectionAppAsChat(dto);
    }

    /**
     * 打开指定应用
     *
     * @param coApp    应用
     * @param mContext 上下文
     */
    @Override
    public void openApp(final CollectionAppDTO coApp, final Context mContext) {
        // These two apps are matched by display name before the type switch, so they never reach
        // it whatever their type.
        if ("云视讯".equals(coApp.getName()) || "视频会议".equals(coApp.getName())) {
            loadingDialog = new LoadingDialog(mContext, R.style.dialogNeed, "正在努力加载.....");
            loadingDialog.show();
            //获取Token值
            MeetingHttpUtil.getInstance().GetToken(new MeetingHttpUtil.httpListener() {
                @Override
                public void onSuccess(Object obj) {
                    JSONObject jsonObject = (JSONObject) obj;
                    final String token = jsonObject.getString("token");
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (token == null || token.length() <= 0) {
                                dismissLoadingDialog((Activity) mContext);
                                Toast.makeText(mContext, "请联系企业管理员开通该功能使用权限！", Toast.LENGTH_LONG).show();
                                return;
                            }
                            //设置Token值
                            VideoMeetingUtil.getInstance().setToken(token, mContext, new VideoMeetingUtil.initListener() {
                                @Override
                                public void onSuccess() {
                                    ((Activity)mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoadingDialog((Activity) mContext);
                                        }
                                    });
                                    mContext.startActivity(new Intent(mContext, VideoMainActivity.class));
                                }

                                @Override
                                public void onFailed(final String err) {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoadingDialog((Activity) mContext);
                                            // Codes -1026 and -1005 get the same administrator
                                            // toast as an empty token; any other error text is
                                            // shown as it came back.
                                            if (("-1026".equals(err) || "-1005".equals(err))){
                                                Toast.makeText(mContext, "请联系企业管理员开通该功能使用权限！", Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(mContext, err, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(final String err) {
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog((Activity) mContext);
                            // The same two codes get the administrator toast here, but any other
                            // failure shows a fixed timeout message instead of err.
                            if (("-1026".equals(err) || "-1005".equals(err))){
                                Toast.makeText(mContext, "请联系企业管理员开通该功能使用权限！", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mContext, "连接超时，请重试！", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        } else {
            // Types other than 1, 2 and 3 match no case and nothing is opened.
            switch (coApp.getType()) {
                case 1:
                    // An installed package is opened through SNManage. If it is not installed, a
                    // preset app (preset 1) opens its detail page by id and a non-preset app does
                    // nothing.
                    if (AppUtils.isInstalled(mContext, coApp.getPackageName())) {
                        SNManage.getInstance().watch(mContext, coApp);
                    } else {
                        //判断是否是预置应用
                        if (coApp.getPreset() == 1) {
                            mContext.startActivity(new Intent(mContext, AppDetailActivity.class).putExtra("appId", coApp.getId()));
                        }
                    }
                    break;
                case 2:// HTML5应用
                    SNManage.getInstance().openHTML5(mContext, coApp);
                    break;
                case 3:// 服务号
                    // When this member has no chat list entry for the service number yet, its data
                    // is cached first so the menu or parameters and the chat entry exist before
                    // ServiceNoIMActivity opens.
                    Object listInfo = MessageManager.getInstance(mContext).getListInfoByListId(coApp.getId(), LoginUtil.getMemberID());
                    if (listInfo == null) {
                        cacheAppData(coApp, mContext);
                    }
                    // req_type is system when isSystemApp is 1 and corp otherwise; the menu list
                    // travels in the intent as well as in the cache.
                    Intent chatIntent = new Intent(mContext, ServiceNoIMActivity.class)
                            .putExtra("app_id", coApp.getId())
                            .putExtra("app_name", coApp.getName())
                            .putExtra("app_url", coApp.getLogo())
                            .putExtra("req_type", coApp.getIsSystemApp() == 1 ? "system" : "corp")
                            .putExtra("SN_TYPE", coApp.getType())
                            .putExtra("SN_MENU", coApp.getSquareMenuVos());
                    // paramStr is added under the same paramFlag rule that cacheAppData uses.
                    if (!coApp.getParamFlag().equals("0")) {
                        chatIntent.putExtra("paramStr", coApp.getParamList());
                    }
                    mContext.startActivity(chatIntent);
                    break;
            }
        }
    }

    public void dismissLoadingDialog(Activity activity) {
        // Dismissal is skipped when the activity has no window or is finishing, since a dialog
        // whose window is gone can throw on dismiss; any other dismissal exception is logged
        // rather than thrown.
        if (activity.getWindow() == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                LogFileUtil.getInstance().onException(e);
            }
        }
    }
}
