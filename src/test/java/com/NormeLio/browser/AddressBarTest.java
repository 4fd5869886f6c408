package com.NormeLio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.NormeLio.browser.db.BrowserDao;
import com.NormeLio.browser.db.DBManager;
import com.NormeLio.browser.entity.UrlEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Opening an address and searching. */
public class AddressBarTest extends BrowserTestBase {

	/**
	 * Set by each test through launchMain before any helper below runs, because every helper looks
	 * its views up in it.
	 */
	private MainActivity main;

	/** History left by an earlier session: title, url pairs, the last one newest. */
	private void history(String... titleUrl) {
		// Written straight to the database before launch, so suggestions come from stored history
		// and not from pages loaded in the test.
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		BrowserDao dao = new BrowserDao(db, app);
		for (int i = 0; i < titleUrl.length; i += 2) {
			UrlEntity e = new UrlEntity();
			e.setTitle(titleUrl[i]);
			e.setUrl(titleUrl[i + 1]);
			// Timestamps 1000, 1002, … rise with i, so later pairs are newer. Each call starts
			// again at 1000.
			e.setTimestamp(1000 + i);
			dao.insertHistory(e);
		}
		DBManager.getInstance().closeDatabase();
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private EditText edit(int id) {
		return (EditText) main.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		idle();
	}

	private void enter(int id) {
		view(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	private String loaded() {
		return shadowOf((WebView) view(R.id.wvContent)).getLastLoadedUrl();
	}

	/** The suggestions the list shows once the filter thread has answered. */
	private ListView suggestions(int count) throws InterruptedException {
		ListView list = (ListView) view(R.id.url_filter_listview);
		// Polls for up to 200 × 20 ms = 4 s. Each round runs the main looper, so the filter's
		// answer, posted there, reaches the adapter.
		for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(count, list.getAdapter().getCount());
		return list;
	}

	/** The WebView starts a page that is not the start page, as after a link. */
	private void pageStarted(String url) {
		WebView wv = (WebView) view(R.id.wvContent);
		// Pushed first so the WebView's history and current url already hold the page when the
		// client hears of it.
		shadowOf(wv).pushEntryToHistory(url);
		shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
		idle();
	}

	@Test
	public void typedAddressWithSuggestionsAndQuickKeysLoads() throws Exception {
		history("News", "http://news.example.org/", "Mail", "http://mail.example.com/");
		main = launchMain();

		view(R.id.index_edit).requestFocus();
		idle();
		assertTrue(view(R.id.title_lay_input_url).isShown());
		assertFalse(view(R.id.title_lay_index).isShown());
		assertTrue(view(R.id.include_fragment).isShown());
		ViewPager pager = (ViewPager) view(R.id.pager);
		assertEquals("Hot History Bookmarks", pager.getAdapter().getPageTitle(0) + " "
				+ pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));

		// Upper case on purpose. Only news.example.org contains "example.org", so a single match
		// shows the filter ignores case.
		edit(R.id.input_url_edit).setText("EXAMPLE.org");
		assertTrue(view(R.id.include_url_filter).isShown());
		assertFalse(view(R.id.include_fragment).isShown());
		ListView list = suggestions(1);
		assertEquals("http://news.example.org/", ((UrlEntity) list.getAdapter().getItem(0)).getUrl());

		EditText input = edit(R.id.input_url_edit);
		input.setText("sina");
		input.setSelection(0);
		click(R.id.btn_www);
		input.setSelection(input.length());
		click(R.id.btn_com);
		assertEquals("www.sina.com", input.getText().toString());
		click(R.id.input_url_go);
		assertEquals("http://www.sina.com", loaded());
		assertFalse(view(R.id.include_url_filter).isShown());

		pageStarted("http://www.sina.com");
		assertTrue(view(R.id.title_lay_website).isShown());
		assertFalse(view(R.id.title_lay_input_url).isShown());

		// A page finished in this session is suggested from then on.
		WebView wv = (WebView) view(R.id.wvContent);
		// Only onPageFinished adds the page to this session's history. Starting it is not enough
		// for a suggestion.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, "http://www.sina.com");
		view(R.id.website_edit).requestFocus();
		idle();
		edit(R.id.input_url_edit).setText("sina");
		assertEquals("http://www.sina.com", ((UrlEntity) suggestions(1).getAdapter().getItem(0)).getUrl());
	}

	@Test
	public void enterKeysSuggestionTapAndQuickKeyPlaces() throws Exception {
		history("A", "http://a.example/", "B", "http://b.example/");
		// Twelve shop pages are two more than the list may show, so suggestions(10) checks the
		// cap.
		for (int i = 0; i < 12; i++) {
			history("S" + i, "http://shop" + i + ".example/");
		}
		main = launchMain();
		view(R.id.index_edit).requestFocus();
		idle();
		EditText input = edit(R.id.input_url_edit);

		// Enter on an empty field goes back to the start page's bar.
		enter(R.id.input_url_edit);
		assertFalse(view(R.id.title_lay_input_url).isShown());
		assertFalse(view(R.id.include_fragment).isShown());
		assertTrue(view(R.id.title_lay_index).isShown());

		// At most ten suggestions; a tap opens one.
		view(R.id.index_edit).requestFocus();
		idle();
		input.setText("shop");
		ListView list = suggestions(10);
		String first = ((UrlEntity) list.getAdapter().getItem(0)).getUrl();
		// performItemClick needs a row view, so row 0 is built from the adapter.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		assertEquals(first, loaded());
		assertFalse(view(R.id.include_url_filter).isShown());

		// Quick keys insert at the cursor, or append at the end.
		input.setText("sinaexample");
		input.setSelection(4);
		// With the cursor at 4, ".cn" goes in after "sina". The ".net" below goes at the end,
		// giving sina.cnexample.net.
		click(R.id.btn_cn);
		input.setSelection(input.length());
		click(R.id.btn_net);
		assertEquals("sina.cnexample.net", input.getText().toString());

		// Enter loads what was typed, with http:// added where no scheme is given.
		enter(R.id.input_url_edit);
		assertEquals("http://sina.cnexample.net", loaded());
		input.setText("https://secure.example/");
		enter(R.id.input_url_edit);
		assertEquals("https://secure.example/", loaded());

		// On a page, a tap on the page bar's field opens the address bar over it with the page's
		// address; taps reach its Go, clear and Cancel, and Cancel brings the page bar back.
		pageStarted("http://b.example/");
		// A real tap through the window, not performClick, so it reaches the address bar only if
		// that bar is drawn over the page bar.
		tap(R.id.website_edit);
		assertTrue(view(R.id.title_lay_input_url).isShown());
		assertEquals("http://b.example/", input.getText().toString());
		input.setText("maps.sample.org/route");
		tap(R.id.input_url_go);
		assertEquals("http://maps.sample.org/route", loaded());
		pageStarted("http://maps.sample.org/route");
		tap(R.id.website_edit);
		tap(R.id.input_url_clear);
		tap(R.id.input_url_cancel);
		assertFalse(view(R.id.title_lay_input_url).isShown());
		assertTrue(view(R.id.title_lay_website).isShown());
	}

	/** A finger on the window where the view shows: the view drawn on top there takes it. */
	private void tap(int id) {
		View root = main.getWindow().getDecorView();
		int[] at = new int[2];
		view(id).getLocationInWindow(at);
		// The view's centre in window coordinates. The decor view starts at the window's origin,
		// so it takes them as they are.
		float x = at[0] + view(id).getWidth() / 2f, y = at[1] + view(id).getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// DOWN and UP are 50 ms apart, well under the long-press timeout, so this reads as a tap.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void searchButtonSearchesGoogle() {
		main = launchMain();
		pageStarted("http://page.example/");
		assertFalse(view(R.id.title_lay_search).isShown());

		click(R.id.website_search);
		assertTrue(view(R.id.title_lay_search).isShown());
		edit(R.id.search_edit).setText("kittens");
		click(R.id.search_go);

		assertEquals("http://www.google.com/search?q=kittens", loaded());
		assertFalse(view(R.id.title_lay_search).isShown());
		// the words are sent whole, however they read
		click(R.id.website_search);
		edit(R.id.search_edit).setText("c++ & tips #1");
		click(R.id.search_go);
		// Spaces become %20, not +. The +, & and # are escaped, so the query is neither split nor
		// cut. For example, "c++ & tips #1" gives c%2B%2B%20%26%20tips%20%231.
		assertEquals("http://www.google.com/search?q=c%2B%2B%20%26%20tips%20%231", loaded());
	}

	@Test
	public void chineseSearchesBaiduEnterSearchesCancelCloses() {
		// Set before launch so the activity's resources come from the zh locale.
		RuntimeEnvironment.setQualifiers("zh");
		main = launchMain();
		pageStarted("http://page.example/");

		click(R.id.website_search);
		edit(R.id.search_edit).setText("小猫");
		enter(R.id.search_edit);
		// "小猫" goes as UTF-8 percent escapes. This search-bar form has "?&word=", while a failed
		// load uses "?word=". Both exact strings are asserted.
		assertEquals("http://m.baidu.com/s?&word=%E5%B0%8F%E7%8C%AB", loaded());
		assertFalse(view(R.id.title_lay_search).isShown());

		click(R.id.website_search);
		// The field is emptied after a search.
		assertEquals("", edit(R.id.search_edit).getText().toString());
		click(R.id.search_cancel);
		assertFalse(view(R.id.title_lay_search).isShown());
		// Cancel loads nothing; the last load is still the search.
		assertEquals("http://m.baidu.com/s?&word=%E5%B0%8F%E7%8C%AB", loaded());
	}
}
