/*
 * Shows a swipeable full-screen gallery of images passed in the starting Intent. initViews reads
 * the start index and two URL lists wrapped in Data extras, then builds one CommonLayout page per
 * full image, each loaded with its matching thumbnail. MyPagerAdapter attaches and detaches these
 * prebuilt pages. Both the initial setup and the page-change listener send the current position to
 * onImageSelected. The handler shows a toast for what code 1, a saved file path, or code 2, a
 * missing image.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.im.workCircle.imageWatch.CommonLayout;
import com.bramero.vwechat.util.Data;
import com.bramero.vwechat.util.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class WorkShowAllImageActivity extends Activity {

    /**
     * The pager that shows the prebuilt image pages.
     */
    private ViewPager viewPager; // 用来放置图片的
    private MyPagerAdapter pagerAdapter; // viewPager的adapter
    /**
     * Holds one CommonLayout per image, built once in initViews and reused for the life of the
     * activity.
     */
    private List<View> pageViews; // 用来存放多个图片View的集合

    TextView titleView;
    /**
     * Start page, read from the "image_index" extra with a default of 0.
     */
    private int currentIndex;
    private ArrayList<String> imageUrls;
    /**
     * Read in parallel with imageUrls by index, so it must hold at least as many entries as
     * imageUrls.
     */
    private ArrayList<String> thumbUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(WorkShowAllImageActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_show_image_1);
        // Registered here and removed again in onDestroy.
        ActivityManager.addActivity(this);
        initViews();
        setPageChangeListener();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.removeActivity(this);
    }

    private void initViews() {
        pagerAdapter = new MyPagerAdapter();
        titleView = (TextView) findViewById(R.id.detail_title);
        viewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
        Intent ispec = getIntent();
        currentIndex = ispec.getIntExtra("image_index", 0);
        Data imageData = (Data) getIntent().getSerializableExtra("image_urls");
        if (imageData != null) {
            // The Data extra must wrap an ArrayList of String, because the cast is not checked.
            imageUrls = (ArrayList<String>) imageData.getObject();
        }
        imageData = (Data) getIntent().getSerializableExtra("thumb_image_urls");
        if (imageData != null) {
            thumbUrls = (ArrayList<String>) imageData.getObject();
        }

        pageViews = new ArrayList<View>();

        // Needs the image_urls extra to be present, because imageUrls is used without a null
        // check. Each page gets the thumbnail and full image with the same index.
        for (int i = 0; i < imageUrls.size(); i++) {
            CommonLayout point = new CommonLayout(this);
            pageViews.add(point);
            point.loadImage(thumbUrls.get(i), imageUrls.get(i));
        }
        // Keeps one page on each side of the current page attached to the pager.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        // The page-change listener is set only after initViews, so the starting page is passed in
        // here directly.
        onImageSelected(currentIndex);
    }

    /**
     * 初始化Adapter
     */
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * Only detaches the prebuilt page; instantiateItem attaches the same view again later.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pageViews.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return pageViews != null ? pageViews.size() : 0;
        }

        /**
         * Returns the page view itself as the key, which isViewFromObject then matches by
         * identity.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageViews.get(arg1), 0);
            return pageViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Keeps no pager state across recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event closes the screen, with the push animation; repeats and all
        // other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            return true;
        }

        return false;
    }

    // 当前的图片改变的时候调用
    void onImageSelected(int position) {
        // Stops for a missing list or an index past the end; for example, 3 images and position 3
        // gives 2 < 3.
        if (imageUrls == null || imageUrls.size() - 1 < position) {
            return;
        }
        String imgUrl = imageUrls.get(position);
        String fileName = "";
        if (imgUrl != null && imgUrl.length() != 0)
            fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
        // Builds a path in the .WorkCircle folder under Constant.filePath().
        String fileAddress = Constant.filePath() + ".WorkCircle/" + fileName;
    }

    private void setPageChangeListener() {
        // 监听页面改变
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // 当前页面改变的时候调用
            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                onImageSelected(position);
                NBSActionInstrumentation.onPageSelectedExit();
            }
        });

    }

    /**
     * Runs on the main thread. For code 1, msg.obj must be the saved file's path; the broadcast
     * asks the media scanner to index that file so it appears in gallery apps.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(WorkShowAllImageActivity.this, "图片已保存到" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaIntent.setData(Uri.fromFile(new File(msg.obj.toString())));
                    sendBroadcast(mediaIntent);
                    break;
                case 2:
                    Toast.makeText(WorkShowAllImageActivity.this, "图片不存在", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(WorkShowAllImageActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(WorkShowAllImageActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WorkShowAllImageActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WorkShowAllImageActivity.class.getName());
        super.onStop();
    }
}
