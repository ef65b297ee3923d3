/*
 * Each test starts an in-process CompanyServer and fills the app's ACache with the current user,
 * the server's url and the AES key of a fresh server-side login. It then loads that user's company
 * list through LoginUtil, so the models under test act as a logged-in member. A request's answer
 * arrives asynchronously: a Result listener records it, and await idles the main looper until the
 * answer is there. The test then reads server.state to check what the server stored. setUp must
 * run before any model or screen is built, and tearDown stops the server after every test.
 */
package com.bramero.vwechat.managecompany.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.managecompany.bean.DeleteWorkerBean;
import com.bramero.vwechat.managecompany.bean.SubDept;
import com.bramero.vwechat.managecompany.view.impl.EnterpriseCertificationActivity;
import com.bramero.vwechat.model.CorpCustomModel;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.listener.IRequestListener;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Company management (C15) and company icons (C19) against the stand-in company server started
 * in-process, as the seeded administrator of 蓝桥科技: each request carries the form's values and the
 * login's ids, and the server's answer reaches the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyRequestsTest {

    private CompanyServer server;

    @Before
    public void setUp() throws Exception {
        // A new server is built before each test and stopped in tearDown, so no server outlives
        // the test that started it.
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        ACache cache = ACache.get(VWeChatApplication.getInstance());
        cache.put("CURRENT_USER", "13800000001");
        cache.put("sysUrl", server.url());
        // The login is created on this server's own state for the same number stored under
        // CURRENT_USER, so the user, url and key in the cache all refer to this one server.
        cache.put("aesKey", server.state.newLogin("13800000001").aesKey);
        // The companies come from the server's list for that number, so the ids the requests carry
        // match records the server holds.
        LoginUtil.parseEnterpriseInfo(server.state.companyList("13800000001"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Keeps whichever callback fired and sets done on either one, so await stops on a failure as
     * well as on a success. A second callback of the same kind would overwrite the stored result.
     */
    private static final class Result implements IRequestListener {
        Object success;
        Object failure;
        boolean done;

        @Override
        public void onSuccess(Object result) {
            success = result;
            done = true;
        }

        @Override
        public void onFailed(Object result) {
            failure = result;
            done = true;
        }
    }

    /**
     * Runs at most 200 rounds of 25 ms, about 5 seconds, idling the main looper each round so
     * callbacks posted to it can run. The assertion fails the test if no callback fired in that
     * time.
     */
    private void await(Result result) throws InterruptedException {
        for (int i = 0; i < 200 && !result.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("no answer reached the listener", result.done);
    }

    @Test
    public void certificationNeedsItsStepsBeforeItIsSubmitted() throws Exception {
        EnterpriseCertificationActivity screen = Robolectric.buildActivity(EnterpriseCertificationActivity.class).setup().get();
        TextView submit = (TextView) screen.findViewById(R.id.submit);
        // the screen asks for the certification state (2503): no step done yet
        for (int i = 0; i < 40; i++) {
            // The screen gets about 40 rounds of looper idling to take in its state answer before
            // the button is read.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // With no step done, the button still shows its plain submit label.
        assertEquals("提交", submit.getText().toString());
        submit.performClick();
        // A click with no step done shows only a toast asking for the company information.
        assertEquals("请填写企业信息", ShadowToast.getTextOfLatestToast());
        JSONObject certification = server.state.company("10001").getJSONObject("certification");
        // Nothing was submitted: the company either has no certification object or that object has
        // no pending entry.
        assertTrue(certification == null || certification.get("pending") == null);
    }

    @Test
    public void addingDepartmentSendsFormAndLogin() throws Exception {
        DeptModel model = new DeptModel();
        Result result = new Result();
        model.setAddListener(result);
        SubDept dept = new SubDept();
        dept.init();
        // The parent is the company number itself, so the department is expected directly under
        // the company: orgNum 10001 and a full name of the company name, a slash and Sales.
        dept.setParentPartId("10001");
        dept.setPartName("Sales");

        model.addDept(dept);
        await(result);

        // The success result is the server's JSON answer, and its partId is the key for looking up
        // what the server stored.
        String partId = ((JSONObject) result.success).getString("partId");
        JSONObject added = server.state.department(partId);
        assertEquals("Sales", added.getString("partName"));
        assertEquals("10001", added.getString("orgNum"));
        assertEquals("蓝桥科技/Sales", added.getString("partFullName"));
    }

    @Test
    public void refusedDeleteReportsFailure() throws Exception {
        WorkerModel model = new WorkerModel();
        Result result = new Result();
        model.setDeleteListener(result);
        DeleteWorkerBean bean = new DeleteWorkerBean();
        bean.init();
        // The server refuses to delete member 20101. The failure result is an HttpResponse whose
        // description is the server's refusal text.
        bean.setDeleteMemberId("20101");

        model.deleteWorker(bean);
        await(result);

        assertEquals("该成员不存在", ((HttpResponse) result.failure).getResponseDesc());
        // The member is still in the server's state after the refused delete.
        assertTrue(server.state.member("20101") != null);
    }

    @Test
    public void companyIconsAreKeptPerCompany() throws Exception {
        // The icon paths are set directly on company 10001's record before the sync, as paths
        // relative to the file server.
        server.state.company("10001").put("logo", "group1/M00/00/c1.png");
        server.state.company("10001").put("deptIcon", "group1/M00/00/d.png");

        CorpCustomModel.getInstance().syncCustomInfo();
        // Waits up to 200 rounds of 25 ms for the sync to fill in company 10001. getCorpUrl
        // returns an empty string, not null, until then, which is what the loop tests.
        for (int i = 0; i < 200 && CorpCustomModel.getInstance().getCorpUrl("10001").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        // Each stored path is appended to the server's file url. Company 10002 has no icon, so it
        // still gets an empty string, which shows the icons are kept per company number.
        assertEquals(server.fileUrl() + "group1/M00/00/c1.png", CorpCustomModel.getInstance().getCorpUrl("10001"));
        assertEquals(server.fileUrl() + "group1/M00/00/d.png", CorpCustomModel.getInstance().getDeptUrl("10001"));
        assertEquals("", CorpCustomModel.getInstance().getCorpUrl("10002"));
    }
}
