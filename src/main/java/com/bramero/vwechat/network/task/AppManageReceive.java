/*
 * Tracks apps waiting to be installed or removed and reacts once when Android reports a matching
 * package change. addEntity queues an app with an optional IDataChanged callback in a static list
 * shared by every instance; onReceive extracts the package name, and onPackageChanged finds the
 * first queued entry with that name. On install the app is collected through AppManageService; the
 * callback runs for either action, and the entry is then dropped.
 */
package com.bramero.vwechat.network.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bramero.vwechat.entity.AppManageEntity;
import com.bramero.vwechat.ui.im.workplatform.model.AppDTO;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的安装、卸载监控广播
 *
 */
public class AppManageReceive extends BroadcastReceiver {
    private static final IntentFilter filter = new IntentFilter();

    private static List<AppManageEntity> entities = new ArrayList<>();

    static {
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter must name this scheme to
        // match them.
        filter.addDataScheme("package");
    }

    private Context context;

    public AppManageReceive(Context context) {
        this.context = context;
    }

    public void register() {
        context.registerReceiver(this, filter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For a URI such as package:com.example.app this yields com.example.app.
        String packageName = intent.getData().getSchemeSpecificPart();
        String action = intent.getAction();
        onPackageChanged(packageName, action);
    }

    /**
     * A null appDTO is ignored. The same app can be queued more than once, and each event consumes
     * only the first matching entry.
     */
    public void addEntity(AppDTO appDTO, IDataChanged dataChanged) {

        if (appDTO != null) {
            AppManageEntity entity = new AppManageEntity();
            entity.setmApp(appDTO);
            entity.setDataChanged(dataChanged);
            entities.add(entity);
        }
    }


    private static void onPackageChanged(String packageName, String action) {
        // The class lock serialises the search and the removal when several broadcasts arrive.
        synchronized (AppManageReceive.class) {

            AppManageEntity changedEntity = null;
            if (StringUtils.isNotEmpty(packageName)) {
                for (AppManageEntity entity : entities) {
                    if (packageName.equals(entity.getmApp().getPackageName())) {
                        changedEntity = entity;
                        break;
                    }
                }

                if (changedEntity != null) {
                    if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                        // 安装
                        AppDTO appDTO = changedEntity.getmApp();

                        AppManageService.getInstance().collectApp(appDTO);

                    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                        // 卸载

                    }

                    // 修改用户数据
                    if (changedEntity.getDataChanged() != null) {
                        changedEntity.getDataChanged().onChanged();
                    }

                    // remove when do
                    entities.remove(changedEntity);
                }

            }

        }

    }
}
