package com.bramero.migushanpao;

import android.app.Application;

import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.model.StepCounterModel;

/**
 * Starts the step module for the signed-in user: keeps who the user is and the host's services,
 * then starts step counting.
 */
public class ShanpaoInit {

    /**
     * @param loginName the user's phone number, which the step server knows the user by
     * @param userName  the name shown on the user's own ranking row
     * @param memberId  the user's address-book id
     */
    public ShanpaoInit(Application application, String loginName, String userName, String memberId, String corpId,
                       String avatar, String packageName, String versionName, GetWeiXinService weiXinService) {
        Constant.application = application;
        Constant.loginName = loginName;
        Constant.userName = userName;
        Constant.loginNumber = memberId;
        Constant.corpID = corpId;
        Constant.avatar = avatar;
        Constant.packageName = packageName;
        Constant.versionName = versionName;
        Constant.getWeiXinService = weiXinService;
        StepCounterModel.getInstance().start();
    }
}
