/*
 * Runs the address-book sync against a LocalServer that answers by function code: 5001 with the
 * company list and per-company counts, 5002 with departments, 5003 with members, and any other
 * code with an error reply. setUp caches the user, the server's address and a session key, and
 * signs the user in to one company. Each test opens the tab host, lets the sync run after a login
 * or from the contacts tab's update button, and then checks the database for the seeded
 * department's two members. The 5002 answer is held until a progress dialog shows; synced releases
 * it.
 */
package com.bramero.vwechat.addressbook.presenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.service.AddressBookDbTest;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.AddressBookActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** C7: the address book syncs (5001, then 5002/5003) in the background after a login, and on 更新. */
@RunWith(RobolectricTestRunner.class)
public class AddressSyncTest {

    private static final String COMPANY = "{\"corpId\":\"c1\",\"memberID\":\"m0\",\"shortName\":\"Acme\",\"activateTime\":\"20160101\"}";
    private final List<String> depts = new ArrayList<>();
    private final List<String> members = new ArrayList<>();
    /**
     * Codes in the order they arrived; the server answers on its own threads, so every use locks
     * the list.
     */
    private final List<String> codes = new ArrayList<>();
    private LocalServer server;
    /** The download waits, as over a phone's network, until the progress dialog is up. */
    private final CountDownLatch progressShown = new CountDownLatch(1);

    private static String ok(JSONObject body) {
        // The body is turned into a JSON string and then quoted again, so response_body holds a
        // string of JSON, not a nested object.
        return "{\"response_code\":\"0000\",\"response_desc\":\"成功\",\"response_body\":" + JSON.toJSONString(body.toJSONString()) + "}";
    }

    @Before
    public void setUp() throws Exception {
        // Department rows as SQL value tuples: the company c1 and its department d1, whose path is
        // Acme/Sales.
        depts.add("'c1','1','Acme','Acme',1,'c1',1,'2'");
        depts.add("'d1','c1','Sales','Acme/Sales',1,'c1',2,'2'");
        // Two members of d1, the user's own m0 and m1, which is the count synced checks for.
        members.add(AddressBookDbTest.member("m0", "d1", "Sales", "13800000000", "王五", "wangwu", "ww"));
        members.add(AddressBookDbTest.member("m1", "d1", "Sales", "13800000001", "张三", "zhangsan", "zs"));
        server = new LocalServer((path, fields, body) -> {
            String code = fields.get("code");
            synchronized (codes) {
                codes.add(code);
            }
            JSONObject answer = new JSONObject();
            if ("5001".equals(code)) {
                answer.put("checkFlag", true);
                answer.put("companyList", JSON.parseArray("[" + COMPANY + "]"));
                JSONObject counts = new JSONObject();
                counts.put("corpId", "c1");
                // The counts match what 5002 and 5003 return (2 and 2) and nothing is deleted.
                counts.put("orgCount", depts.size());
                counts.put("memberCount", members.size());
                counts.put("delOrgCount", 0);
                counts.put("delMemberCount", 0);
                answer.put("corpUpdateInfo", new JSONArray().fluentAdd(counts));
            } else if ("5002".equals(code)) {
                // Waits at most 10 s; if no dialog shows, the departments are still sent after the
                // timeout.
                progressShown.await(10, TimeUnit.SECONDS);
                answer.put("enterpriseVOList", depts);
            } else if ("5003".equals(code)) {
                answer.put("memberInfoVOList", members);
            } else {
                return new Object[]{200, "{\"response_code\":\"9999\",\"response_desc\":\"未知\",\"response_body\":{}}"};
            }
            return new Object[]{200, ok(answer)};
        });
        ACache cache = ACache.get();
        cache.put("CURRENT_USER", "13800000000");
        // The sync code joins function paths onto this, so the address ends with a slash.
        cache.put("sysUrl", server.url() + "/");
        cache.put("aesKey", "session-key");
        LoginUtil.parseEnterpriseInfo(JSON.parseArray("[" + COMPANY + "]"));
    }

    @After
    public void tearDown() {
        server.close();
        // Clears the address so nothing reads the closed server after this test.
        ACache.get().remove("sysUrl");
    }

    /** Waits for the sync to end (its toast), so that no check is left running for the next test. */
    private boolean synced(Activity shownOn) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 s, running main-looper work until the success toast
        // appears.
        for (int i = 0; i < 400 && !"通讯录更新成功!".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The progress dialog shows as a fragment of the given activity; its presence releases
            // the held 5002 answer.
            if (!shownOn.getFragmentManager().getFragments().isEmpty()) {
                progressShown.countDown();
            }
            Thread.sleep(25);
        }
        // The result is judged from the database, not the toast: department d1 must list both
        // members.
        return new WeixinService().getContactPersonList("d1").size() == 2;
    }

    @Test
    public void theTabHostSyncsTheAddressBookAfterALogin() throws Exception {
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        assertTrue(synced(home));
        synchronized (codes) {   // the check comes first (the tab host's own 6011 may come between them)
            // If 5002 never came, its indexOf is -1 and the order check fails.
            assertTrue(codes.toString(), codes.contains("5001") && codes.indexOf("5001") < codes.indexOf("5002"));
        }
    }

    @Test
    public void theContactsTabsUpdateButtonSyncsIt() throws Exception {
        // Opened as not coming from a login, the tab host starts no sync on its own, which the
        // check below confirms.
        Intent fromSplash = new Intent().putExtra("isLogin", false);
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class, fromSplash).setup().get();
        home.selectTab(1);
        // The contacts tab is an embedded activity, fetched from the tab host's
        // LocalActivityManager by its class name.
        AddressBookActivity tab = (AddressBookActivity) home.getLocalActivityManager().getActivity(AddressBookActivity.class.getName());
        synchronized (codes) {
            assertFalse(codes.contains("5001"));
        }
        // The update button starts the same sync that follows a login.
        tab.findViewById(R.id.ll_tvUpdate).performClick();
        assertTrue(synced(tab));
    }
}
