/*
 * Shows a swipeable gallery of the image URLs passed in the "urls" extra, starting at the page
 * given by the "index" extra. A one-based "n/total" counter follows the selected page.
 * SamplePagerAdapter creates one TouchImageView per page and loads it through the shared
 * ImageLoader with displayOptions. Tapping an image or the title bar's left icon closes the
 * screen.
 */
package com.bramero.vwechat.ui.im.workplatform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.workCircle.imageWatch.HackyViewPager;
import com.bramero.vwechat.util.custom.TouchImageView;

import java.util.ArrayList;

@NBSInstrumented
public class PicDetailViewActivity extends Activity implements View.OnClickListener {

    private HackyViewPager viewPager;
    private TextView pageText, titleText;
    private ArrayList<String> urls;
    private ImageView leftIcon;
    private int index = 0;
    /**
     * The same placeholder is shown while loading, for an empty URI and on failure. Images are
     * cached in memory and on disk, so revisiting a page can be served from cache.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.app_default_detail_intro)
            .showImageForEmptyUri(R.drawable.app_default_detail_intro).showImageOnFail(R.drawable.app_default_detail_intro).cacheInMemory(true).cacheOnDisk(true).build();

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the title bar's left icon is handled here, and it closes the screen.
        switch (v.getId()) {

            case R.id.titlebar_licon:
                finish();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PicDetailViewActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_detail_view);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        pageText = (TextView) findViewById(R.id.tv_page);
        titleText = (TextView) findViewById(R.id.titlebar_title);
        leftIcon = (ImageView) findViewById(R.id.titlebar_licon);
        leftIcon.setOnClickListener(this);
        // Without extras, or with a null or empty list, no adapter is set and the counter keeps
        // its layout text.
        if (getIntent().getExtras() != null) {
            urls = getIntent().getExtras().getStringArrayList("urls");
            // getInt returns 0 when "index" is missing, so the gallery then opens on the first
            // image.
            index = getIntent().getExtras().getInt("index");
            if (urls != null && urls.size() > 0) {
                viewPager.setAdapter(new SamplePagerAdapter(this, urls));
                viewPager.setCurrentItem(index);
                // The counter is one-based: index 2 in a list of 5 shows "3/5".
                pageText.setText((index + 1) + "/" + urls.size());
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageSelected(int arg0) {
                        NBSActionInstrumentation.onPageSelectedEnter(arg0, this);
                        // arg0 is the zero-based page now selected. It is read against the
                        // activity's urls, the same list the adapter holds.
                        pageText.setText((arg0 + 1) + "/" + urls.size());
                        NBSActionInstrumentation.onPageSelectedExit();
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
            }
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PicDetailViewActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PicDetailViewActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PicDetailViewActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PicDetailViewActivity.class.getName());
        super.onStop();
    }

    /**
     * Pages are plain views. instantiateItem adds a view to the container and returns it as the
     * page key, isViewFromObject matches by identity, and destroyItem removes the view when the
     * pager drops that page.
     */
    class SamplePagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<String> urls;
        public SamplePagerAdapter(Context context, ArrayList<String> urls) {
            this.context = context;
            this.urls = urls;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        @Override
        public int getCount() {
            // The list is never empty while this adapter is in use, because onCreate only builds
            // the adapter after checking the size.
            return urls.size();
        }
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new view is made for each page. The pager keeps only pages near the current one
            // and hands the rest to destroyItem.
            ImageView photoView = new TouchImageView(container.getContext());
            if (urls != null && urls.size() > 0) {
                ImageLoader.getInstance().displayImage(urls.get(position), photoView, displayOptions);
                // FILL_PARENT makes each image fill the pager in both directions.
                container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            }
            // A tap on the image itself also closes the gallery.
            photoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    NBSActionInstrumentation.onClickEventEnter(arg0, this);
                    finish();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
