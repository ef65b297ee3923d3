/*
 * Pull-to-refresh handler for the home page. It stops the ad carousel and calls reloadData, which
 * starts the load cycle handled by MainFragmentHandler. From API 23 it first requires the storage
 * and phone-state permissions. After a reload that is not a first load, it also starts locating,
 * through the permission check on newer versions.
 */
package com.zentezo.yellowpage.main;

import android.Manifest;
import android.os.Build;
import android.widget.Toast;

import com.zentezo.yellowpage.pullableview.PullToRefreshLayout;
import com.zentezo.yellowpage.pullableview.PullToRefreshLayout.OnRefreshListener;

class MainPullToRefreshListener implements OnRefreshListener {
    final MainFragment fragment;

    MainPullToRefreshListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (this.fragment.adsCycleView != null) {
            // The carousel stops here and restarts in onResume.
            this.fragment.adsCycleView.stopCycle();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without storage and phone-state permissions the refresh ends as failed (status 1)
            // with a long toast.
            if (this.fragment.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && this.fragment.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                this.fragment.reloadData();
            } else {
                if (this.fragment.refreshLayout != null) {
                    this.fragment.refreshLayout.refreshFinish(1);
                }
                Toast.makeText(this.fragment.context, "未获取到SD卡或手机状态权限，请手动开启~", Toast.LENGTH_LONG).show();
                return;
            }
            // On a first load (needRebind true), location is not started here; the handler starts
            // it after the full render.
            if (!this.fragment.needRebind) {
                this.fragment.checkLocationPermission();
                return;
            }
            return;
        }
        // Before API 23 no runtime check is needed, so the reload runs directly.
        this.fragment.reloadData();
        if (!this.fragment.needRebind) {
            this.fragment.startLocation();
        }
    }
}
