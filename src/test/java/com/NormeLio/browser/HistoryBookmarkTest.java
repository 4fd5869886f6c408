/*
 * Checks history and bookmarks through MainActivity's UI while the WebView is shadowed: load()
 * plays the page callbacks (started, an optional error, finished) on the client the activity
 * registered, and those callbacks are what record history. tab() focuses the address bar and moves
 * its ViewPager to the History or Bookmarks page, finding that page's fragment by its pager tag.
 * dialog() returns the last shown dialog, so each call reads whatever the preceding click opened.
 * Each test compares the lists shown in the pager, in the drawer and in main.browserDao, which
 * must agree after every add, open and delete.
 */
package com.NormeLio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.NormeLio.browser.entity.UrlEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** History and bookmarks. */
public class HistoryBookmarkTest extends BrowserTestBase {

	/**
	 * The shadowed WebView records these URLs without fetching them, so they serve only as
	 * distinct keys for history and bookmarks.
	 */
	private static final String A = "http://127.0.0.1:9/a", B = "http://127.0.0.1:9/b";
	/**
	 * Both fields are set by start(); every helper uses them, so start() must run first in each
	 * test.
	 */
	private MainActivity main;
	private WebView wv;

	/** Starts the browser and lets the host report the start page as loaded. */
	private void start() {
		main = launchMain();
		wv = (WebView) main.findViewById(R.id.wvContent);
		// The URL the activity loaded at start-up is replayed as loaded, making it the start page;
		// the history test shows it is left out of the list.
		load(shadowOf(wv).getLastLoadedUrl(), false);
	}

