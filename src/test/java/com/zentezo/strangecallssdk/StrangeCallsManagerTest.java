/*
 * Tests the strange-calls manager against a local HTTP server that records each request body and
 * answers with a configurable JSON-RPC reply. A null reply makes the server answer 500, which
 * drives the failure paths. The tests cover registration that only sets its flag after a
 * successful answer, number lookups whose results are saved asynchronously into a mark table or a
 * cache table, and log submission that falls back to a local file.
 */
package com.zentezo.strangecallssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bramero.vwechat.util.LocalServer;
import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.controller.UserActionController;
import com.zentezo.strangecallssdk.data.CDataInterfaceUrl;
import com.zentezo.strangecallssdk.db.dao.CacheMarkNumberDao;
import com.zentezo.strangecallssdk.db.dao.MarkNumberDao;
import com.zentezo.strangecallssdk.utils.FileLogUtils;
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The strange-calls SDK against a local JSON-RPC server: register, look up and cache, log. */
@RunWith(RobolectricTestRunner.class)
public class StrangeCallsManagerTest {

	/**
	 * The body the server sends back. Null means the server answers 500 "down".
	 */
	private final AtomicReference<String> reply = new AtomicReference<String>();
	/**
	 * The body of the last request, so tests can check the JSON-RPC method that was called.
	 */
	private final AtomicReference<String> sent = new AtomicReference<String>();
	private LocalServer server;
	private Context context;
	private StrangeCallsManager manager;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer(new LocalServer.Reply() {
			@Override
			public Object[] answer(String path, Map<String, String> fields, byte[] body) throws Exception {
				sent.set(new String(body, "UTF-8"));
				String r = reply.get();
				return r == null ? new Object[]{500, "down"} : new Object[]{200, r};
			}
		});
		// Both static settings are changed before the manager is built, so all its requests go to
		// the local server over plain HTTP.
		CDataInterfaceUrl.IS_HTTPS = false;
		CDataInterfaceUrl.serverUrl = server.url() + "/pim/jsonrpc_api.php";
		context = RuntimeEnvironment.getApplication();
		manager = new StrangeCallsManager(context);
	}

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * Wraps a result object in a JSON-RPC 2.0 success envelope with id "1".
	 */
	private static String result(String json) {
		return "{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"result\":" + json + "}";
	}

	@Test
	public void registersOnceAndRetriesAfterAFailure() throws Exception {
		// The reply is still null here, so registration fails with 500 and the register_gen flag
		// stays false.
		new StrangeCallsManager.SetupJob(manager).run();
		StrangeCallsSdkSetting setting = new StrangeCallsSdkSetting(context);
		assertFalse(setting.getBoolean("register_gen", false));

		reply.set(result("{\"code\":0}"));
		// With a success answer, registerOnce sends device/general/reg and sets the flag.
		manager.registerOnce();
		assertTrue(setting.getBoolean("register_gen", false));
		JSONObject sent = new JSONObject(lastBody());
		assertEquals("device/general/reg", sent.getString("method"));
		assertEquals("2.0", sent.getString("jsonrpc"));
	}

	private String lastBody() {
		return sent.get();
	}

	@Test
	public void markedNumberIsStoredOnceAndOthersAreCached() throws Exception {
		reply.set(result("{\"code\":0,\"phone\":\"13800000001\",\"mark\":\"诈骗\",\"count\":12}"));
		MarkNumber marked = manager.lookupNumber("13800000001", 1, "gz");
		assertEquals(MarkNumber.TYPE_MARKED, marked.type);
		assertEquals("phonemark/sdk/getNumberMark", new JSONObject(lastBody()).getString("method"));
		MarkNumberDao dao = new MarkNumberDao(context);
		// The lookup saves its result in the background, so the test polls the DAO.
		MarkNumber saved = waitFor(dao, "13800000001");
		assertEquals("诈骗", saved.markType);
		assertEquals(MarkNumber.TYPE_MARKED, saved.type);
		// Exactly one record has the network source, so the lookup stored the number once.
		assertEquals(1, dao.queryMarkNumbersByStatus(MarkNumber.SOURCE_NETWORK).size());

		// a later network answer never overwrites the stored mark
		MarkNumber other = new MarkNumber();
		other.type = MarkNumber.TYPE_MARKED;
		other.markType = "快递";
		// The job runs directly on the test thread, so its outcome is visible at once.
		new StrangeCallsManager.SaveMarkNumberJob(manager, "13800000001", other).run();
		assertEquals("诈骗", dao.queryMarkNumber("13800000001").markType);

		MarkNumber brand = new MarkNumber();
		brand.phoneNumber = "95555";
		brand.brand = "银行";
		brand.count = 3;
		// A number with a brand and a count but no type never reaches the mark table; it goes to
		// the cache table with its count.
		new StrangeCallsManager.SaveMarkNumberJob(manager, "95555", brand).run();
		assertNull(dao.queryMarkNumber("95555"));
		SQLiteDatabase db = new CacheMarkNumberDao(context).getDatabase(false);
		// The cache table is read with raw SQL, and the cursor is closed after the one row is
		// checked.
		Cursor c = db.rawQuery("select count from cacheMarkNumber where number = ?", new String[]{"95555"});
		assertTrue(c.moveToNext());
		assertEquals(3, c.getInt(0));
		c.close();
	}

	/**
	 * Polls up to 100 times at 50 ms, about 5 seconds, then fails naming the number that was never
	 * saved.
	 */
	private static MarkNumber waitFor(MarkNumberDao dao, String number) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			MarkNumber m = dao.queryMarkNumber(number);
			if (m != null) return m;
			Thread.sleep(50);
		}
		throw new AssertionError("not saved: " + number);
	}

	@Test
	public void failedLookupsAndUploadsFallBack() throws Exception {
		// An empty number gives null.
		assertNull(manager.lookupNumber("", 1, null));
		// A JSON-RPC error envelope also makes the lookup return null.
		reply.set("{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"error\":{\"code\":-32601}}");
		assertNull(manager.lookupNumber("13800000002", 1, null));

		// With no reply the upload gets a 500, so submitLog returns false and the entry goes to
		// the local log file. The log line begins with a tag, then the number and the mark,
		// separated by "|".
		reply.set(null);
		MarkNumber m = new MarkNumber();
		m.mark = "骚扰";
		m.brand = "";
		assertFalse(new UserActionController(context).submitLog(m, FileLogUtils.logTag, "13800000003", "gz"));
		String logged = new String(java.nio.file.Files.readAllBytes(
				FileLogUtils.logFile(context, FileLogUtils.logTag).toPath()), "UTF-8");
		assertTrue(logged, logged.startsWith("本地缓存查询|13800000003|骚扰|"));
	}
}
