/*
 * Static facade for the pedometer. init saves the app key, turns a bundled plugin archive into a
 * loadable file behind a cached DexClassLoader, and starts StepService from the main process with
 * an intent that carries the plugin path and version code. Almost every other public method first
 * checks that StepService has published its running instance, then forwards the call to it. When
 * there is no instance they return a neutral value: 0, null, STEP_MODE_AUTO or the caller's
 * default. The static context and app key come only from init, so init must run before plugin
 * loading, startStepServiceWithStartAction or getStepDataByDate, all of which read them.
 */
package cn.zendarel.shanpao.pedometerlib;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import cn.zendarel.shanpao.pedometerlib.callback.ResposeCallBack;
import cn.zendarel.shanpao.pedometerlib.callback.StepCallback;
import cn.zendarel.shanpao.pedometerlib.entity.UserStepInfoEntity;
import cn.zendarel.shanpao.pedometerlib.utils.DeviceUtil;
import cn.zendarel.shanpao.pedometerlib.utils.PLog;
import cn.zendarel.shanpao.pedometerlib.utils.PluginUtil;
import cn.zendarel.shanpao.pedometerlib.utils.SoLibManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class StepManager {


    /**
     * Mode codes passed to StepService.dealActionSensorChanged; STEP_MODE_AUTO is also the
     * fallback from getSettingSensorType when no service instance exists.
     */
    public static final int STEP_MODE_AUTO = 1;
    public static final int STEP_MODE_NORMAL = 2;
    public static final int STEP_MODE_SAVE_POWER = 3;
    public static final int STEP_MODE_EXTREME_SAVE_POWER = 4;
    public static final int STEP_MODE_DEVICE_HEALTH = 5;

    /**
     * Set only by init; loadPlugin, getDexClassLoader, startStepServiceWithStartAction and
     * getStepDataByDate dereference it, so they depend on init having run first.
     */
    private static Context mContext;
    /**
     * Written by init and sent in the start intent and in step-data queries.
     */
    private static String mAppkey = "";


    public static final String NOTIFICATION_TODAY_STEP = "today_step";
    public static final String NOTIFICATION_TARGET_STEP = "target_step";

    /**
     * Created on first getInstance call; the instance owns the class loader cache and the native
     * library directory used for the plugin.
     */
    private static StepManager STEP = null;
    private String mNativeLibDir = null;

    /**
     * Keyed by package name; getDexClassLoader returns the stored loader, so one package gets at
     * most one loader per process.
     */
    private final HashMap<String, DexClassLoader> mClassLoaderHolder = new HashMap<String, DexClassLoader>();

    public static StepManager getInstance() {
        if (STEP == null) {
            STEP = new StepManager();
        }
        return STEP;
    }


    /**
     * Returns true for any non-null context; no sensor is checked.
     */
    public static boolean isSupportStepNormal(Context context) {

        if (context == null) {
            return false;
        }

        return true;
    }


    /**
     * True only when DeviceUtil reports a step detector sensor.
     */
    public static boolean isSupportStepSavePower(Context context) {

        if (context == null) {
            return false;
        }

        return DeviceUtil.isSupportStepDetectorSensor(context);
    }


    /**
     * True only when DeviceUtil reports a step counter sensor.
     */
    public static boolean isSupportStepExtremeSavePower(Context context) {

        if (context == null) {
            return false;
        }

        return DeviceUtil.isSupportStepCounterSensor(context);
    }


    /**
     * Kept normalized by setUserIdentity: null or whitespace-only input becomes the empty string.
     */
    private static String mUserIdentity = "";


    /**
     * Like the other switch methods, this does nothing when StepService has not published an
     * instance.
     */
    public static void switchToStepModeNormal() {

        if (!verifyStepServiceRunningState()) {
            return;
        }

        StepService.getInstance().dealActionSensorChanged(STEP_MODE_NORMAL);
    }

    public static void switchToStepModeSavePower() {

        if (!verifyStepServiceRunningState()) {
            return;
        }
        StepService.getInstance().dealActionSensorChanged(STEP_MODE_SAVE_POWER);
    }


    public static void switchToStepModeDevice() {

        if (!verifyStepServiceRunningState()) {
            return;
        }

        StepService.getInstance().dealActionSensorChanged(STEP_MODE_DEVICE_HEALTH);
    }


    public static void switchToStepModeExtremeSavePower() {

        if (!verifyStepServiceRunningState()) {
            return;
        }
        StepService.getInstance().dealActionSensorChanged(STEP_MODE_EXTREME_SAVE_POWER);
    }

    public static void switchToStepModeAuto() {

        if (!verifyStepServiceRunningState()) {
            return;
        }

        StepService.getInstance().dealActionSensorChanged(STEP_MODE_AUTO);

        PLog.p("StepManager switchToStepModeAuto1");
    }

    /**
     * Returns 0 when no service is running, and StepService also returns 0 while no plugin is
     * attached.
     */
    public static int getTodaySteps() {

        if (!verifyStepServiceRunningState()) {
            return 0;
        }

        return StepService.getInstance().getTodaySteps();
    }

    public static int getUserCalorie(float userHeight, float userWeight) {
        if (!verifyStepServiceRunningState()) {
            return 0;
        }

        return StepService.getInstance().getUserStepCalorie(userHeight, userWeight);
    }

    public static void initTodaySteps(int totalSteps) {

        if (!verifyStepServiceRunningState()) {
            return;
        }

        StepService.getInstance().initTodaySteps(totalSteps);
    }

    public static void setTodaySteps(int totalSteps) {

        if (!verifyStepServiceRunningState()) {
            return;
        }

        StepService.getInstance().setTodaySteps(totalSteps);
    }


    public static void clearCurrentStepData() {

        if (!verifyStepServiceRunningState()) {
            return;
        }

        StepService.getInstance().clearStepData();
    }


    /**
     * Without a running service this reports STEP_MODE_AUTO.
     */
    public static int getSettingSensorType(Context mActivity) {

        if (!verifyStepServiceRunningState()) {
            return StepManager.STEP_MODE_AUTO;
        }

        return StepService.getInstance().getSettingSensorType(mActivity);
    }


    /**
     * Without a running service the caller's type comes back unchanged; a running service with no
     * plugin returns STEP_MODE_AUTO instead.
     */
    public static int getSettingSensorType(Context context, int type) {

        if (!verifyStepServiceRunningState()) {
            return type;
        }

        return StepService.getInstance().getSettingSensorType(context, type);
    }


    public static int getDistance() {

        if (!verifyStepServiceRunningState()) {
            return 0;
        }

        return StepService.getInstance().getDistance();
    }


    /**
     * The identity is stored only when the service is running; otherwise mUserIdentity keeps its
     * previous value.
     */
    public static void userIdentityChanged(String user_identity) {

        if (!verifyStepServiceRunningState()) {
            return;
        }

        setUserIdentity(user_identity);
        StepService.getInstance().userIdentityChanged(mUserIdentity);
    }


    public static String getUserIdentity() {
        return mUserIdentity;
    }

    private static void setUserIdentity(String user_identity) {
        // Trimming catches blank input, e.g. "   " is stored and forwarded as "".
        if (user_identity == null || "".equals(user_identity.trim())) {
            mUserIdentity = "";
        } else {
            mUserIdentity = user_identity;
        }
    }


    /**
     * Starts NotificationCloseService and adds the notify_id extra only for positive ids;
     * StepService passes 1500, the same id it uses for its foreground notification.
     */
    @TargetApi(18)
    public static void runNotificationCloseService(Context mContext, int notifyId) {

        if (mContext == null) {
            return;
        }

        Intent closeService = new Intent(mContext, NotificationCloseService.class);
        if (notifyId > 0) {
            closeService.putExtra("notify_id", notifyId);
        }
        mContext.startService(closeService);
    }


    /**
     * Runs in order: store context and key, persist app_key, load the plugin archive, then start
     * the service only in the main process.
     */
    public static void init(Context context,final String appKey,boolean sticky){

        mContext = context;
        mAppkey = appKey;

        // commit writes synchronously, so app_key is stored in "pedometer_sdk" before the plugin
        // is loaded.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("pedometer_sdk", Context.MODE_PRIVATE).edit();
        editor.putString("app_key",appKey);
        editor.commit();

        // copy is false, so copySoLib is skipped; p is the path returned by PluginUtil.soToApk and
        // later becomes the plugin_path extra.
        String p  = StepManager.getInstance().loadPlugin("libpedometer.apk", false);

        String pname = context.getPackageName();
        // Null when no running process matches this pid; equals then fails and the service is not
        // started.
        String p_name = getCurProcessName(context);

        // only start the service from the main process
        if(pname.equals(p_name)){
            StepManager.startStepServiceWithStartAction(context,p,sticky);
        }

    }



    /**
     * Matches the current pid against the running app processes and returns that process name, or
     * null if none matches.
     */
    private static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {

            if (process.pid == pid) {

                return process.processName;
            }
        }
        return null;
    }

    public static void startStepService(Context context) {

        if (context == null) {
            return;
        }

        Intent service = new Intent(context, StepService.class);

        context.startService(service);
    }


    /**
     * Plugin package info is read through the static context from init, not the context argument.
     * getStartIntent records the foreground flag before startService so that StepService.onCreate
     * can read it.
     */
    public static void startStepServiceWithStartAction(Context context,String path,boolean forgeground) {

        if (context == null) {
            return;
        }

        PackageInfo packageInfo = PluginUtil.getPluginPackageInfo(mContext, path);

        // No plugin archive to read (its file could not be copied): version code 0.
        int versionCode = packageInfo == null ? 0 : packageInfo.versionCode;
        Intent startIntent = StepService.getStartIntent(context,mAppkey,versionCode,path,forgeground);

        context.startService(startIntent);

        PLog.p("--startService packageInfo.versionCode="+versionCode);

    }


    public static void registerCallback( StepCallback mStepCallback) {

        if (!verifyStepServiceRunningState()) {
            return;
        }

        StepService.getInstance().registerCallback(mStepCallback);
    }


    public static void unregisterCallback( StepCallback mStepCallback) {

        if (!verifyStepServiceRunningState()) {
            return;
        }

        StepService.getInstance().unregisterCallback(mStepCallback);
    }

    /**
     * Nothing happens and the callback is never called when no service runs. An empty stored guest
     * id makes StepService request a guest id instead of querying, so the callback is not called
     * on that path either.
     */
    public static void getStepDataByDate(long start_time, long end_time,final ResposeCallBack callBack){

        if (!verifyStepServiceRunningState()) {
            return;
        }

        // The same preferences file that init and StepService write to; guest_id defaults to ""
        // until StepService saves one.
        SharedPreferences preferences = mContext.getSharedPreferences("pedometer_sdk", Context.MODE_PRIVATE);

        String guest_id = preferences.getString("guest_id","");

        StepService.getInstance().getStepDataBydate(mAppkey,guest_id,start_time,end_time,callBack);

    }

    /**
     * Deletes every entry whose absolute path contains "libpedometer" from the app-private
     * "sdk_plugins" and "dex" directories.
     */
    private void clearPluginOldCache(){

        if(mContext!=null){
            File plugin = mContext.getDir("dex", Context.MODE_PRIVATE);
            File plugin1 = mContext.getDir("sdk_plugins", Context.MODE_PRIVATE);
            if(plugin1.exists()&&plugin1.isDirectory()){
                File[] fileList1 = plugin1.listFiles();
                for(File file: fileList1){
                    String path = file.getAbsolutePath();
                    if(!TextUtils.isEmpty(path)&&path.contains("libpedometer")){
                        file.delete();
                    }
                }
            }
            if(plugin.exists()&&plugin.isDirectory()){
                File[] fileList = plugin.listFiles();
                for(File file: fileList){
                    String path = file.getAbsolutePath();
                    if(!TextUtils.isEmpty(path)&&path.contains("libpedometer")){
                        file.delete();
                    }
                }
            }
        }
    }


    /**
     * Calls StepService.onDestroy directly, which clears the published instance and passes
     * onDestroy on to the plugin.
     */
    public static void destroy() {

        if (!verifyStepServiceRunningState()) {
            return;
        }

        StepService.getInstance().onDestroy();
    }


    public static long getEffectiveStepTimeInMillis() {

        if (!verifyStepServiceRunningState()) {
            return 0L;
        }

        return StepService.getInstance().getEffectiveStepTimeInMillis();
    }

    public static void setTodayTargetSteps(int todayTargetSteps) {
        if (!verifyStepServiceRunningState()) {
            return;
        }

        StepService.getInstance().setTodayTargetSteps(todayTargetSteps);
    }

    /**
     * Null means either no running service or no attached plugin.
     */
    public static List<UserStepInfoEntity> getUnUnloadedStepData(Context context) {
        if (!verifyStepServiceRunningState()) {
            return null;
        }

        return StepService.getInstance().getUnUnloadedStepData(context);
    }

    public static void updateCurrentSteps() {

        if (!verifyStepServiceRunningState()) {
            return;
        }

        StepService.getInstance().updateCurrentSteps();
    }

    public static void showStepNotification() {
        if (!verifyStepServiceRunningState()) {
            return;
        }

        StepService.getInstance().showStepNotification();
    }


    //如果mService==null直接终止
    public static boolean verifyStepServiceRunningState() {

        // Checks only the static instance set in onStartCommand; the plugin may still be
        // unattached, so forwarded calls can still return defaults.
        return StepService.getInstance() != null;
    }


    //执行加载插件操作。
    private String loadPlugin(String fileName,boolean copy){



        // The app-private "pluginlib" directory becomes mNativeLibDir, where copySoLib places
        // native libraries.
        File cacheDir = mContext.getDir("pluginlib", Context.MODE_PRIVATE);

        mNativeLibDir = cacheDir.getAbsolutePath();

        PLog.p("mNativeLibDir=" + mNativeLibDir);

        // The returned path serves both as the class loader source and as init's plugin path.
        String p = PluginUtil.soToApk(mContext, fileName);

        // Keyed by the host package name, so a later loadPlugin call reuses the first loader even
        // if p differs.
        getDexClassLoader(mContext.getPackageName(), p);

        if (copy) {
            copySoLib(p);
        }

        return p;


    }


    /**
     * On a cache miss it builds a loader over pathApk, with the private "dex" directory for
     * optimized output, no native library path and the host class loader as parent, then caches
     * it.
     */
    public DexClassLoader getDexClassLoader(String packageName, String pathApk) {
        DexClassLoader mDexLoader = mClassLoaderHolder.get(packageName);
        if (mDexLoader != null) {
            PLog.p("mClassLoaderHolder.get(name)=" + mDexLoader);
            return mDexLoader;
        }

        File optimizedDir = mContext.getDir("dex", Context.MODE_PRIVATE);
        String optimizeDir = optimizedDir.getAbsolutePath();

        mDexLoader = new DexClassLoader(pathApk, optimizeDir, null, mContext.getClassLoader());
        mClassLoaderHolder.put(packageName, mDexLoader);

        PLog.p("success loaded=" + mDexLoader);

        return mDexLoader;
    }


    /**
     * Exceptions are logged and swallowed, so loadPlugin still returns its path.
     */
    private void copySoLib(String path) {
        try {
            SoLibManager.getSoLoader().copyPluginSoLib(mContext, path, mNativeLibDir);
        } catch (Exception e) {
            PLog.p(e.toString());
        }
    }

}
