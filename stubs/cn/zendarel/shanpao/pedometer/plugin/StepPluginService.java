// Stand-in for the pedometer plugin (the binary libpedometer.so that StepManager loads as an APK; not to
// be had). StepService loads this class by name through the plugin class loader, whose parent finds it
// here. It counts today's steps from Android's step-counter or step-detector sensor, keeps them in the
// SDK's preferences, and reports each change with the broadcast and extras StepManager names. Its
// server calls (guest id, uploads, update checks) stay the base class's no-ops: there is no server.
package cn.zendarel.shanpao.pedometer.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cn.zendarel.shanpao.pedometerlib.StepManager;
import cn.zendarel.shanpao.pedometerlib.core.BasePluginService;
import cn.zendarel.shanpao.pedometerlib.utils.StepConstant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StepPluginService extends BasePluginService implements SensorEventListener {
    public static final String ACTION_STEP_CHANGE = "android.intent.action.NOTIFY_SDK_STEP_CHANGE";
    private static final String KEY_TODAY = "today_date";
    private static final String KEY_TODAY_STEP = "today_step";
    private static final String KEY_TARGET_STEP = "target_step";
    private static final String KEY_LAST_COUNTER = "last_counter";

    private SensorManager sensorManager;

    private SharedPreferences prefs() {
        return that.getSharedPreferences(StepConstant.SP_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        dealActionSensorChanged(getSettingSensorType(that));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public int getSettingSensorType(Context context) {
        return prefs().getInt(StepConstant.SENSOR_TYPE, StepManager.STEP_MODE_AUTO);
    }

    /** Listens to the sensor the mode asks for: the detector to save power, else the counter. */
    @Override
    public void dealActionSensorChanged(int mode) {
        prefs().edit().putInt(StepConstant.SENSOR_TYPE, mode).apply();
        if (sensorManager == null) {
            sensorManager = (SensorManager) that.getSystemService(Context.SENSOR_SERVICE);
        }
        sensorManager.unregisterListener(this);
        int first = mode == StepManager.STEP_MODE_SAVE_POWER ? Sensor.TYPE_STEP_DETECTOR : Sensor.TYPE_STEP_COUNTER;
        int second = first == Sensor.TYPE_STEP_COUNTER ? Sensor.TYPE_STEP_DETECTOR : Sensor.TYPE_STEP_COUNTER;
        Sensor sensor = sensorManager.getDefaultSensor(first);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(second);
        }
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            addSteps(event.values.length);
            return;
        }
        // The counter gives all steps since boot: the steps are what it gained since the last value.
        long value = (long) event.values[0];
        long last = prefs().getLong(KEY_LAST_COUNTER, -1L);
        prefs().edit().putLong(KEY_LAST_COUNTER, value).apply();
        if (last >= 0) {
            addSteps(value >= last ? value - last : value); // a lower value means the phone restarted
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    @Override
    public int getTodaySteps() {
        SharedPreferences p = prefs();
        return today().equals(p.getString(KEY_TODAY, "")) ? p.getInt(KEY_TODAY_STEP, 0) : 0;
    }

    private void addSteps(long steps) {
        if (steps <= 0) {
            return;
        }
        int total = (int) (getTodaySteps() + steps);
        prefs().edit().putString(KEY_TODAY, today()).putInt(KEY_TODAY_STEP, total).apply();
        Intent intent = new Intent(ACTION_STEP_CHANGE).setPackage(that.getPackageName());
        intent.putExtra(StepManager.NOTIFICATION_TODAY_STEP, total);
        intent.putExtra(StepManager.NOTIFICATION_TARGET_STEP, prefs().getInt(KEY_TARGET_STEP, 0));
        that.sendBroadcast(intent);
    }

    @Override
    public void setTodayTargetSteps(int target) {
        prefs().edit().putInt(KEY_TARGET_STEP, target).apply();
    }

    /** Counting starts again from 0; the counter's last value stays as the base. */
    @Override
    public void clearStepData() {
        prefs().edit().putString(KEY_TODAY, today()).putInt(KEY_TODAY_STEP, 0).apply();
    }

    @Override
    public void onDestroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.onDestroy();
    }
}
