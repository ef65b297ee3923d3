/*
 * Supplies the pages of a looping banner pager from a list of ad entities: each page is a bare
 * ImageView whose image is loaded from the entity's banner id through the shared ImageLoader, and
 * tapping it opens H5Activity with the entity's name and URL. getCount and getView work together
 * on looping: with infinite loop on, the count becomes Integer.MAX_VALUE and getView maps any
 * position back to a list index by the remainder of entityCount. entityCount is cached from the
 * list, so a replacement list must go through setData, which refreshes it and redraws the pager.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.trinea.android.view.autoscrollviewpager.RecyclingPagerAdapter;

import com.zentezo.yellowpage.entity.ADsEntity;
import com.zentezo.yellowpage.main.H5Activity;
import com.zentezo.yellowpage.main.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 自定义类对轮播图进行适配
 *
 */
public class AutoImageCyclePagerAdapter extends RecyclingPagerAdapter {

    Context context;
    List<ADsEntity> entities;
    // infinite loop
    private boolean infiniteLoop;
    /**
     * Cached size of entities, used as the divisor in getView; the constructor and setData keep it
     * in step with the list.
     */
    private int entityCount;

    // 图片初始设置
    private ImageLoader imageLoader;
    /**
     * Shared by every page: one default background for loading, failure and an empty URI, images
     * scaled exactly to the view.
     */
    private DisplayImageOptions displayOptions;

    public AutoImageCyclePagerAdapter(Context context, List<ADsEntity> entities) {
        this.context = context;
        this.entities = entities;
        this.entityCount = entities.size();
        // Looping starts off; callers turn it on with setInfiniteLoop, which returns this so it
        // can be chained onto the constructor.
        this.infiniteLoop = false;
        initImageLoader();
    }
    /**
     * 初始化图片加载器
     */
    private void initImageLoader() {

        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
        // Initializes the process-wide ImageLoader singleton with default settings;
        // CatalogListAdapter and NumberSvcAdapter do the same on the same instance.
        imageLoader.init(config);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.asp_yp_slideview_default_bg)
                .showImageOnFail(R.drawable.asp_yp_slideview_default_bg)
                .showImageForEmptyUri(R.drawable.asp_yp_slideview_default_bg)
                .imageScaleType(ImageScaleType.EXACTLY);
        // Decoded images are kept in memory and on disk, so scrolling back to a banner reuses its
        // image instead of downloading it again.
        builder.cacheInMemory(true).cacheOnDisk(true);

        displayOptions = builder.build();
    }

    /**
     * With the infinite loop on and a non-empty list, the pager sees Integer.MAX_VALUE pages so it can keep scrolling,
     * and getView folds each position back into the list.
     */
    @Override
    public int getCount() {
        // Infinite loop
        return infiniteLoop && entities.size() > 0 ? Integer.MAX_VALUE : entities.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        final ViewHolder holder;
        // A recycled page already carries its holder in its tag; only a new page builds an
        // ImageView, stretched with FIT_XY to fill the page.
        if (view == null) {
            holder = new ViewHolder();
            holder.imageView = new ImageView(context);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view = holder.imageView;
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();

        }

        // Folds the pager position into the list: with 3 entities, position 7 gives index 1, so
        // page 7 shows the second banner.
        final int index = position % entityCount;
        String act_bannerId = null;
        // If reading the entity throws, act_bannerId stays null and the loader shows the empty-URI
        // default background.
        try {
            act_bannerId=entities.get(index).getAct_bannerId();
            String act_id=entities.get(index).getAct_id();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The banner id string is passed as the image URI.
        imageLoader.displayImage(act_bannerId, holder.imageView, displayOptions);
        // 为每一张图片设置一个监听器，点击时打开H5页面
        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                //点击图片时，获取数据
                String id = entities.get(index).getAct_id();
                String act_URL=entities.get(index).getAct_URL();
                String act_name = entities.get(index).getAct_name();
                // index is captured by the listener, so the tap opens the entity shown on this
                // page, reading its title and URL when tapped.
                Intent intent = new Intent(context,H5Activity.class);
                intent.putExtra("title", act_name);
                intent.putExtra("url", act_URL);
                intent.putExtra("urltype",1);
                context.startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        return view;
    }

    /**
     * Kept in the page view's tag so a recycled page reuses its ImageView.
     */
    private static class ViewHolder {
        ImageView imageView;
    }

    /**
     * @param infiniteLoop the infiniteLoop to set 是否无限循环
     */
    public AutoImageCyclePagerAdapter setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
        return this;
    }

    /**
     * entityCount is recomputed before notifying, so getView's remainder uses the new size.
     */
    public void setData(List<ADsEntity> entities) {
        this.entities = entities;
        this.entityCount = entities.size();

        notifyDataSetChanged();
    }
}
