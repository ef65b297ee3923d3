/*
 * Tests VersionCheck against LocalServer instances. Each server RSA-decrypts the request's data
 * field with a key pair made in setUp and stores the plain JSON in the request fields under
 * _plain. It answers with a response_body holding a chosen ver and enforce flag. Setup pins the
 * app's versionName and caches the public key under publicKey. Each test points sysUrl at its own
 * server, and teardown removes both cache keys. Checks cover the blocking result, the request
 * fields, the update dialog, the up-to-date dialog, and a check after a failed one.
 */
package com.bramero.vwechat.util.newVersion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.ui.theother.AboutVActivity;
import com.bramero.vwechat.util.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

/** The update check (code 1102/1103 by edition) at login and its prompt, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	private KeyPair pair;
	private final ACache cache = ACache.create();

	@Before
	public void setUp() throws Exception {
		VWeChatApplication app = VWeChatApplication.getInstance();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Pinning versionName gives a fixed baseline for the comparisons: 2.0.0 and 2.1.0 are
		// newer, 0.9.0 is older.
		info.versionName = "1.0.0";
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		pair = generator.generateKeyPair();
		// The app encrypts its request with this cached public key, and the handler in server()
		// decrypts with the matching private key. The pair must therefore exist before any server
		// is started.
		cache.put("publicKey", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
	}

	@After
	public void tearDown() {
		cache.remove("sysUrl");
		cache.remove("publicKey");
	}

	/**
	 * Builds a server that answers every request with code 0000 and a body that is JSON inside a
	 * string. Because ver and enforce are spliced into the text, they must not contain quotes or
	 * backslashes.
	 */
	private LocalServer server(final String ver, final String enforce) throws Exception {
		return new LocalServer((path, fields, body) -> {
			byte[] data = Base64.getDecoder().decode(fields.get("data"));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
			// Leaving the decrypted payload in fields lets a test read back what the app actually
			// sent.
			fields.put("_plain", new String(cipher.doFinal(data), "UTF-8"));
			return new Object[]{200, "{\"response_code\":\"0000\",\"response_body\":\"{\\\"ver\\\":\\\"" + ver
					+ "\\\",\\\"enforce\\\":\\\"" + enforce + "\\\",\\\"descs\\\":\\\"修复问题\\\"}\"}"};
		});
	}

	@Test
	public void blockingCheckReportsAForcedNewerVersion() throws Exception {
		try (LocalServer server = server("2.0.0", "1")) {
			cache.put("sysUrl", server.url());
			int result = new VersionCheck(VWeChatApplication.getInstance()).checkVersionBlocking("13800000000");

			// Here the server's version is newer and enforce is 1, so the blocking check returns
			// 1.
			assertEquals(1, result);
			// Waits up to five seconds for the recorded request. If none arrives, the poll returns
			// null and the next line fails.
			Map<String, String> request = server.requests.poll(5, TimeUnit.SECONDS);
			// the app runs as the OLE edition (package com.bramero.ochat), which asks with code 1103
			assertEquals("1103", request.get("code"));
			assertEquals("rsa", request.get("encrypt"));
			Map<?, ?> sent = JSON.parseObject(request.get("_plain"), Map.class);
			assertEquals("13800000000", sent.get("telNum"));
			assertEquals("1.0.0", sent.get("versionName"));
			assertEquals("android", sent.get("type"));
		}
		// A second server sends the same newer version with enforce 0, and the result becomes 0.
		// This shows the result follows the enforce flag, not the version alone.
		try (LocalServer server = server("2.0.0", "0")) {
			cache.put("sysUrl", server.url());
			assertEquals(0, new VersionCheck(VWeChatApplication.getInstance()).checkVersionBlocking("13800000000"));
		}
	}

	@Test
	public void aNewerVersionShowsTheUpdateDialog() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		try (LocalServer server = server("2.1.0", "0")) {
			cache.put("sysUrl", server.url());
			new VersionCheck(activity).checkVersionForTel(false, "13800000000");
			// Polls for up to ten seconds and idles the main looper each round. This lets the
			// dialog, posted after the background request returns, actually be shown.
			long end = System.currentTimeMillis() + 10000;
			while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		// The title joins 发现新版本 with the server's ver, and the description is the server's descs
		// unchanged.
		assertEquals("发现新版本2.1.0", ((TextView) dialog.findViewById(R.id.soft_update_title)).getText().toString());
		assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.soft_update_des)).getText().toString());
	}

	@Test
	public void anOlderServerVersionSaysTheAppIsUpToDate() throws Exception {
		AboutVActivity about = Robolectric.buildActivity(AboutVActivity.class).setup().get();
		Dialog dialog = null;
		try (LocalServer server = server("0.9.0", "0")) {
			cache.put("sysUrl", server.url());
			// Clicking the update row on the About screen runs the check. The loop keeps
			// re-reading the latest dialog until it contains the result's close view, so a dialog
			// without it is passed over.
			about.findViewById(R.id.address_update_rl).performClick();
			long end = System.currentTimeMillis() + 10000;
			while ((dialog == null || dialog.findViewById(R.id.tv_dialog_version_result_close) == null)
					&& System.currentTimeMillis() < end) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				dialog = ShadowDialog.getLatestDialog();
			}
		}
		assertEquals("当前已是最新版本", ((TextView) dialog.findViewById(R.id.tv_dialog_version_result_msg)).getText().toString());
		TextView close = (TextView) dialog.findViewById(R.id.tv_dialog_version_result_close);
		assertEquals("确定", close.getText().toString());
		close.performClick();
		// Tapping 确定 must dismiss the result dialog.
		assertEquals(false, dialog.isShowing());
	}

	@Test
	public void aCheckAfterAFailedOneStillSaysTheAppIsUpToDate() throws Exception {
		AboutVActivity about = Robolectric.buildActivity(AboutVActivity.class).setup().get();
		// A reply with code 9999 and no body makes the first check fail with the 版本更新请求失败 toast.
		// The second, well-formed check must still reach the up-to-date dialog, so a failed check
		// must not block later ones.
		try (LocalServer failing = new LocalServer((path, fields, body) -> new Object[]{200, "{\"response_code\":\"9999\"}"})) {
			cache.put("sysUrl", failing.url());
			about.findViewById(R.id.address_update_rl).performClick();
			SeededLogin.await("the failure toast", () -> "版本更新请求失败".equals(ShadowToast.getTextOfLatestToast()));
		}
		try (LocalServer server = server("0.9.0", "0")) {
			cache.put("sysUrl", server.url());
			about.findViewById(R.id.address_update_rl).performClick();
			// Waits on the latest dialog's message view instead of a fixed delay.
			SeededLogin.await("the result dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_version_result_msg) != null);
		}
		assertEquals("当前已是最新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_version_result_msg)).getText().toString());
	}
}
