/*
 * Shows a swipeable preview of the image paths passed in the "pathList" extra. The user can untick
 * pages and flip one shared original-size switch, and the activity returns result code 2. initData
 * copies the paths and ticks every page, then buildPageViews makes one zoomable page per path for
 * the pager. The click listeners keep selectedFlags, selectedPaths and the send button's count in
 * step. Sending with the switch on returns the chosen paths unchanged; with it off,
 * compressAndReturn recompresses each file that exists on a worker thread first.
 */
package com.bramero.vwechat.ui.im.selectImage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.util.ThumbnailUtils;
import com.bramero.vwechat.ui.im.webview.GestureImageView;
import com.bramero.vwechat.ui.im.webview.MyViewPager;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.Toast;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览页面
 * 
 */
@NBSInstrumented
public class PreviewPictureActivity extends BaseActivity {
	private MyViewPager viewPager;
	private Button sendButton;
	private ImageView selectButton;
	private ImageView originalImage;
	private LinearLayout txLayout;
	/**
	 * One view per page, filled in the same loop as the adapter's views, so index i is page i; the
	 * page-change listener calls reset on the view at the new index.
	 */
	private GestureImageView[] imageViews;
	private ArrayList<String> imagePaths;
	private DisplayImageOptions displayOptions;
	private int imageCount;
	// 底部菜单的发送
	private ArrayList<String> selectedPaths;
	/**
	 * Parallel to imagePaths: true means the page is ticked. All entries start true, so every
	 * image is sent unless the user unticks it.
	 */
	private boolean[] selectedFlags;
	/**
	 * Per-page record of the original-size switch; sending reads only the shared tag on
	 * originalImage, not this array.
	 */
	private boolean[] originalFlags;
	List<String> pathList;
	int screenWidth = 0;
	int screenHeight = 0;
	LoadingDialog loadingDialog;

	/**
	 * Filled by the worker thread in compressAndReturn and returned under "tempList", with one
	 * entry per compressed file.
	 */
	ArrayList<String> thumbnailPaths = new ArrayList<String>();
	/**
	 * Receives the Base64 text (no line wrapping) of each compressed file; entries are appended
	 * and never cleared in this class.
	 */
	ArrayList<String> base64Images = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(PreviewPictureActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_picture);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// initData must run before initViews, because buildPageViews sizes its arrays from
		// imageCount.
		initData();

