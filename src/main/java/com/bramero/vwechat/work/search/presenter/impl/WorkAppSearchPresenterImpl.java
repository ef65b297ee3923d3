/*
 * Connects the app search screen to its model and opens the apps the user picks. search passes the
 * text to WorkAppSearchModelImpl. The model's callbacks come back through the inner listener and
 * are forwarded to the view as loading, hide-loading and show-results calls. openApp chooses how
 * to launch by app type: native apps, HTML5 apps through SNManage, or type 3 service accounts,
 * which may first be prepared by prepareApp before their chat screen opens.
 */
package com.bramero.vwechat.work.search.presenter.impl;

import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.util.AppSharedPre;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.bramero.vwechat.work.search.model.WorkAppSearchModel;
import com.bramero.vwechat.work.search.model.impl.WorkAppSearchModelImpl;
import com.bramero.vwechat.work.search.presenter.WorkAppSearchPresenter;
import com.bramero.vwechat.work.search.view.WorkAppSearchView;
import com.rennodor.utils.AppUtils;

import java.util.List;

public class WorkAppSearchPresenterImpl implements WorkAppSearchPresenter {
    private WorkAppSearchView view;
    private WorkAppSearchModelImpl.IBusinessListener listener = new WorkAppSearchModelImpl.IBusinessListener() {
        @Override
        public void onStart() {
            view.onLoadingStarted();
        }

        @Override
        public void onAppsLoaded(List<CollectionAppDTO> collectionAppDTOS, String ftpPsw, String ftpUserName, String ftp, String popPort) {
            view.hideLoading();
            view.showApps(collectionAppDTOS, ftpPsw, ftpUserName, ftp, popPort);
        }
    };
    /**
     * Field initializers run in declaration order, so listener exists when the model is built.
     * view is assigned later in the constructor, but the listener reads it only when a callback
     * fires.
     */
    private WorkAppSearchModel model = new WorkAppSearchModelImpl(listener);

    public WorkAppSearchPresenterImpl(WorkAppSearchView view) {
        this.view = view;
    }

    @Override
    public void search(String content) {
        model.searchApps(content);
    }

    @Override
    public void openApp(CollectionAppDTO collectionAppDTO, Context context) {
        // Types other than 1, 2 and 3 fall through and do nothing.
        switch (collectionAppDTO.getType()){
            case 1:
                // An installed native app is opened through SNManage. Otherwise a preset app
                // (preset 1) shows its detail screen, and any other case does nothing.
                if(AppUtils.isInstalled(context, collectionAppDTO.getPackageName())){
                    SNManage.getInstance().watch(context, collectionAppDTO);
                }else if(collectionAppDTO.getPreset() == 1){
                    Intent intent = new Intent(context, AppDetailActivity.class);
                    intent.putExtra("appId", collectionAppDTO.getId());
                    context.startActivity(intent);
                }
                break;
            case 2:
                SNManage.getInstance().openHTML5(context, collectionAppDTO);
                break;
            case 3:
                // prepareApp runs only when the member has no local chat list entry for this app
                // ID, so reopening an existing service account skips the caching and chat
                // creation.
                if (MessageManager.getInstance(context).getListInfoByListId(collectionAppDTO.getId(), LoginUtil.getMemberID()) == null) {
                    prepareApp(collectionAppDTO, context);
                }
                Intent intent1 = new Intent(context, ServiceNoIMActivity.class)
                        .putExtra("app_id", collectionAppDTO.getId())
                        .putExtra("app_name", collectionAppDTO.getName())
                        .putExtra("app_url",  collectionAppDTO.getLogo())
                        .putExtra("req_type", collectionAppDTO.getIsSystemApp() == 1? "system" : "corp")
                        .putExtra("SN_TYPE", collectionAppDTO.getType())
                        .putExtra("SN_MENU", collectionAppDTO.getSquareMenuVos());
                // The parameter list is attached unless paramFlag is exactly "0".
                if(!collectionAppDTO.getParamFlag().equals("0")){
                    intent1.putExtra("paramStr", collectionAppDTO.getParamList());
                }
                context.startActivity(intent1);
                break;
        }
    }

    /**
     * Type 3 apps have their menu cached in ACache under the ID plus "_SN". Other apps save their
     * parameter list to AppSharedPre only when paramFlag is not "0". After either branch,
     * ServiceNoUtil.removeDeletedSnId and saveCollectionAppAsChat run for every type.
     */
    public void prepareApp(CollectionAppDTO collectionAppDTO, Context context){
        if(collectionAppDTO.getType() == 3){
            ACache.get().put(collectionAppDTO.getId() +"_SN", collectionAppDTO.getSquareMenuVos());
        }else if(!collectionAppDTO.getParamFlag().equals("0")){
            new AppSharedPre(context).saveApp(collectionAppDTO.getId(), collectionAppDTO.getParamList());
        }
        ServiceNoUtil.removeDeletedSnId(collectionAppDTO.getId(), context);

        //将订阅号保存为本地聊天信息
        ServiceNoUtil.saveCollectionAppAsChat(collectionAppDTO);
    }
}
