/*
 * Handles a tap that asks to download one grid entry. With no connection it does nothing. On Wi-Fi
 * it starts the download right away through the owning activity. On any other network it first
 * shows a non-cancelable dialog naming the mobile network, and downloads only if the user
 * confirms.
 */
package com.bramero.vwechat.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.rennodor.utils.NetworkUtils;

/**
 * 确认移动网络下载
 */
class DownloadConfirmListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Checked before the Wi-Fi test, so an offline device gets neither the download nor the
        // warning dialog.
        if (!NetworkUtils.isConnected(activity)) {
            // 否无网络连接, 直接返回不做处理
            return;
        }

        // 当前网络为wifi, 直接开始下载
        if (NetworkUtils.isWifi(activity)) {
            activity.startDownload(position);
            // 当前网络不是wifi, 警告
        } else {
            String netString = NetworkUtils.getMobileNetworkName(activity);
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
            ((AlertDialog.Builder) builder).setTitle("温馨提示");
            ((AlertDialog.Builder) builder).setMessage(
                    "您当前网络为" + netString + "，您确定要下载吗?")
                    .setCancelable(false)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    activity.startDownload(position);
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                // Cancelling only closes the dialog; startDownload is not called.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
        }
    }
    /**
     * Screen and grid position handed to startDownload; both are set once in the constructor and
     * never change.
     */
    MeApplicationAddActivity activity;
    int position;

    DownloadConfirmListener(MeApplicationAddActivity context, int position) {
        this.activity = context;
        this.position = position;
    }
}
