package com.bramero.vwechat.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.migushanpao.R;
import com.bramero.migushanpao.StepTestHost;
import com.bramero.migushanpao.view.impl.StepActivity;
import com.bramero.vwechat.ui.im.list.MsgListActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;

import cn.zendarel.shanpao.pedometerlib.StepService;
import cn.zendarel.shanpao.pedometerlib.utils.StepConstant;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The step counter from the start as 13800000001 (张伟) against the stand-in: steps counted from the
 * sensor are reported, the ranking lists the colleagues' reported steps, a like reaches 李娜.
 */
@RunWith(RobolectricTestRunner.class)
public class StepJobTest {

    /**
     * Created anew in every setUp, so state a test writes, such as stepLikes, is not seen by the
     * next one.
     */
    private CompanyServer server;

    @Before
    public void setUp() throws Exception {
        StepTestHost.resetStepModule();
        // counter() looks the sensor up with getDefaultSensor by type, so it has to be registered
        // on the shadow manager first.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
    }

    @After
    public void tearDown() {
        AppStart.forgetSettings();
        StepTestHost.endRequests();
        server.stop();
    }

    /**
     * Sends one cumulative step-counter reading to every registered listener.
     */
    private static void counter(float value) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), new float[]{value}).build());
        // Idling the main looper runs whatever the listeners posted before the next reading is
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stepsAreCountedAndReported_theRankingListsColleagues_aLikeReachesOne() throws Exception {
        HomeTabHostAcitivity home = SeededLogin.logIn(server, "13800000001", "abc12345");
        // The login starts services of its own; clearing the list leaves only those started from
        // here on for the loop below to search.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        TextView stepEntry = (TextView) home.getLocalActivityManager().getActivity(MsgListActivity.class.getName())
                .findViewById(com.bramero.vwechat.R.id.step);   // the messages tab's top bar
        assertEquals("计步", stepEntry.getText().toString());
        assertTrue(stepEntry.isShown() && stepEntry.getHeight() > 0);
        stepEntry.performClick();
        Intent screen = shadowOf(home).getNextStartedActivity();
        assertEquals(StepActivity.class.getName(), screen.getComponent().getClassName());
        Intent pedometer;
        // Drops started services until the pedometer's start action turns up; if none was started,
        // the queue runs dry and the test fails on a null intent.
        do {
            pedometer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!StepConstant.ACTION_STEP_START.equals(pedometer.getAction()));
        Robolectric.buildService(StepService.class, pedometer).create().startCommand(0, 1);
        // Two readings 120 apart (5120 - 5000), the number stepsToday is expected to find reported
        // for today.
        counter(5000);
        counter(5120);

        ActivityController<StepActivity> controller = Robolectric.buildActivity(StepActivity.class, screen).setup();
        controller.get().findViewById(R.id.frame_manage).performClick();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.step_rankings);
        // the presenter fills the list on the request's thread and posts it to the main looper:
        // the wait is for the request to have ended with all six rows (the own row and five)
        SeededLogin.await("the ranking", () -> !running("step-3152") && list.getAdapter().getItemCount() == 6);
        // A RecyclerView has no child rows until measured and laid out, so getChildAt below would
        // return null without this.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);

        assertEquals(120, stepsToday("13800000001"));
        // Row 0 is the user's own row.
        assertEquals("第5名", ((TextView) list.getChildAt(0).findViewById(R.id.step_ranking)).getText().toString());
        assertEquals("李娜", ((TextView) list.getChildAt(1).findViewById(R.id.step_name)).getText().toString());
        assertEquals("9000", ((TextView) list.getChildAt(1).findViewById(R.id.step_count)).getText().toString());
        list.getChildAt(1).findViewById(R.id.zanLayout).performClick();
        // The like count shows 1 on the row at once, before the server is asked whether it got the
        // like.
        assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.zan_num_tv)).getText().toString());
        controller.pause();
        // The like is looked for on the server only after the step screen is paused, polling until
        // a stepLikes row for 13800000002 exists.
        SeededLogin.await("the like", () -> server.state.find("stepLikes", "telNum", "13800000002") != null);

        JSONObject like = server.state.find("stepLikes", "telNum", "13800000002");
        assertEquals("13800000001", like.getString("likeTelnum"));
        assertEquals("10001", like.getString("corpId"));
        // The like's time must fall on the same day as the steps it likes, so likeTime begins with
        // stepDate.
        assertTrue(like.getString("likeTime").startsWith(like.getString("stepDate")));
    }

    /**
     * True only while a live thread with exactly that name exists; a thread that has ended, or has
     * not started yet, gives false.
     */
    private static boolean running(String thread) {
        for (Thread each : Thread.getAllStackTraces().keySet()) {
            if (each.getName().equals(thread) && each.isAlive()) {
                return true;
            }
        }
        return false;
    }

    private long stepsToday(String telNum) {
        // The steps section is read while holding the state object's lock, so code that locks the
        // same object cannot change it mid-loop.
        synchronized (server.state) {
            for (Object row : server.state.section("steps")) {
                JSONObject day = (JSONObject) row;
                // Picks the row of that phone number for today (daysAgo 0); returns 0 if there is
                // none.
                if (telNum.equals(day.getString("telNum")) && day.getIntValue("daysAgo") == 0) {
                    return day.getLongValue("steps");
                }
            }
        }
        return 0;
    }
}
