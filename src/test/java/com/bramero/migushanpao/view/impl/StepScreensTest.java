/*
 * Tests the smaller step screens against the in-process server, signed in as the seeded user. The
 * person-info screen fetches height, sex and weight from the server and saves them on submit, in
 * the default locale and in a German one. The settings screen turns counting off. The like-detail
 * screen looks up the likers in the host's address book or says that no one liked. Each screen is
 * built with setup, and await waits for the server's answer to reach the views.
 */
package com.bramero.migushanpao.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.bramero.migushanpao.R;
import com.bramero.migushanpao.StepTestHost;
import com.bramero.migushanpao.model.StepCounterModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StepScreensTest {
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
    public void personInfoIsFetchedAndSaved() throws Exception {
        final StepPersonInfoActivity activity = Robolectric.buildActivity(StepPersonInfoActivity.class).setup().get();
        final EditText height = (EditText) activity.findViewById(R.id.step_height);
        // The field is empty until the server's person row (height 175) is shown, so this waits
        // for the fetch.
        StepTestHost.await(() -> "175".equals(height.getText().toString()));
        assertEquals(R.id.sex_man, ((RadioGroup) activity.findViewById(R.id.step_sex)).getCheckedRadioButtonId());

        height.setText("180");
        activity.findViewById(R.id.submit).performClick();
        // Submitting saves and then finishes the activity, so isFinishing marks the end of the
        // save.
        StepTestHost.await(activity::isFinishing);

        JSONObject saved = host.row("stepPersons", "13800000001");
        assertEquals(180, saved.getIntValue("height"));
        // The target, left untouched on the screen, stays 9000, so the fields not edited are sent
        // back as they were fetched.
        assertEquals(9000, saved.getIntValue("targetSteps"));
        // The save also updates the person info the model keeps in memory.
        assertEquals(180, StepCounterModel.getInstance().getPersonInfo().getHeight());
    }

    @Test
    public void countingCanBeTurnedOff() {
        StepSettingActivity activity = Robolectric.buildActivity(StepSettingActivity.class).setup().get();
        CheckBox check = (CheckBox) activity.findViewById(R.id.step_check);
        // Counting is on for a freshly signed-in user.
        assertTrue(check.isChecked());

        check.performClick();

        assertFalse(StepCounterModel.getInstance().getStepSwitch());
    }

    @Test
    public void likersAreLookedUpInTheAddressBook() throws Exception {
        JSONObject like = new JSONObject();
        like.put("telNum", "13800000001");
        like.put("likeTelnum", "13800000005");
        like.put("likeTime", "2026-12-15 08:00:00");
        // stepDate is today's date in the server's yyyy-MM-dd form, so the row counts as a like of
        // today; likeTime is only shown.
        like.put("stepDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        like.put("corpId", "10001");
        host.server.state.section("stepLikes").add(like);
        StepLikeDetailActivity activity = Robolectric.buildActivity(StepLikeDetailActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.person_like_recycleview);
        // The rows are looked up and handed to the adapter on the request's thread; only the post
        // that shows the list runs on the main looper, so the wait is for that post.
        StepTestHost.await(() -> list.getVisibility() == RecyclerView.VISIBLE);

        // One row per liker, built from the host's getGroupMemberByPhones answer.
        assertEquals(1, list.getAdapter().getItemCount());
        // The host was asked for the liker's number, likeTelnum, not the liked user's.
        assertTrue(host.likePhones.containsKey("13800000005"));
    }

    /**
     * In the German locale the weight is shown with a decimal comma; saving that text unchanged
     * must still store 70.
     */
    @Test
    @Config(qualifiers = "de")
    public void theWeightIsSavedAsShownWhereACommaSeparatesDecimals() throws Exception {
        final StepPersonInfoActivity activity = Robolectric.buildActivity(StepPersonInfoActivity.class).setup().get();
        final EditText weight = (EditText) activity.findViewById(R.id.step_weight);
        // Waits until the fetched weight is shown, so the submit sends the displayed text.
        StepTestHost.await(() -> weight.getText().length() > 0);

        activity.findViewById(R.id.submit).performClick();
        StepTestHost.await(activity::isFinishing);

        // Delta 0: the weight must be stored as exactly 70.
        assertEquals(70, host.row("stepPersons", "13800000001").getDoubleValue("weight"), 0);
    }

    @Test
    public void withNoLikesTodayTheScreenSaysSo() throws Exception {
        StepLikeDetailActivity activity = Robolectric.buildActivity(StepLikeDetailActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.person_like_recycleview);
        // The list is shown even when empty, so this waits for the answer just as with likes.
        StepTestHost.await(() -> list.getVisibility() == RecyclerView.VISIBLE);

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.nofriendlike).getVisibility());
    }
}
