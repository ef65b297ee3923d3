package com.bramero.vwechat.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.contact.AddressBookTest;
import com.bramero.vwechat.ui.contact.ContactsActivity;
import com.bramero.vwechat.ui.contact.GenericContactItem;
import com.bramero.vwechat.ui.setting.MeActivity;
import com.bramero.vwechat.util.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen answers its tabs' V1 broadcasts, and shows what's new once per version. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabHostTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void v1(LocalBroadcastManager local, Intent intent) {
        local.sendBroadcast(intent);
        idle();
    }

    @Test
    public void tabBroadcastsSetTheBadgeSignInAndOpenADepartment() throws Exception {
        AddressBookTest.seedAddressBook();
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(home);

        // the chat service's unread count after a new message, then a recount after a chat is read
        v1(local, new Intent(HomeTabHostAcitivity.ACTION_V1).putExtra("type", 1).putExtra("nums", 3));
        TextView badge = (TextView) home.findViewById(R.id.home_tab_msg_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        v1(local, new Intent(HomeTabHostAcitivity.ACTION_V1).putExtra("type", 3).putExtra("nums", 0));
        for (int i = 0; i < 100 && badge.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.GONE, badge.getVisibility());

        // the Me page's sign-in button opens the points page, where the day is signed in
        LocalServer server = new LocalServer((path, fields, body) -> new Object[]{200, "{\"response_code\":\"-1\"}"});
        ACache.create().put("sysUrl", server.url());
        Robolectric.buildActivity(MeActivity.class).setup().get().findViewById(R.id.more_sign_layout).performClick();
        idle();
        Intent signIn = shadowOf(home).getNextStartedActivity();
        assertEquals(ServiceBrowserActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(true, signIn.getStringExtra("url").startsWith(server.url() + "/h5/integral/integralIndex.html"));
        server.close();
        ACache.create().remove("sysUrl");

        // new address-book data reaches the contacts tab's flag
        v1(local, new Intent(HomeTabHostAcitivity.ACTION_V1).putExtra("type", 20).putExtra("isHasNew", true));
        assertEquals("true", ACache.create().getAsString("AddressBook_HasNew"));

        // a department notice opens the contacts tab and that department's people
        v1(local, new Intent(HomeTabHostAcitivity.ACTION_V1).putExtra("type", 1005).putExtra("departId", "d1"));
        assertEquals(1, home.currentTabIndex());
        Intent open = shadowOf(home).getNextStartedActivity();
        ContactsActivity dept = Robolectric.buildActivity(ContactsActivity.class, open).setup().get();
        RecyclerView members = (RecyclerView) dept.findViewById(R.id.member_list);
        boolean found = false;
        for (int i = 0; i < 100 && !found; i++) {
            Thread.sleep(50);
            idle();
            for (int at = 0; members.getAdapter() != null && at < members.getAdapter().getItemCount(); at++) {
                GenericContactItem item = (GenericContactItem) ((com.mikepenz.fastadapter.adapters.FastItemAdapter<?>)
                        members.getAdapter()).getAdapterItem(at);
                found |= "张三".equals(item.data.getMemberName());
            }
        }
        assertEquals(true, found);
    }

    @Test
    public void whatsNewShowsOnceForThisVersion() {
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        idle();
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("version_feature");
        assertNotNull(dialog);
        dialog.getDialog().findViewById(R.id.close).performClick();
        idle();

        HomeTabHostAcitivity again = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        idle();
        assertNull(again.getFragmentManager().findFragmentByTag("version_feature"));
    }
}
