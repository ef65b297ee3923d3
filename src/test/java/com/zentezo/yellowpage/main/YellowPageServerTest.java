package com.zentezo.yellowpage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zentezo.yellowpage.database.CatalogDao;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.utils.CommonConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The JSON-RPC screens against a local HTTPS server on 127.0.0.1 whose self-signed certificate is
 * given to the app as its pinned aspire.cer asset, so HttpsClient's own pinned path is taken.
 */
@RunWith(RobolectricTestRunner.class)
public class YellowPageServerTest {
	private HttpsServer server;
	private String reply;
	private String lastRequest;

	@Before
	public void startServer() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(getClass().getResourceAsStream("/com/zentezo/yellowpage/localhost.p12"), pass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			lastRequest = new java.util.Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
			byte[] body = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		CommonConstants.jsonRpcUrl = "https://127.0.0.1:" + server.getAddress().getPort() + "/pim/jsonrpc_api.php";
		File apk = File.createTempFile("aspire", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/aspire.cer"));
			zip.write(keys.getCertificate("yp").getEncoded());
		}
		RuntimeEnvironment.getApplication().getAssets().addAssetPath(apk.getPath());
		App.setApplication(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void searchListsTheServersResults() throws Exception {
		reply = "{\"jsonrpc\":\"2.0\",\"result\":{\"totalCount\":1,\"pages\":[{\"pageId\":\"p1\",\"catalogIds\":[\"11\"],"
				+ "\"name\":\"中国移动客服\",\"numbers\":[{\"number\":\"10086\",\"desc\":\"客服\"}]}]},\"id\":1}";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("content", "移动").putExtra("city", "北京");
		SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		for (int i = 0; i < 200 && activity.listAdapter == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(activity.listAdapter);
		assertTrue(lastRequest.contains("hybrid\\/query"));
		// the header row, then the server's page
		assertEquals(2, activity.results.size());
		assertEquals("中国移动客服", activity.results.get(1).getName());
	}

	@Test
	public void categoryPageShowsTheNumbersTheServerGives() throws Exception {
		// a category with one sub-catalog and nothing stored yet: the page asks the server
		CatalogEntity sub = new CatalogEntity();
		sub.setCatalogId("t21");
		sub.setPId("t2");
		sub.setName("客服热线");
		sub.setRemark("客服热线");
		ArrayList<CatalogEntity> catalogs = new ArrayList<CatalogEntity>();
		catalogs.add(sub);
		CatalogDao.getInstance(RuntimeEnvironment.getApplication()).replaceAll(catalogs);
		reply = "{\"jsonrpc\":\"2.0\",\"result\":{\"totalCount\":1,\"pages\":[{\"pageId\":\"p9\",\"catalogIds\":[\"t21\"],"
				+ "\"name\":\"中国联通客服\",\"numbers\":[{\"number\":\"10010\",\"desc\":\"客服\"}],\"website\":\"http://example.com\"}]},\"id\":1}";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NumSvcPageActivity.class)
				.putExtra("title", "生活").putExtra("lastPage", "home").putExtra("catalogId", "t2");
		NumSvcPageActivity activity = Robolectric.buildActivity(NumSvcPageActivity.class, intent).setup().get();
		for (int i = 0; i < 200 && activity.getSupportFragmentManager().getFragments().isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(lastRequest.contains("yellowpage\\/index"));
		// the sub-catalog's header, then the server's number
		assertEquals(2, activity.services.size());
		assertEquals("中国联通客服", activity.services.get(1).getNumberEntity().getName());
		NumSvcPageFragment page = (NumSvcPageFragment) activity.getSupportFragmentManager().getFragments().get(0);
		assertEquals(2, page.svcList.size());
	}
}
