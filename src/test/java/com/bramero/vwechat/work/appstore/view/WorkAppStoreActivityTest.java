/*
 * Checks that the action button on an already followed web app in WorkAppStoreActivity starts
 * ServiceBrowserActivity with the app's page address, and that no request with code 1902 reaches
 * the server afterwards. setUp starts a LocalServer that records each request's code and gives a
 * real answer only to code 1901, a one-app list. It then points the cached sysUrl at that server
 * before any activity is built, and tearDown closes the server and drops sysUrl again.
 */
package com.bramero.vwechat.work.appstore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.util.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** W3: in the app store, 打开 on a followed H5 app opens it; it stays followed. */
@RunWith(RobolectricTestRunner.class)
public class WorkAppStoreActivityTest {

    /**
     * Code field of each request, in arrival order; the server's handler adds to it and the test
     * reads it, both inside synchronized (codes).
     */
    private final List<String> codes = new ArrayList<>();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer((path, fields, body) -> {
            synchronized (codes) {
                codes.add(fields.get("code"));
            }
            // The app list goes into response_body as a JSON string, since toJSONString quotes and
            // escapes it, not as a nested object; every other code is answered with response_code
            // 9999.
            if ("1901".equals(fields.get("code"))) {
                String apps = "{\"squareInfoList\":[{\"id\":\"h5\",\"name\":\"报销\",\"type\":2,\"isAttend\":1,\"status\":2,"
                        + "\"isFreeLogin\":\"0\",\"ftpUrl\":\"http://127.0.0.1/h5/claim.html\"}],"
                        + "\"ftpIp\":\"\",\"ftpPort\":\"\",\"ftpUsername\":\"\",\"ftpPassword\":\"\"}";
                return new Object[]{200, "{\"response_code\":\"0000\",\"response_desc\":\"成功\",\"response_body\":" + JSON.toJSONString(apps) + "}"};
            }
            return new Object[]{200, "{\"response_code\":\"9999\",\"response_desc\":\"未知\",\"response_body\":{}}"};
        });
        ACache.get().put("sysUrl", server.url() + "/");
        ACache.get().put("aesKey", "session-key");
        // aesKey and this enterprise record stay in place after tearDown, which removes only
        // sysUrl.
        LoginUtil.parseEnterpriseInfo(JSON.parseArray("[{\"corpId\":\"c1\",\"memberID\":\"m1\",\"activateTime\":\"20160101\"}]"));
    }

    @After
    public void tearDown() {
        server.close();
        ACache.get().remove("sysUrl");
    }

    @Test
    public void openOnAFollowedAppOpensItAndKeepsItFollowed() throws Exception {
        WorkAppStoreActivity store = Robolectric.buildActivity(WorkAppStoreActivity.class).setup().get();
        ListView list = null;
        // Up to 200 rounds of idling the main looper and then sleeping 25 ms, about 5 s in all;
        // the fragment and its list are looked up again each round because the page's view may not
        // exist yet.
        for (int i = 0; i < 200 && (list == null || list.getAdapter() == null   // the apps, not only the list's footer
                || list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount()); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            List<Fragment> pages = store.getSupportFragmentManager().getFragments();
            View page = pages.isEmpty() ? null : pages.get(0).getView();
            list = page == null ? null : (ListView) page.findViewById(R.id.lv_head_news);
        }
        ListAdapter apps = list.getAdapter();
        // getHeaderViewsCount() is the index of the first row after the headers, here the only app
        // in the 1901 reply.
        apps.getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.btn_opera).performClick();

        Intent opened = Shadows.shadowOf(store).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ServiceBrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/h5/claim.html", opened.getStringExtra("url"));
        // Leaves 200 ms for any request the click set off to reach the server before the codes are
        // read; the failure message lists every code seen.
        Thread.sleep(200);
        synchronized (codes) {
            assertFalse(codes.toString(), codes.contains("1902"));
        }
    }
}
