package com.bramero.migushanpao.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.migushanpao.StepTestHost;

import cn.zendarel.shanpao.pedometerlib.StepService;
import cn.zendarel.shanpao.pedometerlib.utils.StepConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class StepCounterModelTest {
    private StepTestHost host;
    private ShadowSensorManager sensors;

    @Before
    public void setUp() throws Exception {
        host = new StepTestHost();
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The host's start of the module starts the pedometer service, as the system would run it. */
    private void startPedometer() {
        host.init();
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!StepConstant.ACTION_STEP_START.equals(start.getAction()));
        Robolectric.buildService(StepService.class, start).create().startCommand(0, 1);
    }

    private void counter(float value) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{value}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stepsFromTheStepCounterReachTheModel() {
        startPedometer();
        counter(5000);   // the counter's value since boot is only the base
        counter(5030);
        counter(5042);

        assertEquals(42, StepCounterModel.getInstance().getStep());
    }

    @Test
    public void stepsOfAFailedUploadGoUpWithTheNextOne() throws Exception {
        startPedometer();
        counter(5000);
        counter(5042);
        host.replies.put("3151", "{\"response_code\":\"9999\"}");
        StepCounterModel.getInstance().update(null);
        StepTestHost.await(() -> host.requests("3151").size() == 1);
        counter(5050);  // counting starts again from the last value after each upload

        host.replies.put("3151", "{\"response_code\":\"0000\",\"response_body\":{\"steps\":50}}");
        final boolean[] done = {false};
        StepCounterModel.getInstance().update(() -> done[0] = true);
        StepTestHost.await(() -> done[0]);

        JSONObject sent = JSON.parseObject(host.requests("3151").get(1).getString("request_body"));
        assertEquals(50, sent.getLongValue("steps"));
        assertEquals(50, StepCounterModel.getInstance().getStep());
    }
}
