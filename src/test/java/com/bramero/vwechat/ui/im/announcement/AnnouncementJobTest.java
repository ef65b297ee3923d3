/*
 * Runs announcement screens as a seeded user against the server StandInJob provides, using its
 * logIn, await, nextScreen and server. The first test loads the list, searches and clears, opens
 * one announcement in the browser screen, fetches its page and waits for the readers' count. The
 * second test holds the first load on the server until a search is made. Loads run as AsyncTasks,
 * so a marker task on the serial executor and an idle of the main looper are used to tell when
 * they are done.
 */
package com.bramero.vwechat.ui.im.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.library_tbs.view.BulletinDetailBrowserActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.start.StandInJob;

import companyserver.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** An announcement from the start as a seeded user, against the stand-in: listed, read in the browser, counted. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementJobTest extends StandInJob {

    /**
     * Counts data rows only: a HeaderViewListAdapter is unwrapped so headers and footers are left
     * out, and a list with no adapter counts as 0.
     */
    private static int count(ListView rows) {
        ListAdapter adapter = rows.getAdapter();
        adapter = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        return adapter == null ? 0 : adapter.getCount();
    }

    @Test
    public void anAnnouncementIsListedReadAndCounted() throws Exception {
        logIn("13800000002");
        AnnouncementListActivity list = Robolectric.buildActivity(AnnouncementListActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.announcementListView);
        await("the company's announcements", () -> count(rows) == 2);
        assertFalse(list.findViewById(R.id.tv_noresult).isShown());   // no 暂无公告 over a full list
        assertTrue(SeededLogin.above(list, R.id.a_topbar_left_btn, R.id.search_layout)   // 返回, the search box, then the list
                && SeededLogin.above(list, R.id.search_layout, R.id.announcementListView));
        // The first data row sits after any header views, so getHeaderViewsCount is used as its
        // position.
        String time = ((TextView) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.search_chat_time)).getText().toString();
        // Times must be written as year-month-day then hours and minutes, for example 2016-01-01
        // 09:30.
        assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // a search by the keyboard's key, then the box emptied and searched, or cleared by its button
        EditText box = (EditText) list.findViewById(R.id.common_search_input);
        // Runs twice: round 0 empties the box and searches again, and round 1 clears with the
        // clear button; both must bring back the full two rows.
        for (int clear = 0; clear < 2; clear++) {
            box.setText("元旦");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            await("the one announcement found", () -> count(rows) == 1);
            if (clear == 0) {
                box.setText("");
                box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            } else {
                list.findViewById(R.id.common_search_clear).performClick();
            }
            CountDownLatch loaded = new CountDownLatch(1);
            // SERIAL_EXECUTOR runs its tasks one at a time in order, so this marker counts down
            // only after the loads queued before it have run.
            AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);   // after the loads the clearing started
            await("the loads", () -> loaded.getCount() == 0);
            // Idling the main looper delivers the loads' results to the list before the rows are
            // counted.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, count(rows));
        }
        // Clicks position 1, passing its laid-out row if there is one; the announcement opened
        // must have id 1.
        list.onItemClick(rows, rows.getChildCount() > 1 ? rows.getChildAt(1) : null, 1, 1);
        Intent opened = nextScreen(list);
        assertEquals(BulletinDetailBrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("id"));

        BulletinDetailBrowserActivity detail = Robolectric.buildActivity(BulletinDetailBrowserActivity.class, opened).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) detail.findViewById(R.id.webView)).getChildAt(0);
        ShadowWebView browser = Shadows.shadowOf(page);
        String url = browser.getLastLoadedUrl();
        // The page must be the server's news page, with id 1 and userid 20002 at the end of its
        // query.
        assertTrue(url, url.startsWith(server.url()) && url.contains("/h5/html/news/index.html?") && url.endsWith("&id=1&userid=20002"));
        // Fetches that address from the server directly to check that the page holds the
        // announcement text.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("元旦放假一天"));
        }
        // Reports the page as loaded, which is when the readers' count is expected to be
        // requested.
        browser.getWebViewClient().onPageFinished(page, url);
        Object record = browser.getJavascriptInterface("recordlistener");
        Method count = record.getClass().getMethod("getRecord");
        // setAccessible lets the reflective call work even if the interface's class is not public.
        count.setAccessible(true);
        // Waits until getRecord returns the count text for one reader.
        await("the readers' count", () -> "阅读人数 1".equals(count.invoke(record)));
    }

    /** A search made while the first load is still on its way lists what it finds alone. */
    @Test
    public void aSearchDuringTheFirstLoadListsOnlyItsFinds() throws Exception {
        logIn("13800000002");
        // asked tells the test that the first list request has reached the server; held keeps that
        // request waiting until the search is made.
        CountDownLatch asked = new CountDownLatch(1), held = new CountDownLatch(1);
        // The array lets the lambda call the Handler that server.code returns, which makes the
        // real reply once the hold ends.
        Handler[] answer = new Handler[1];
        answer[0] = server.code("2001", call -> {
            if (asked.getCount() > 0) {   // the first load, held until the search is made
                asked.countDown();
                held.await(20, TimeUnit.SECONDS);
            }
            return answer[0].answer(call);
        });
        AnnouncementListActivity list = Robolectric.buildActivity(AnnouncementListActivity.class).setup().get();
        // The search starts only once the first load is held, so the two loads overlap.
        assertTrue(asked.await(20, TimeUnit.SECONDS));
        EditText box = (EditText) list.findViewById(R.id.common_search_input);
        box.setText("元旦");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Releases the first load after the search has been sent.
        held.countDown();
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);   // after both loads
        await("the loads", () -> loaded.getCount() == 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Only the search's one find may be listed, not the two rows of the held first load.
        assertEquals(1, count((ListView) list.findViewById(R.id.announcementListView)));
    }
}
