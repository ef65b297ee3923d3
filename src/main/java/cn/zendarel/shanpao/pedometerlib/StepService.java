/*
 * Android service that hosts the step-counting plugin. The plugin object arrives through attach
 * and is kept in remoteService. Every public step method forwards to remoteService and returns a
 * default or does nothing while it is null. onStartCommand passes the start intent to
 * ServiceProxyImpl, publishes this instance for StepManager, asks the plugin for a guest id and
 * for a plugin update check, then forwards the command. A successful guest-id reply stores
 * guest_id and sync_period in "pedometer_sdk" and triggers a device info upload. The static
 * isForeground flag is set by getStartIntent before the system creates the service and is read in
 * onCreate.
 */
package cn.zendarel.shanpao.pedometerlib;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.zendarel.shanpao.pedometerlib.callback.ResposeCallBack;
import cn.zendarel.shanpao.pedometerlib.callback.StepCallback;
import cn.zendarel.shanpao.pedometerlib.core.ServiceAttachable;
import cn.zendarel.shanpao.pedometerlib.core.ServicePlugin;
import cn.zendarel.shanpao.pedometerlib.core.ServiceProxyImpl;
import cn.zendarel.shanpao.pedometerlib.entity.UserStepInfoEntity;
import cn.zendarel.shanpao.pedometerlib.utils.PhoneUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StepService extends Service implements ServiceAttachable {


    /**
     * Published in onStartCommand and cleared in onDestroy only if it still refers to this
     * instance; StepManager treats non-null as running.
     */
    private static StepService mService = null;
    /**
     * Static so that the value set by getStartIntent reaches onCreate of the instance the system
     * creates afterwards.
     */
    private static boolean isForeground = false;

    /**
     * Seconds since the epoch, set only on the first plugin initialization in onStartCommand and
     * uploaded as text.
     */
    private long startTime;
    private ServicePlugin remoteService;
    private String app_key = "";
    /**
     * From the start intent, default 0; reused when getStepDataBydate has to request a guest id.
     */
    private int plugin_version_code;

    /**
     * Permits a single retry of a failed guest-id request per service instance; nothing sets it
     * back to true.
     */
    private boolean retry = true;


    public int getTodaySteps() {
        if (remoteService == null) {
            return 0;
        }
        return remoteService.getTodaySteps();
    }

    public void dealActionSensorChanged(int mode) {
        if (remoteService != null) {
            remoteService.dealActionSensorChanged(mode);
        }
    }

    public int getUserStepCalorie(float userHeight, float userWeight) {
        if (remoteService != null) {
            return remoteService.getUserStepCalorie(userWeight, userHeight);
        }
        return 0;
    }

    public void initTodaySteps(int totalSteps) {
        if (remoteService != null) {
            remoteService.initTodaySteps(totalSteps);
        }
    }

    public int getDistance() {
        if (remoteService != null) {
            return remoteService.getDistance();
        }
        return 0;
    }

    public void setTodaySteps(int totalSteps) {
        if (remoteService != null) {
            remoteService.setTodaySteps(totalSteps);
        }
    }

    public void clearStepData() {
        if (remoteService == null) {
            return;
        }

        remoteService.clearStepData();
    }

    public int getSettingSensorType(Context context) {
        if (remoteService == null) {
            return StepManager.STEP_MODE_AUTO;
        }
        return remoteService.getSettingSensorType(context);
    }

    public int getSettingSensorType(Context context, int type) {
        if (remoteService != null) {
            return remoteService.getSettingSensorType(context, type);
        }
        return StepManager.STEP_MODE_AUTO;
    }


    public void userIdentityChanged(String userIdentity) {
        if (remoteService != null) {
            remoteService.userIdentityChanged(userIdentity);
        }
    }


    public void registerCallback(StepCallback mStepCallback) {
        if (remoteService != null) {
            remoteService.registerCallback(mStepCallback);
        }
    }


    public void unregisterCallback(StepCallback mStepCallback) {
        if (remoteService != null) {
            remoteService.unregisterCallback(mStepCallback);
        }
    }

    /**
     * With an empty guest_id no query is made and the callback is not called; the guest-id request
     * started instead saves an id for later calls. Returns "" on both of these paths.
     */
    public String getStepDataBydate(final String app_key, String guest_id, long start_time, long end_time, final ResposeCallBack callBack) {
        if (remoteService == null) {
            return "service is not start!";
        }
        if (!TextUtils.isEmpty(guest_id)) {
            remoteService.getStepDataBydate(app_key, guest_id, start_time, end_time, callBack);
        } else {
            //获取guest_id;
            getGuestId(app_key, plugin_version_code);
        }

        return "";
    }

    /**
     * Public because StepManager.destroy also calls it directly; the identity check keeps a newer
     * published instance from being cleared.
     */
    public void onDestroy() {

        if (mService == this) {
            mService = null;
        }
        if (remoteService != null) {
            remoteService.onDestroy();
        }
        super.onDestroy();
    }

    public long getEffectiveStepTimeInMillis() {
        if (remoteService != null) {
            return remoteService.getEffectiveStepTimeInMillis();
        }
        return 0;
    }

    public void setTodayTargetSteps(int todayTargetSteps) {
        if (remoteService != null) {
            remoteService.setTodayTargetSteps(todayTargetSteps);
        }
    }

    public List<UserStepInfoEntity> getUnUnloadedStepData(Context context) {
        if (remoteService != null) {
            return remoteService.getUnUnloadedStepData(context);
        }
        return null;
    }

    public void updateCurrentSteps() {
        if (remoteService != null) {
            remoteService.updateCurrentSteps();
        }
    }

    public void showStepNotification() {
        if (remoteService != null) {
            remoteService.showStepNotification();
        }
    }

    public void deleteUploadedStepData(Context context, UserStepInfoEntity userStepInfo) {
        if (remoteService != null) {
            remoteService.deleteUploadedStepData(context, userStepInfo);
        }
    }


    /**
     * Besides building the intent, it sets the static isForeground flag; onStartCommand reads back
     * the app_key, plugin_version_code and plugin_path extras.
     */
    public static Intent getStartIntent(Context context, String appKey, int pluginCode, String pluginPath, boolean forgeground) {
        isForeground = forgeground;
        Intent intent = new Intent(context, StepService.class);
        intent.setAction("cn.zendarel.shanpao.pedometer.service.intent.action.START");
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("app_key", appKey);
        intent.putExtra("plugin_path", pluginPath);
        intent.putExtra("plugin_version_code", pluginCode);
        return intent;
    }

    /**
     * Initializes the plugin from the binding intent when none is attached, and returns a null
     * binder if there is still none.
     */
    public IBinder onBind(Intent intent) {

        if (remoteService == null)

            impl.init(intent);

        if (remoteService != null) {

            return remoteService.onBind(intent);
        }
        return null;
    }

    public static StepService getInstance() {
        return mService;
    }

    ServiceProxyImpl impl;

    /**
     * Each instance gets its own proxy, given this service as its ServiceAttachable.
     */
    public StepService() {
        impl = new ServiceProxyImpl(this);
    }

    /**
     * Goes foreground only if the last getStartIntent call asked for it.
     */
    public void onCreate() {
        if (isForeground) {
            startForeground();
        }
    }

    /**
     * Both branches use notification id 1500 with an empty Notification; from API 18 the close
     * service is also started with that id.
     */
    private void startForeground() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(1500, new Notification());
        } else {
            StepManager.runNotificationCloseService(getApplicationContext(), 1500);
            startForeground(1500, new Notification());
        }
    }

    /**
     * Order matters: the plugin is initialized first because getGuestId and checkPluginUpdate
     * return early without it. A null intent changes nothing.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (remoteService == null) {
                if (impl != null) {
                    impl.init(intent);
                    // Set only when the plugin is first initialized, not on later start commands.
                    startTime = System.currentTimeMillis() / 1000;

                }
            }
            mService = this;
            app_key = intent.getStringExtra("app_key");
            plugin_version_code = intent.getIntExtra("plugin_version_code", 0);
            getGuestId(app_key, plugin_version_code);
            // The app type passed to the plugin's update check is fixed at 2.
            checkPluginUpdate(intent.getStringExtra("app_key"), 2, intent.getIntExtra("plugin_version_code", 0), intent.getStringExtra("plugin_path"));
            if (remoteService != null) {
                remoteService.onStartCommand(intent, flags, startId);
            }
        }
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Sets the plugin that every forwarding method checks before calling it.
     */
    public void attach(ServicePlugin service) {
        remoteService = service;
    }

    private void checkPluginUpdate(String app_key, int app_type, int version_code, String path) {
        if (remoteService == null) {
            return;
        }
        remoteService.checkPluginUpdate(app_key, app_type, version_code, path);
    }

    /**
     * The plugin replies through the callback: a failure may trigger one retry, and a success is
     * parsed as JSON with guest_id and sync_period.
     */
    private void getGuestId(final String appKey, final int plugin_version_code) {
        if (remoteService == null) {
            return;
        }

        remoteService.getGuestId(appKey, new ResposeCallBack() {

            @Override
            public void onFailure(int statusCode, String error) {

                Log.e("stepsdk", "onFailure getGuestId : " + error);

                // retry once unless the failure code is 90000
                if (statusCode != 90000 && retry) {
                    // Cleared before the recursive call, so a second failure ends the attempts.
                    retry = false;
                    getGuestId(appKey, plugin_version_code);
                }

            }

            @Override
            public void onSuccess(int statusCode, String headers) {

                try {
                    // If either key is missing, a JSONException is logged and nothing is stored or
                    // uploaded.
                    JSONObject object = new JSONObject(headers);
                    String guest_id = object.getString("guest_id");
                    int sync_period = object.getInt("sync_period");

                    // commit is synchronous, so StepManager.getStepDataByDate can read the saved
                    // guest_id right afterwards.
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("pedometer_sdk", Context.MODE_PRIVATE).edit();

                    editor.putString("guest_id", guest_id + "");
                    editor.putInt("sync_period", sync_period);

                    editor.commit();

                    // By parameter position, source is "2", channelId gets the plugin version
                    // code, userIdentity gets the phone UUID and imie gets the device id.
                    uploadBaseInfo(appKey, PhoneUtil.getPhoneBrand(), PhoneUtil.getPhoneModel(), PhoneUtil.getPlatformVersion(), PhoneUtil.getVersionCode(getApplicationContext()) + "", "2", plugin_version_code + "", "YOUR_APP_ID", PhoneUtil.getPhoneUUID(getApplicationContext()), PhoneUtil.getDeviceId(getApplicationContext()), guest_id, startTime + "");

                } catch (JSONException e) {
                    Log.e("stepsdk", "getGuestId JSONException");
                }
            }
        });

    }

    /**
     * Does nothing while no plugin is attached.
     */
    private void uploadBaseInfo(String appKey, String phoneBrand, String phoneModel, String platformVersion, String versionCode, String source, String channelId, String appId, String userIdentity, String imie, String guestId, String startTime) {
        if (remoteService == null) {
            return;
        }

        remoteService.uploadBaseInfo(appKey, phoneBrand, phoneModel, platformVersion, versionCode, source, channelId, appId, userIdentity, imie, guestId, startTime);
    }


}
