/*
 * Exercises VoipSelectActivity in three ways. Opened plainly, confirming sends a meeting to the
 * VoIP server run by CompanyServer. Opened with an account extra, confirming returns the chosen
 * people as an activity result. With a fake contacts provider, removing one chosen member from the
 * selected strip unchecks only that contact. addNumber is the shared way to add a typed number,
 * and background work is waited on by polling with 50 ms sleeps, at most 100 times, while idling
 * the main looper so posted UI work runs.
 */
package com.bramero.vwechat.ui.voip.voipselect.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.start.PhoneContacts;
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

    /**
     * Precondition: the picker is already set up. Page 2 of the pager holds the number field. The
     * looper is idled after the page switch and after the add click, so work they post is done
     * before the caller goes on.
     */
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
            // The VoIP server address is taken from the server's own app settings under
            // VoipUseUtil's key, before the login that needs it.
            ACache.get(RuntimeEnvironment.getApplication()).put(VoipUseUtil.SERVER_URL_KEY,
                    server.appSettings().get(VoipUseUtil.SERVER_URL_KEY));
            ACache.get(RuntimeEnvironment.getApplication()).put("CURRENT_USER", "13800000001");
            VoipUseUtil.login(RuntimeEnvironment.getApplication(), "13800000001");
            // Waits at most 100 × 50 ms = 5 s for the login; it goes on even if that never
            // happens, and the call assertion below then fails.
            for (int i = 0; i < 100 && !VoipUseUtil.isLoggedIn(); i++) {
                Thread.sleep(50);
            }
            ActivityController<VoipSelectActivity> controller = Robolectric.buildActivity(VoipSelectActivity.class).setup();
            Activity picker = controller.get();

            addNumber(picker, "13800000002");
            picker.findViewById(R.id.voip_select_confirm).performClick();

            // The call reaches the server off the main thread, so the section is polled for up to
            // 5 s.
            for (int i = 0; i < 100 && server.state.section("voipCalls").isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals("no conference reached the VoIP server", 1, server.state.section("voipCalls").size());
            JSONObject conference = server.state.section("voipCalls").getJSONObject(0);
            assertEquals("meeting", conference.getString("type"));
            // One picked number gives "number#number," — the number twice around '#' with a
            // trailing comma.
            assertEquals("13800000002#13800000002,", conference.getString("to"));
            assertTrue(picker.isFinishing());
            // Tears the activity down before the finally block resets VoipUseUtil and stops the
            // server.
            controller.pause().stop().destroy();
        } finally {
            // Runs even when an assertion fails, so no later test inherits this login or a running
            // server.
            VoipUseUtil.init(RuntimeEnvironment.getApplication(), "");
            server.stop();
        }
    }

    @Test
    public void openedToPickForACallItReturnsTheChosenPeople() {
        // The account extra switches the picker from starting a call to returning a result.
        ActivityController<VoipSelectActivity> controller = Robolectric.buildActivity(VoipSelectActivity.class,
                new Intent().putExtra("account", "13900000001")).setup();
        Activity picker = controller.get();

        picker.findViewById(R.id.voip_select_confirm).performClick();
        // Confirming with nobody chosen must leave the picker open.
        assertTrue("confirmed with nobody chosen", !picker.isFinishing());
        // After a five-digit number is added, confirming must still leave the picker open.
        addNumber(picker, "12345");
        picker.findViewById(R.id.voip_select_confirm).performClick();
        assertTrue("an invalid number was taken", !picker.isFinishing());

        addNumber(picker, "13800000003");
        picker.findViewById(R.id.voip_select_confirm).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result uses the same "number#number," format as the call sent to the server.
        assertEquals("13800000003#13800000003,", shadowOf(picker).getResultIntent().getStringExtra("sendNames"));
        controller.pause().stop().destroy();
    }

    /** A phone whose two contacts share an initial and have landline numbers, which the picker keeps with a blank number. */
    public static class TwoLandlines extends PhoneContacts {
        /**
         * Ignores the uri, selection, args and order and returns the same two rows. MatrixCursor
         * needs each row to have one value per projection column, six here, or addRow throws.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"1", "Amy", "010 1234 5678", "Amy", "1", null});
            cursor.addRow(new Object[]{"2", "Ann", "010 8765 4321", "Ann", "2", null});
            return cursor;
        }
    }

    @Test
    public void takingOutAPhoneContactWithABlankNumberKeepsTheOtherOne() throws Exception {
        // Registered under the contacts authority, so the picker's contact queries reach
        // TwoLandlines.
        Robolectric.setupContentProvider(TwoLandlines.class, ContactsContract.AUTHORITY);
        ActivityController<VoipSelectActivity> controller = Robolectric.buildActivity(VoipSelectActivity.class).setup();
        Activity picker = controller.get();
        ((ViewPager) picker.findViewById(R.id.voip_select_pager)).setCurrentItem(1);
        ListView contacts = (ListView) picker.findViewById(R.id.contact_list);
        // Three children are waited for, the shared initial's header plus the two contacts, for at
        // most 5 s.
        for (int i = 0; i < 100 && contacts.getChildCount() < 3; i++) {   // A, Amy, Ann
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Children 1 and 2 are Amy and Ann; clicking both puts both into the selected strip.
        contacts.getChildAt(1).performClick();
        contacts.getChildAt(2).performClick();
        RecyclerView strip = (RecyclerView) picker.findViewById(R.id.voip_selected_members);
        // Idled so the strip lays out its children before child 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        strip.getChildAt(0).findViewById(R.id.member_icon).performClick();   // Amy's head
        shadowOf(Looper.getMainLooper()).idle();
        // Only Amy, removed from the strip, is unchecked; Ann, whose number is also blank, stays
        // checked.
        assertTrue(!((CheckBox) contacts.getChildAt(1).findViewById(R.id.voip_select_check)).isChecked()
                && ((CheckBox) contacts.getChildAt(2).findViewById(R.id.voip_select_check)).isChecked());
        picker.findViewById(R.id.voip_select_back).performClick();
        controller.pause().stop().destroy();
    }
}
