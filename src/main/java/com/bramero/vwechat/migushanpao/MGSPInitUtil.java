/*
 * Starts the shared step-module integration with the logged-in user's details and a callback
 * object through which the module reaches back into this app. Both methods read the same login
 * values from LoginUtil, add the package name and version name, and construct ShanpaoInit with a
 * GetWeiXinService implementation. initShanpaoWithStep then also opens the step screen. The
 * callbacks capture the context given to the init method and use it in place of any context the
 * module passes in.
 */
package com.bramero.vwechat.migushanpao;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.migushanpao.GetWeiXinService;
import com.bramero.migushanpao.SPWeixinInfo;
import com.bramero.migushanpao.ShanpaoInit;
import com.bramero.migushanpao.bean.StepLikeShowBean;
import com.bramero.migushanpao.view.impl.StepActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.rennodor.utils.AppUtils;

import java.util.List;
import java.util.Map;

/**
 * <p>描述：咪咕、闪跑共通模块集成初始化</p>
 */
public class MGSPInitUtil {
    
    /**
     * 闪跑初始化
     */
    public static void initShanpao(Context context) {
        // The member id comes from the context-based getter, while the avatar lookup below uses
        // the member id from the no-argument getter.
        String appkey = LoginUtil.getLN(context);
        String appName = LoginUtil.getLNName(context);
        String memberID = LoginUtil.getMemberID(context);
        String corpid = LoginUtil.getCorpID();
        String userImage = LoginUtil.getUserAvatar(LoginUtil.getMemberID());
        String packageName = context.getPackageName();
        String versionName = AppUtils.getVersionName(context);
        // Final copy so the anonymous callback can capture it.
        final Context appContext = context;
        // The application object is passed separately from the caller's context, and the created
        // ShanpaoInit is not stored in any field.
        new ShanpaoInit(VWeChatApplication.getApplication(), appkey, appName, memberID, corpid, userImage, packageName, versionName, new GetWeiXinService() {
    
            @Override
            public void startIntoPersonalDetailActivity(Context context, String memberId) {
                // The context argument supplied by the module is ignored; the launch uses the
                // captured context.
                PersonalDetailActivity.launch(appContext, memberId);
            }
    
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                // The mode argument is ignored.
                return appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            }
    
            @Override
            public List<StepLikeShowBean> getGroupMemberByPhones(Map<String, String> phones) {
                // A fresh WeixinService is built for each call, so nothing is shared between
                // lookups.
                WeixinService weixinService = new WeixinService();
                return weixinService.getGroupMemberByPhones(phones);
            }
    
            @Override
            public SPWeixinInfo getMemberInfoDetail(String memberId, Context application) {
                WeixinService weixinService = new WeixinService();
                // The module's application argument is ignored in favor of the captured context.
                return weixinService.getSPMemberInfoDetail(memberId, appContext);
            }
    
            @Override
            public String getACacheString(String key) {
                // Reads a cached string from the ACache tied to the captured context; the key is
                // passed through unchanged.
                return ACache.get(appContext).getAsString(key);
            }
        });
    }
    
    /**
     * 闪跑初始化，并跳转到计步界面
     */
    public static void initShanpaoWithStep(Context context) {
        // Same parameter set and callback as initShanpao, so a change in one method has to be
        // mirrored in the other.
        String appkey = LoginUtil.getLN(context);
        String appName = LoginUtil.getLNName(context);
        String memberID = LoginUtil.getMemberID(context);
        String corpid = LoginUtil.getCorpID();
        String userImage = LoginUtil.getUserAvatar(LoginUtil.getMemberID());
        String packageName = context.getPackageName();
        String versionName = AppUtils.getVersionName(context);
        final Context appContext = context;
        new ShanpaoInit(VWeChatApplication.getApplication(), appkey, appName, memberID, corpid, userImage, packageName, versionName, new GetWeiXinService() {
    
            @Override
            public void startIntoPersonalDetailActivity(Context context, String memberId) {
                PersonalDetailActivity.launch(appContext, memberId);
            }
    
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                // As in initShanpao, the requested mode is replaced by MODE_PRIVATE.
                return appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            }
    
            @Override
            public List<StepLikeShowBean> getGroupMemberByPhones(Map<String, String> phones) {
                WeixinService weixinService = new WeixinService();
                return weixinService.getGroupMemberByPhones(phones);
            }
    
            @Override
            public SPWeixinInfo getMemberInfoDetail(String memberId, Context application) {
                WeixinService weixinService = new WeixinService();
                return weixinService.getSPMemberInfoDetail(memberId, appContext);
            }
    
            @Override
            public String getACacheString(String key) {
                return ACache.get(appContext).getAsString(key);
            }
        });
        // Opened only after the ShanpaoInit constructor has returned, so the step screen starts
        // after the module has been handed its parameters and callbacks.
        StepActivity.start(appContext);
    }
}
