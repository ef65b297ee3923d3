package com.bramero.vwechat.work.beach.view;

import com.bramero.vwechat.network.view.IActivity;
import com.bramero.vwechat.ui.im.workplatform.dao.BannerBean;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.util.SortSharedPre;

import java.util.List;

/**
 * 工作台VIEW 视图
 *
 */
public interface WorkBeachView extends IActivity {
     /**
     * 门户应用列表
     *
     * @param data
     */
    void showApps(List<CollectionAppDTO> data);
    /**
     * 应用排序
     *
     */
    void setSortPreference(SortSharedPre sortPre);

    /**
     * 停止刷新页面
     *
     */
    void stopRefreshing();
    /**
     * 顶部列表应用
     *
     * @param data
     */
    void showTopApps(List<CollectionAppDTO> data);

    /**
     * banner
     *
     * @param bannerBeans
     */
    void showBanners(List<BannerBean> bannerBeans);

    /**
     * 刷新顶部应用
     */
    void refresh();

    /** Builds the screen's views. */
    void setupContentView();

    /** Runs the action on the screen's UI thread. */
    void runOnUiThread(Runnable action);
}
