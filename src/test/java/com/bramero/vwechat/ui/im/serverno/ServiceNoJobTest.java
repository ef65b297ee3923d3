/*
 * Follows a service number as a seeded user against the company server started by StandInJob,
 * whose server, logIn, connectIm, await and nextScreen these tests use. The first test follows
 * from the app store and feeds each server push through ServiceNoHandler on an EmbeddedChannel, as
 * the IM connection would. It then checks that the article is stored, badged and shown, and that
 * the chat opens from the bench and from the messages tab with its menu and no input. The second
 * test follows and then unfollows from the subscriptions' search. It checks the saved list entry
 * and cached menu, their removal, and the bench afterwards.
 */
package com.bramero.vwechat.ui.im.serverno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.hanlder.ServiceNoHandler;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.start.StandInJob;
import com.bramero.vwechat.ui.im.IMConfigActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.list.MsgListActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.serverno.model.EnterpriseApp;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.setting.subscribe.SubscribeListActivity;
import com.bramero.vwechat.work.appstore.view.WorkAppStoreActivity;
import com.bramero.vwechat.work.beach.view.WorkBeachActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import io.netty.channel.embedded.EmbeddedChannel;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A service number from the start as a seeded user, against the stand-in: followed in the store, its
 * articles arrive by ServiceNoAction (handed to the app's IM handler) and count in the messages tab's badge,
 * and its chat opens from the tab's row with its name, its menu and no input, its 聊天设置 opens the settings and
 * 返回 leaves it; followed
 * from the subscriptions' search (biSquare.do), it is saved with its menu, and unfollowed there it is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceNoJobTest extends StandInJob {

    /**
     * Positions are counted in the wrapped adapter once header views are unwrapped; items that are
     * not CollectionAppDTO are skipped, and -1 means not found.
     */
    private static int position(ListAdapter adapter, String name) {
        adapter = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CollectionAppDTO && name.equals(((CollectionAppDTO) adapter.getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aFollowedServiceNumberSendsItsArticlesAndOpensWithItsMenu() throws Exception {
        // Filled on the server's push thread and read on the test thread, so each access
        // synchronizes on the list.
        List<VWTProtocol.ServiceNoAction> pushes = new ArrayList<>();
        // delivered as the app's IM connection does, on its own thread: the push comes before the follow's
        // answer, which then gives the row its menu
        server.onPush((roleId, head, message) -> {
            synchronized (pushes) {
                pushes.add((VWTProtocol.ServiceNoAction) message);
            }
            new EmbeddedChannel(new ServiceNoHandler(RuntimeEnvironment.getApplication())).writeInbound(VWTProtocol.Packet.newBuilder()
                    .setMessageType(VWTProtocol.Packet.MessageType.REQUEST).setHead(head).setBody(message.toByteString()).build());
        });
        // Logs in user 13800000004 and connects IM before opening the workbench tab (index 2).
        HomeTabHostAcitivity home = logIn("13800000004");
        connectIm();
        home.selectTab(2);
        WorkBeachActivity bench = (WorkBeachActivity) home.getLocalActivityManager().getActivity(WorkBeachActivity.class.getName());
        // The store is opened with isOrder false.
        WorkAppStoreActivity store = Robolectric.buildActivity(WorkAppStoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkAppStoreActivity.class).putExtra("isOrder", false)).setup().get();
        // One-element array so the lambda below can hand back the list it finds.
        ListView[] list = new ListView[1];
        // The store's fragments are scanned because the service number may be on any of them; a
        // fragment whose view is not yet created is skipped.
        await("the service number in the store", () -> {
            for (Fragment fragment : store.getSupportFragmentManager().getFragments()) {
                ListView candidate = fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(R.id.lv_head_news);
                if (candidate != null && position(candidate.getAdapter(), "蓝桥资讯") >= 0) {
                    list[0] = candidate;
                    return true;
                }
            }
            return false;
        });
        ListAdapter apps = ((HeaderViewListAdapter) list[0].getAdapter()).getWrappedAdapter();
        // getView with no convert view builds a fresh row whose follow button is clicked directly.
        TextView follow = (TextView) apps.getView(position(apps, "蓝桥资讯"), null, list[0]).findViewById(R.id.btn_opera);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        await("the articles pushed", () -> {
            synchronized (pushes) {
                return !pushes.isEmpty();
            }
        });
        VWTProtocol.ServiceNoAction articles = pushes.get(0);
        assertEquals("20004", articles.getToRoleId());
        assertTrue(articles.getContent(), articles.getContent().contains("蓝桥科技获评年度创新企业"));
        // The push can arrive before the follow's answer, so the answer's toast is awaited
        // separately.
        await("the follow answered", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        TextView badge = (TextView) home.findViewById(R.id.home_tab_msg_badge);
        await("the article in the tab's badge", () -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        // Messages are stored under list id "s_104" for role "20004"; page 1 of 10 holds the
        // single article.
        List<ChatEntity> chat = MessageManager.getInstance(RuntimeEnvironment.getApplication()).getDetailInfos("s_104", "20004", 1, 10);
        assertEquals(1, chat.size());
        assertTrue(chat.get(0).getContent().contains("新办公楼启用"));

        GridView grid = (GridView) bench.findViewById(R.id.userGridView);
        // Reloads the bench grid so the newly followed number appears there.
        bench.onRefresh();
        await("the service number on the bench", () -> position(grid.getAdapter(), "蓝桥资讯") >= 0);
        // Earlier starts are cleared so nextScreen returns the activity started by this click.
        Shadows.shadowOf(home).clearNextStartedActivities();
        int at = position(grid.getAdapter(), "蓝桥资讯");
        grid.performItemClick(null, at, at);
        Intent opened = nextScreen(bench, home);
        assertEquals(ServiceNoIMActivity.class.getName(), opened.getComponent().getClassName());
        // The chat is opened with app_id "s_104" and its menu passed as SN_MENU.
        assertEquals("s_104", opened.getStringExtra("app_id"));
        assertTrue(opened.getStringExtra("SN_MENU").contains("最新资讯"));
        // opened from its row on the messages tab, the chat shows its menu and offers no input (a
        // service number has no send path); a menu item opens its page, served by the company server
        Activity messages = home.getLocalActivityManager().getActivity(MsgListActivity.class.getName());
        ListView rows = (ListView) messages.findViewById(R.id.lv_list);
        await("the service number's row", () -> row(rows, "蓝桥资讯") != null);
        // The row is built fresh by the adapter; clicking it must start the service-number chat.
        row(rows, "蓝桥资讯").performClick();
        ServiceNoIMActivity chatScreen = Robolectric.buildActivity(ServiceNoIMActivity.class, nextScreen(messages, home)).setup().get();
        // msg_content hidden: the chat offers no input.
        assertFalse(chatScreen.findViewById(R.id.msg_content).isShown());
        assertTrue(SeededLogin.tappable(chatScreen.findViewById(R.id.txt_sender), "蓝桥资讯"));   // its name in the title row
        await("the article in its chat", () -> SeededLogin.shows(chatScreen.getWindow().getDecorView(), "新办公楼启用"));
        LinearLayout menu = (LinearLayout) chatScreen.findViewById(R.id.sn_menu);
        assertEquals("最新资讯", ((TextView) menu.getChildAt(0)).getText().toString());
        assertEquals("联系我们", ((TextView) menu.getChildAt(1)).getText().toString());
        // The first menu item starts a page carrying its name and URL; fetching that URL must
        // return the company's article.
        menu.getChildAt(0).performClick();
        Intent page = Shadows.shadowOf(chatScreen).getNextStartedActivity();
        assertEquals("最新资讯", page.getStringExtra("app_name"));
        try (InputStream in = new URL(page.getStringExtra("url")).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("蓝桥科技获评年度创新企业"));
        }
        // 聊天设置 shows its art and opens the chat's settings; 返回 leaves the chat
        assertTrue(SeededLogin.tappable(chatScreen.findViewById(R.id.more_icon), null));
        // ll_more is the 聊天设置 entry; it must start IMConfigActivity and leave it open.
        chatScreen.findViewById(R.id.ll_more).performClick();
        Activity settings = Robolectric.buildActivity(IMConfigActivity.class, nextScreen(chatScreen)).setup().get();
        assertFalse(settings.isFinishing());
        assertTrue(SeededLogin.tappable(settings.findViewById(R.id.btn_edit), "返回"));
        assertTrue(SeededLogin.tappable(chatScreen.findViewById(R.id.btn_back), "返回"));
        chatScreen.findViewById(R.id.btn_back).performClick();
        assertTrue(chatScreen.isFinishing());
    }

    /** The messages tab's row with the name. */
    private static View row(ListView rows, String name) {
        // Builds each row fresh and compares its shown name; returns null when the adapter is
        // missing or no row matches.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (name.equals(((TextView) row.findViewById(R.id.im_item_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Items here are EnterpriseApp. The method returns the follow button of the 蓝桥资讯 row, or null
     * while the list has not loaded.
     */
    private static Button followButton(ListView list) {
        ListAdapter apps = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        for (int i = 0; apps != null && i < apps.getCount(); i++) {
            if ("蓝桥资讯".equals(((EnterpriseApp) apps.getItem(i)).getName())) {
                return (Button) apps.getView(i, null, list).findViewById(R.id.enterprise_app_btn);
            }
        }
        return null;
    }

    @Test
    public void aServiceNumberFollowedFromTheSubscriptionsIsSavedWithItsMenu() throws Exception {
        // ll_add on the subscriptions opens the EnterpriseAppActivity search.
        HomeTabHostAcitivity home = logIn("13800000004");
        SubscribeListActivity subscriptions = Robolectric.buildActivity(SubscribeListActivity.class).setup().get();
        subscriptions.findViewById(R.id.ll_add).performClick();
        EnterpriseAppActivity find = Robolectric.buildActivity(EnterpriseAppActivity.class, nextScreen(subscriptions)).setup().get();
        ListView list = (ListView) find.findViewById(R.id.listView);
        // The list loads asynchronously; wait until the row with its button exists.
        await("the service number to follow", () -> followButton(list) != null);
        assertFalse(find.findViewById(R.id.retry_btn).isShown());   // a 重试 that nothing answers stays hidden
        assertTrue(find.findViewById(R.id.a_topbar_left_btn).getHeight() > 0);   // 返回 where it shows
        assertEquals("关注", followButton(list).getText().toString());
        // After following, the toast reads 关注成功 and the button reads 已关注. The number is also
        // stored under encode("104") for role 20004, and its menu is cached under "104_SN".
        followButton(list).performClick();
        await("the answer", () -> ShadowToast.getTextOfLatestToast() != null && "已关注".equals(followButton(list).getText().toString()));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        ChatListInfo number = MessageManager.getInstance(RuntimeEnvironment.getApplication()).getListInfoByListId(IMServiceNoUtil.encode("104"), "20004");
        assertEquals("蓝桥资讯", number.getSenderName());
        assertTrue(ACache.get().getAsString("104_SN").contains("最新资讯"));

        // unfollowed from the same list: answered as an unfollow, its row gone and off the bench
        followButton(list).performClick();
        // the screen reloads its list after each answer; the follow's reload may land after the unfollow's answer
        await("the unfollow", () -> "已取消关注".equals(ShadowToast.getTextOfLatestToast())
                && "关注".equals(followButton(list).getText().toString()));
        // Unfollowing removes the list entry for the encoded id.
        assertNull(MessageManager.getInstance(RuntimeEnvironment.getApplication()).getListInfoByListId(IMServiceNoUtil.encode("104"), "20004"));
        home.selectTab(2);
        WorkBeachActivity bench = (WorkBeachActivity) home.getLocalActivityManager().getActivity(WorkBeachActivity.class.getName());
        GridView grid = (GridView) bench.findViewById(R.id.userGridView);
        bench.onRefresh();
        // Waiting for 报销 proves the grid has reloaded, so the missing 蓝桥资讯 means it was removed,
        // not that the grid was still empty.
        await("the bench", () -> position(grid.getAdapter(), "报销") >= 0);
        assertEquals(-1, position(grid.getAdapter(), "蓝桥资讯"));
    }
}
