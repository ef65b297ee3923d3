/*
 * Builds group avatars on a pool of worker threads: loadGroupAvatar and setGroupAvatar both queue
 * createAvatar and hand the bitmap to the caller's callback or listener. createAvatar first checks
 * a cache keyed by group and members. Otherwise it loads up to nine member heads one at a time,
 * each the photo from the image loader or else the member's default head, and joins them with
 * JoinBitmaps. The worker threads share the cache, which is read and written only under its lock.
 */
package com.bramero.vwechat.view.customeravatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.ui.setting.subscribe.util.ImageDownLoader;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds a group's avatar from its members' heads (their photos, or their default heads) off the
 * UI thread, and keeps it by group id and members. Callbacks run on the worker thread.
 */
public class GroupAvatarOpT {

	public interface ResultCallback {
		void onAvatarLoaded(ImageView imageView, Bitmap bitmap);
	}

	/** Side of a group avatar in pixels. */
	static final int SIZE = 100;

	private static GroupAvatarOpT instance;

	private final Context context;
	/**
	 * At most three avatars are built at once, and further requests wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Nothing is ever removed, so each distinct group and member list keeps its bitmap for the
	 * singleton's life.
	 */
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	private GroupAvatarOpT(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized GroupAvatarOpT getInstance(Context context) {
		if (instance == null) {
			instance = new GroupAvatarOpT(context);
		}
		return instance;
	}

	public static GroupAvatarOpT getSelf(Context context) {
		return getInstance(context);
	}

	public void loadGroupAvatar(final ImageView imageView, final String groupId, final String memberIds,
								final ResultCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				callback.onAvatarLoaded(imageView, createAvatar(groupId, memberIds));
			}
		});
	}

	public void loadAvatar(ImageView imageView, String groupId, String memberIds, ResultCallback callback) {
		loadGroupAvatar(imageView, groupId, memberIds, callback);
	}

	/** As loadGroupAvatar, telling the listener the avatar with the group id as key. */
	public void setGroupAvatar(ImageView imageView, final String groupId, final String memberIds,
							   final ImageDownLoader.onImageLoaderListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				listener.onImageLoaded(createAvatar(groupId, memberIds), groupId);
			}
		});
	}

	/** The avatar of a group with the given comma-separated member ids; blocks while heads load. */
	public Bitmap createAvatar(String groupId, String memberIds) {
		// The key holds the member ids, so "g1|a,b" and "g1|a,b,c" are cached apart, and a group
		// whose members change gets a new avatar.
		String key = groupId + "|" + memberIds;
		synchronized (cache) {
			Bitmap cached = cache.get(key);
			if (cached != null) {
				return cached;
			}
		}
		List<Bitmap> heads = new ArrayList<Bitmap>();
		for (String memberId : memberIds.split(",")) {
			if (memberId.length() == 0) {
				continue;
			}
			// Stops at the layout's maximum of nine. Empty ids from doubled or trailing commas are
			// skipped before this check, so they don't count.
			if (heads.size() == JoinLayout.getMaxCount()) {
				break;
			}
			heads.add(memberHead(memberId));
		}
		Bitmap avatar = JoinBitmaps.createBitmap(SIZE, SIZE, heads);
		synchronized (cache) {
			cache.put(key, avatar);
		}
		return avatar;
	}

	private Bitmap memberHead(String memberId) {
		String avatar = LoginUtil.getUserAvatar(memberId);
		if (StringUtils.isNotEmpty(avatar)) {
			ImageLoader loader = ImageLoader.getInstance();
			// Initialises the shared loader with default settings when nothing has yet, because
			// loadImageSync needs an initialised loader.
			if (!loader.isInited()) {
				loader.init(ImageLoaderConfiguration.createDefault(context));
			}
			// Blocks this worker until the photo loads or fails, and a null result falls through
			// to the default head.
			Bitmap photo = loader.loadImageSync(URLConnect.createNewFileUrl(avatar));
			if (photo != null) {
				return photo;
			}
		}
		return ((BitmapDrawable) DefaultHeadUtil.getInstance().getDefaultHead(memberId)).getBitmap();
	}
}
