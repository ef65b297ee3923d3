/*
 * Drives an address-book update started from a screen and shows its progress as a full-screen,
 * non-cancelable dialog fragment. A caller may first open a waiting AlertDialog with
 * showCheckDialog, then calls one of the start methods, which stores the Activity and hands
 * taskListener to UpdateTaskPresenter. The listener's callbacks run off the main thread. onReady
 * closes the waiting dialog and shows this fragment with the info text, and onProgress moves the
 * bar. onSuccess, onNoUpdate and onError close both dialogs and run finishUpdate, which may check
 * the app version, reconnects and sends broadcasts; updateType, set by the start methods, decides
 * how much of that runs.
 */
package com.bramero.vwechat.addressbook.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.presenter.UpdateTaskPresenter;
import com.bramero.vwechat.mail.model.IOnLoadSuccess;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.setting.GetMemberGoActivateUtil;
import com.bramero.vwechat.util.newVersion.DownloadAppTask;
import com.bramero.vwechat.util.newVersion.VersionCheck;
import com.rennodor.utils.StringUtils;

@NBSInstrumented
public class UpdateAddressBookDilog extends DialogFragment {

    private TextView infoView;
    private ProgressBar progressBar;
    /**
     * Kept even when there is no view yet, so onCreateView can put the bar at the last value
     * reported.
     */
    private int progress;
    private Activity activity;
    /**
     * Set by onReady before the fragment is shown, and read by refreshInfoText once the view
     * exists.
     */
    private String updateInfo;
    private IUpdateTaskListener taskListener = new MyUpdateTaskListener();
    /**
     * 3 for startUpdate and showCheckDialog, 2 for startSilentUpdate, 1 for startForcedUpdate.
     */
    private int updateType = 3;

    /**
     * 更新完成后的回调
     */
    private IOnLoadSuccess loadListener;

    private class MyUpdateTaskListener implements IUpdateTaskListener {

        @Override
        public void onError(String msg) {
            // A fragment that was never shown is left alone, so finishUpdate still runs.
            dismissDialog();
            dismissOnUiThread();
            if (StringUtils.isNotEmpty(msg)) {
                showToast(msg);
            }
            // finishUpdate runs for errors too, so the reconnect and the 9999 broadcast happen
            // after every outcome.
            finishUpdate();
        }

        @Override
        public void onProgress(int prog) {
            // Stored before the null check so that a view created later still starts at this
            // value.
            progress = prog;
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        }

        @Override
        public int getType() {
            return updateType;
        }

        @Override
        public void onSuccess() {
            dismissDialog();
            dismissOnUiThread();
            finishUpdate();
            showToast("通讯录更新成功!");

            // The flag is written to the cache only after a successful update, never after an
            // error or when there was no update.
            ACache.get().put("update_checkAddress", "true");

            Intent m = new Intent("com.bramero.vwechat.V2");
            m.putExtra("type", 17);
            // 缓存当前成员的职务
            WeixinInfo weixinInfo = new WeixinService().getMemberInfoDetail(LoginUtil.getMemberID(), null);
            if (weixinInfo != null) {
                ACache.get(activity).put("USER_DUTY", weixinInfo.getDuty());
            }
            VWeChatApplication.getApplication().sendBroadcast(m);

            // The load listener is called after success and after no update, never after an error.
            if (UpdateAddressBookDilog.this.loadListener != null) {
                UpdateAddressBookDilog.this.loadListener.onLoadSuccess();
            }
            Intent intent = new Intent("com.bramero.WeixinAddressActivity");
            intent.putExtra("type", 1004);
            VWeChatApplication.getApplication().sendBroadcast(intent);
        }

