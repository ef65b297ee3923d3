/*
 * Feeds a ViewPager that shows images one per page; each page is a CommonIMLayout given the
 * display path, original path, thumbnail path and description at that index of four parallel
 * lists. Pages removed by destroyItem are queued and reused by instantiateItem before any new
 * layout is built. Every layout ever created stays in layouts, so releaseLayouts can cancel
 * original-size loads on both visible and recycled pages.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.ui.im.operate.IMShowImageActivity;
import com.bramero.vwechat.ui.im.workCircle.imageWatch.CommonIMLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class IMShowImagePagerAdapter extends PagerAdapter {

    /**
     * Pages removed from the pager, taken back in first-in, first-out order.
     */
    private Queue<Object> recycledViews = new LinkedList<Object>();

    String cameraPath = Constant.filePath() + ".Camera/";

    private List<String> imagePaths;//控传入控件的地址
    /**
     * Grows only when createLayout builds a new page and never shrinks, so it covers recycled
     * layouts too.
     */
    List<CommonIMLayout> layouts = new
            ArrayList<CommonIMLayout>();
    private IMShowImageActivity activity;
    private List<String> originalPaths;//原大小图的地址
    private List<String> thumbPaths;//原缩略图的地址
    private List<String> descriptions;//详细描述


    /**
     * getCount uses only images, so the other three lists must be at least as long as images.
     */
    public IMShowImagePagerAdapter(List<String> images, List<String> originals
            , List<String> thumbs, List<String> descriptions, IMShowImageActivity activity) {
        this.imagePaths = images;
        this.activity = activity;
        this.originalPaths = originals;
        this.thumbPaths = thumbs;
        this.descriptions = descriptions;
    }

    private CommonIMLayout createLayout() {
        CommonIMLayout layout = new CommonIMLayout(activity);
        layouts.add(layout);
        return layout;
    }


    /**
     * Cancels original-size loading on every layout this adapter has created.
     */
    public void releaseLayouts() {//关闭所有超大图的加载情况
        for (CommonIMLayout layout : this.layouts) {
            if (layout != null) {
                layout.cancelOriginalLoad();
            }
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        recycledViews.add(object);
    }

    @Override
    public int getCount() {
        // A null image list gives zero pages.
        return imagePaths == null ? 0 : imagePaths.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        CommonIMLayout layout = null;
        if (this.recycledViews == null || this.recycledViews.isEmpty()) {
            layout = createLayout();
        } else {
            // A reused layout keeps its old content until showImage below replaces it.
            layout = (CommonIMLayout) this.recycledViews.poll();
        }
        ((ViewPager) container).addView(layout);
        // The same position indexes all four lists; a shorter list throws
        // IndexOutOfBoundsException.
        String imagePath = imagePaths.get(position);
        String originPath = originalPaths.get(position);
        String thumbPath = thumbPaths.get(position);
        String description = descriptions.get(position);
        layout.showImage(originPath, imagePath, thumbPath, description);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the layout itself as the key, so the key and the view are
        // compared by identity.
        return view == object;
    }
}
