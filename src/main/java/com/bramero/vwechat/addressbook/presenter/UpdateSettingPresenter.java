/*
 * Backs the update settings screen. The constructor shows the stored background switch on the
 * view. Toggling saves the switch and may start the background service. close sends a local
 * broadcast, then finishes the activity.
 */
package com.bramero.vwechat.addressbook.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.model.UpdateBackgroundModel;
import com.bramero.vwechat.addressbook.task.UpdateBackGroundService;
import com.bramero.vwechat.addressbook.view.IUpdateSettingView;
import com.bramero.vwechat.netty.util.LogFileUtil;

public class UpdateSettingPresenter implements IUpdateSettingPresenter {

    private Activity activity;

    public UpdateSettingPresenter(Activity activity, IUpdateSettingView view) {
        this.activity = activity;
        // The view is not kept; only its initial switch state is set here.
        view.setSilentChecked(UpdateBackgroundModel.getInstance().isBackgroundEnabled());
    }

    @Override
    public void close() {
        // A type 259 local broadcast goes out before the activity finishes with result code 2.
        Intent intent = new Intent("com.bramero.vwechat.V1");
        intent.putExtra("type", 259);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.setResult(2);
        activity.finish();
    }

    @Override
    public void setBackgroundUpdateEnabled(boolean checked) {
        UpdateBackgroundModel.getInstance().setBackgroundEnabled(checked);

        // The service starts only when switching on while a pending count is within the silent
        // limit. Switching off saves the setting and stops nothing.
        if (UpdateBackgroundModel.getInstance().isSilentUpdateAllowed() && checked) {
            LogFileUtil.getInstance().writeRedPointLog("通讯录下方小红点 启动静默更新service from UpdateSettingPresenter");
            UpdateBackGroundService.start(VWeChatApplication.getApplication());
        }
    }
}
