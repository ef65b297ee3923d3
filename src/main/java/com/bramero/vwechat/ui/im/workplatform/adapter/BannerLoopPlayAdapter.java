/*
 * Feeds a ViewPager with banner images that loop. With two or more banners, getCount reports
 * Integer.MAX_VALUE and each position maps to banners[position % size]. Pages are ImageViews that
 * destroyItem pushes onto a stack and createPageView pops for reuse. Each page carries its
 * BannerBean as its tag and uses this adapter as its click listener. A click marks the banner as
 * read and opens its URL through SNManage.openHTML5, unless clicks have been blocked through
 * setClickBlocked.
 */
package com.bramero.vwechat.ui.im.workplatform.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.im.workplatform.dao.BannerBean;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.BannerModel;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

import java.util.List;
import java.util.Stack;

@NBSInstrumented
public class BannerLoopPlayAdapter extends PagerAdapter implements View.OnClickListener {
    private Context context;
    private Stack<View> recycledViews = new Stack<View>();
    private List<BannerBean> banners;
    private boolean clickBlocked = false;


    private DisplayImageOptions displayOptions;

    public BannerLoopPlayAdapter(Context context) {
        this.context = context;
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void setBanners(List<BannerBean> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int location, Object object) {
        View view = (View) object;
        container.removeView(view);

        if (recycledViews == null) {
            recycledViews = new Stack<View>();
        }

        recycledViews.add(view);
    }

    @Override
    public int getCount() {
        if (banners == null || banners.isEmpty()) {
            return 0;
        } else if (banners.size() == 1) {
            return 1;
        } else {
            // Example: with 3 banners the count is Integer.MAX_VALUE, and position 7 shows
            // banners[7 % 3], the second banner. A single banner reports 1, so the pager does not
            // scroll past it.
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View viewBG = createPageView(position);
        // -1 for both width and height is ViewGroup.LayoutParams.MATCH_PARENT, so the page fills
        // the pager.
        container.addView(viewBG, -1, -1);
        return viewBG;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (clickBlocked) {
            // Calling exit before the early return keeps the agent's enter and exit calls paired.
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        try {
            Object tag = v.getTag();
            if (tag != null) {
                BannerBean banner = (BannerBean) tag;
                if (StringUtils.isNotEmpty(banner.getBannerId())) {
                    BannerModel.getInstance().read(banner);
                    // Builds a minimal CollectionAppDTO from the banner: the banner id becomes the
                    // app id and the banner URL becomes ftpUrl, with isFreeLogin set to "2".
                    CollectionAppDTO app = new CollectionAppDTO();
                    app.setId(banner.getBannerId());
                    app.setName(banner.getBannerName());
                    app.setFtpUrl(banner.getBannerUrl());
                    app.setIsFreeLogin("2");
                    SNManage.getInstance().openHTML5(context, app);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a ClassCastException from a tag that is not a BannerBean, is
            // printed and swallowed, and the exit call below still runs.
            e.printStackTrace();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The parameter is a boxed Boolean, so passing null throws a NullPointerException on unboxing.
     */
    public void setClickBlocked(Boolean blocked) {
        this.clickBlocked = blocked;
    }

    public int getBannerCount() {
        return banners == null ? 0 : banners.size();
    }

    private View createPageView(int position) {
        ImageView ivBanner;
        // New views use the application context and FIT_XY. Popped views keep the scale type they
        // were given when created.
        if (recycledViews.isEmpty()) {
            ivBanner = new ImageView(VWeChatApplication.getApplication());
            ivBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            ivBanner = (ImageView) recycledViews.pop();
        }

        // The default picture is set first, so a reused view does not show the previous banner
        // while loading. It also remains when a banner has no picture.
        ivBanner.setImageResource(R.drawable.work_default_banner_pic);

        // getCount returns 0 for a null or empty list, so the modulo never divides by zero here.
        BannerBean banner = banners.get(position % banners.size());

        if (StringUtils.isNotEmpty(banner.getBannerPic())) {
            String url = URLConnect.createNewFileUrl(banner.getBannerPic());
            ImageLoader.getInstance().displayImage(url,
                    ivBanner, displayOptions);
        }

        ivBanner.setTag(banner);
        ivBanner.setOnClickListener(this);
        return ivBanner;
    }
}
