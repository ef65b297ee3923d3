/*
 * Full-screen image viewer that pages through a list of image URLs, one ImageDetailFragment per
 * page. It reads a starting index and a Data wrapper holding the URL list from the launching
 * intent. It then keeps a position indicator text updated as pages change. The current page is
 * saved in the instance state, and on recreation that saved page wins over the intent's index.
 */
package com.bramero.vwechat.ui.im.workCircle.imageWatch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.util.Data;

import java.util.ArrayList;

@NBSInstrumented
public class ImagePagerActivity extends FragmentActivity{
	private HackyViewPager pager;
	private TextView indicator;
	private int currentIndex;
    private ArrayList<String> imageUrls;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(ImagePagerActivity.class.getName());
        super.onCreate(savedInstanceState);
        TitleBar bar = new TitleBar();
        bar.applyTo(this);
        setContentView(R.layout.image_detail_pager);
        currentIndex = getIntent().getIntExtra("image_index", 0);
        // When the extra is missing, imageUrls stays null and the adapter reports zero pages.
        Data imageList = (Data)getIntent().getSerializableExtra("image_urls");
        if(imageList != null){
            imageUrls = (ArrayList<String>)imageList.getObject();
        }
        pager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
        pager.setAdapter(adapter);

        indicator = (TextView) findViewById(R.id.indicator);

        // The indicator starts at position 1 with the adapter's page count; the listener below
        // rewrites it when a page is selected.
        final CharSequence text = getString(R.string.viewpager_indicator, 1, pager
				.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				NBSActionInstrumentation.onPageSelectedEnter(arg0, this);
				// Pager positions are zero-based, so the shown number is position plus one.
				CharSequence text = getString(R.string.viewpager_indicator,
						arg0 + 1, pager.getAdapter().getCount());
				indicator.setText(text);
				NBSActionInstrumentation.onPageSelectedExit();
			}
		});
        // A saved position replaces the intent's starting index, so rotation or process restore
        // returns to the page last viewed.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(STATE_POSITION);
        }

        pager.setCurrentItem(currentIndex);
        NBSAppInstrumentation.activityCreateEndIns();
    }
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under STATE_POSITION and read back in onCreate.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}



    @Override
	public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ImagePagerActivity.class.getName());
		super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(ImagePagerActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ImagePagerActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ImagePagerActivity.class.getName());
        super.onStop();
    }

    private static final String STATE_POSITION = "STATE_POSITION";

    /**
     * Builds pages with FragmentStatePagerAdapter, which discards off-screen fragments and keeps
     * only their saved state, so long image lists do not keep every fragment in memory.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> urls;
        public ImagePagerAdapter(FragmentManager fragmentManager, ArrayList<String> urls) {
            super(fragmentManager);
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages, so getItem is never asked for a position.
            return this.urls == null ? 0 : this.urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = this.urls.get(position);
            // A new fragment is created each time the pager needs this page; its URL comes back
            // from the arguments.
            return ImageDetailFragment.newInstance(url);
        }

    }

}