	/** The host's part of a page load: the page starts, then finishes (failing first if asked). */
	private void load(String url, boolean fail) {
		// The client is taken from the shadow, so it is the one the activity itself set on wv.
		WebViewClient client = shadowOf(wv).getWebViewClient();
		wv.loadUrl(url);
		client.onPageStarted(wv, url, null);
		if (fail) {
			// -2 is WebViewClient.ERROR_HOST_LOOKUP; a page that received an error before
			// finishing is left out of history.
			client.onReceivedError(wv, -2, "host lookup", url);
		}
		client.onPageFinished(wv, url);
		// Lets handlers posted by the callbacks run before the caller checks anything.
		idle();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	/** The list of the address bar's pager page (1 History, 2 Bookmarks), the bar opened first. */
	private ListView tab(int page) {
		// The pager only shows while the address bar has focus, so it is focused first each time.
		main.findViewById(R.id.index_edit).requestFocus();
		idle();
		((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page);
		idle();
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
		// fragment is found without reaching into the adapter.
		Fragment f = main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
		return (ListView) f.getView().findViewById(R.id.fragment_listview);
	}

	private static String url(ListView list, int i) {
		return ((UrlEntity) list.getAdapter().getItem(i)).getUrl();
	}

	private static String title(ListView list, int i) {
		return ((UrlEntity) list.getAdapter().getItem(i)).getTitle();
	}

	private static Dialog dialog() {
		// Only the most recently shown dialog is kept, so it must be read right after the click
		// that opened it.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void historyIsRecordedListedOpenedAndDeleted() throws Exception {
		start();
		load(A, false);
		// The pause keeps the two visits from landing in the same millisecond, so the newest-first
		// order below is decided.
		Thread.sleep(5);
		load(B, false);
		load("http://127.0.0.1:9/bad", true);

		ListView list = tab(1);
		// newest first, start page and failed page left out, the last row is "delete all"
		assertEquals(3, list.getAdapter().getCount());
		// Worked count: the start page, A, B and the failed page were loaded; dropping the first
		// and last leaves B, A and the delete-all row.
		assertEquals(B, url(list, 0));
		assertEquals(A, url(list, 1));

		// the drawer lists them too, newest first
		click(R.id.input_url_cancel);
		// On a loaded page the star opens a chooser dialog; its llOpenShouCangJia row opens the
		// drawer, whose list has no delete-all row, hence two.
		click(R.id.menu_shouCang);
		dialog().findViewById(R.id.llOpenShouCangJia).performClick();
		idle();
		ListView drawer = (ListView) main.findViewById(R.id.lvHistory);
		assertEquals(2, drawer.getAdapter().getCount());
		assertEquals(B, ((UrlEntity) drawer.getAdapter().getItem(0)).getUrl());
		// The star closes the drawer again before going back to the pager.
		click(R.id.menu_shouCang);
		list = tab(1);

		// tap opens
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Row 1 is A, since row 0 holds the newer B.
		idle();
		assertEquals(A, shadowOf(wv).getLastLoadedUrl());

		// long-press → "delete" popup → deletes that one
		list = tab(1);
		// The long-click listener is called directly on row 0, which is B.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// The popup is looked up on the application shadow, where the latest popup window is
		// recorded.
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertEquals(main.getString(R.string.fragment_delete_history_item),
				((TextView) pop.getContentView()).getText().toString());
		pop.getContentView().performClick();
		idle();
		// Two items now: A and the delete-all row.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(A, url(list, 0));

		// delete all asks first
		list.getChildAt(1).findViewById(R.id.item_delete_all).performClick();
		idle();
		Dialog ask = dialog();
		assertTrue(ask.isShowing());
		// Until the confirm button is pressed nothing is deleted: A is still stored.
		assertEquals(1, main.browserDao.getHistoryList().size());
		ask.findViewById(R.id.delete_confirm_ok).performClick();
		idle();
		assertTrue(main.browserDao.getHistoryList().isEmpty());
		// With nothing left the delete-all row goes too, and the empty notice beside the list
		// shows.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE,
				((View) list.getParent()).findViewById(R.id.fragment_notice_lay).getVisibility());
	}

	@Test
	public void bookmarkIsAddedWithTitleListedAndDeletedInEditMode() {
		start();
		// on the start page the star opens the drawer
		click(R.id.menu_shouCang);
		// main.opened tracks the drawer; on the start page the star toggles it directly, with no
		// chooser.
		assertTrue(main.opened);
		click(R.id.menu_shouCang);
		assertFalse(main.opened);

		load(A, false);
		// The earlier dialog is kept so the next check proves the click opened a new one.
		Dialog before = dialog();
		click(R.id.menu_shouCang);
		Dialog choose = dialog();
		assertNotSame(before, choose);
		// This chooser row leads to the title dialog, which shows the current page's URL.
		choose.findViewById(R.id.llSubmitShouCangJia).performClick();
		idle();
		Dialog titleDialog = dialog();
		EditText title = (EditText) titleDialog.findViewById(R.id.edt_Title);
		assertEquals(A, ((TextView) titleDialog.findViewById(R.id.txt_sc_url)).getText().toString());
		// an empty title is refused
		title.setText("");
		// With an empty title the dialog stays open, a toast explains, and nothing is stored.
		titleDialog.findViewById(R.id.btn_sc_submit).performClick();
		idle();
		assertEquals(main.getString(R.string.add_collect_error_notnull), ShadowToast.getTextOfLatestToast());
		assertTrue(titleDialog.isShowing());
		assertTrue(main.browserDao.getBookMarkList().isEmpty());
		title.setText("Page A");
		// one press of Enter in the title field submits it once
		title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Down and up are both sent, as a real key press does; the checks after show the title
		// dialog closing with a single success toast.
		title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
		assertFalse(titleDialog.isShowing());
		assertEquals(main.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());

		// a repeat is refused: the first title stays
		click(R.id.menu_shouCang);
		// The same URL under a new title is refused, and the stored title stays "Page A".
		dialog().findViewById(R.id.llSubmitShouCangJia).performClick();
		idle();
		((EditText) dialog().findViewById(R.id.edt_Title)).setText("Again");
		dialog().findViewById(R.id.btn_sc_submit).performClick();
		idle();
		assertEquals(main.getString(R.string.add_collect_error_repeat), ShadowToast.getTextOfLatestToast());
		assertEquals(1, main.browserDao.getBookMarkList().size());
		assertEquals("Page A", main.browserDao.getBookMarkList().get(0).getTitle());

		// the Bookmarks tab lists it
		ListView tabList = tab(2);
		assertEquals(1, tabList.getAdapter().getCount());
		assertEquals("Page A", title(tabList, 0));
		// Closes the address bar before the drawer is used.
		click(R.id.input_url_cancel);

		// the drawer lists it; edit mode shows the delete buttons, which delete
		click(R.id.menu_shouCang);
		dialog().findViewById(R.id.llOpenShouCangJia).performClick();
		idle();
		assertTrue(main.opened);
		ListView drawer = (ListView) main.findViewById(R.id.lvShouCang);
		assertEquals(1, drawer.getAdapter().getCount());
		assertEquals("Page A",
				((TextView) drawer.getChildAt(0).findViewById(R.id.txt_scitem_title)).getText().toString());
		View del = drawer.getChildAt(0).findViewById(R.id.del_lay);
		// Outside edit mode each row's delete button is hidden.
		assertEquals(View.GONE, del.getVisibility());
		click(R.id.btn_editshoucangjia);
		// The row's delete view is looked up again after edit mode is turned on, since the list
		// may have rebound its rows.
		del = drawer.getChildAt(0).findViewById(R.id.del_lay);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		idle();
		assertEquals(0, drawer.getAdapter().getCount());
		assertTrue(main.browserDao.getBookMarkList().isEmpty());
	}

	@Test
	public void revisitMovesToTopOnceAndDrawerDeleteAllAsksFirst() throws Exception {
		start();
		load(A, false);
		Thread.sleep(5);
		load(B, false);
		Thread.sleep(5);
		// A is loaded a second time: the revisit moves it to the top instead of adding a third
		// row.
		load(A, false);
		click(R.id.menu_shouCang);
		dialog().findViewById(R.id.llOpenShouCangJia).performClick();
		idle();
		ListView drawer = (ListView) main.findViewById(R.id.lvHistory);
		assertEquals(2, drawer.getAdapter().getCount());
		assertEquals(A, ((UrlEntity) drawer.getAdapter().getItem(0)).getUrl());
		// The drawer's history heading carries the entry count in parentheses.
		assertEquals(main.getString(R.string.slide_left_history) + " (2)",
				((TextView) main.findViewById(R.id.left_history_title)).getText().toString());

		// the history edit button shows once the bookmark list folds away
		View edit = main.findViewById(R.id.btn_editorhistory);
		assertEquals(View.GONE, edit.getVisibility());
		click(R.id.left_history);
		// Folding the bookmark list away takes time on the looper; 400 ms lets it finish before
		// the edit button is checked.
		ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		idle();
		assertEquals(main.getString(R.string.fragment_delete_all_ask),
				((TextView) dialog().findViewById(R.id.delete_confirm_title)).getText().toString());
		dialog().findViewById(R.id.delete_confirm_cancel).performClick();
		idle();
		// Cancel leaves both entries stored.
		assertEquals(2, main.browserDao.getHistoryList().size());
		edit.performClick();
		idle();
		dialog().findViewById(R.id.delete_confirm_ok).performClick();
		idle();
		assertEquals(main.getString(R.string.collect_dialog_del_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, drawer.getAdapter().getCount());
		// With history empty the edit button hides again.
		assertEquals(View.GONE, edit.getVisibility());
	}
}
