package cn.zendarel.shanpao.pedometerlib.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.zendarel.shanpao.pedometerlib.callback.ResposeCallBack;
import cn.zendarel.shanpao.pedometerlib.callback.StepCallback;
import cn.zendarel.shanpao.pedometerlib.entity.UserStepInfoEntity;

import java.util.List;

/**
 * 功能: 插件Service需要实现的接口列表
 */

public interface ServicePlugin {
    /**
     * 功能:初始化进程外 service插件
     */
    void attach(Service proxyService);

    /**
     * 功能:onBind
     */
    IBinder onBind(Intent intent);

    /**
     * 功能:更新计步步数
     */
    void updateCurrentSteps();

    /**
     * 功能: 用户基础信息上报接口
     * 包含信息：  imei以及基础信息
     */
    void uploadBaseInfo(
            final String phoneNumber,//手机号码
            final String phoneIMSI,//手机imsi
            final String phoneUUID,//手机uuid
            final String phoneIMEI,//手机IMEI
            final String phoneBrand,//手机品牌
            final String phoneModel,//手机型号
            final String platformSystem,//系统平台
            final String platformVersion,//平台系统版本
            final String sdkVersion,//sdk版本
            final String appVersion,//应用版本
            final String channelNo,
            final String timestamp//时间戳
    );

    /**
     * 功能:根据条件参数，查询步数流数据
     */
    void getStepDataBydate(
            final String userIdentity,//用户鉴权信息
            final String imei,//手机IMEI
            final long startTime,//步数流查询条件-开始时间
            final long endTime,//步数流查询条件-结束时间
            ResposeCallBack resposeCallBack
    );

    /**
     * 功能:获取访客ID
     */
    void getGuestId(final String appKey, ResposeCallBack resposeCallBack);

    /**
     * 功能:  删除已经上传到服务端的step数据
     */
    void deleteUploadedStepData(final Context context, final UserStepInfoEntity userStepInfoEntity);


    /**
     * BasePluginService leaves this as a no-op.
     */
    void userIdentityChanged(final String userIdentity);

    /**
     * 功能:  注册数据变化监听回调接口
     */
    void registerCallback(StepCallback stepCallback);
    /**
     * 功能:  取消注册数据变化监听回调接口
     */
    void unregisterCallback(StepCallback stepCallback);

    /**
     * 功能:  获取未上传的计步流数据
     * 输入：context 上下文
     * 输出：List<UserStepInfoEntity>
     */
    List<UserStepInfoEntity> getUnUnloadedStepData(Context context);

    /**
     * 功能:  获取当天步数
     */
    int getTodaySteps();
    /**
     * 功能:  清空计步数据
     */
    void clearStepData();

    /**
     * The unit is not fixed here. BasePluginService returns 0.
     */
    int getDistance();

    /**
     * Arguments are positional, weight first and height second, as the plugin (BasePluginService)
     * takes them.
     */
    int getUserStepCalorie(float weight, float height);

    /**
     * 功能: 初始化当前步数
     */
    void initTodaySteps(int tcurrentSteps);

    /**
     * 功能:  设置当前步数
     */
    void setTodaySteps(int tcurrentSteps);

    /**
     * 功能: 设置当天目标步数
     */
    void setTodayTargetSteps(int planWalk_QTY);

    /**
     * 功能: 显示计步通知
     */
    void showStepNotification();

    /**
     * 功能: onStartCommand
     */
    int onStartCommand(Intent intent, int flags, int startId);

    /**
     * 功能: onCreate
     */
    void onCreate();

    /**
     * 功能: onDestroy
     */
    void onDestroy();

    /**
     * 功能: 检查插件升级
     */
    void checkPluginUpdate(String apkName, int apkVersionCode, int upgradeMode, String upgradeContent);

    /**
     * 功能: 处理传感器类型修改
     */
    void dealActionSensorChanged(int newSensorType);

    /**
     * The caller gives the fallback sensor type. The one-argument overload below has no fallback.
     */
    int getSettingSensorType(Context context, int defaultSensorType);

    int getSettingSensorType(Context context);

    /**
     * Milliseconds, per the name. BasePluginService returns 0.
     */
    long getEffectiveStepTimeInMillis();
}
