/*
 * Shows one group's icon in an ImageView, preferring the group avatar URL and falling back to a
 * joined picture of member icons. The joined picture is first tried from its saved file. It is
 * rebuilt on a CreateIconThread when nothing has been shown yet, and the rebuilt file is then
 * loaded through the shared handler. Both Glide targets and the worker share the loaded flag, the
 * view and the memoized icon list. checkTag guards each display against a view rebound to another
 * group.
 */
package com.bramero.vwechat.chatgroup.common.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.common.bean.GroupCircleIconBean;
import com.bramero.vwechat.chatgroup.common.model.GroupIconModel;
import com.bramero.vwechat.common.glide.GlideCircleTransform;
import com.bramero.vwechat.managecompany.utils.ValidateEmptyException;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.customeravatar.JoinLayout;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.List;

class ShowIconTask {
	private String groupId;
	protected String roleId;
	private List<GroupCircleIconBean> iconBeans;
	private ImageView imageView;
	private String avatarUrl;
	/**
	 * Set once either target has shown something. It keeps the cached file from overwriting a
	 * shown avatar and stops a rebuild.
	 */
	private boolean loaded;
	/**
	 * A failed avatar load falls back to building the joined icon. A successful one replaces
	 * whatever the cached file showed, unless the view was since bound to another group.
	 */
	private SimpleTarget<GlideDrawable> loadTarget = new SimpleTarget<GlideDrawable>() {
		@Override
		public void onLoadFailed(Exception e, Drawable errorDrawable) {
			super.onLoadFailed(e, errorDrawable);
			e.printStackTrace();
			createIconIfNeeded();
		}

		@Override
		public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
			try {
				checkTag();
				imageView.setImageDrawable(resource);
				loaded = true;
			} catch (ValidateEmptyException e) {
				e.printStackTrace();
			}
			clearRefs();
		}
	};
	private SimpleTarget<GlideDrawable> fileTarget = new SimpleTarget<GlideDrawable>() {
		@Override
		public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
			// Skipped when the avatar already arrived or when clearRefs has released the view.
			if(!loaded && imageView != null) {
				try {
					imageView.setImageDrawable(resource);
					loaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	ShowIconTask(String groupId, ImageView imageView, String avatarUrl, String roleId) {
		this.imageView = imageView;
		this.avatarUrl = avatarUrl;
		this.groupId = groupId;
		this.roleId = roleId;
	}

	private void checkTag() throws ValidateEmptyException {
		if (StringUtils.isEmpty(groupId) || !groupId.equals(imageView.getTag(R.id.tag_1))) {
			throw new ValidateEmptyException("");
		}
	}

	/**
	 * Drops the view and member list so the finished task no longer holds them. After this,
	 * fileTarget ignores any result.
	 */
	private void clearRefs() {
		imageView = null;
		if (iconBeans != null) {
			iconBeans.clear();
			iconBeans = null;
		}
	}

	private void createIconIfNeeded() {
		if (!loaded) {
			new CreateIconThread().start();
		} else {
			clearRefs();
		}
	}

	private Handler getMainHandler() {
		return GroupCircleIconUtil.getInstance().getHandler();
	}

	private List<GroupCircleIconBean> getIconBeans() {
		if (iconBeans == null) {
			iconBeans = GroupIconModel.getInstance().loadGroupIcons(groupId, roleId);

			// Stored icons take priority. fetchIcons, which returns null here and is overridden by
			// the chat-list task, is only the fallback.
			if (iconBeans == null || iconBeans.isEmpty()) {
				iconBeans = fetchIcons();
			}

			if (iconBeans != null && !iconBeans.isEmpty()) {
				GroupCircleIconBean self = null;
				// The entry whose id equals roleId is removed, so the joined picture shows the
				// other members. The list is then trimmed to getMaxCount().
				for (GroupCircleIconBean icon : iconBeans) {
					if (roleId.equals(icon.getId())) {
						self = icon;
						break;
					}
				}
				if (self != null) {
					iconBeans.remove(self);
				}
				if (iconBeans.size() > JoinLayout.getMaxCount()) {
					iconBeans = iconBeans.subList(0, JoinLayout.getMaxCount());
				}
			}
		}

		return iconBeans;
	}

	private RequestManager getRequestManager() {
		return Glide.with(VWeChatApplication.getApplication());
	}

	private void loadCachedIcon() throws ValidateEmptyException {
		File iconFile = GroupIconModel.getInstance().getIconFile(getIconBeans());
		if (iconFile != null && iconFile.exists()) {
			checkTag();
			getRequestManager()
					.load(iconFile)
					.centerCrop()
					.into(fileTarget);
		}
	}

	public void show() {
		// With an avatar URL, the cached joined file is shown as a placeholder while the circular
		// avatar loads. A failure of that avatar load triggers the rebuild.
		if (StringUtils.isNotEmpty(avatarUrl)) {
			try {
				loadCachedIcon();
			} catch (ValidateEmptyException e) {
				e.printStackTrace();
			}
			getRequestManager().load(URLConnect.createNewFileUrl(avatarUrl)).crossFade().transform(new GlideCircleTransform(VWeChatApplication.getApplication())).into(loadTarget);
		}else {
			try {
				// createIconIfNeeded reads loaded at this moment, so the rebuild starts unless
				// fileTarget has already shown the file. A checkTag failure skips both.
				loadCachedIcon();
				createIconIfNeeded();
			} catch (ValidateEmptyException e) {
				e.printStackTrace();
			}
		}
	}

	protected List<GroupCircleIconBean> fetchIcons() {
		return null;
	}

	private class CreateIconThread extends Thread {
		@Override
		public void run() {
			// createJoinedBitmap can block for up to 30 seconds, so it runs on this worker. The
			// second getIconBeans call returns the memoized list.
			Bitmap bitmap = GroupCircleIconUtil.getInstance().createJoinedBitmap(getIconBeans());
			if (bitmap != null) {
				File iconFile = GroupIconModel.getInstance().saveIcon(bitmap, getIconBeans());
				final String path = iconFile.getPath();
				try {
					checkTag();
					// The Glide load is posted so it starts on the handler's thread. Returning
					// here keeps the view for fileTarget instead of clearing it.
					getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							getRequestManager()
									.load(new File(path))
									.centerCrop()
									.into(fileTarget);
						}
					});
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			clearRefs();
		}
	}
}
