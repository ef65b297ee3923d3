package com.bramero.vwechat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** VoIP login goes to the server the voipServerUrl setting names, not the literal address. */
@RunWith(RobolectricTestRunner.class)
public class VoipUseUtilTest {

	@After
	public void clear() {
		ACache.create().remove(VoipUseUtil.SERVER_URL_KEY);
	}

	private static boolean waitForLogin() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!VoipUseUtil.isLoggedIn() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return VoipUseUtil.isLoggedIn();
	}

	@Test
	public void loginUsesTheConfiguredServerAndAccountSuffix() throws Exception {
		try (LocalServer server = new LocalServer((path, fields, body) -> new Object[]{200, "ok"})) {
			ACache.create().put(VoipUseUtil.SERVER_URL_KEY, server.url());
			VoipUseUtil.setAccountSuffix("_w");
			VoipUseUtil.setServerUrl("http://203.0.113.1:12020");
			VoipUseUtil.login(VWeChatApplication.getInstance(), "13800000000");

			assertTrue(waitForLogin());
			Map<String, String> request = server.requests.poll(5, TimeUnit.SECONDS);
			assertEquals("/login", request.get("_path"));
			assertEquals("13800000000_w", request.get("account"));
		}
	}

	@Test
	public void aRefusedLoginLeavesTheUserLoggedOut() throws Exception {
		try (LocalServer server = new LocalServer((path, fields, body) -> new Object[]{403, "no"})) {
			ACache.create().put(VoipUseUtil.SERVER_URL_KEY, server.url());
			VoipUseUtil.init(VWeChatApplication.getInstance(), "13900000000");
			VoipUseUtil.login(VWeChatApplication.getInstance(), "13900000000");
			server.requests.poll(5, TimeUnit.SECONDS);
			Thread.sleep(200);
			assertFalse(VoipUseUtil.isLoggedIn());
		}
	}
}
