/*
 * Runs on the UI thread once the group avatar bitmap has loaded: shows that bitmap in the given
 * view, then creates the group QR code task and stores it in the activity's qrTask field.
 */
package com.bramero.vwechat.ui.im;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bramero.vwechat.qrcode.task.GroupQRCodeTask;

// 显示群头像并开始生成群二维码
class GroupQrSetupRunnable implements Runnable{
	private final Bitmap bitmap;
	private final ImageView imageView;
	private final String groupId;
	final TwoDimensionalBarCodeActivity activity;
	GroupQrSetupRunnable(TwoDimensionalBarCodeActivity activity, String groupId, ImageView imageview, Bitmap bitmap1)
    {
        this.activity = activity;
        this.groupId = groupId;
        imageView = imageview;
        bitmap = bitmap1;
    }

    @Override
    public void run()
    {
        imageView.setImageBitmap(bitmap);
        activity.qrTask = new GroupQRCodeTask(groupId, activity.qrImageView, activity, activity);
    }
}
