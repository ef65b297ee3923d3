/*
 * Extends StandInJob, whose logIn, await, nextScreen and server the tests use unqualified.
 * openBench signs in 13800000001 and takes the WorkBeachActivity hosted in the home screen's third
 * tab. The helpers find an app by name in a list adapter, unwrapping header adapters. They also
 * read the member's followed apps from user 20001's attends row in server.state. The tests follow
 * an app from the store and remove it on the bench, open a detail of an unknown type, search and
 * then follow and unfollow from the results, and check that an empty search clears old rows.
 */
package com.bramero.vwechat.work.appstore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.start.StandInJob;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.workplatform.PicDetailViewActivity;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.work.beach.view.WorkBeachActivity;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.bramero.vwechat.work.search.view.impl.AppSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** W2, W3: the app store and the app search, from the bench as a seeded user, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreJobTest extends StandInJob {

    /**
     * Set only by openBench; tests that skip it leave both fields null.
     */
    private HomeTabHostAcitivity home;
    private WorkBeachActivity bench;

    private void openBench() throws Exception {
        home = logIn("13800000001");
        // Index 2 is the third tab. The bench activity is then looked up by its class name in the
        // home screen's LocalActivityManager.
        home.selectTab(2);
        bench = (WorkBeachActivity) home.getLocalActivityManager().getActivity(WorkBeachActivity.class.getName());
    }

    /**
     * A ListView with headers wraps its adapter in a HeaderViewListAdapter whose positions include
     * the headers. Unwrapping gives positions and counts of the app rows alone.
     */
    private static ListAdapter unwrapped(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Returns the first index whose item is a CollectionAppDTO with that name, or -1. It also
     * returns -1 for a null adapter, which a list has before it is filled.
     */
    private static int position(ListAdapter adapter, String name) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CollectionAppDTO && name.equals(((CollectionAppDTO) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads member 20001's followed app ids straight from server.state, so the result reflects
     * what the server received, not what a screen shows. It throws if that member has no attends
     * row.
     */
    private boolean onBench(String appId) {
        JSONObject row = server.state.find("attends", "userId", "20001");
        return row.getJSONArray("appIds").contains(appId);
    }

    @Test
    public void theStoreListsAppsAddsOneToTheBenchAndTheBenchRemovesIt() throws Exception {
        openBench();
        GridView grid = (GridView) bench.findViewById(R.id.userGridView);
        // Waits until 蓝桥资讯 sits at index 3 of the bench grid, meaning the seeded apps have loaded
        // in order.
        await("the bench's apps", () -> position(grid.getAdapter(), "蓝桥资讯") == 3);
        Shadows.shadowOf(home).clearNextStartedActivities();
        // The item after the four loaded apps, at position 4, is expected to open the store.
        // Clearing earlier starts first makes nextScreen return this one.
        grid.performItemClick(null, 4, 4);
        Intent opened = nextScreen(bench, home);
        WorkAppStoreActivity store = Robolectric.buildActivity(WorkAppStoreActivity.class, opened).setup().get();

        ListView[] list = new ListView[1];
        // The store's lists live in fragments that fill asynchronously. The wait keeps the
        // fragment list whose adapter holds 会议室预订.
        await("the enterprise apps", () -> {
            for (Fragment fragment : store.getSupportFragmentManager().getFragments()) {
                ListView candidate = fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(R.id.lv_head_news);
                if (candidate != null && position(unwrapped(candidate), "会议室预订") >= 0) {
                    list[0] = candidate;
                    return true;
                }
            }
            return false;
        });
        ListAdapter apps = unwrapped(list[0]);
        assertTrue(position(apps, "报销") >= 0);
        // the page has the room below the title, tabs and search; a drawn row's body opens the app's detail
        View tabs = store.findViewById(R.id.ll_radiogrp_content);
        // Visibility and size checks make sure the rows were really laid out where a user could
        // tap them before any click is trusted.
        assertTrue(tabs.isShown() && tabs.getHeight() > 0 && list[0].isShown() && list[0].getHeight() > 0);
        View body = list[0].getChildAt(0).findViewById(R.id.ll_app_container);
        assertTrue(body.isShown() && body.getWidth() > 0 && body.getHeight() > 0);
        body.performClick();
        assertEquals(AppDetailActivity.class.getName(), nextScreen(store).getComponent().getClassName());
        // Builds a fresh row from the adapter at the app's position instead of reading the drawn
        // children, so the row exists even if it is scrolled out of view.
        View row = apps.getView(position(apps, "会议室预订"), null, list[0]);
        TextView button = (TextView) row.findViewById(R.id.btn_opera);
        assertEquals("关注", button.getText().toString());
        button.performClick();
        // The button belongs to 会议室预订, and following it must put id 105 into the member's appIds
        // on the server.
        await("the app on the member's bench", () -> onBench("105"));

        // Refreshing reloads the bench, so the newly followed app appears in the grid.
        bench.onRefresh();
        await("the new app on the bench", () -> position(grid.getAdapter(), "会议室预订") >= 0);
        int added = position(grid.getAdapter(), "会议室预订");
        // The long click comes first. The delete mark is then clicked on a view rebuilt through
        // getView at the app's current position.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, added, added);
        grid.getAdapter().getView(position(grid.getAdapter(), "会议室预订"), null, grid)
                .findViewById(R.id.ll_img_delete).performClick();
        await("the app off the member's bench", () -> !onBench("105"));
        // 101 staying on the bench shows that only the removed app was taken off.
        assertTrue(onBench("101"));
    }

    @Test
    public void anAppOfATypeTheAppDoesNotKnowOpensItsDetailMarkedUnknown() throws Exception {
        CommonReq.getInstance(RuntimeEnvironment.getApplication()).putFtpInfo("127.0.0.1", "21", "ftp", "ftp");
        // setCurrentApp hands the app to the detail screen before it is built, with the appId
        // extra matching its id 120. Its type 5 must show as 未知.
        AppDetailActivity.setCurrentApp(JSON.parseObject("{\"id\":\"120\",\"name\":\"云盘\",\"type\":5,\"status\":2}", CollectionAppDTO.class));
        ActivityController<AppDetailActivity> detail = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("appId", "120")).setup();
        TextView type = (TextView) detail.get().findViewById(R.id.tv_app_type);
        await("the detail", () -> "未知".equals(type.getText().toString()));
        assertEquals("云盘", ((TextView) detail.get().findViewById(R.id.tv_app_name)).getText().toString());
        detail.destroy();   // leaving it forgets the shown app for the next detail
    }

    @Test
    public void theSearchFindsAnAppByName() throws Exception {
        openBench();
        AppSearchActivity search = Robolectric.buildActivity(AppSearchActivity.class).setup().get();
        EditText words = (EditText) search.findViewById(R.id.common_search_input);
        words.setText("会议室");
        // The search runs on the editor action, as a keyboard's search key would send it.
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.findViewById(R.id.lv_search_app);
        await("the search results", () -> position(unwrapped(results), "会议室预订") >= 0);
        // Exactly one result: 会议室 matches 会议室预订 and nothing else among the apps.
        assertEquals(1, unwrapped(results).getCount());
        assertFalse(position(unwrapped(results), "报销") >= 0);
        await("the result drawn", () -> results.getChildCount() > 0);
        View body = results.getChildAt(0).findViewById(R.id.ll_apps_container);   // a result's body opens the app's detail
        assertTrue(body.isShown() && body.getWidth() > 0 && body.getHeight() > 0);
        body.performClick();
        // its detail follows it, then 取消关注 (shown once followed) takes it off the bench again
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, nextScreen(search)).setup().get();
        ViewGroup shots = (ViewGroup) detail.findViewById(R.id.mRadioGroup_content);   // its screenshot opens large, 返回 above it
        // The screenshot strip fills asynchronously, so its first child must be tappable before it
        // is clicked.
        await("the screenshot", () -> shots.getChildCount() > 0 && SeededLogin.tappable(shots.getChildAt(0), null));
        shots.getChildAt(0).performClick();
        PicDetailViewActivity large = Robolectric.buildActivity(PicDetailViewActivity.class, nextScreen(detail)).setup().get();
        View largeBack = large.findViewById(R.id.titlebar_licon);
        // The large view's back control must be tappable, expose 返回 as its content description,
        // and sit above the pager.
        assertTrue(SeededLogin.tappable(largeBack, null) && "返回".contentEquals(largeBack.getContentDescription())
                && SeededLogin.above(large, R.id.titlebar_licon, R.id.view_pager));
        largeBack.performClick();
        assertTrue(large.isFinishing());
        // btn_start_app follows the app here. The title bar's unfollow control is expected to show
        // once the server holds 105.
        detail.findViewById(R.id.btn_start_app).performClick();
        View unfollow = detail.findViewById(R.id.ll_titlebar_ricon);
        await("the app followed", () -> onBench("105") && unfollow.isShown() && unfollow.getHeight() > 0);
        unfollow.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only confirming the dialog's positive button sends the unfollow.
        await("the app unfollowed", () -> !onBench("105"));
        server.stop();   // with the network gone, following it again tells of the failure
        detail.findViewById(R.id.btn_start_app).performClick();
        await("the failure told", () -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        // The search screen's back control must still be shown and finish the screen after the
        // whole detail flow.
        View back = search.findViewById(R.id.ll_topimback);
        assertTrue(back.isShown() && back.getHeight() > 0);
        back.performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void aSearchThatFindsNothingLeavesNoRowOfTheSearchBefore() throws Exception {
        openBench();
        AppSearchActivity search = Robolectric.buildActivity(AppSearchActivity.class).setup().get();
        EditText words = (EditText) search.findViewById(R.id.common_search_input);
        ListView results = (ListView) search.findViewById(R.id.lv_search_app);
        words.setText("会议室");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first search must draw a row before the second runs, so the later check that no row
        // is left means something.
        await("the result drawn", () -> results.getChildCount() > 0);
        words.setText("无此应用");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty answer must both toast 暂无结果 and leave the list with no children from the
        // earlier 会议室 result.
        await("the empty answer and no row left", () -> "暂无结果".equals(ShadowToast.getTextOfLatestToast())
                && results.getChildCount() == 0);
    }
}
