package com.bramero.migushanpao.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bramero.migushanpao.R;
import com.bramero.migushanpao.StepTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        host.replies.put("3153", "{\"response_code\":\"0000\",\"response_body\":{\"targetSteps\":10000,\"list\":["
                + "{\"monthDay\":\"12-13\",\"stepgauge\":4000,\"mileage\":2800,\"carol\":150000},"
                + "{\"monthDay\":\"12-14\",\"stepgauge\":0}]}}");
        final StepActivity activity = Robolectric.buildActivity(StepActivity.class).setup().get();
        final TextView date = (TextView) activity.findViewById(R.id.step_date);
        StepTestHost.await(() -> "12-14".equals(date.getText().toString()));

        assertEquals("目标10000", ((TextView) activity.findViewById(R.id.step_target)).getText().toString());
        activity.findViewById(R.id.previous_day).performClick();
        assertEquals("12-13", date.getText().toString());
        assertEquals("4000步", ((TextView) activity.findViewById(R.id.step_counts)).getText().toString());
        assertEquals("2.80KM", ((TextView) activity.findViewById(R.id.step_mileage)).getText().toString());
    }

    @Test
    public void rankingListsTheUserAndColleaguesFromTheServer() throws Exception {
        host.replies.put("3152", "{\"response_code\":\"0000\",\"response_body\":{\"rangking\":\"2\",\"stepgauge\":\"6000\","
                + "\"personLikeNum\":\"1\",\"list\":[{\"userName\":\"李四\",\"telNum\":\"13800000002\",\"rangking\":\"1\","
                + "\"stepgauge\":\"9000\",\"totalLikes\":3}]}}");
        StepActivity activity = Robolectric.buildActivity(StepActivity.class).setup().get();
        activity.findViewById(R.id.frame_manage).performClick();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.step_rankings);
        StepTestHost.await(() -> list.getAdapter().getItemCount() == 2);

        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("第2名", ((TextView) list.getChildAt(0).findViewById(R.id.step_ranking)).getText().toString());
        assertEquals("李四", ((TextView) list.getChildAt(1).findViewById(R.id.step_name)).getText().toString());
        assertEquals("3", ((TextView) list.getChildAt(1).findViewById(R.id.zan_num_tv)).getText().toString());
        assertTrue(host.requests("3151").size() > 0);
    }

    @Test
    public void aLikeGivenOnTheRankingGoesUpWhenTheScreenIsLeft() throws Exception {
        host.replies.put("3152", "{\"response_code\":\"0000\",\"response_body\":{\"stepgauge\":\"10\",\"list\":["
                + "{\"userName\":\"李四\",\"telNum\":\"13800000002\",\"userId\":\"m2\",\"stepgauge\":\"9000\",\"totalLikes\":3}]}}");
        ActivityController<StepActivity> controller = Robolectric.buildActivity(StepActivity.class).setup();
        controller.get().findViewById(R.id.frame_manage).performClick();
        final RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.step_rankings);
        StepTestHost.await(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        list.getChildAt(1).findViewById(R.id.zanLayout).performClick();
        assertEquals("4", ((TextView) list.getChildAt(1).findViewById(R.id.zan_num_tv)).getText().toString());
        controller.pause();
        StepTestHost.await(() -> host.requests("3156").toString().contains("13800000002"));
    }
}
