/*
 * Builds and caches joined group icons and starts the per-view tasks that display them. A single
 * instance, created lazily through the holder class, owns the Handler that background tasks post
 * back to. loadGroupIcon and loadChatIcon tag the view with the group id and start a task. The
 * task calls createJoinedBitmap from a worker thread. That method checks the image-loader disk
 * cache, and on a miss starts one LoadIconThread per member and waits for them on a latch.
 */
package com.bramero.vwechat.chatgroup.common.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.common.bean.GroupCircleIconBean;
import com.bramero.vwechat.chatgroup.common.bean.GroupIconBitmapBean;
import com.bramero.vwechat.chatgroup.common.model.GroupIconModel;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.view.customeravatar.JoinBitmaps;
import com.bramero.vwechat.view.customeravatar.JoinLayout;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@NBSInstrumented
public class GroupCircleIconUtil {
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs it, which is
	 * whichever thread first calls getInstance and so loads the holder class.
	 */
	private Handler handler = new Handler() {};

	public static GroupCircleIconUtil getInstance() {
		return GroupCircleIconUtilHolder.instance;
	}

	Handler getHandler() {
		return handler;
	}

	public void loadGroupIcon(ImageView imageView, GroupBean groupBean) {
		if (imageView != null && groupBean != null) {
			// The task's checkTag compares against this tag, so a recycled view that has since
			// been bound to another group ignores late results.
			imageView.setTag(R.id.tag_1, groupBean.getGroupId());
			ShowIconTask showIconTask = new ShowIconTask(groupBean.getGroupId(), imageView, groupBean.getAvatar(), groupBean.getRoleId());
			showIconTask.show();
		}
	}

	public void loadChatIcon(ImageView imageView, ChatListInfo chatListInfo) {
		String groupId = String.valueOf(IMGroupUtil.decodeGroupId(chatListInfo.getListID()));
		if (imageView != null && StringUtils.isNotEmpty(groupId)) {
			imageView.setTag(R.id.tag_1, groupId);
			ShowChatIconTask showIconTask = new ShowChatIconTask(groupId, imageView, chatListInfo);
			showIconTask.show();
		}
	}

	// Joins the member icons into one 100x100 bitmap, using the disk cache when possible
	Bitmap createJoinedBitmap(List<GroupCircleIconBean> iconBeans) {
		if (iconBeans != null && !iconBeans.isEmpty()) {
			// Only the first getMaxCount() members are joined, and the cache file name is derived
			// from this trimmed list.
			if (iconBeans.size() > JoinLayout.getMaxCount()) {
				iconBeans = iconBeans.subList(0, JoinLayout.getMaxCount());
			}
			String iconFileName = GroupIconModel.getInstance().iconFileName(iconBeans);
			//这里进行使用universalimageloader进行终端缓存
			if (!ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(VWeChatApplication.getApplication()));
			}
			File file = ImageLoader.getInstance().getDiskCache().get(iconFileName);
			Bitmap joinedBitmap = null;
			if (file != null && file.exists()) {
				try (FileInputStream fileInputStream = new FileInputStream(file)) {
					joinedBitmap = NBSBitmapFactoryInstrumentation.decodeStream(fileInputStream);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (joinedBitmap == null) {
				// There is one count per member, and each LoadIconThread counts down when it
				// finishes. Because of the await below, this method blocks its caller for up to 30
				// seconds.
				final CountDownLatch latch = new CountDownLatch(iconBeans.size());
				List<GroupIconBitmapBean> iconBitmapBeen = new ArrayList<>(iconBeans.size());
				for (int i = 0; i < iconBeans.size(); ++i) {
					GroupIconBitmapBean bitmapBean = new GroupIconBitmapBean(null, iconBeans.get(i));
					iconBitmapBeen.add(bitmapBean);
					LoadIconThread loadIconThread = new LoadIconThread(bitmapBean, iconBeans.get(i), i, latch);
					loadIconThread.start();
				}

				try {
					latch.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				List<Bitmap> iconBitmaps = new ArrayList<>(iconBeans.size()); 
				// Beans are read in member order and null bitmaps are skipped. For example, with
				// three members where one thread has not finished when the wait times out, the
				// joined icon is built from the other two.
				for (GroupIconBitmapBean gib : iconBitmapBeen) {
					if (gib.getBitmap() != null) {
						iconBitmaps.add(gib.getBitmap());
					}
				}
				if (!iconBitmaps.isEmpty()) {
					// If no member produced a bitmap, joinedBitmap stays null and the method
					// returns null.
					joinedBitmap = JoinBitmaps.createBitmap(100, 100, iconBitmaps);
				}
				try {
					ImageLoader.getInstance().getDiskCache().save(iconFileName, joinedBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return joinedBitmap;
		}

		return null;
	}

	private GroupCircleIconUtil() {
	}

	private static class GroupCircleIconUtilHolder {
		public static GroupCircleIconUtil instance = new GroupCircleIconUtil();
	}
}
