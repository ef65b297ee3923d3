/*
 * Runs AddressUpdateTask end to end against an in-process CompanyServer. setUp points the cache's
 * sysUrl at the server, stores a session key the server issued for the current user, and creates
 * the address-book tables. Each test builds a task from one company entry, runs it on a
 * single-thread executor and waits on a latch. It then checks the failure codes the progress
 * callback collected and what WeixinService reads back. The cases are a full update, a session key
 * the server never issued, and a task cleared before it starts.
 */
package com.bramero.vwechat.ui.address.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.db.AddressBookTables;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Synchronising the address book (C7) against the stand-in company server started in-process,
 * reached through the sysUrl setting: one company's update fetches departments (5002) and members
 * (5003) and writes them.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressUpdateTaskTest {

    private CompanyServer server;
    /**
     * Codes passed to onFailed, in order; JUnit makes a new test instance per test, so each test
     * starts with an empty list.
     */
    private final List<Integer> failures = new ArrayList<>();
    private ExecutorService executor;

    /**
     * Progress steps are ignored; only failures are recorded.
     */
    private final IProgressUpdate progress = new IProgressUpdate() {
        @Override
        public void onProgressForward() {
        }

        @Override
        public void setProgress(int count) {
        }

        @Override
        public void onFailed(int code) {
            failures.add(code);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Started before the cache is filled, because the session key stored below comes from this
        // server's state.
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        VWeChatApplication app = VWeChatApplication.getInstance();
        ACache cache = ACache.get(app);
        cache.put("CURRENT_USER", "13800000002");
        cache.put("sysUrl", server.url());
        cache.put("aesKey", server.state.newLogin("13800000002").aesKey);
        app.setSqliteInstance();
        AddressBookTables.create(app.getSqliteInstance());
        executor = Executors.newSingleThreadExecutor();
    }

    @After
    public void tearDown() {
        server.stop();
        executor.shutdownNow();
    }

    /**
     * The entry's orgCount 4 plus memberCount 5 gives the count sum of 9 that the first test
     * checks before running.
     */
    private AddressUpdateTask task() {
        JSONObject entry = JSONObject.parseObject("{\"corpId\":\"10001\",\"orgCount\":4,\"memberCount\":5}");
        return new AddressUpdateTask(new WeixinService(), ACache.get(VWeChatApplication.getInstance()),
                executor, null, entry, progress);
    }

    /**
     * The task must count the latch down when it ends, whether it fails or not; the 20-second
     * bound turns a hung task into a test failure instead of a stuck run.
     */
    private void run(AddressUpdateTask task) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        task.start(latch);
        assertTrue(latch.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void updateFetchesAndStoresTheCompany() throws Exception {
        AddressUpdateTask task = task();
        assertEquals(9, task.getCountSum());
        run(task);

        // An empty list means no step of either fetch reported a failure.
        assertTrue(failures.isEmpty());
        WeixinService service = new WeixinService();
        assertEquals("研发部", service.getContactDeptList("10001").get(0).getName());
        assertEquals("移动组", service.getContactDeptList("10011").get(0).getName());
        assertEquals("张伟", service.getContactPersonList("10011").get(0).getName());
        assertEquals(4, service.getContactPersonList("10011").size());
        // The company's sync state is kept for the next check.
        assertNotNull(ACache.get(VWeChatApplication.getInstance())
                .getAsString("corp_update_time_key__" + LoginUtil.getLN() + "_10001"));
    }

    @Test
    public void refusedAnswerReportsNetworkAndWritesNothing() throws Exception {
        // A session key the server never handed out: every request is refused (-9999).
        ACache.get(VWeChatApplication.getInstance()).put("aesKey", "a-key-of-no-login");
        run(task());

        // A refused session ends the task with exactly one failure, code 513, rather than one per
        // request.
        assertEquals(1, failures.size());
        assertEquals(513, (int) failures.get(0));
        assertNull(new WeixinService().getDeptById("10011", false));
    }

    @Test
    public void clearedTaskSendsNothing() throws Exception {
        AddressUpdateTask task = task();
        task.clear();
        run(task);
        // clear drops the count sum to zero, and the task still counts the latch down without
        // storing anything or reporting a failure.
        assertEquals(0, task.getCountSum());
        assertTrue(failures.isEmpty());
        assertNull(new WeixinService().getDeptById("10011", false));
    }
}