        @Override
        public void onReady(String info) {
            dismissDialog();
            // The info is stored before the activity check, so it is kept even when there is no
            // screen to show it on.
            updateInfo = info;
            if (activity == null) {
                return;
            }
            // The callbacks come from the update's thread: the fragment is shown, and later
            // dismissed, on the main thread in that order, each transaction run at once. It shows
            // on the screen in front, or on the tab that asked: the screen that asked may be covered
            // by then, stopped with its state saved (the tab host under the settings after
            // 重新下载通讯录 → 是).
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity front = VWeChatApplication.getInstance().getFrontActivity();
                    // Since && binds tighter than ||, the fragment goes on the requesting activity
                    // when nothing is in front, or when that activity is a child of the front one
                    // (a tab inside the tab host); otherwise it goes on the front activity.
                    Activity shownOn = front == null || activity.isChild() && activity.getParent() == front ? activity : front;
                    // When isGoBack reports true the fragment is not shown, but the update carries
                    // on and its callbacks still run.
                    if (!VWeChatApplication.getInstance().isGoBack()) {
                        show(shownOn.getFragmentManager(), updateInfo);
                        shownOn.getFragmentManager().executePendingTransactions();
                    }
                }
            });
        }

        private void dismissOnUiThread() {
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        dismiss();
                    }
                }
            });
        }

        @Override
        public void onNoUpdate(int latest) {

            //通讯录已是最新是版本
            dismissDialog();
            dismissOnUiThread();
            // A forced update (type 1) shows no toast and starts no member check; with type 3 and
            // latest 0 there is no toast, but the member check still runs.
            if (updateType != 1) {
                if (latest != 0) {
                    showToast("通讯录已是最新版本");
                }
                GetMemberGoActivateUtil.getInstant().startCheckAllMember();
            }
            finishUpdate();
            if (UpdateAddressBookDilog.this.loadListener != null) {
                UpdateAddressBookDilog.this.loadListener.onLoadSuccess();
            }

        }

        /**
         * Closes the waiting AlertDialog from showCheckDialog; when that was never called, dialog
         * is null and nothing happens.
         */
        private void dismissDialog() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void finishUpdate() {
            // Only silent (2) and forced (1) updates check the app version, and not while an app
            // download is running; with type 3 the check never runs.
            boolean toCheckVersion = updateType == 1 || updateType == 2;
            if (toCheckVersion && activity != null && !DownloadAppTask.downloading) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new VersionCheck(activity).checkVersion(false);
                    }
                });
            }
            // Reconnects only when LoginUtil reports a normal login; the local broadcast and the
            // message cleanup below run in either case.
            if (LoginUtil.isNormal()) {
                ConnUtil.startConnect(activity);
            }
            Intent intent = new Intent("com.bramero.vwechat.V1");
            intent.putExtra("type", 9999);
            LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(intent);
            MessageManager.getInstance().deleteRubbishMsg();

        }
    }

    /**
     * Created once per fragment by showCheckDialog and shown again on later calls.
     */
    private AlertDialog dialog;

    /**
     * Resets the type to 3 on every call, so a type set by an earlier silent or forced start does
     * not carry over.
     */
    public void startUpdate(Activity activity) {
        this.activity = activity;
        updateType = 3;
        UpdateTaskPresenter.getInstance().startUpdate(taskListener, 1);
    }

    /**
     * With a null activity the waiting dialog is skipped but the update still starts; every
     * callback that needs the activity then returns early.
     */
    public void showCheckDialog(Activity mActivity) {
        if (mActivity != null) {
            if (dialog == null) {
                dialog = new MyAlertDialog.Builder(mActivity).
                        setMessage("正在检查更新，请稍候...").setCanceledOnTouchOutside(false).create();
                dialog.show();
            } else {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
        startUpdate(mActivity);
    }

    /**
     * startUpdate resets the type to 3, so the type has to be assigned after it; onNoUpdate and
     * finishUpdate read it when the outcome arrives.
     */
    public void startSilentUpdate(Activity activity) {
        startUpdate(activity);
        updateType = 2;
    }

    public void startForcedUpdate(Activity activity) {
        startUpdate(activity);
        updateType = 1;
    }

    /**
     * 设置 更新完成后的回调
     */
    public UpdateAddressBookDilog setLoadListener(IOnLoadSuccess loadListener) {
        this.loadListener = loadListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(UpdateAddressBookDilog.class.getName());
        super.onCreate(savedInstanceState);
        // Because the fragment cannot be cancelled, neither back nor a touch outside closes it; it
        // is dismissed only through dismissOnUiThread.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setCancelable(false);
        NBSFragmentSession.fragmentOnCreateEnd(UpdateAddressBookDilog.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(UpdateAddressBookDilog.class.getName(),"com.bramero.vwechat.addressbook.view.UpdateAddressBookDilog", container);
        View view = inflater.inflate(R.layout.address_update_info, container);
        infoView = (TextView) view.findViewById(R.id.update_info);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // The text and the progress are applied here because onReady and onProgress may have run
        // before the view existed.
        refreshInfoText();
        progressBar.setProgress(progress);
        NBSFragmentSession.fragmentOnCreateViewEnd(UpdateAddressBookDilog.class.getName(),"com.bramero.vwechat.addressbook.view.UpdateAddressBookDilog");
        return view;
    }

    /**
     * Toasts are posted to the main thread because the callbacks that call this run off it;
     * without an activity nothing is shown.
     */
    private void showToast(final String msg) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void refreshInfoText() {
        // Empty info leaves the layout's default text in place.
        if (StringUtils.isNotEmpty(updateInfo) && infoView != null) {
            infoView.setText(updateInfo);
        }
    }

    /**
     * The pause, resume, start and visibility overrides only wrap the superclass calls in tracing
     * hooks.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(UpdateAddressBookDilog.class.getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(UpdateAddressBookDilog.class.getName(),"com.bramero.vwechat.addressbook.view.UpdateAddressBookDilog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(UpdateAddressBookDilog.class.getName(),"com.bramero.vwechat.addressbook.view.UpdateAddressBookDilog");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(UpdateAddressBookDilog.class.getName(),"com.bramero.vwechat.addressbook.view.UpdateAddressBookDilog");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(UpdateAddressBookDilog.class.getName(),"com.bramero.vwechat.addressbook.view.UpdateAddressBookDilog");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, UpdateAddressBookDilog.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
