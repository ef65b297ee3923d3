/*
 * Gives every ServicePlugin operation a do-nothing default on top of an Android Service, so a
 * subclass overrides only the calls it needs. Void methods have empty bodies, and value methods
 * return null or zero. attach stores the proxy service and repoints the protected field that to
 * it. Subclass code that uses that as its Service or Context then acts through the proxy once
 * attach has run. Until then, that refers to this object.
 */
package cn.zendarel.shanpao.pedometerlib.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.zendarel.shanpao.pedometerlib.callback.ResposeCallBack;
import cn.zendarel.shanpao.pedometerlib.callback.StepCallback;
import cn.zendarel.shanpao.pedometerlib.entity.UserStepInfoEntity;

import java.util.List;

/**
 * 功能: 插件Service基础类
 */

public class BasePluginService extends Service implements ServicePlugin {

    private Service mProxyService;
    /**
     * Starts as this instance and is replaced only in attach, so subclasses read it at call time
     * rather than copying it early.
     */
    protected Service that = this;
    public static final String TAG = "BasePluginService";

    @Override
    public void attach(Service proxyService) {
        this.mProxyService = proxyService;
        // After this line that and mProxyService hold the same object, and passing null to attach
        // makes that null as well.
        that = mProxyService;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients cannot bind unless a subclass overrides this.
        return null;
    }

    @Override
    public void updateCurrentSteps() {
    }

    @Override
    public void uploadBaseInfo(String accessToken, String phoneIMSI, String phoneUUID, String phoneIMEI, String phoneBrand, String phoneModel, String platformSystem, String platformVersion, String SDKVersion, String appVersion, String imei, String timestamp) {

    }

    @Override
    public void getStepDataBydate(String accessToken, String imei, long begintime, long endtime, ResposeCallBack resposeCallBack) {

    }

    @Override
    public void getGuestId(String imei, ResposeCallBack resposeCallBack) {

    }

    @Override
    public void deleteUploadedStepData(Context context, UserStepInfoEntity stepEntity) {

    }

    @Override
    public void userIdentityChanged(String useridentity) {

    }

    @Override
    public void registerCallback(StepCallback stepCallback) {

    }

    @Override
    public void unregisterCallback(StepCallback stepCallback) {

    }

    @Override
    public List<UserStepInfoEntity> getUnUnloadedStepData(Context context) {
        // The default returns null, not an empty list, so callers relying on it must check for
        // null.
        return null;
    }

    @Override
    public int getTodaySteps() {
        return 0;
    }

    @Override
    public void clearStepData() {

    }

    @Override
    public int getDistance() {
        return 0;
    }

    @Override
    public int getUserStepCalorie(float weight, float height) {
        // The default returns zero whatever weight and height are passed.
        return 0;
    }

    @Override
    public void initTodaySteps(int steps) {

    }

    @Override
    public void setTodaySteps(int steps) {

    }

    @Override
    public void setTodayTargetSteps(int planWalk_QTY) {

    }

    @Override
    public void showStepNotification() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, and the restart
        // may deliver a null intent.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        // Service requires the super call in onCreate and onDestroy, so overrides should keep it.
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void checkPluginUpdate(String pkgName, int versionCode, int upgradeMode, String upgradeContent) {
    }

    @Override
    public void dealActionSensorChanged(int sensorType) {

    }

    @Override
    public int getSettingSensorType(Context context, int defaultSensorType) {
        return 0;
    }

    @Override
    public int getSettingSensorType(Context context) {
        return 0;
    }

    @Override
    public long getEffectiveStepTimeInMillis() {
        return 0;
    }
}
