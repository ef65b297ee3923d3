package com.bramero.vwechat.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.RecommendActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.list.MsgListActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.LocalServer;
import com.bramero.vwechat.work.beach.view.WorkBeachActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The password login as LoginActivity runs it: version check, then login 9010, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private LocalServer server;
    private String loginCode = "0000";
    private ACache cache;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer((path, fields, body) -> new Object[]{200, answer(fields.get("code"))});
        cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("sysUrl", server.url());
        cache.put("firstInstall", "false");
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        cache.put("publicKey", Base64.encodeToString(rsa.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private String answer(String code) {
        Map<String, Object> reply = new HashMap<>();
        Map<String, Object> body = new HashMap<>();
        if ("1102".equals(code) || "1103".equals(code)) {
            reply.put("response_code", "0000");
            body.put("ver", "1.0");
            body.put("enforce", "0");
        } else if ("9010".equals(code) && "0000".equals(loginCode)) {
            reply.put("response_code", "0000");
            body.put("newFileUrl", server.url() + "/file/");
            body.put("aesKey", "MDEyMzQ1Njc4OWFiY2RlZg==");
            body.put("numberLimit", "500");
            JSONObject company = new JSONObject();
            company.put("corpId", "c1");
            company.put("memberID", "m1");
            company.put("companyName", "Test Company");
            company.put("shortName", "TestCo");
            company.put("memberName", "Tester");
            company.put("activateTime", "2020-01-01 00:00:00");
            body.put("companyList", Collections.singletonList(company));
        } else if ("9010".equals(code)) {
            reply.put("response_code", loginCode);
            body.put("sessionId", "s1");
        } else {
            reply.put("response_code", "-1");
        }
        reply.put("response_body", JSON.toJSONString(body));
        return JSON.toJSONString(reply);
    }

    /** Types a phone number and password, taps the login button and waits for the screen the app opens. */
    private Intent logIn(LoginActivity login) throws Exception {
        ((EditText) login.findViewById(R.id.user_name)).setText("13900000001");
        ((EditText) login.findViewById(R.id.user_pwd)).setText("secret1");
        ((EditText) login.findViewById(R.id.identify_code)).setText("1234");
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.login_submit).performClick();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void aPasswordLoginOpensTheTabHostWithItsTabs_andTheNextLaunchGoesStraightThere() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = logIn(login);

        assertNotNull("the login opened no screen", next);
        assertEquals(HomeTabHostAcitivity.class.getName(), next.getComponent().getClassName());
        java.util.List<String> codes = new java.util.ArrayList<>();
        Map<String, String> loginRequest = null;
        for (Map<String, String> request : server.requests) {
            codes.add(request.get("code"));
            loginRequest = "9010".equals(request.get("code")) ? request : loginRequest;
        }
        int check = Math.max(codes.indexOf("1102"), codes.indexOf("1103"));
        assertTrue(codes.toString(), check >= 0 && check < codes.indexOf("9010"));
        assertEquals("rsa", loginRequest.get("encrypt"));
        assertEquals("13900000001", cache.getAsString("userName"));

        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class, next).setup().get();
        android.app.LocalActivityManager tabs = home.getLocalActivityManager();
        assertTrue(tabs.getActivity(MsgListActivity.class.getName()).getParent() == home);
        home.selectTab(1);
        String contacts = VWeChatApplication.getInstance().oleFilter() ? "com.bramero.vwechat.ui.contact.AddressBookActivity"
                : "com.bramero.vwechat.ui.address.AddressMainActivity";
        assertTrue(tabs.getActivity(contacts).getParent() == home);
        home.selectTab(2);
        assertTrue(tabs.getActivity(WorkBeachActivity.class.getName()).getParent() == home);

        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        AppStart start = new AppStart(new PrintStream(printed, true, "UTF-8"));
        start.guideSeen();
        Activity last = start.launch(4);
        assertTrue(printed.toString("UTF-8"), last instanceof HomeTabHostAcitivity);
    }

    @Test
    public void aNumberThatIsNotRegisteredOpensTheRegisterScreen() throws Exception {
        loginCode = "-1024";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = logIn(login);

        assertNotNull("the login opened no screen", next);
        if (VWeChatApplication.getInstance().oleFilter()) {
            assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
        } else {
            assertEquals("com.bramero.vwechat.ui.password.JudgeIsLoginOrRegist", next.getComponent().getClassName());
            assertEquals("13900000001", next.getStringExtra("telNum"));
            assertEquals("s1", VWeChatApplication.getInstance().getSessionId());
        }
        assertTrue(ACache.get(login).getAsString("userName") == null);
    }
}
