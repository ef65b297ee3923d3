/*
 * Drives step counting end to end under Robolectric. Each test builds a fresh StepTestHost,
 * registers a step-counter sensor, signs in, starts the pedometer service by hand and then feeds
 * cumulative counter values through the shadow sensor manager. Totals are checked on
 * StepCounterModel and, after uploads, on the server's steps rows for today. tearDown stops the
 * host, which first waits for every step- request thread, so no upload answers into the next test.
 */
package com.bramero.migushanpao.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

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
        // Built first because its constructor clears StepCounterModel's static fields and
        // StepService's instance left over from the previous test.
        host = new StepTestHost();
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        // The shadow manager starts with no sensors, so counter's getDefaultSensor lookup finds
        // this one only because it is added here.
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
        // init may start other services too, so started services are skipped until the one
        // carrying the start action; if none carries it, the queue runs out and the test fails on
        // the null.
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!StepConstant.ACTION_STEP_START.equals(start.getAction()));
        // Robolectric only records started services, so the service is created and handed the
        // intent here (flags 0, start id 1), as the system would.
        Robolectric.buildService(StepService.class, start).create().startCommand(0, 1);
    }

    private void counter(float value) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // One event carries a single cumulative value to every registered listener; the idle then
        // runs main-looper work it posted, so the model is current on return.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{value}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stepsFromTheStepCounterReachTheModel() {
        startPedometer();
        counter(5000);   // the counter's value since boot is only the base
        counter(5030);
        counter(5042);

        // Whether the middle reading is added as a delta (30 + 12) or skipped, the total is 5042 −
        // 5000 = 42.
        assertEquals(42, StepCounterModel.getInstance().getStep());
    }

    @Test
    public void stepsOfAFailedUploadGoUpWithTheNextOne() throws Exception {
        startPedometer();
        counter(5000);
        counter(5042);
        // With a key the server does not hold, this upload cannot be stored; the callback runs
        // anyway, which is all the wait needs.
        host.aesKey = "a-session-key-the-server-does-not-know";
        final boolean[] failed = {false};
        StepCounterModel.getInstance().update(() -> failed[0] = true);
        StepTestHost.await(() -> failed[0]);
        counter(5050);  // counting starts again from the last value after each upload

        host.aesKey = host.login.aesKey;
        final boolean[] done = {false};
        StepCounterModel.getInstance().update(() -> done[0] = true);
        StepTestHost.await(() -> done[0]);

        // The 42 steps of the failed upload and the 8 counted since (5050 − 5042) arrive together
        // as 50, so the failed batch was not lost.
        assertEquals(50, host.row("steps", "13800000001").getLongValue("steps"));
        assertEquals(50, StepCounterModel.getInstance().getStep());
    }

    @Test
    public void theNextAccountOnThePhoneGetsOnlyItsOwnSteps() throws Exception {
        startPedometer();
        counter(5000);
        counter(5042);
        final boolean[] first = {false};
        StepCounterModel.getInstance().update(() -> first[0] = true);
        StepTestHost.await(() -> first[0]);

        // another user signs in on the same phone the same day and walks on
        host.aesKey = host.server.state.newLogin("13800000006").aesKey;
        // Called directly because host.init always signs in the first user.
        new com.bramero.migushanpao.ShanpaoInit(RuntimeEnvironment.getApplication(), "13800000006", "周六", "20006",
                "10002", "", "com.bramero.ochat", "1.0", host);
        counter(5050);
        final boolean[] done = {false};
        StepCounterModel.getInstance().update(() -> done[0] = true);
        StepTestHost.await(() -> done[0]);

        // The first user keeps the 42 uploaded before the switch; only 5050 − 5042 = 8 goes to the
        // second.
        assertEquals(42, host.row("steps", "13800000001").getLongValue("steps"));
        assertEquals(8, host.row("steps", "13800000006").getLongValue("steps"));
    }
}
