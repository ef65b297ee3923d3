/*
 * Drives the work bench tab of HomeTabHostAcitivity from login onwards: each test logs a seeded
 * user in through the parent class's logIn, and most then open tab 2 and reach WorkBeachActivity
 * through the tab host's LocalActivityManager. The checks cover the app grid, the function tiles
 * and banners, the work-circle reminder broadcast, dragging an app, and opening web and installed
 * apps with a sign-on token. One more covers the messages tab's shortcut bar. What the server
 * recorded is read from server.state, while await and nextScreen from the parent class do the
 * waiting and pick up the intent a click started.
 */
package com.bramero.vwechat.work.beach.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.ui.im.list.MsgListActivity;
import com.bramero.vwechat.ui.im.model.IMTopModel;
import com.bramero.vwechat.ui.im.workplatform.adapter.BannerLoopPlayAdapter;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.view.DragGrid;
import com.bramero.vwechat.start.StandInJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** W1, W6: the work bench tab, from the start as a seeded user, against the stand-in company server. */
@RunWith(RobolectricTestRunner.class)
public class WorkBeachActivityTest extends StandInJob {

    /**
     * Tab host of the current test, set by bench or logIn; tests clear its started activities
     * before a click and hand it to nextScreen.
     */
    private HomeTabHostAcitivity home;

    /**
     * Selecting tab 2 brings up the bench, which is then fetched from the tab host with its class
     * name as the local activity id.
     */
    private WorkBeachActivity bench(String telNum) throws Exception {
        home = logIn(telNum);
        home.selectTab(2);
        return (WorkBeachActivity) home.getLocalActivityManager().getActivity(WorkBeachActivity.class.getName());
    }

