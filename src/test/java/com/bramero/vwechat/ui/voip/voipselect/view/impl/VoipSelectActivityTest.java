package com.bramero.vwechat.ui.voip.voipselect.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.util.LocalServer;
import com.bramero.vwechat.util.VoipUseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.TimeUnit;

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
        try (LocalServer server = new LocalServer((path, fields, body) -> new Object[]{200, "{}"})) {
            ACache.get(RuntimeEnvironment.getApplication()).put(VoipUseUtil.SERVER_URL_KEY, server.url());
            ActivityController<VoipSelectActivity> controller = Robolectric.buildActivity(VoipSelectActivity.class).setup();
            Activity picker = controller.get();

            addNumber(picker, "13800000002");
            picker.findViewById(R.id.voip_select_confirm).performClick();

            Map<String, String> request = server.requests.poll(10, TimeUnit.SECONDS);
            assertNotNull("no request reached the VoIP server", request);
            assertEquals("/meeting", request.get("_path"));
            assertEquals("13800000002#13800000002,", request.get("members"));
            assertTrue(picker.isFinishing());
            controller.pause().stop().destroy();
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