		// Built before initViews because every displayImage call in buildPageViews uses it;
		// RGB_565 stores two bytes per pixel instead of four, and the EXIF orientation is applied.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		findViewById(R.id.iv_finish).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						NBSActionInstrumentation.onClickEventEnter(arg0, this);
						// Returns the current selection under the "paths" key with code 2, the
						// same as the back key; the send button uses "pathsList" instead.
						if (imagePaths == null) {
							finish();
						} else {
							Intent intent = new Intent();
							intent.putExtra("paths", selectedPaths);
							setResult(2, intent);
							finish();
						}
						NBSActionInstrumentation.onClickEventExit();
					}});
		initViews();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * Copies the extra into imagePaths and again into selectedPaths, so the two lists change
	 * independently; a missing extra makes the ArrayList copy throw. Example: three paths give
	 * imageCount 3, selectedFlags {true, true, true} and originalFlags {false, false, false}.
	 */
	private void initData() {
		pathList = new ArrayList<String>();
		pathList = getIntent().getStringArrayListExtra("pathList");
		imagePaths = new ArrayList<String>(pathList);
		selectedPaths = new ArrayList<String>(imagePaths);
		imageCount = imagePaths.size();
		selectedFlags = new boolean[imagePaths.size()];
		originalFlags = new boolean[imagePaths.size()];
		for (int i = 0; i < selectedFlags.length; i++)
			selectedFlags[i] = true;
		for (int i = 0; i < originalFlags.length; i++)
			originalFlags[i] = false;
	}

	@Override
	protected void onDestroy() {
		if (imageViews != null) {
			imageViews = null;
		}
		super.onDestroy();
	}

	// 关闭时将选中的图片传回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back event (repeat count 0); repeats from a held key and all
		// other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (imagePaths == null) {
				finish();
			} else {
				Intent intent = new Intent();
				intent.putExtra("paths", selectedPaths);
				setResult(2, intent);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {
		txLayout = (LinearLayout) findViewById(R.id.tx_yt);
		originalImage = (ImageView) findViewById(R.id.image_yt);
		// The tag holds the original-size switch and is read by parsing its string form; it starts
		// false, so sending compresses by default.
		originalImage.setTag(false);
		sendButton = (Button) findViewById(R.id.btn_sure);
		selectButton = (ImageView) findViewById(R.id.select_txt);
		viewPager = (MyViewPager) findViewById(R.id.web_image_viewpager);
		viewPager.setPageMargin(20);
		viewPager.setAdapter(new ImagePagerAdapter(buildPageViews()));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				NBSActionInstrumentation.onPageSelectedEnter(arg0, this);
				// Shows the new page's own tick on the shared checkbox; the original-size checkbox
				// is shared and left unchanged.
				if (selectedFlags[viewPager.getCurrentItem()]) {
					selectButton.setBackgroundResource(R.drawable.cb_on);
				} else {
					selectButton.setBackgroundResource(R.drawable.cb_normal);
				}
				imageViews[arg0].reset();
				NBSActionInstrumentation.onPageSelectedExit();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NBSActionInstrumentation.onClickEventEnter(arg0, this);
				// The size check catches the case where every page is unticked, because
				// selectedPaths is always a list after initData.
				if (selectedPaths == null || selectedPaths.size() == 0) {
					Toast.makeText(PreviewPictureActivity.this, "请选择要发送的图片",
							Toast.LENGTH_SHORT).show();
				} else {

					// Switch on: returns the chosen files as they are under "pathsList". Switch
					// off: compressAndReturn compresses them and finishes the activity from its
					// worker thread.
					if (Boolean.parseBoolean("" + originalImage.getTag())) {
						Intent intent = new Intent();
						intent.putExtra("pathsList", selectedPaths);
						setResult(2, intent);
						finish();
					} else {
						compressAndReturn();
					}
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// Sets the starting count, e.g. "发送(3)" for three incoming paths.
		updateSendButton();

		selectButton.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				NBSActionInstrumentation.onClickEventEnter(arg0, this);
				// Flips only the current page's flag, then rebuilds selectedPaths from every flag
				// in page order. Example: for paths a, b, c with b unticked, the list is [a, c]
				// and the button shows 发送(2).
				selectedFlags[viewPager.getCurrentItem()] = !selectedFlags[viewPager
						.getCurrentItem()];
				if (selectedFlags[viewPager.getCurrentItem()]) {
					selectButton.setBackgroundResource(R.drawable.cb_on);
				} else {
					selectButton.setBackgroundResource(R.drawable.cb_normal);
				}
				selectedPaths = new ArrayList<String>();
				for (int i = 0; i < selectedFlags.length; i++) {
					if (selectedFlags[i])
						selectedPaths.add(pathList.get(i));
				}
				updateSendButton();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		txLayout.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// The shared tag flips and the current page's flag takes its new value; the tag
				// decides how all images are sent.
				originalFlags[viewPager.getCurrentItem()] = !Boolean.parseBoolean(""
						+ originalImage.getTag());
				if (originalFlags[viewPager.getCurrentItem()]) {
					originalImage.setBackgroundResource(R.drawable.cb_on);
					originalImage.setTag(true);
				} else {
					originalImage.setBackgroundResource(R.drawable.cb_normal);
					originalImage.setTag(false);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});

	}

	/**
	 * Serves the prebuilt page views. instantiateItem adds the stored view and returns that view
	 * as the key, so isViewFromObject compares by identity. POSITION_NONE makes the pager treat
	 * every page as changed whenever the data set changes.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private List<View> views;

		public ImagePagerAdapter(List<View> views) {
			this.views = views;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private List<View> buildPageViews() {
		imageViews = new GestureImageView[imageCount];
		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> pageViews = new ArrayList<View>();
		for (int i = 0; i < imageCount; i++) {
			View pageView = inflater.inflate(R.layout.web_image_item, null);
			GestureImageView imageView = (GestureImageView) pageView
					.findViewById(R.id.image);
			final ProgressBar progressBar = (ProgressBar) pageView
					.findViewById(R.id.loading);
			imageViews[i] = imageView;
			ImageLoader.getInstance().displayImage("file://" + imagePaths.get(i), imageView,
					displayOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);
						}
					});
			pageViews.add(pageView);
		}
		// The pager gets the same array, indexed by page position.
		viewPager.setGestureImages(imageViews);
		return pageViews;
	}

	private void updateSendButton() {
		sendButton.setText("发送(" + selectedPaths.size() + ")");
	}

	/**
	 * Shows a waiting dialog, then starts a new thread. For each selected path that still exists,
	 * the thread compresses the file with arguments true, 960 and 200*1024, makes a thumbnail of
	 * the result with 320 and 10*1024, and collects both paths. Missing files are skipped, so the
	 * returned lists can be shorter than the selection. Cancelling the dialog, setResult and
	 * finish all run on the worker thread.
	 */
	private void compressAndReturn() {
		loadingDialog = new LoadingDialog(PreviewPictureActivity.this,
				R.style.dialogNeed, "请稍候...");
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<String> pathsList = new ArrayList<String>();
				// thumbnailPaths is a field, so it is cleared so that each call returns only its
				// own thumbnails; base64Images is not cleared.
				thumbnailPaths.clear();
				for (int i = 0; i < selectedPaths.size(); i++) {
					String path = selectedPaths.get(i);
					File file = new File(path);
					if (file.exists()) {
						String newpath = ThumbnailUtils.compressImage(path,
								true, 960, 200 * 1024);
						pathsList.add(newpath);
						String thumbnailPath = ThumbnailUtils
								.compressThumbnail(newpath, 320, 10 * 1024);
						thumbnailPaths.add(thumbnailPath);
						base64Images.add(Base64.encodeToString(FileUtils
								.readFileToBytes(new File(newpath)),
								Base64.NO_WRAP));
					}
				}
				// Checks for null and showing so an already dismissed dialog is not cancelled
				// again before the result is set.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
				Intent intent = new Intent();
				intent.putExtra("pathsList", pathsList);
				intent.putExtra("tempList", thumbnailPaths);
				PreviewPictureActivity.this.setResult(2, intent);
				PreviewPictureActivity.this.finish();
			}
		}).start();
	}

	/**
	 * The lifecycle overrides only wrap the base calls with begin and end reports to the NBS
	 * monitoring agent.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(PreviewPictureActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(PreviewPictureActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(PreviewPictureActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(PreviewPictureActivity.class.getName());
		super.onStop();
	}

}
