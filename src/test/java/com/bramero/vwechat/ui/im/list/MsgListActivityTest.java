/*
 * Drives the chat list tab inside the home screen. A conversation is stored through
 * MessageManager, HomeTabHostAcitivity is fully set up, and the tab's MsgListActivity is fetched
 * from its LocalActivityManager. The list fills and filters asynchronously, so each check after a
 * change polls: up to 100 rounds of a 50 ms sleep plus an idle main looper, about five seconds.
 * The second test drives the connecting spinner through the tab's handler and the activity
 * lifecycle, then the offline banner.
 */
package com.bramero.vwechat.ui.im.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The chat list, the home screen's first tab, shows the stored conversations with their last message,
 * its search, its "+" menu and a row's 删除该聊天.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgListActivityTest {

    @Test
    public void storedConversationsAreListed() throws Exception {
        // The login number is "", so the final lookup must also use "". The last time is now, so
        // the row sorts among the newest.
        ChatListInfo info = new ChatListInfo();
        info.setListID("dora");
        info.setSenderName("Dora");
        info.setLastContent("see you at nine");
        info.setLastTime(String.valueOf(System.currentTimeMillis()));
        info.setType("1");
        info.setIsType("1");
        info.setIsDel("false");
        info.setReserve1("dora");
        info.setLoginNum("");
        MessageManager.getInstance(RuntimeEnvironment.getApplication()).saveListInfos(info);

        // setup() runs create through resume, which also builds the tab activities fetched next.
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        MsgListActivity list = (MsgListActivity) home.getLocalActivityManager()
                .getActivity(MsgListActivity.class.getName());
        assertNotNull(list);
        ListView rows = (ListView) list.findViewById(R.id.lv_list);
        // `at` stays -1 until the row appears or the 100 rounds run out.
        int at = -1;
        for (int i = 0; i < 100 && at < 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            at = rowOf(rows, "dora");
        }
        // other tests of this run may have left chats in the shared store; this one must be there
        assertTrue(at >= 0);
        // the list has room on the tab and draws the chat's row
        rows.setSelection(at);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows.getHeight() > 0);
        // The child index is the adapter position minus the first visible position, e.g. position
        // 7 with 5 visible first gives child 2.
        View row = rows.getChildAt(at - rows.getFirstVisiblePosition());
        assertEquals("Dora", ((TextView) row.findViewById(R.id.im_item_name)).getText().toString());
        assertEquals("see you at nine", ((TextView) row.findViewById(R.id.im_item_content)).getText().toString());

        // "+" beside the title opens the menu, each entry drawn with its word; 发起群聊 picks members
        View plus = list.findViewById(R.id.ll_fasong);
        assertTrue(plus.isShown() && plus.getHeight() > 0);
        plus.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Parallel to `ids`: entry i of `entries` is the word expected on view ids[i].
        String[][] entries = {{"发起群聊"}, {"分享应用"}, {"在线客服"}, {"扫一扫"}};
        int[] ids = {R.id.ll_function2, R.id.ll_function3, R.id.online_customer_service, R.id.scan_qr_code};
        for (int i = 0; i < ids.length; i++) {
            View entry = menu.findViewById(ids[i]);
            // The entry's word is the assertion message, so a failure names the menu entry.
            assertTrue(entries[i][0], entry.isShown() && entry.getHeight() > 0 && SeededLogin.shows(entry, entries[i][0]));
        }
        menu.findViewById(R.id.ll_function2).performClick();
        assertEquals(CallMemPickAndStartActivity.class.getName(),
                SeededLogin.nextScreen(list, home).getComponent().getClassName());

        // the search box keeps the chats whose name matches; with none, 无结果
        android.widget.EditText box = (android.widget.EditText) list.findViewById(R.id.common_search_input);
        // The filter is applied asynchronously; wait until exactly one row remains, which must be
        // Dora's at position 0.
        box.setText("Dora");
        for (int i = 0; i < 100 && rows.getAdapter().getCount() != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, rowOf(rows, "dora"));
        // With no match, the adapter is empty and tv_noresult must show while the list itself is
        // hidden.
        box.setText("nobody here");
        for (int i = 0; i < 100 && !list.findViewById(R.id.tv_noresult).isShown(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(list.findViewById(R.id.tv_noresult).isShown() && !rows.isShown());   // 无结果 alone, not over the list
        // Clearing the box restores the full list; wait until Dora's row is back before the long
        // press.
        box.setText("");
        for (int i = 0; i < 100 && rowOf(rows, "dora") < 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // a long press on the row offers 删除该聊天, which takes the chat off the tab and out of the store
        rows.setSelection(rowOf(rows, "dora"));
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(rowOf(rows, "dora") - rows.getFirstVisiblePosition()).performLongClick();
        ListView actions = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("删除该聊天", actions.getItemAtPosition(0));
        // Position 0 is 删除该聊天; the row must leave the list and the entry must leave the store.
        actions.performItemClick(null, 0, 0);
        for (int i = 0; i < 100 && rowOf(rows, "dora") >= 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(-1, rowOf(rows, "dora"));
        assertNull(MessageManager.getInstance(RuntimeEnvironment.getApplication()).getListInfoByListId("dora", ""));
    }

    /**
     * The tab shows its connecting spinner; after Home and return it shows the title again, spinner
     * stopped; offline, its banner.
     */
    @Test
    public void theTabComesBackToTheFront() throws Exception {
        // The controller is kept so the test can drive pause, stop and restart later.
        ActivityController<HomeTabHostAcitivity> home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup();
        MsgListActivity list = (MsgListActivity) home.get().getLocalActivityManager()
                .getActivity(MsgListActivity.class.getName());
        ImageView loading = (ImageView) list.findViewById(R.id.msg_loading);
        TextView title = (TextView) list.findViewById(R.id.im_main_title);
        // The tab's handler answers message 7 with the connecting title and the visible spinner.
        list.getHandler().sendEmptyMessage(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在连接...", title.getText().toString());
        assertEquals(View.VISIBLE, loading.getVisibility());

        // Pause and stop, then restart, start and resume, mimic pressing Home and coming back.
        home.pause().stop();
        home.restart().start().resume();
        for (int i = 0; i < 100 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
        // Either title string is accepted, since the test only requires that the connecting text
        // is gone.
        assertTrue(title.getText().toString().startsWith(list.getString(R.string.message_title))
                || title.getText().toString().startsWith(list.getString(R.string.app_name)));

        // without a network the banner above the list says so
        list.setDisconnected(true);
        shadowOf(Looper.getMainLooper()).idle();
        View banner = list.findViewById(R.id.ll_network);
        assertTrue(banner.isShown() && banner.getHeight() > 0 && SeededLogin.shows(banner, "当前网络不可用"));
    }

    /**
     * Returns the adapter position of the ChatListInfo with that list id. It returns -1 when there
     * is no adapter or no match, and it skips items of other types.
     */
    private static int rowOf(ListView rows, String listId) {
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof ChatListInfo && listId.equals(((ChatListInfo) item).getListID())) {
                return i;
            }
        }
        return -1;
    }
}
