/*
 * Starts a CompanyServer before each test and copies its voipServerUrl setting into ACache under
 * VoipUseUtil.SERVER_URL_KEY. Each test then calls VoipUseUtil.login and polls the static
 * isLoggedIn. Teardown resets VoipUseUtil with an empty number, removes the cached URL and stops
 * the server.
 */
package com.bramero.vwechat.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VoIP login goes to the stand-in's VoIP server that the voipServerUrl setting names, not the literal address. */
@RunWith(RobolectricTestRunner.class)
public class VoipUseUtilTest {

	private CompanyServer server;

	@Before
	public void setUp() throws Exception {
		server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
		// The first test expects login to succeed even after setServerUrl names another URL, so
		// this cached setting is the one login must use.
		ACache.create().put(VoipUseUtil.SERVER_URL_KEY, server.appSettings().get(VoipUseUtil.SERVER_URL_KEY));
	}

	@After
	public void clear() {
		// VoipUseUtil keeps static state that every test reads through isLoggedIn, so it is reset
		// between tests.
		VoipUseUtil.init(VWeChatApplication.getInstance(), "");
		ACache.create().remove(VoipUseUtil.SERVER_URL_KEY);
		server.stop();
	}

	/**
	 * Polls every 20 ms until logged in or 5000 ms have passed, then returns the final state. A
	 * refusal therefore only shows as false after the full five seconds.
	 */
	private static boolean waitForLogin() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!VoipUseUtil.isLoggedIn() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return VoipUseUtil.isLoggedIn();
	}

	@Test
	public void aMembersAccountLogsInAtTheConfiguredServer() throws Exception {
		VoipUseUtil.setAccountSuffix("_w");
		VoipUseUtil.setServerUrl("http://203.0.113.1:12020");
		VoipUseUtil.login(VWeChatApplication.getInstance(), "13800000001");
		assertTrue(waitForLogin());
	}

	@Test
	public void aNumberThatIsNoMemberIsRefusedAndStaysLoggedOut() throws Exception {
		// The same non-member number goes to init and then to login. The server refuses it, so
		// waitForLogin runs out and returns false.
		VoipUseUtil.init(VWeChatApplication.getInstance(), "13900000000");
		VoipUseUtil.login(VWeChatApplication.getInstance(), "13900000000");
		assertFalse(waitForLogin());
	}
}
