/*
 * Counts device steps through the pedometer SDK, stores them in preferences and uploads them to a
 * server, and also sends server requests for rankings, likes and person info. A broadcast receiver
 * writes the SDK's count for today into the step field, notifies the registered callback and, once
 * the count passes a threshold, schedules a delayed upload. updateStep adds the live count to a
 * stored pending amount and sends it. On success it compares the server total with the local
 * running total and resends any shortfall. Step values sit under preference keys suffixed with the
 * current date, so each one reads 0 on a new day.
 */
package com.bramero.migushanpao.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import cn.zendarel.shanpao.pedometerlib.StepManager;
import cn.zendarel.shanpao.pedometerlib.callback.StepCallback;

import com.alibaba.fastjson.JSON;
import com.bramero.migushanpao.StepUtil;
import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.bean.DefaultPersonInfo;
import com.bramero.migushanpao.bean.StepGaugeBean;
import com.bramero.migushanpao.bean.StepPersonInfo;
import com.bramero.migushanpao.network.listener.IOnLoadSuccess;
import com.bramero.migushanpao.network.listener.IRequestListener;
import com.bramero.migushanpao.network.task.RequestFactor;
import com.bramero.migushanpao.service.RegularlyLoopService;
import com.bramero.migushanpao.utils.LogFileUtil;
import com.bramero.migushanpao.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StepCounterModel {

    private StepCallback stepCallBack;
    /**
     * Last "today_step" value from the SDK since the receiver was (re)started; stop and
     * restartCounter zero it once it has been copied into the pending amount.
     */
    private long step;
    private BroadcastReceiver stepReceiver;
    private SimpleDateFormat dateFormat;

    /**
     * The receiver schedules an upload only when step is above this, e.g. 11 schedules one and 10
     * does not.
     */
    private static final int MIN_STEP_UPDATE = 10;
    /**
     * In-memory copy of the persisted pending amount, i.e. steps sent but not yet confirmed;
     * getStep adds it to the total.
     */
    private long updateingStep;
    /**
     * Keeps the receiver from scheduling more than one delayed upload; updateStep clears it, and
     * the receiver or a failed upload sets it.
     */
    private boolean taskRunning = false;

    private static final String KEY_NET_SAVE_STEP = "key_net_save_step";
    private static final String KEY_TEMP_SAVE_STEP = "key_temp_save_step";
    private static final String KEY_STEP_PERSON_INFO = "key_step_person_info";
    private static final String KEY_STEP_SWITCH = "key_step_switch";
    private static final String KEY_STEP_LOCAL = "key_step_local";
    private static final String KEY_TEMP_STEP = "key_temp_step";

    private static final String appKey = "YOUR_APP_KEY";

    /**
     * The callback is dropped first so the final upload's notifications don't reach it; step is
     * zeroed only after updateStep, which reads step synchronously into the amount it sends.
     */
    public void stop() {
        unregisterCallback(stepCallBack);
        updateStep(null);
        stopCounter();
        step = 0;
    }

    public void disableCount() {
        // The switch is stored as off before stopping, so a later init call (e.g. from
        // restartCounter) won't register the receiver again.
        setStepSwitch(false);
        stop();
    }

    public void enableCount() {
        setStepSwitch(true);
        init();
    }

    /**
     * 启动计步
     */
    public void start() {
        // Only when counting is on are the SDK and receiver restarted and any pending amount left
        // from an unconfirmed upload resent. Person info is fetched either way.
        if (getStepSwitch()) {
            init();
            long updatingStep = getUpdatingStep();
            if (updatingStep > 0) {
                updateStep(null);
            }
        }
        getPersionInfoByNet();
    }

    /**
     * 更新步数到服务器
     *
     * @param loadSuccess
     */
    public void update(IOnLoadSuccess loadSuccess) {
        updateStep(loadSuccess);
        // Restarting clears the SDK data and zeroes step; this loses nothing because updateStep
        // has already copied step into the pending amount.
        restartCounter();
    }

    /**
     * 间隔时间更新步数
     */
    public void loopUpdate() {
        update(null);
    }

    public void registerCallback(StepCallback stepCallBack) {
        this.stepCallBack = stepCallBack;
    }

    public void unregisterCallback(StepCallback stepCallBack) {
        if (this.stepCallBack == stepCallBack) {
            this.stepCallBack = null;
        }
    }

    /**
     * 设置个人信息到服务器
     *
     * @param personInfo
     * @param listener
     */
    public void setPersonInfo(StepPersonInfo personInfo, IRequestListener listener) {
        RequestFactor.requestAES(listener, personInfo, "3155");
    }

    public void setPersonInfo(String json) {
        // Stores the raw JSON; getPersonInfo parses it back and returns null when nothing has been
        // stored.
        getSharedPreferences().edit().putString(KEY_STEP_PERSON_INFO, json).apply();
    }

    public StepPersonInfo getPersonInfo() {
        String infoString = getPersonInfoString();
        if (StringUtil.isNotEmpty(infoString)) {
            return JSON.parseObject(infoString, StepPersonInfo.class);
        }
        return null;
    }

    /**
     * 分页获取步数排行
     *
     * @param page
     * @param row
     */
    public void getStepCharts(int page, int row, IRequestListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("row", row);
        params.put("corpId", Constant.corpID);
        RequestFactor.requestAES(listener, params, "3152");
    }

    /**
     * 获取点赞排名榜
     *
     * @param listener
     */
    public void getLikeCharts(IRequestListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("stepDate", getStringDateShort());
        params.put("corpId", Constant.corpID);
        RequestFactor.requestAES(listener, params, "3158");
    }

    /**
     * Builds a new formatter on each call and returns today's date as year-month-day with dashes.
     */
    private static String getStringDateShort() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(currentTime);
    }

    /**
     * 获取一周内的排名
     *
     * @param listener
     */
    public void getWeekStep(IRequestListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("telNum", Constant.loginName);
        params.put("corpId", Constant.corpID);
        RequestFactor.requestAES(listener, params, "3153");
    }

    /**
     * 设置点赞列表
     *
     * @param likeList
     * @param listener
     */
    public void setLikeUpload(String likeList, IRequestListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("likeList", likeList);
        params.put("stepDate", getStringDateShort());
        params.put("corpId", Constant.corpID);
        RequestFactor.requestAES(listener, params, "3156");
    }

    private StepCounterModel() {
        // Private, so the only instance is the one held by the holder class; createKey uses this
        // formatter to date-stamp keys.
        dateFormat = new SimpleDateFormat("yyyyMMDD");
    }

    public static StepCounterModel getInstance() {
        return StepCounterModelHolder.model;
    }

    /**
     * JVM class initialization creates the instance once, on the first getInstance call.
     */
    private static class StepCounterModelHolder {
        public static StepCounterModel model = new StepCounterModel();
    }

    /**
     * 获取步数
     *
     * @return 当前步数、上传中步数与服务器步数之和
     */
    public long getStep() {
        long serviceStep = getServiceStep();
        Log.i("step--->", "" + step);
        Log.i("getTempStep--->", "" + getTempStep());
        // A nonzero live count above the stored temp value wins. Otherwise, e.g. after a restart
        // left step at 0, step is restored from the temp value saved by setTempStepDefault. Either
        // way the temp value is cleared. Example: step 0, temp 250, pending 100, server 1000 gives
        // step 250 and a total of 1350.
        if (step != 0 && step > getTempStep()) {
            setTempStep(0L);
        } else {
            step = getTempStep();
            setTempStep(0L);
        }
        long total = step + updateingStep + serviceStep;
        Log.i("step--->", "" + step);
        Log.i("updateingStep--->", "" + updateingStep);
        Log.i("serviceStep--->", "" + serviceStep);
        Log.i("total--->", "" + total);
        return total;
    }

    public void setTempStepDefault() {
        // Saves the live count under the key shared by all accounts, so getStep can restore it
        // after the in-memory value is lost.
        getLocalPreferences().edit().putLong(createKey(KEY_TEMP_STEP), step).apply();
    }

    private void setTempStep(long tempStep) {
        getLocalPreferences().edit().putLong(createKey(KEY_TEMP_STEP), tempStep).apply();
    }

    private String getPersonInfoString() {
        return getSharedPreferences().getString(KEY_STEP_PERSON_INFO, null);
    }

    public long getServiceStep() {
        return getSharedPreferences().getLong(createKey(KEY_NET_SAVE_STEP), 0);
    }

    public void saveServiceStep(long serviceStep) {
        getSharedPreferences().edit().putLong(createKey(KEY_NET_SAVE_STEP), serviceStep).apply();
    }

    private long getTempStep() {
        return getLocalPreferences().getLong(createKey(KEY_TEMP_STEP), 0L);
    }

    private long getLocalStep() {
        return getSharedPreferences().getLong(createKey(KEY_STEP_LOCAL), 0L);
    }

    private void setLocalStep(long localStep) {
        getSharedPreferences().edit().putLong(createKey(KEY_STEP_LOCAL), localStep).apply();
    }

    /**
     * Adds to today's running total of steps counted on this device; updateStep compares that
     * total with the server's.
     */
    private void addLocalStep(long step) {
        long localStep = getLocalStep();
        localStep += step;
        setLocalStep(localStep);
    }

    private void notifyStepChanged() {
        if (stepCallBack != null) {
            stepCallBack.onStepChange(getStep());
        }
    }

    /**
     * This file is per login name, so accounts keep separate server counts, pending steps, local
     * running totals and switch state.
     */
    private SharedPreferences getSharedPreferences() {
        return Constant.getWeiXinService.getSharedPreferences(StepCounterModel.class.getName() + Constant.loginName, Context.MODE_PRIVATE);
    }

    /**
     * This file is shared by all accounts and holds the temp step.
     */
    private SharedPreferences getLocalPreferences() {
        return Constant.getWeiXinService.getSharedPreferences(StepCounterModel.class.getName(), Context.MODE_PRIVATE);
    }

    private void stopCounter() {
        // Exceptions are caught so that stepReceiver is still nulled, which lets init register a
        // fresh receiver later.
        if (stepReceiver != null) {
            try {
                StepManager.clearCurrentStepData();
                Constant.application.unregisterReceiver(stepReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            stepReceiver = null;
        }
    }

    private void restartCounter() {
        stopCounter();
        init();
        // Zeroed after init because stopCounter already cleared the SDK's current step data.
        step = 0L;
    }

    private void init() {
        // SDK setup runs on every call, but a receiver is registered only when none exists and
        // counting is switched on.
        StepManager.init(Constant.application, appKey, false);
        StepManager.switchToStepModeAuto();
        if (stepReceiver == null && getStepSwitch()) {
            initBroadcastReceiver();
        }
    }

    private long getUpdatingStep() {
        // Also refreshes the in-memory field as a side effect.
        updateingStep = getSharedPreferences().getLong(createKey(KEY_TEMP_SAVE_STEP), 0L);
        return updateingStep;
    }

    private void saveUpdatingStep(long updatingStep) {
        this.updateingStep = updatingStep;
        getSharedPreferences().edit().putLong(createKey(KEY_TEMP_SAVE_STEP), updatingStep).apply();
    }

    private void initBroadcastReceiver() {
        stepReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "android.intent.action.NOTIFY_SDK_STEP_CHANGE":
                        int todayStep = intent.getIntExtra("today_step", 0);
                        int targetSteps = intent.getIntExtra("target_step", 0);
                        // The SDK's today count replaces step rather than being added to it.
                        step = todayStep;
                        notifyStepChanged();
                        if (MIN_STEP_UPDATE < step && !taskRunning) {
                            RegularlyLoopService.uploadStepDelayTask();
                            taskRunning = true;
                        }
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.NOTIFY_SDK_STEP_CHANGE");
        // From API 33 the receiver is registered as not exported, so other apps' broadcasts of
        // this action are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Constant.application.registerReceiver(stepReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            Constant.application.registerReceiver(stepReceiver, filter);
        }
    }

    private String createKey(String key) {
        // E.g. key_step_local followed by the formatted date, so the same base key maps to a
        // separate preference each day.
        String timeStr = dateFormat.format(new Date());
        return String.format("%s%s", key, timeStr);
    }

    public boolean getStepSwitch() {
        // Defaults to true, so counting is on for an account that has never stored a choice.
        return getSharedPreferences().getBoolean(KEY_STEP_SWITCH, true);
    }

    private void setStepSwitch(boolean bool) {
        getSharedPreferences().edit().putBoolean(KEY_STEP_SWITCH, bool).apply();
    }

    private void getPersionInfoByNet() {
        Map<String, Object> params = new HashMap<>();
        params.put("telNum", Constant.loginName);
        RequestFactor.requestAES(new IRequestListener() {
            @Override
            public void onSuccess(Object object) {
                // Stores the response's string form as the person info; on failure nothing changes
                // and the earlier info stays.
                setPersonInfo(object.toString());
            }

            @Override
            public void onFailed(Object object) {

            }
        }, params, "3154");
    }

    private void updateStep(final IOnLoadSuccess loadSuccess) {
        // Cleared so that the receiver can schedule the next delayed upload.
        taskRunning = false;
        long updatingStep = getUpdatingStep();
        // The live count plus the stored pending amount, e.g. step 40 and pending 60 send 100. It
        // is saved before the request, so if no response arrives the amount is resent on the next
        // start.
        long _step = step + updatingStep;
        saveUpdatingStep(_step);
        StepGaugeBean bean = new StepGaugeBean();
        bean.setSteps(_step);
        bean.setTelnum(Constant.loginName);
        // Wraps the parsed person info, which is null when none is stored; the calorie value is
        // then scaled by 1000.
        StepPersonInfo personInfo = new DefaultPersonInfo(getPersonInfo());
        double v = StepUtil.stepToCalorie(personInfo.getWeight(), personInfo.getHeight(), _step, personInfo.getSex() == 1);
        bean.setCarol(v * 1000.0);
        bean.setMileage(StepUtil.stepToDistances(personInfo.getHeight(), _step, personInfo.getSex() == 1));
        // Only the live count goes into the local total; the pending part was added when it was
        // live earlier.
        addLocalStep(step);
        LogFileUtil.getInstance().writeMyLog("step =" + step, "step");
        LogFileUtil.getInstance().writeMyLog("_step =" + _step, "step");
        RequestFactor.requestAES(new IRequestListener() {
            @Override
            public void onSuccess(Object object) {
                StepGaugeBean serviceBean = JSON.toJavaObject((JSON) object, StepGaugeBean.class);
                long localStep = getLocalStep();
                long serviceStep = serviceBean.getSteps();
                saveServiceStep(serviceStep);
                LogFileUtil.getInstance().writeMyLog("serviceStep =" + serviceStep, "step");
                LogFileUtil.getInstance().writeMyLog("localStep =" + localStep, "step");
                Log.i("serviceStep--->",""+serviceStep);
                Log.i("localStep--->",""+localStep);
                //比较步数
                if (localStep > serviceStep) {
                    saveUpdatingStep(localStep - serviceStep);
                    updateStep(loadSuccess);
                    if (stepReceiver != null) {
                        restartCounter();
                    }
                } else {
                    // The server has caught up, so nothing stays pending and the caller is told
                    // the upload finished.
                    saveUpdatingStep(0L);
                    notifyFinish();
                }
                setTempStep(0L);
                notifyStepChanged();
            }

            @Override
            public void onFailed(Object object) {
                // The pending amount stays stored for the scheduled retry, and the flag keeps the
                // receiver from scheduling another one.
                RegularlyLoopService.uploadStepDelayTask();
                taskRunning = true;
                notifyFinish();
            }

            private void notifyFinish() {
                if (loadSuccess != null) {
                    loadSuccess.onLoadSuccess();
                }
            }
        }, bean, "3151");
    }
}
