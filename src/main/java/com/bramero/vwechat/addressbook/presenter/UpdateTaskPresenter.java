/*
 * Process-wide coordinator for contact-update checks. startUpdate and checkHasNews queue tasks on
 * one worker thread and pass this object as their ITaskListener. The tasks report back here, and
 * most outcome callbacks call finishUpdate, which reopens readyToCheck. They then update the "has
 * new" broadcast and forward to the current IUpdateTaskListener, or to a Proxy default when none
 * is set. acceptUpdateCount decides whether a count is small enough to store and, when the switch
 * is on, to start the background service.
 */
package com.bramero.vwechat.addressbook.presenter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.model.UpdateBackgroundModel;
import com.bramero.vwechat.addressbook.task.UpdateBackGroundService;
import com.bramero.vwechat.addressbook.view.IUpdateTaskListener;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.db.AddressCheckIsHasNews;
import com.bramero.vwechat.ui.address.db.AddressCheckTask;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.setting.GetMemberGoActivateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UpdateTaskPresenter implements IUpdateTaskPresenter, ITaskListener {

    /**
     * One thread with an unbounded queue runs the tasks one at a time, in order.
     */
    private AbstractExecutorService executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    private IUpdateTaskListener listener;

    private IUpdateTaskListener defaultListener = new IUpdateTaskListener.Proxy();

    /**
     * True when no check task is pending. startUpdate clears it and finishUpdate sets it again.
     */
    private boolean readyToCheck = true;

    private static class UpdateTaskPresenterHolder {
        private static UpdateTaskPresenter instance = new UpdateTaskPresenter();
    }

    public static UpdateTaskPresenter getInstance() {
        return UpdateTaskPresenterHolder.instance;
    }

    private IUpdateTaskListener getActiveListener() {
        return this.listener == null ? defaultListener : this.listener;
    }

    private void notifyHasNewData() {
        Intent intent = new Intent("com.bramero.vwechat.V1");
        intent.putExtra("type", 20);
        intent.putExtra("isHasNew", true);
        LogFileUtil.getInstance().writeRedPointLog("通讯录下方小红点 通知有数据更新");
        LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(intent);
    }

    /**
     * Zeroing the stored count also makes isSilentUpdateAllowed false until a new count is
     * accepted.
     */
    private void resetNewDataState() {
        UpdateBackgroundModel.getInstance().setUpdateCount(0);
        Intent intent = new Intent("com.bramero.vwechat.V1");
        intent.putExtra("type", 20);
        intent.putExtra("isHasNew", false);
        LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(intent);
    }

    private void finishUpdate() {
        try {
            List<String> activityidList = new ArrayList<String>();
            // The collected ids are copied and cleared before the service call, so ids added later
            // form a new batch. An exception is printed, and readyToCheck is still reset.
            if (VWeChatApplication.getInstance().activityidList.size() > 0) {
                activityidList.addAll(VWeChatApplication.getInstance().activityidList);
                VWeChatApplication.getInstance().activityidList.clear();
                new WeixinService().updateReceive4ById(activityidList);
            }
            Intent intent = new Intent("com.bramero.WeixinAddressActivity");
            VWeChatApplication.getApplication().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        readyToCheck = true;
    }

    @Override
    public void onFailure(String error) {
        getActiveListener().onReady(error);
    }

    @Override
    public void onTimeout() {
        finishUpdate();
        getActiveListener().onError("通讯录更新任务超时!");
    }

    @Override
    public void onComplete() {
        finishUpdate();
        // A null message reports an end without error text.
        getActiveListener().onError(null);
    }

    /**
     * Runs on the same worker thread as update checks and leaves readyToCheck untouched.
     */
    public void checkHasNews() {
        executor.execute(new AddressCheckIsHasNews(this));
    }

    @Override
    public int getType() {
        return getActiveListener().getType();
    }

    @Override
    public void onChanged() {
        finishUpdate();
        //非静默更新小红点
        if (!(UpdateBackgroundModel.getInstance().isSilentUpdateAllowed() && UpdateBackgroundModel.getInstance().isBackgroundEnabled())) {
            notifyHasNewData();
        }
        getActiveListener().onError(null);
    }

    @Override
    public void onSuccess() {
        finishUpdate();
        // On success the stored count and the red dot are cleared, listeners are told to reload
        // contacts, and a member check starts.
        resetNewDataState();
        getActiveListener().onSuccess();
        LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(new Intent("com.bramero.vwechat.ui.contact.ContactInitReceiver"));
        GetMemberGoActivateUtil.getInstant().startCheckAllMember();
    }

    public void setListener(IUpdateTaskListener listener) {
        this.listener = listener;
    }

    private UpdateTaskPresenter() {
    }

    @Override
    public void onNetworkError() {
        finishUpdate();
        getActiveListener().onError("网络异常,通讯录更新失败!");
    }

    @Override
    public void onProgress(int progress) {
        getActiveListener().onProgress(progress);
    }

    @Override
    public boolean acceptUpdateCount(int count) {
        // With a limit of 500, a count of 500 is stored and accepted. A count of 501 is rejected
        // without being stored, so the previously stored count remains.
        if (count <= UpdateBackgroundModel.getInstance().getSilentLimit()) {
            LogFileUtil.getInstance().writeRedPointLog("通讯录下方小红点 数据更新条数： " + count);
            UpdateBackgroundModel.getInstance().setUpdateCount(count);
            //当数量合适时, 再启动静默加载
            if (UpdateBackgroundModel.getInstance().isBackgroundEnabled()) {
                LogFileUtil.getInstance().writeRedPointLog("通讯录下方小红点 启动静默更新service from UpdateTaskPresenter");
                UpdateBackGroundService.start(VWeChatApplication.getApplication());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDataCount(int count) {
        finishUpdate();
        // No update is needed, so the stored count and the red dot are cleared before the count is
        // forwarded.
        resetNewDataState();
        getActiveListener().onNoUpdate(count);
    }

    public void startUpdate(IUpdateTaskListener listener, int processType) {

        // The type is read before the listener is replaced so that a change of run type can be
        // detected.
        int oldType = getActiveListener().getType();

        setListener(listener);

        final double MEMORY_UNIT = 1024 * 1024d;
        // Values are logged in megabytes; for example, a maxMemory of 268435456 bytes logs as
        // 256.0.
        final float maxMemory = (float) (Runtime.getRuntime().maxMemory() * 1d / MEMORY_UNIT);
        final float totalMemory = (float) (Runtime.getRuntime().totalMemory() * 1d / MEMORY_UNIT);
        final float freeMemory = (float) (Runtime.getRuntime().freeMemory() * 1d / MEMORY_UNIT);
        LogFileUtil.getInstance().writePhoneLog("maxMemory:" + maxMemory + "," + "totalMemory:" + totalMemory + "," + "freeMemory:" + freeMemory);

        if (readyToCheck) {
            //没有进行中的检查任务时, 执行检查
            readyToCheck = false;
            executor.execute(new AddressCheckTask(this, processType));
        } else if (getActiveListener().getType() == 2 && oldType != getActiveListener().getType()) {
            //检查进行中, 监听类型切换为2时再次执行检查
            executor.execute(new AddressCheckTask(this, processType));
        }
    }
}
