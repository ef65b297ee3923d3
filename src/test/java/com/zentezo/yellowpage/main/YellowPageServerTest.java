package com.zentezo.yellowpage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.start.SeededLogin;
import com.zentezo.yellowpage.database.CatalogDao;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.utils.InitLocalData;
import com.zentezo.yellowpage.utils.CommonConstants;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The JSON-RPC screens against the stand-in company server (TLS on its port, its certificate the
 * app's pinned aspire.cer asset), so HttpsClient's own pinned path is taken.
 */
@RunWith(RobolectricTestRunner.class)
public class YellowPageServerTest {
	private CompanyServer server;
	private String defaultUrl;

	@Before
	public void startServer() throws Exception {
		server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
		defaultUrl = CommonConstants.jsonRpcUrl;
		CommonConstants.jsonRpcUrl = server.appSettings().get("jsonRpcUrl");
		App.setApplication(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		CommonConstants.jsonRpcUrl = defaultUrl;
		server.stop();
	}

	@Test
	public void searchListsTheServersResults() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("content", "移动").putExtra("city", "北京");
		SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		for (int i = 0; i < 200 && activity.listAdapter == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(activity.listAdapter);
		// the server's page, a platform hit (no header row)
		assertEquals(1, activity.results.size());
		assertEquals("中国移动客服", activity.results.get(0).getName());
	}

	@Test
	public void aHitWithoutANumberShowsNone_andAnotherHitsIconDialsItsOwn() throws Exception {
		server.state.section("ypPages").add(1, JSONObject.parseObject("{\"pageId\": \"p5\", \"catalogIds\": [\"121\"],"
				+ " \"name\": \"社区服务中心\", \"numbers\": [], \"dataFrom\": \"platform\", \"cityIds\": []}"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("content", "客服").putExtra("city", "北京");
		SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		for (int i = 0; i < 200 && activity.listView.getChildCount() < 2; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// 中国移动客服, then the page with no number: its row shows no other hit's number
		assertEquals("", ((TextView) activity.listView.getChildAt(1).findViewById(R.id.tv_detail)).getText().toString());
		activity.listView.getChildAt(0).findViewById(R.id.iv_into_arrow).performClick();
		assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aPageLoadedAtTheListsEndIsAddedOnTheMainThread() throws Exception {
		// eleven yellow-page hits (no platform page): a header and 11 rows, so the list loads more at its end
		for (int i = 0; i < 11; i++) {
			server.state.section("ypPages").add(JSONObject.parseObject("{\"pageId\": \"h" + i + "\", \"catalogIds\": [],"
					+ " \"name\": \"家政服务" + i + "\", \"numbers\": [{\"number\": \"9612" + i + "\", \"desc\": \"热线\"}]}"));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("content", "家政").putExtra("city", "北京");
		SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		SeededLogin.await("the first page", () -> activity.listAdapter != null && activity.listView.getChildCount() > 0);
		assertEquals(12, activity.results.size());
		ListView list = activity.listView;
		list.setSelection(11);   // scrolled to the end: the next page is asked for
		layOut(list);
		// the page's message (MSG_NETWORK_DATA_SUCCESS) is queued, not yet handled
		for (int i = 0; i < 400 && !activity.handler.hasMessages(1017); i++) {
			Thread.sleep(50);
		}
		assertTrue(activity.handler.hasMessages(1017));
		drag(list);   // the list is still being dragged when the page arrives
		SeededLogin.await("the next page", () -> activity.results.size() > 12);
	}

	private static void drag(ListView list) {
		long now = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2, y = list.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y - 60, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y - 60, 0));
	}

	private static void layOut(ListView list) {
		list.requestLayout();
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	@Test
	public void categoryPageShowsTheNumbersTheServerGives() throws Exception {
		// a category with one sub-catalog (as the home stored it) and no numbers yet: the page asks the server
		CatalogEntity sub = new CatalogEntity();
		sub.setCatalogId("121");
		sub.setPId("12");
		sub.setName("客服热线");
		sub.setRemark("客服热线");
		ArrayList<CatalogEntity> catalogs = new ArrayList<CatalogEntity>();
		catalogs.add(sub);
		CatalogDao.getInstance(RuntimeEnvironment.getApplication()).replaceAll(catalogs);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NumSvcPageActivity.class)
				.putExtra("title", "生活").putExtra("lastPage", "home").putExtra("catalogId", "12");
		NumSvcPageActivity activity = Robolectric.buildActivity(NumSvcPageActivity.class, intent).setup().get();
		for (int i = 0; i < 200 && activity.getSupportFragmentManager().getFragments().isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the sub-catalog's header, then the server's number
		assertEquals(2, activity.services.size());
		assertEquals("中国移动客服", activity.services.get(1).getNumberEntity().getName());
		NumSvcPageFragment page = (NumSvcPageFragment) activity.getSupportFragmentManager().getFragments().get(0);
		assertEquals(2, page.svcList.size());
	}

	@Test
	public void theCatalogListIsTheSavedCitys() throws Exception {
		// a page of catalog 185 offered in 广州 (the saved city until another is chosen) alone
		server.state.section("ypPages").add(JSONObject.parseObject("{\"pageId\": \"g1\", \"catalogIds\": [\"185\"],"
				+ " \"name\": \"广州图书馆\", \"numbers\": [], \"cityIds\": [\"1131\"]}"));
		new InitLocalData(RuntimeEnvironment.getApplication()).loadRegions();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.getbyid).performClick();
		SeededLogin.await("the catalog's list", () -> more.result != null);
		assertTrue(more.result.contains("广州图书馆"));
	}

	@Test
	public void eventsLoggedDuringAnUploadAreKeptForTheNext() throws Exception {
		UsageLogger.logEvent("firstpage", "service", "0");
		// the log upload job, as the upload button runs it, while the pages go on logging
		Thread upload = new Thread(new MoreActivity.UploadLogsJob(null));
		upload.start();
		int n = 1;
		while (upload.isAlive()) {
			UsageLogger.logEvent("firstpage", "service", String.valueOf(n++));
			Thread.sleep(1);
		}
		File log = new File(App.getContext().getFilesDir(), UsageLogger.logFileName);
		String kept = log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
		String sent = server.state.section("ypLogs").toString();
		// each event reached the server or stays for the next upload, once
		assertEquals(n, (sent + kept).split("service\\|", -1).length - 1);
	}
}
