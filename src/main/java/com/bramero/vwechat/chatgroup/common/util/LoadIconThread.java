/*
 * Fetches one group member's icon on its own thread and stores the bitmap in the shared
 * GroupIconBitmapBean that createJoinedBitmap reads after the latch. A blank icon or a failed
 * Glide load falls back to a default head for the member's phone number, with the name drawn on
 * it.
 */
package com.bramero.vwechat.chatgroup.common.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.common.bean.GroupCircleIconBean;
import com.bramero.vwechat.chatgroup.common.bean.GroupIconBitmapBean;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.rennodor.utils.StringUtils;

import java.util.concurrent.CountDownLatch;

class LoadIconThread extends Thread {
	private GroupCircleIconBean iconBean;
	private GroupIconBitmapBean bitmapBean;
	private CountDownLatch latch;
	private int index;

	LoadIconThread(GroupIconBitmapBean bitmapBean, GroupCircleIconBean iconBean, int index, CountDownLatch latch) {
		this.iconBean = iconBean;
		this.bitmapBean = bitmapBean;
		this.latch = latch;
		this.index = index;
	}

	@Override
	public void run() {
		if (iconBean != null && bitmapBean != null && index != -1) {
			String icon = iconBean.getIcon();
			Bitmap bitmap = null;
			if (StringUtils.isNotEmpty(icon)) {
				try {
					// get() blocks this worker thread until Glide delivers a 100x100 bitmap or
					// fails. Errors are only logged, so the fallback below runs.
					bitmap = Glide.with(VWeChatApplication.getApplication())
							.load(URLConnect.createNewFileUrl(icon))
							.asBitmap().into(100, 100).get();
				} catch (Exception e) {
					Log.e("Glide error", "" + e.getMessage());
				}
			}
			if (bitmap == null) {
				Bitmap src = ((BitmapDrawable)DefaultHeadUtil.getInstance().getDefaultHead(iconBean.getTelNum())).getBitmap();
				bitmap = DefaultHeadUtil.getInstance().createHeadBitmap(iconBean.getName(), src);
			}
			bitmapBean.setBitmap(bitmap);
		}

		// Counting down outside the null checks means a thread with missing inputs still releases
		// its slot instead of holding the caller until the timeout.
		latch.countDown();
	}
}