    /**
     * Casts every item to CollectionAppDTO; a cell with no name adds null to the list.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((CollectionAppDTO) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static ListAdapter apps(WorkBeachActivity bench) throws Exception {
        GridView grid = (GridView) bench.findViewById(R.id.userGridView);
        // Waits until the grid holds more than one item and the first one has a name, so the
        // server's apps are in and not just a lone cell.
        await("the bench's apps", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1
                && ((CollectionAppDTO) grid.getAdapter().getItem(0)).getName() != null);
        return grid.getAdapter();
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole body as UTF-8; try-with-resources closes the stream even when the read
        // fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theBenchShowsTheSeededTilesAppsAndBanners_andATappedBannerIsCounted() throws Exception {
        WorkBeachActivity bench = bench("13800000001");
        // the member's apps in the server's order, then the "all apps" cell, padded to rows of four
        List<String> apps = names(apps(bench));
        assertEquals("报销", apps.get(0));
        // Eight cells make two full rows of four; the first four are the member's apps in the
        // server's order.
        assertEquals(apps.toString(), 8, apps.size());
        assertEquals(apps.subList(0, 4).toString(), "[报销, 考勤, 移动审批, 蓝桥资讯]");

        ViewPager tiles = (ViewPager) bench.findViewById(R.id.top_app_pager);
        await("the function tiles", () -> tiles.getAdapter().getCount() > 0);
        // instantiateItem on a throwaway FrameLayout builds the first tiles page as a GridView,
        // whose eight cells are seven named tiles and one unnamed cell.
        GridView page = (GridView) tiles.getAdapter().instantiateItem(new FrameLayout(bench), 0);
        assertEquals("[工作圈, 公告, 任务, IP电话, 电话会议, 邮件, 计步, null]", names(page.getAdapter()).toString());

        ViewPager banners = (ViewPager) bench.findViewById(R.id.home_arousel_viewflow);
        // Waits until the pager's adapter is a BannerLoopPlayAdapter holding the two seeded
        // banners.
        await("the banners", () -> banners.getAdapter() instanceof BannerLoopPlayAdapter
                && ((BannerLoopPlayAdapter) banners.getAdapter()).getBannerCount() == 2);
        View first = (View) banners.getAdapter().instantiateItem(new FrameLayout(bench), banners.getCurrentItem());
        // Cleared so that nextScreen can only return the intent this click starts.
        Shadows.shadowOf(home).clearNextStartedActivities();
        first.performClick();
        Intent opened = nextScreen(bench, home);
        assertEquals(ServiceBrowserActivity.class.getName(), opened.getComponent().getClassName());
        // Only the start is compared, so anything appended after the page path is allowed;
        // server.url() already ends in a slash here.
        assertTrue(opened.getStringExtra("url"), opened.getStringExtra("url").startsWith(server.url() + "h5/banners/2.html"));
        // The read count reaches the server after the click, so the test waits until bannerReads
        // holds exactly one record before reading its userId.
        await("the banner's read count", () -> server.state.section("bannerReads").size() == 1);
        assertEquals("20001", ((JSONObject) server.state.section("bannerReads").get(0)).getString("userId"));

        // once the bench is destroyed, its banners no longer turn
        int shown = banners.getCurrentItem();
        home.getLocalActivityManager().dispatchDestroy(true);
        // Advances the main looper's clock by 6 s; if anything still turned the banners after the
        // destroy, the current item would differ from shown.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(shown, banners.getCurrentItem());
    }

    /** The V1 type-21 notices that one work-circle reminder makes, as the IM connection hands a push on. */
    private static int remindersPassedOn() {
        // Collects the type extra of each V1 broadcast sent while the reminder is handled; the
        // count of 21s is what the W6 test compares.
        List<Integer> told = new ArrayList<>();
        BroadcastReceiver tabHost = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getIntExtra("type", 0));
            }
        };
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        local.registerReceiver(tabHost, new IntentFilter("com.bramero.vwechat.V1"));
        local.sendBroadcast(new Intent("com.bramero.vwechat.workCircleWarn"));
        // LocalBroadcastManager.sendBroadcast queues delivery for the main thread, so the looper
        // is idled before counting; this also delivers any V1 broadcast sent while the reminder
        // was handled. Unregistering afterwards keeps each call's count separate.
        ShadowLooper.idleMainLooper();
        local.unregisterReceiver(tabHost);
        // Other type values on the same action are ignored; a V1 broadcast without a type extra
        // counts as 0.
        return Collections.frequency(told, 21);
    }

    /** W6: a new work-circle reminder reaches the bench once, so the bench tells the tab host once, and none once it is gone. */
    @Test
    public void aWorkCircleReminderIsPassedToTheTabHostOnce() throws Exception {
        // Expected counts are relative to this baseline: one more while this test's bench lives,
        // and back to it after the destroy.
        int earlier = remindersPassedOn();   // by the benches of earlier tests, which live on in this process
        bench("13800000001");
        assertEquals(earlier + 1, remindersPassedOn());
        home.getLocalActivityManager().dispatchDestroy(true);   // as the tab host does when it is destroyed
        assertEquals(earlier, remindersPassedOn());
    }

    /** W1: an app picked up by a long press and dragged down cell by cell to the grid's last cell. */
    @Test
    public void anAppDraggedToTheLastCellMovesDownWithoutStoppingTheBench() throws Exception {
        WorkBeachActivity bench = bench("13800000001");
        int count = apps(bench).getCount();
        DragGrid grid = (DragGrid) bench.findViewById(R.id.userGridView);
        // Waits for one child view per item and for the last one to have a height, so the cell
        // bounds read below come from a finished layout.
        await("the grid's cells drawn", () -> grid.getChildCount() == count && grid.getChildAt(count - 1).getHeight() > 0);
        int[][] centres = new int[count][];
        for (int i = 0; i < count; i++) {
            View cell = grid.getChildAt(i);
            // Centre of each cell in the grid's own coordinates, which is the space
            // dispatchTouchEvent on the grid works in.
            centres[i] = new int[]{(cell.getLeft() + cell.getRight()) / 2, (cell.getTop() + cell.getBottom()) / 2};
        }
        // Calls the grid's long-press listener directly on cell 0 to start the drag, with no real
        // press.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        for (int i = 1; i < count; i++) {
            // MotionEvent.obtain takes down time, event time, action, x, y and meta state; moving
            // through every centre in turn drags the app one cell at a time instead of jumping to
            // the end.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, centres[i][0], centres[i][1], 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, centres[count - 1][0], centres[count - 1][1], 0));
        // The dragged app started at index 0 and must end in one of the last two cells; the
        // message shows the full order on failure.
        assertTrue(names(grid.getAdapter()).toString(), names(grid.getAdapter()).indexOf("报销") >= count - 2);
    }

    @Test
    public void anH5AppOpensItsPageWithTheSignOnToken() throws Exception {
        WorkBeachActivity bench = bench("13800000002");
        GridView grid = (GridView) bench.findViewById(R.id.userGridView);
        assertEquals("考勤", names(apps(bench)).get(1));
        Shadows.shadowOf(home).clearNextStartedActivities();
        // A null view still triggers the grid's item click listener, here for position 1 with id
        // 1.
        grid.performItemClick(null, 1, 1);

        Intent opened = nextScreen(bench, home);
        assertEquals(ServiceBrowserActivity.class.getName(), opened.getComponent().getClassName());
        String url = opened.getStringExtra("url");
        // The page address carries a token query parameter; fetching it with the token gives the
        // signed-on greeting, while the same page without it asks the user to log in.
        assertTrue(url, url.startsWith(server.url() + "h5/apps/102.html?token="));
        assertTrue(fetch(url).contains("李娜，欢迎使用考勤"));
        assertTrue(fetch(server.url() + "h5/apps/102.html").contains("请先登录"));

        // the app's own web listener, installed at its start, opens the page and its menu
        ServiceBrowserActivity page = Robolectric.buildActivity(ServiceBrowserActivity.class, opened).setup().get();
        // webViewIn finds the activity's WebView so that its shadow can report the address last
        // loaded into it, which must be the launch URL.
        assertEquals(url, Shadows.shadowOf(webViewIn(page.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /**
     * The messages tab's bar, straight after login with the bench unopened: 邮件 opens the mail login,
     * OA办公, 公司会议 and 一线直通车 the pages of the bench's apps of those names.
     */
    @Test
    public void theMessagesTabsBarOpensMailAndTheBenchsAppsByName() throws Exception {
        home = logIn("13800000001");
        Activity messages = home.getLocalActivityManager().getActivity(MsgListActivity.class.getName());
        // Waits until IMTopModel knows the one-line-train app at an address on this server, with
        // the bench tab never opened; tab 0 must still be current.
        await("the bench's apps known to the bar", () -> IMTopModel.getInstance().getOneLineTrain() != null
                && IMTopModel.getInstance().getOneLineTrain().getFtpUrl().startsWith(server.url()));
        assertEquals(0, home.currentTabIndex());
        int[] ids = {R.id.email, R.id.oa, R.id.company_meeting, R.id.oneline};
        String[] names = {"邮件", "OA办公", "公司会议", "一线直通车"};
        for (int i = 0; i < ids.length; i++) {
            TextView entry = (TextView) messages.findViewById(ids[i]);
            assertEquals(names[i], entry.getText().toString());
            // Each entry must be on screen with a non-zero height before its click is tried.
            assertTrue(names[i], entry.isShown() && entry.getHeight() > 0);
            Shadows.shadowOf(home).clearNextStartedActivities();
            entry.performClick();
            Intent opened = nextScreen(messages, home);
            // The first entry, 邮件, opens MailLoginActivity instead of a page.
            if (i == 0) {
                assertEquals(MailLoginActivity.class.getName(), opened.getComponent().getClassName());
                continue;
            }
            assertEquals(ServiceBrowserActivity.class.getName(), opened.getComponent().getClassName());
            String url = opened.getStringExtra("url");
            // Entries 1 to 3 map to apps 108, 109 and 110, that is 107 plus the index, and each
            // page's heading repeats the entry's name.
            assertEquals(server.url() + "h5/apps/" + (107 + i) + ".html", url);
            assertTrue(fetch(url).contains("<h1>" + names[i] + "</h1>"));
        }
    }

    /**
     * Depth-first search from a view that returns the first WebView met in child order, or null
     * when the tree has none.
     */
    private static android.webkit.WebView webViewIn(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anInstalledNativeAppIsLaunchedWithItsToken() throws Exception {
        PackageInfo approve = new PackageInfo();
        approve.packageName = "com.lanqiao.approve";
        approve.applicationInfo = new ApplicationInfo();
        approve.applicationInfo.packageName = approve.packageName;
        // Makes the package known to the shadow package manager and registers a launcher activity
        // for it, so a MAIN intent in the LAUNCHER category for that package resolves.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(approve);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = approve.packageName;
        launcher.activityInfo.name = approve.packageName + ".MainActivity";
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(approve.packageName);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, launcher);

        WorkBeachActivity bench = bench("13800000001");
        GridView grid = (GridView) bench.findViewById(R.id.userGridView);
        assertEquals("移动审批", names(apps(bench)).get(2));
        Shadows.shadowOf(home).clearNextStartedActivities();
        // Position 2 of this user's grid is 移动审批, as checked just above.
        grid.performItemClick(null, 2, 2);

        Intent launched = nextScreen(bench, home);
        assertEquals(approve.packageName, launched.getComponent().getPackageName());
        // The token extra must match a record in the server's ssoTokens section, issued for user
        // 20001 and app 103.
        JSONObject token = server.state.find("ssoTokens", "token", launched.getStringExtra("token"));
        assertEquals("20001", token.getString("userId"));
        assertEquals("103", token.getString("appId"));
        assertEquals("20001", launched.getStringExtra("FromUserId"));
    }
}
