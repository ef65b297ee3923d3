/*
 * Static helpers that report an operation record to the server, open an app or its detail page,
 * and reset the cached address-book data. uploadCheckInfo builds a map with the login number,
 * member id, module, operation, success flag and remark, then sends it synchronously.
 * uploadCheckInfoAsync runs that same call on a new thread and discards the returned string.
 */
package com.bramero.vwechat.service;

import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressPartSharedPre;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressSharedPre;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;

import java.util.HashMap;

/**
 * 校验
 */
public class checkUpAddressUtil {
    public static void uploadCheckInfoAsync(final String userId,
                                            final String module, final String operation,
                                            final String isSuccess, final String remark){
        // Each call starts its own thread, so reports made in a burst are not ordered or
        // throttled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadCheckInfo(userId,module,operation,isSuccess,remark);
            }
        }).start();
    }
    /**
     * 校验方法
     * @return 返回json
     */
    public static String uploadCheckInfo(String userId,String module,String operation,String isSuccess,String remark) {
        String uriApi = "6015";
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("telNum", LoginUtil.getLN());
        map.put("userId", LoginUtil.getMemberID());
        map.put("module",module);
        map.put("operation", operation);
        map.put("isSuccess", isSuccess);
        map.put("remark", remark);
        // This is a blocking network request, so it must not run on the main thread; openApp uses
        // the async wrapper for this reason.
        return HttpUtil.getInstance().requestNormal(map,uriApi);
    }

    /**
     * 校验应用并打开应用
     * @param context activity上下文
     * @param intent  需要打开的activity
     * @param cid  上报参数
     * @param activityName 应用的id，未安装时打开其详情页
     */
    public static void openApp(Context context, Intent intent, String cid,String activityName){
        // A null intent opens the detail page, with activityName passed as appId, and sends no
        // report. Only a real launch reports: cid in the isSuccess position and activityName as
        // the remark.
        if(intent == null){
            Intent appIntent = new Intent(context, AppDetailActivity.class);
            appIntent.putExtra("appId", activityName);
            context.startActivity(appIntent);
        }else{
            context.startActivity(intent);
            uploadCheckInfoAsync(LoginUtil.getMemberID(context),"APK", "1",cid, activityName);
        }
    }


    /**
     * 重置通讯录数据
     */
    public synchronized static void refreshAddressData(String tempLogString){
        LogFileUtil.getInstance().writeAddressLog("CheckupAddressUtil.setPersonNumByTask: " + tempLogString);
        AddressSharedPre personSharedPre = new AddressSharedPre(VWeChatApplication.getApplication());
        personSharedPre.removeSharedPre();
        AddressPartSharedPre addressPartSharedPre = new AddressPartSharedPre(VWeChatApplication.getApplication());
        addressPartSharedPre.saveAllPartInfo(new WeixinService().getAllDepartInfo());
    }
}
