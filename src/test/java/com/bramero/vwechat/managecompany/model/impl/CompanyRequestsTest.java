package com.bramero.vwechat.managecompany.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.managecompany.bean.DeleteWorkerBean;
import com.bramero.vwechat.managecompany.bean.SubDept;
import com.bramero.vwechat.managecompany.view.impl.AddWorkerActivity;
import com.bramero.vwechat.managecompany.view.impl.EditWorkerActivity;
import com.bramero.vwechat.managecompany.view.impl.EnterpriseCertificationActivity;
import com.bramero.vwechat.managecompany.view.impl.ManageEntranceActivity;
import com.bramero.vwechat.ui.contact.AddressBookTest;
import com.bramero.vwechat.model.CorpCustomModel;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Company management (C15) and company icons (C19) against a local server reached through the
 * sysUrl setting: each request carries its code, the form's values and the login's ids, and the
 * answer reaches the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyRequestsTest {

    private static final String KEY = "test-session-key";
    private static final String COMPANIES = "[{\"corpId\":\"c1\",\"memberID\":\"m1\",\"shortName\":\"A\",\"activateTime\":\"20160101\"}]";

    private HttpServer server;
    private final Map<String, String> replies = new HashMap<>();
    /** Each request as code + "|" + its decrypted JSON. */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = form(exchange.getRequestBody());
                String code = form.get("code");
                requests.add(code + "|" + decrypt(form.get("data")));
                String reply = replies.containsKey(code) ? replies.get(code)
                        : "{\"response_code\":\"9999\",\"response_desc\":\"refused\"}";
                byte[] bytes = reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        VWeChatApplication app = VWeChatApplication.getInstance();
        ACache cache = ACache.get(app);
        cache.put("CURRENT_USER", "13800000000");
        cache.put("sysUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        cache.put("aesKey", KEY);
        LoginUtil.parseEnterpriseInfo(JSON.parseArray(COMPANIES));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : buffer.toString("UTF-8").split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return form;
    }

    /** The request data as the server reads it: IV then AES/CBC, keyed by SHA-256 of the session key. */
    private static String decrypt(String data) {
        try {
            byte[] in = Base64.decode(data, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                    MessageDigest.getInstance("SHA-256").digest(KEY.getBytes("UTF-8")), "AES"),
                    new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            return "undecryptable";
        }
    }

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

    private void await(Result result) throws InterruptedException {
        for (int i = 0; i < 200 && !result.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("no answer reached the listener", result.done);
    }

    @Test
    public void addingDepartmentSendsFormAndLogin() throws Exception {
        replies.put("2601", "{\"response_code\":\"0000\",\"response_body\":\"{\\\"partId\\\":\\\"d9\\\"}\"}");
        DeptModel model = new DeptModel();
        Result result = new Result();
        model.setAddListener(result);
        SubDept dept = new SubDept();
        dept.init();
        dept.setParentPartId("c1");
        dept.setPartName("Sales");

        model.addDept(dept);
        String request = requests.poll(10, TimeUnit.SECONDS);
        await(result);

        assertEquals("2601", request.substring(0, request.indexOf('|')));
        JSONObject sent = JSON.parseObject(request.substring(request.indexOf('|') + 1));
        assertEquals("Sales", sent.getString("partName"));
        assertEquals("c1", sent.getString("parentPartId"));
        assertEquals("m1", sent.getString("memberId"));
        assertEquals("c1", sent.getString("corpId"));
        assertEquals("d9", ((JSONObject) result.success).getString("partId"));
    }

    private String nextRequest(String code) throws InterruptedException {
        String request = requests.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(request), request != null && request.startsWith(code + "|"));
        return request.substring(code.length() + 1);
    }

    private static <T extends Activity> T open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return (T) Robolectric.buildActivity((Class<T>) shadowOf(next).getIntentClass(), next).setup().get();
    }

    private static void awaitFinish(Activity screen) throws InterruptedException {
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void adminAddsEditsAndRemovesAMember() throws Exception {
        AddressBookTest.seedAddressBook();
        for (String code : new String[]{"2604", "2605", "2606"}) {
            replies.put(code, "{\"response_code\":\"0000\",\"response_desc\":\"ok\",\"response_body\":\"{}\"}");
        }
        ManageEntranceActivity manage = Robolectric.buildActivity(ManageEntranceActivity.class).setup().get();
        ViewGroup crumbs = (ViewGroup) ((ViewGroup) manage.findViewById(R.id.navigate)).getChildAt(0);
        assertEquals("Acme", ((TextView) crumbs.getChildAt(0)).getText().toString());

        manage.findViewById(R.id.add_worker).performClick();
        AddWorkerActivity add = open(manage);
        ((TextView) add.findViewById(R.id.user_name)).setText("赵六");
        ((TextView) add.findViewById(R.id.phone_num)).setText("13800000003");
        add.findViewById(R.id.ll_upadte_tv).performClick();
        JSONObject added = JSON.parseObject(nextRequest("2604"));
        assertEquals("赵六", added.getString("memberName"));
        assertEquals("13800000003", added.getString("memberTel"));
        awaitFinish(add);

        // into Sales, then 张三's row opens the edit screen
        ListView list = (ListView) manage.findViewById(R.id.address_list);
        list.getAdapter().getView(0, null, list);
        list.performItemClick(null, 0, 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contast_name)).getText().toString());
        }
        list.performItemClick(null, names.indexOf("张三"), 0);
        EditWorkerActivity edit = open(manage);
        ((TextView) edit.findViewById(R.id.user_name)).setText("张三丰");
        SystemClock.sleep(1000); // a person's pause: the screens ignore a second tap within the double-click time
        edit.findViewById(R.id.ll_upadte_tv).performClick();
        JSONObject edited = JSON.parseObject(nextRequest("2605"));
        assertEquals("m1", edited.getString("editMemberId"));
        assertEquals("张三丰", edited.getString("editMemberName"));
        awaitFinish(edit);

        list.performItemClick(null, names.indexOf("张三"), 0);
        EditWorkerActivity remove = open(manage);
        SystemClock.sleep(1000);
        remove.findViewById(R.id.save).performClick();
        assertEquals("m1", JSON.parseObject(nextRequest("2606")).getString("deleteMemberId"));
        awaitFinish(remove);
    }

    @Test
    public void certificationNeedsItsStepsBeforeItIsSubmitted() throws Exception {
        replies.put("2503", "{\"response_code\":\"0000\",\"response_desc\":\"ok\",\"response_body\":"
                + "\"{\\\"corpPrefectStatus\\\":0,\\\"corpOfficeStatus\\\":0,\\\"regionInfo\\\":\\\"[]\\\",\\\"memberLevel\\\":\\\"[]\\\"}\"}");
        EnterpriseCertificationActivity screen = Robolectric.buildActivity(EnterpriseCertificationActivity.class).setup().get();
        nextRequest("2503");
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("提交", ((TextView) screen.findViewById(R.id.submit)).getText().toString());
        screen.findViewById(R.id.submit).performClick();
        assertEquals("请填写企业信息", ShadowToast.getTextOfLatestToast());
        assertEquals(null, requests.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void refusedDeleteReportsFailure() throws Exception {
        WorkerModel model = new WorkerModel();
        Result result = new Result();
        model.setDeleteListener(result);
        DeleteWorkerBean bean = new DeleteWorkerBean();
        bean.init();
        bean.setDeleteMemberId("m7");

        model.deleteWorker(bean);
        String request = requests.poll(10, TimeUnit.SECONDS);
        await(result);

        assertTrue(request.startsWith("2606|"));
        assertEquals("m7", JSON.parseObject(request.substring(5)).getString("deleteMemberId"));
        assertEquals("refused", ((HttpResponse) result.failure).getResponseDesc());
    }

    @Test
    public void companyIconsAreKeptPerCompany() throws Exception {
        replies.put("2202", "{\"response_code\":\"0000\",\"response_body\":"
                + "\"{\\\"updatetime\\\":\\\"t1\\\",\\\"corp\\\":\\\"http://icons/c1.png\\\",\\\"dept\\\":\\\"http://icons/d.png\\\"}\"}");

        CorpCustomModel.getInstance().syncCustomInfo();
        String request = requests.poll(10, TimeUnit.SECONDS);
        for (int i = 0; i < 200 && CorpCustomModel.getInstance().getCorpUrl("c1").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        assertTrue(request.startsWith("2202|"));
        assertEquals("c1", JSON.parseObject(request.substring(5)).getString("corpid"));
        assertEquals("http://icons/c1.png", CorpCustomModel.getInstance().getCorpUrl("c1"));
        assertEquals("http://icons/d.png", CorpCustomModel.getInstance().getDeptUrl("c1"));
        assertEquals("", CorpCustomModel.getInstance().getCorpUrl("c2"));
    }
}
