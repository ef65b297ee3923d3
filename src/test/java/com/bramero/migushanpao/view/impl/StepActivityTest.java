/*
 * Runs StepActivity under Robolectric, signed in as the seeded user against the in-process server.
 * The tests check that the own-steps screen shows today's date and the target from the server, and
 * yesterday's steps and distance after stepping back a day. They also check that recreating the
 * activity in landscape keeps one screen per tab, and that likes a pause cannot upload stay
 * stored.
 */
package com.bramero.migushanpao.view.impl;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.bramero.migushanpao.R;
import com.bramero.migushanpao.StepTestHost;
import com.bramero.migushanpao.bean.StepRankingBean;
import com.bramero.migushanpao.model.StepRankBeanManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StepActivityTest {
    private StepTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new StepTestHost();
        host.init();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void ownStepsShowTheWeekAndTargetFromTheServer() throws Exception {
        final String today = new SimpleDateFormat("MM-dd").format(new Date());
        final StepActivity activity = Robolectric.buildActivity(StepActivity.class).setup().get();
        final TextView date = (TextView) activity.findViewById(R.id.step_date);
        // The date label is filled in when the server's answer is shown, so matching it means the
        // week's data has arrived.
        StepTestHost.await(() -> today.equals(date.getText().toString()));

        assertEquals("目标9000", ((TextView) activity.findViewById(R.id.step_target)).getText().toString());
        activity.findViewById(R.id.previous_day).performClick();
        // Yesterday is taken as now minus 86400000 ms, one day.
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)),
                date.getText().toString());
        assertEquals("4000步", ((TextView) activity.findViewById(R.id.step_counts)).getText().toString());
        // 2.80 KM for 4000 steps works out at 0.70 m a step.
        assertEquals("2.80KM", ((TextView) activity.findViewById(R.id.step_mileage)).getText().toString());
    }

    @Test
    public void turningThePhoneKeepsOneScreenOfEachTab() {
        ActivityController<StepActivity> controller = Robolectric.buildActivity(StepActivity.class).setup();
        // Opening the ranking makes both tabs' screens exist before the turn.
        controller.get().findViewById(R.id.frame_manage).performClick();   // the ranking

        RuntimeEnvironment.setQualifiers("+land");
        // Recreating after the landscape qualifier is set restores saved fragments; adding fresh
        // ones beside them would leave more than two children in the frame.
        controller.recreate();

        assertEquals(2, ((ViewGroup) controller.get().findViewById(R.id.frame)).getChildCount());
    }

    @Test
    public void likesThePauseCannotUploadStayStored() throws Exception {
        StepRankingBean lina = new StepRankingBean();
        lina.setTelNum("13800000002");
        lina.setUserId("20002");
        StepRankBeanManage.getInstance().saveLikedStepbean(lina);   // a like given on the ranking
        try (ServerSocket closed = new ServerSocket(0)) {
            host.sysUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";   // no network
        }
        // Pausing starts the like upload; endRequests waits for its thread to end against the
        // closed port.
        Robolectric.buildActivity(StepActivity.class).setup().pause();
        StepTestHost.endRequests();
        assertEquals(1, StepRankBeanManage.getInstance().getAllStepbean().size());
    }
}
