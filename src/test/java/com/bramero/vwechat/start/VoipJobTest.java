package com.bramero.vwechat.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.ui.voip.VoipMainActivity;
import com.bramero.vwechat.ui.voip.search.view.VoipSearchActivity;
import com.bramero.vwechat.ui.voip.vo.CallLog;
import com.bramero.vwechat.util.VoipUseUtil;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A VoIP call from the start, as a seeded user, against the stand-in's VoIP server (voipServerUrl). */
@RunWith(RobolectricTestRunner.class)
public class VoipJobTest extends StandInJob {

    @After
    public void tearDown() {
        VoipUseUtil.init(RuntimeEnvironment.getApplication(), "");
    }

    /** Taps the dial pad's key with the text. */
    private static void tap(View view, String key) {
        if (view instanceof Button && key.contentEquals(((Button) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), key);
            }
        }
    }

    @Test
    public void aCallDialledToAColleagueReachesTheVoipServerAndIsInTheCallLog() throws Exception {
        SeededLogin.logIn(server, start, "13800000001", "abc12345");
        ActivityController<VoipMainActivity> controller = Robolectric.buildActivity(VoipMainActivity.class).setup();
        View keyboard = controller.get().findViewById(R.id.keyboard);
        for (char digit : "13800000003".toCharArray()) {
            tap(keyboard, String.valueOf(digit));
        }
        tap(keyboard, "呼叫");

        await("the call on the VoIP server", () -> !server.state.section("voipCalls").isEmpty());
        JSONObject call = server.state.section("voipCalls").getJSONObject(0);
        assertEquals("13800000001_w", call.getString("account"));
        assertEquals("13800000003", call.getString("to"));
        controller.pause().resume();
        ListView log = (ListView) controller.get().findViewById(R.id.lv_calllogs);
        assertEquals("13800000003", ((CallLog) log.getAdapter().getItem(0)).getPhone());
    }

    /** The dialler's search (its local contacts read from the phone's address book too) finds a colleague by name. */
    @Test
    public void theDiallersSearchFindsAColleagueByName() throws Exception {
        SeededLogin.logIn(server, start, "13800000001", "abc12345");
        VoipMainActivity dialler = Robolectric.buildActivity(VoipMainActivity.class).setup().get();
        dialler.findViewById(R.id.toolbar_right).performClick();
        VoipSearchActivity search = Robolectric.buildActivity(VoipSearchActivity.class,
                shadowOf(dialler).getNextStartedActivity()).setup().get();
        ((CommonSearchLayout) search.findViewById(R.id.search_layout)).setText("李娜");
        await("李娜 found", () -> SeededLogin.shows(search.findViewById(R.id.search_result), "13800000002"));
    }
}
