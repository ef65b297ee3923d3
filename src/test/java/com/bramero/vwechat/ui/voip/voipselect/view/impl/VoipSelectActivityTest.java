package com.bramero.vwechat.ui.voip.voipselect.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.util.VoipUseUtil;

import companyserver.CompanyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** The phone-conference picker: a typed number joins the call, confirmed to the VoIP server or to the caller. */
@RunWith(RobolectricTestRunner.class)
public class VoipSelectActivityTest {

    private static void addNumber(Activity picker, String number) {
        ((ViewPager) picker.findViewById(R.id.voip_select_pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) picker.findViewById(R.id.PhoneNumEdittext)).setText(number);
        picker.findViewById(R.id.CustomAddButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTypedNumberStartsTheConferenceOnTheVoipServer() throws Exception {
        CompanyServer server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        try {
            ACache.get(RuntimeEnvironment.getApplication()).put(VoipUseUtil.SERVER_URL_KEY,
                    server.appSettings().get(VoipUseUtil.SERVER_URL_KEY));
            ACache.get(RuntimeEnvironment.getApplication()).put("CURRENT_USER", "13800000001");
            VoipUseUtil.login(RuntimeEnvironment.getApplication(), "13800000001");
            for (int i = 0; i < 100 && !VoipUseUtil.isLoggedIn(); i++) {
                Thread.sleep(50);
            }
            ActivityController<VoipSelectActivity> controller = Robolectric.buildActivity(VoipSelectActivity.class).setup();
            Activity picker = controller.get();

            addNumber(picker, "13800000002");
            picker.findViewById(R.id.voip_select_confirm).performClick();

            for (int i = 0; i < 100 && server.state.section("voipCalls").isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals("no conference reached the VoIP server", 1, server.state.section("voipCalls").size());
            JSONObject conference = server.state.section("voipCalls").getJSONObject(0);
            assertEquals("meeting", conference.getString("type"));
            assertEquals("13800000002#13800000002,", conference.getString("to"));
            assertTrue(picker.isFinishing());
            controller.pause().stop().destroy();
        } finally {
            VoipUseUtil.init(RuntimeEnvironment.getApplication(), "");
            server.stop();
        }
    }

    @Test
    public void openedToPickForACallItReturnsTheChosenPeople() {
        ActivityController<VoipSelectActivity> controller = Robolectric.buildActivity(VoipSelectActivity.class,
                new Intent().putExtra("account", "13900000001")).setup();
        Activity picker = controller.get();

        picker.findViewById(R.id.voip_select_confirm).performClick();
        assertTrue("confirmed with nobody chosen", !picker.isFinishing());
        addNumber(picker, "12345");
        picker.findViewById(R.id.voip_select_confirm).performClick();
        assertTrue("an invalid number was taken", !picker.isFinishing());

        addNumber(picker, "13800000003");
        picker.findViewById(R.id.voip_select_confirm).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("13800000003#13800000003,", shadowOf(picker).getResultIntent().getStringExtra("sendNames"));
        controller.pause().stop().destroy();
    }
}
