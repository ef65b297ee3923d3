/*
 * Shows a swipeable, full-screen gallery of remote images whose comma-separated URLs and starting
 * index come from the launching intent. A page view is inflated for every URL up front, and each
 * image loads asynchronously with a spinner. The pager receives the array of gesture image views
 * and a page counter shows "n/total". Selecting a page updates the counter and calls reset on that
 * page's image. Tapping any image closes the screen.
 */
package com.bramero.vwechat.ui.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.ui.im.webview.GestureImageView;
import com.bramero.vwechat.ui.im.webview.MyViewPager;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ShowWebImageActivity extends Activity {

	private MyViewPager viewPager; // 页卡区域内容

	/**
	 * Indexed in URL order, the same order as the adapter's pages, so page positions index it
	 * directly.
	 */
	private GestureImageView[] imageViews;
	private TextView pageText; // 页卡头标
	private int position;
	private String[] imageUrls;
	private int imageCount;
	private DisplayImageOptions displayOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(ShowWebImageActivity.class.getName());
		super.onCreate(savedInstanceState);
		new TitleBar().apply(this);

		setContentView(R.layout.web_image_activity);
		readIntentExtras();
		// Images are cached in memory only, rotated per EXIF data and decoded as RGB_565.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		initViews();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	protected void onDestroy() {
		if (imageViews != null) {
			// Releases the array of view references when the activity is destroyed.
			imageViews = null;
		}
		super.onDestroy();
	}

	private void readIntentExtras() {
		final Intent intent = getIntent();
		String imageUrlString = intent.getStringExtra("image_urls");
		position = intent.getIntExtra("position", 0);

		// "a,b,c" gives three pages. An empty string still yields one empty entry, and trailing
		// empty entries are dropped by split.
		imageUrls = imageUrlString.split(",");
		imageCount = imageUrls.length;

	}

	private List<View> createPageViews() {
		// viewPager must already be assigned when this runs, because setGestureImages is called on
		// it at the end.
		imageViews = new GestureImageView[imageCount];
		LayoutInflater mLi = LayoutInflater.from(this);
		List<View> views = new ArrayList<View>();

		for (int i = 0; i < imageCount; i++) {
			View itemView = mLi.inflate(R.layout.web_image_item, null);
			final GestureImageView image = (GestureImageView) itemView.findViewById(R.id.image);
			final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.loading);

			imageViews[i] = image;
			// The spinner shows when loading starts and hides on both success and failure, so a
			// failed load leaves the view without a spinner.
			ImageLoader.getInstance().displayImage(imageUrls[i], image, displayOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
				}
			});

			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					ShowWebImageActivity.this.finish();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			views.add(itemView);

		}
		viewPager.setGestureImages(imageViews);
		return views;
	}

	private void initViews() {
		pageText = (TextView) findViewById(R.id.text_page);
		// The counter is hidden for a single image; otherwise position 0 of three shows "1/3".
		if (imageCount <= 1) {
			pageText.setVisibility(View.GONE);
		} else {
			pageText.setVisibility(View.VISIBLE);
			pageText.setText((position + 1) + "/" + imageCount);
		}
		// Assigned before createPageViews runs on the next lines, which depend on it.
		viewPager = (MyViewPager) findViewById(R.id.web_image_viewpager);
		viewPager.setPageMargin(20);
		viewPager.setAdapter(new ImagePagerAdapter(createPageViews()));
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				NBSActionInstrumentation.onPageSelectedEnter(arg0, this);
				pageText.setText((arg0 + 1) + "/" + imageCount);
				// Calls reset on the newly selected image.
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
	}

	// 定义一个ViewPager适配器
	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Holds every page view for the adapter's lifetime, so removed pages can be re-added with
		 * their loaded image intact.
		 */
		private List<View> views; // 页卡内容

		public ImagePagerAdapter(List<View> list) {
			views = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page from the pager only; the view stays in the list for reuse.
			container.removeView((View) object); // 删除页卡
		}

		@Override
		public int getCount() {
			return views.size(); // 返回页卡的数量
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes any data-set change rebuild every page.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Defers entirely to the default key handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(ShowWebImageActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(ShowWebImageActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(ShowWebImageActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(ShowWebImageActivity.class.getName());
		super.onStop();
	}
}
