package com.bramero.vwechat.view;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bramero.vwechat.util.URLConnect;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.rennodor.utils.StringUtils;

/**
 * Shows round head photos. The view first gets a placeholder (a person's default head, or a given
 * drawable); when there is a photo path, the photo is fetched from the file server
 * ({@link URLConnect#createNewFileUrl}) and replaces it. With no path the placeholder stays.
 */
public class HeadIconLoader {

	private static final HeadIconLoader instance = new HeadIconLoader();

	private HeadIconLoader() {
	}

	public static HeadIconLoader getInstance() {
		return instance;
	}

	public static HeadIconLoader get() {
		return instance;
	}

	/** Shows the photo, with the plain grey default head until it loads or when there is none. */
	public void loadHeadIcon(String url, ImageView imageView) {
		loadHeadIcon(null, null, url, imageView);
	}

	/** As above; the key (member id or phone) picks the default head's colour. */
	public void loadHeadIcon(String key, String url, ImageView imageView) {
		loadHeadIcon(key, null, url, imageView);
	}

	/** As above, with the name's last two characters on the default head. */
	public void loadHeadIcon(String key, String name, String url, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		DefaultHeadUtil.getInstance().setDefaultHead(key, name, imageView);
		display(url, imageView, imageView.getDrawable());
	}

	/** Shows the photo with a drawable resource as placeholder. */
	public void loadImage(int defaultResId, String url, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		imageView.setImageResource(defaultResId);
		display(url, imageView, imageView.getDrawable());
	}

	private void display(String url, ImageView imageView, Drawable placeholder) {
		if (StringUtils.isEmpty(url)) {
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().cancelDisplayTask(imageView);
			}
			return;
		}
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer())
				.build();
		loader.displayImage(URLConnect.createNewFileUrl(url), imageView, options);
	}

	public void loadHead(String url, ImageView imageView) {
		loadHeadIcon(url, imageView);
	}

	public void loadAvatar(String url, ImageView imageView) {
		loadHeadIcon(url, imageView);
	}

	public void load(String url, ImageView imageView) {
		loadHeadIcon(url, imageView);
	}

	public void loadIcon(String url, ImageView imageView) {
		loadHeadIcon(url, imageView);
	}

	public void displayCircleIcon(String url, ImageView imageView) {
		loadHeadIcon(url, imageView);
	}

	public void showHeadIcon(String url, ImageView imageView) {
		loadHeadIcon(url, imageView);
	}

	public void loadAvatar(String key, String url, ImageView imageView) {
		loadHeadIcon(key, url, imageView);
	}

	public void showHeadIcon(String key, String url, ImageView imageView) {
		loadHeadIcon(key, url, imageView);
	}

	public void loadAvatar(String key, String name, String url, ImageView imageView) {
		loadHeadIcon(key, name, url, imageView);
	}

	public void loadMemberAvatar(String key, String name, String url, ImageView imageView) {
		loadHeadIcon(key, name, url, imageView);
	}

	public void load(int defaultResId, String url, ImageView imageView) {
		loadImage(defaultResId, url, imageView);
	}

	public void loadDefaultIcon(int defaultResId, String url, ImageView imageView) {
		loadImage(defaultResId, url, imageView);
	}
}
