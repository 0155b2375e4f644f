/*
 * Robolectric tests for the tabbed home screen, its hot-product gallery and sales strip, keyword
 * and category search, and the failure paths when the network is absent. CommActivityGroup hosts
 * IndexGalleryActivity through its LocalActivityManager, and home() fetches that child.
 * freshHome() clears CacheManager so the hot products and their pictures are fetched again, and
 * asked() counts the requests StubServer recorded to prove the caching. Loading is asynchronous,
 * so tests poll with TestSupport.waitUntil until the products and their bitmaps are cached.
 */
package com.torlenor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.torlenor.bean.HotProductBean;
import com.torlenor.core.CacheManager;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Home tabs, hot products, keyword search and categories. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen the activity started last, with one extra: ".SearchActivity 上衣". */
	static String next(Activity from, String extra) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Consumes the next started intent; returns null when nothing started, which tests use to
		// prove a tap did nothing.
		return i == null ? null : i.getComponent().getShortClassName() + " " + i.getStringExtra(extra);
	}

	static String coins(IndexGalleryActivity index) {
		String s = "";
		for (int i = 0; i < index.centerPointLayout.getChildCount(); i++)
			s += TestSupport.res(((ViewGroup) index.centerPointLayout.getChildAt(i)).getChildAt(0)) == R.drawable.index_body_coin2 ? "X" : "o";
		return s;
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// A single-pointer event at (1,1) stamped with the current uptime; the tab buttons react
		// to the action.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	static IndexGalleryActivity home(CommActivityGroup group) {
		// Looks up the embedded home activity by the id the group registered it under.
		return (IndexGalleryActivity) group.getLocalActivityManager().getActivity("IndexGalleryActivity");
	}

	/** Opens the tabbed home with an empty cache. */
	static CommActivityGroup freshHome(Intent intent) {
		// Clearing both the bean and the bitmap map forces the home to fetch the list and every
		// picture, which the request counts rely on.
		CacheManager.getInstance().setHotProduct(null);
		CacheManager.getInstance().getBitmaps().clear();
		return open(CommActivityGroup.class, intent);
	}

	/** Waits until the hot products show and each one's picture is cached. */
	static IndexGalleryActivity loaded(IndexGalleryActivity index) {
		// Polls until products is set and every product's picture is cached under its clothId.
		TestSupport.waitUntil(() -> index.products != null && index.products.stream()
				.allMatch(p -> CacheManager.getInstance().getBitmap(p.getClothId()) != null));
		return index;
	}

	static long asked(String what) {
		// Counts recorded requests containing the text, e.g. "/images/2/" for hot-product
		// pictures.
		return StubServer.requests().stream().filter(r -> r.contains(what)).count();
	}

	static SearchActivity search(Intent intent) {
		SearchActivity search = open(SearchActivity.class, intent);
		// The count label is filled once the first page arrives.
		TestSupport.waitUntil(() -> search.countText.getText().length() > 0);
		return search;
	}

	static boolean thumb(ListView list, int row) {
		// Selects the row so it is laid out, then checks its thumbnail no longer shows the yizhao
		// placeholder; subtracting the first visible position turns the adapter position into a
		// child index.
		list.setSelection(row);
		shadowOf(list).populateItems();
		View v = list.getChildAt(row - list.getFirstVisiblePosition());
		return TestSupport.res(v.findViewById(R.id.photoSrc)) != R.drawable.yizhao;
	}

	@Test
	public void recognitionStartOpensTabbedHome() {
		TestSupport.start();
		RegStartActivity regStart = open(RegStartActivity.class, null);
		// With needsearch set, the search tab starts the home group, whose intent is then opened
		// here.
		regStart.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("needsearch", true).commit();
		regStart.findViewById(R.id.menu_ss).performClick();
		Intent intent = shadowOf(regStart).getNextStartedActivity();
		CommActivityGroup group = freshHome(intent);
		IndexGalleryActivity index = loaded(home(group));
		System.out.println("[CommActivityGroup] " + TestSupport.texts(group));
		ViewGroup body = group.findViewById(R.id.container_index);
		// The home's window is the container's first child.
		assertSame(index.getWindow().getDecorView(), body.getChildAt(0));

		// Each tab shows menu_change while pressed, with the home tab set to menu_def, and swaps
		// back on release; the press alone starts the target screen.
		Object[][] tabs = { { R.id.menu_ps, ".RegStartActivity" }, { R.id.menu_sc, ".MyScActivity" } };
		for (Object[] tab : tabs) {
			View view = group.findViewById((Integer) tab[0]);
			touch(view, MotionEvent.ACTION_DOWN);
			assertEquals(tab[1] + " null", next(group, "x"));
			assertEquals(R.drawable.menu_change, TestSupport.res(view));
			assertEquals(R.drawable.menu_def, TestSupport.res(group.menuIndexView));
			touch(view, MotionEvent.ACTION_UP);
			assertEquals(R.drawable.menu_def, TestSupport.res(view));
			assertEquals(R.drawable.menu_change, TestSupport.res(group.menuIndexView));
		}
		// Returning to the home tab puts back the same home window, not a new one.
		group.menuIndexView.performClick();
		assertSame(index.getWindow().getDecorView(), body.getChildAt(0));
	}

	@Test
	public void homeShowsHotProductsAndSales() {
		TestSupport.start();
		IndexGalleryActivity index = loaded(home(freshHome(null)));
		System.out.println("[IndexGalleryActivity] " + TestSupport.texts(index));
		// Five hot products, with the first selected.
		assertEquals("Xoooo", coins(index));
		index.centerGallery.setSelection(2);
		// The dots follow the selection asynchronously.
		TestSupport.waitUntil(() -> coins(index).equals("ooXoo"));
		for (int i = 0; i < 5; i++)
			assertNotNull(CacheManager.getInstance().getBitmap(index.products.get(i).getClothId()));
		// Exactly five picture requests, so each image was fetched once.
		assertEquals(5, asked("/images/2/"));
		assertNotNull(((ImageView) index.centerGallery.getSelectedView().findViewById(R.id.Logo)).getDrawable());
		assertEquals(View.VISIBLE, index.bottomLayout.getVisibility());
		assertEquals(3, index.bottomGallery.getCount());

		index.centerGallery.performItemClick(null, 1, 1);
		assertEquals(".DetailActivityGroup W002", next(index, "product_id"));
		index.bottomGallery.performItemClick(null, 0, 0);
		assertEquals(".DetailActivityGroup W003", next(index, "product_id"));
	}

	@Test
	public void homeSearchBoxOpensSearchForKeyword() {
		TestSupport.start();
		IndexGalleryActivity index = loaded(home(freshHome(null)));
		index.findViewById(R.id.index_search_bt).performClick();
		// An empty search box starts nothing.
		assertNull(next(index, "keyword"));
		index.searchEdit.setText("上衣");
		index.findViewById(R.id.index_search_bt).performClick();
		assertEquals(".SearchActivity 上衣", next(index, "keyword"));
	}

	@Test
	public void searchListsPagesAndOpensDetail() {
		TestSupport.start();
		SearchActivity search = search(new Intent().putExtra("keyword", "上衣"));
		ListView list = search.listView;
		System.out.println("[SearchActivity] " + TestSupport.texts(search));
		// 39 results, of which the first page holds 20.
		assertEquals("共39个搜索结果", search.countText.getText().toString());
		assertEquals(20, search.products.size());
		// a tap on the loading footer selects no product
		assertFalse(list.getAdapter().isEnabled(20));
		TestSupport.waitUntil(() -> thumb(list, 0) && thumb(list, 19));

		// Scrolling to the last row, the footer, loads page 2 and brings the products to 39.
		list.setSelection(list.getCount() - 1);
		TestSupport.waitUntil(() -> search.page == 2);
		assertEquals(39, search.products.size());
		TestSupport.waitUntil(() -> thumb(list, 38));
		list.setSelection(list.getCount() - 1);
		// Scrolling to the end with all 39 loaded hides the footer and asks for no third page, so
		// there are exactly two search requests.
		TestSupport.waitUntil(() -> search.footerView.getVisibility() == View.GONE);
		assertEquals(2, asked("clothsearch"));

		// Position 21 is a product from page two.
		list.performItemClick(null, 21, 21);
		assertEquals(".DetailActivityGroup " + search.products.get(21).getClothId(), next(search, "product_id"));
		search.findViewById(R.id.search_goback).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void categoriesOpenSearch() {
		ProductActivity product = open(ProductActivity.class, null);
		int[] ids = { R.id.product_1, R.id.product_2, R.id.product_3, R.id.product_4, R.id.product_5 };
		for (int k = 0; k < 5; k++) {
			product.findViewById(ids[k]).performClick();
			Intent i = shadowOf(product).getNextStartedActivity();
			// Each of the five buttons starts SearchActivity with its Categories entry as keyword
			// and "product" as from.
			assertEquals(".SearchActivity " + com.torlenor.core.Categories.categories[k] + " product",
					i.getComponent().getShortClassName() + " " + i.getStringExtra("keyword") + " " + i.getStringExtra("from"));
		}
	}

	// ---- branches and error paths

	@Test
	public void noNetworkOffersSettingsAndFailedLoadToasts() throws Exception {
		TestSupport.start();
		CacheManager.getInstance().setHotProduct(null);
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the group offer the wireless settings.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Binds a free port and closes it at once, leaving a port nothing listens on, so every
		// request through the proxy fails.
		try (ServerSocket dead = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
		}
		CommActivityGroup group = open(CommActivityGroup.class, null);
		// A ProgressDialog may be shown as well, so the alert is picked by type.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog))
				.findFirst().get();
		assertEquals("网络不通,是否打开网络设置？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> !dialog.isShowing());
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(group).getNextStartedActivity().getAction());

		// After the dialog the load fails: a toast, no products, and nothing cached.
		TestSupport.waitUntil(() -> "网络不稳定,请检查您的网络状态！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(home(group).products);
		assertNull(CacheManager.getInstance().getHotProduct());
		StubServer.start(); // the proxy back to the stand-in
	}

	@Test
	public void homeBeanIsCachedAndSalesShowOnlyWhenAny() {
		TestSupport.start();
		IndexGalleryActivity first = loaded(home(freshHome(null)));
		IndexGalleryActivity again = loaded(home(open(CommActivityGroup.class, null)));
		assertEquals(first.products, again.products);
		// Waits 300 ms so a second fetch, if there were one, would be recorded before the count is
		// checked.
		long end = System.currentTimeMillis() + 300;
		TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
		assertEquals(1, asked("clothhot"));
		assertEquals(5, asked("/images/2/"));

		// A bean with one product and an empty sales list.
		CacheManager.getInstance().setHotProduct(new Gson().fromJson("{result:'true',popFileList:[{ClothId:'C001',"
				+ "Type:'childcloth',Title:'t',Logo:'red.png'}],promFileList:[]}", HotProductBean.class));
		IndexGalleryActivity noSales = loaded(home(open(CommActivityGroup.class, null)));
		// One product gives one dot, and the sales strip is hidden.
		assertEquals("X", coins(noSales));
		assertEquals(View.GONE, noSales.bottomLayout.getVisibility());
	}

	@Test
	public void categoryWithoutResultsShowsNoneAndNoFooter() {
		TestSupport.start();
		ProductActivity product = open(ProductActivity.class, null);
		product.findViewById(R.id.product_2).performClick();
		SearchActivity search = search(shadowOf(product).getNextStartedActivity());
		assertEquals("共0个搜索结果", search.countText.getText().toString());
		// With no results the footer is hidden and no second page is asked for.
		assertEquals(View.GONE, search.footerView.getVisibility());
		assertEquals(1, asked("clothsearch"));
	}
}
