/*
 * Checks the app's HTTP layer on the JVM. UpdateChecker and DataRequests give null for an empty
 * reply, an HTML page, HTML followed by JSON, or no server at all. HttpUploader posts fields and a
 * file, and StubServer's query then answers by the uploaded picture. DataRequests parse
 * StubServer's catalogue into the beans. Every request goes through the JVM http proxy; one test
 * points it at its own server and then restores it by restarting StubServer.
 */
package com.torlenor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;
import com.torlenor.activity.TestSupport;
import com.torlenor.bean.DetailShopsBean;
import com.torlenor.bean.HotProductBean;
import com.torlenor.bean.ProductDetailBean;
import com.torlenor.bean.ReceiveBean;
import com.torlenor.bean.SearchBean;
import com.torlenor.core.HttpManager;
import com.torlenor.core.HttpUploader;
import com.torlenor.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The app's own HTTP rules: bad replies give null, uploads carry fields and file, DataRequests read the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	/**
	 * The Robolectric application, passed to every call that takes a Context.
	 */
	private Context context;

	@Before
	public void setUp() {
		TestSupport.start();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void emptyOrNonJsonOrMissingReplyGivesNull() throws IOException {
		// a server answering every request with reply[0]
		String[] reply = new String[1];
		HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		bad.createContext("/", ex -> {
			byte[] b = reply[0].getBytes(StandardCharsets.UTF_8);
			// An empty body is sent with length -1, which HttpExchange takes as no body at all; 0
			// would mean chunked.
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		bad.start();
		// From here the app's requests reach this server instead of StubServer, so
		// StubServer.start must follow in finally.
		System.setProperty("http.proxyPort", String.valueOf(bad.getAddress().getPort()));
		try {
			// The three replies are nothing at all, an HTML error page, and HTML with a JSON
			// object after it.
			for (String text : List.of("", "<html><body>Server Error</body></html>", "<html>{}")) {
				reply[0] = text;
				assertNull(text, UpdateChecker.checkVersion(context));
				assertNull(text, DataRequests.getProductDetail(context, Map.of("product_id", "W003")));
			}
			// Once stopped, http.proxyPort still points at this port, now closed, which gives the
			// no-server case below.
			bad.stop(0);
			// no server
			assertNull(UpdateChecker.checkVersion(context));
			assertNull(DataRequests.getHotProducts(context, "dev"));
		} finally {
			bad.stop(0);
			StubServer.start(); // proxy back to the stand-in
		}
	}

	@Test
	public void uploadReachesServerWithFieldsAndFile() throws IOException {
		// nanoTime gives the picture a fresh name on each run.
		File picture = new File(context.getCacheDir(), "up" + System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// upload returns the server's reply text, which here must be Success.
		assertEquals("Success", HttpUploader.upload(context, "http://www.service.example/app/clothclient.aspx",
				Map.of("Type", "childcloth", "DeviceId", "dev"), Map.of("uploadfile", picture)));
		// Each entry in requests() is the method followed by host and path.
		assertTrue(StubServer.requests().contains("POST www.service.example/app/clothclient.aspx"));
		// the server knows the picture by its name and answers with products of the Type sent
		String answer = new HttpManager("http://service.example/app/clothclientquery.aspx").request(context,
				List.of(new BasicNameValuePair("Picture", FileUtils.encode(picture.getPath()))));
		// The JSON is the second "|"-separated part of the query reply.
		SearchBean found = new com.google.gson.Gson().fromJson(answer.split("\\|")[1], SearchBean.class);
		assertEquals(6, found.getTotal()); // all childcloth
		// Index 5 is the last of the 6 results.
		assertEquals("childcloth", found.getFilelist().get(5).getType());
		// a page the server lacks
		assertThrows(IOException.class, () -> HttpUploader.upload(context, "http://www.service.example/app/none.aspx",
				Map.of("Type", "childcloth"), Map.of("uploadfile", picture)));
	}

	@Test
	public void dataRequestsReturnCatalogueData() {
		ProductDetailBean detail = DataRequests.getProductDetail(context, Map.of("product_id", "W003"));
		// These values come from StubServer's catalogue entry for W003, which getReceiveData below
		// also uses.
		assertEquals("蕾丝衬衫 2011新款3号", detail.getTitle());
		assertEquals("navy.png", detail.getPhotos());
		assertEquals("凡客诚品", detail.getFileList().get(0).getBuyTitle());

		HotProductBean hot = DataRequests.getHotProducts(context, "dev");
		assertEquals(5, hot.getPopFileList().size());
		assertEquals("W001", hot.getPopFileList().get(0).getClothId());
		assertEquals("蕾丝衬衫 限时五折", hot.getPromFileList().get(0).getName());

		ReceiveBean reviews = DataRequests.getReceiveData(context, Map.of("ClothId", "W003", "p", "2"));
		assertEquals(21, reviews.getTotal());
		assertEquals(1, reviews.getFileList().size());

		SearchBean search = DataRequests.search(context, Map.of("keyword", "上衣", "p", "2"));
		assertEquals(39, search.getTotal());
		// Page 2 holds what is left after a full first page: with 39 in total, that is 39 -
		// PAGE_SIZE items.
		assertEquals(39 - StubServer.PAGE_SIZE, search.getFilelist().size());

		// getShopList is the one request here that takes no Context.
		DetailShopsBean shops = DataRequests.getShopList(Map.of("product_id", "W002", "p", "1"));
		// getShops is a count and must match the three entries in the list.
		assertEquals(3, shops.getShops());
		assertEquals(3, shops.getFileList().size());
	}
}
