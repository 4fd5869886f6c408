package com.NormeLio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.EditText;

import com.NormeLio.browser.db.BrowserDao;
import com.NormeLio.browser.db.DBManager;
import com.NormeLio.browser.entity.UrlEntity;
import com.NormeLio.browser.utils.ConstantUtil;
import com.NormeLio.browser.utils.UrlUtil;
import com.tc.lib.db.DownloadDBManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The application's start and the start page. */
public class StartTest extends BrowserTestBase {

	/**
	 * Where the app looks for the old XML files. On a device it is files/ (UrlUtil reads it once
	 * from the one Application of the process); Robolectric gives every test a new files/ but
	 * keeps UrlUtil loaded from the first test of the JVM, so the files go where UrlUtil reads.
	 */
	private static File oldDataDir() throws Exception {
		// The private static "path" field of UrlUtil is read by reflection, so the files go
		// exactly where it looks.
		Field path = UrlUtil.class.getDeclaredField("path");
		path.setAccessible(true);
		File dir = new File((String) path.get(null));
		dir.mkdirs();
		return dir;
	}

	private static void writeOld(File file, String... titleUrl) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><urlList>");
		// Arguments come as title/url pairs. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < titleUrl.length; i += 2) {
			xml.append("<urlItem><title>").append(titleUrl[i]).append("</title><url>").append(titleUrl[i + 1])
					.append("</url></urlItem>");
		}
		FileOutputStream out = new FileOutputStream(file);
		out.write(xml.append("</urlList>").toString().getBytes("UTF-8"));
		out.close();
	}

	private static List<String> urls(List<UrlEntity> list) {
		List<String> urls = new ArrayList<String>();
		for (UrlEntity e : list) {
			urls.add(e.getTitle() + " " + e.getUrl());
		}
		return urls;
	}

	private int shortcutBroadcasts() {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Only shortcut broadcasts count. Each one is also checked for the app name and a
			// MainActivity target.
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				assertEquals(app.getString(R.string.app_name), i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
				Intent launch = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
				n++;
			}
		}
		return n;
	}

	@Test
	public void startMovesOldDataAndShowsStartPage() throws Exception {
		// The first start (before the test) made the shortcut; an older version left its XML files.
		assertEquals(1, shortcutBroadcasts());
		File history = new File(oldDataDir(), "jlurllist.xml");
		File bookmarks = new File(oldDataDir(), "scurllist.xml");
		writeOld(history, "One", "http://one.example/", "Two", "http://two.example/");
		writeOld(bookmarks, "Star", "http://star.example/");
		// The image folder already holds the download database's folder: look at a fresh place.
		String imgDirWas = ConstantUtil.IMG_DIR;
		File imgDir = new File(app.getExternalCacheDir(), "pictures");
		// IMG_DIR is restored in finally, so later tests see the original folder even if onCreate
		// throws.
		ConstantUtil.IMG_DIR = imgDir + File.separator;
		try {
			app.onCreate(); // the process starts again
		} finally {
			ConstantUtil.IMG_DIR = imgDirWas;
		}

		assertTrue(imgDir.isDirectory());
		assertFalse(history.exists());
		assertFalse(bookmarks.exists());
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		BrowserDao dao = new BrowserDao(db, app);
		// History comes back in reverse order of the file: Two before One.
		assertEquals("[Two http://two.example/, One http://one.example/]", urls(dao.getHistoryList()).toString());
		assertEquals("[Star http://star.example/]", urls(dao.getBookMarkList()).toString());
		DBManager.getInstance().closeDatabase();
		SQLiteDatabase downloads = DownloadDBManager.getInstance().getDatabase();
		// The query throws if the filedownload table was not created.
		downloads.rawQuery("select * from filedownload", null).close();
		DownloadDBManager.getInstance().closeDatabase();
		// It is still one shortcut: the second start adds none.
		assertEquals(1, shortcutBroadcasts());

		MainActivity main = launchMain();
		WebView wv = (WebView) main.findViewById(R.id.wvContent);
		assertEquals("file:///android_asset/home/en.html", shadowOf(wv).getLastLoadedUrl());
		assertTrue(main.findViewById(R.id.title_lay_index).isShown());
		assertFalse(main.findViewById(R.id.title_lay_website).isShown());
		assertEquals(app.getString(R.string.core_index_hint),
				((EditText) main.findViewById(R.id.index_edit)).getHint().toString());
	}

	@Test
	public void oldFilesThatBreakOffAndOtherLanguages() throws Exception {
		// A history file cut off midway keeps the entries read before the break; start goes on.
		File history = new File(oldDataDir(), "jlurllist.xml");
		FileOutputStream out = new FileOutputStream(history);
		// The file breaks off inside the second entry's title tag.
		out.write("<urlList><urlItem><title>A</title><url>http://a.example/</url></urlItem><urlItem><ti"
				.getBytes("UTF-8"));
		out.close();
		app.onCreate();
		assertFalse(history.exists());
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		assertEquals("[A http://a.example/]", urls(new BrowserDao(db, app).getHistoryList()).toString());
		assertTrue(new BrowserDao(db, app).getBookMarkList().isEmpty());
		DBManager.getInstance().closeDatabase();

		// A Chinese device gets the Chinese start page; a language without a page gets English.
		RuntimeEnvironment.setQualifiers("zh");
		MainActivity zh = launchMain();
		assertEquals("file:///android_asset/home/zh.html",
				shadowOf((WebView) zh.findViewById(R.id.wvContent)).getLastLoadedUrl());
		assertEquals("浏览器", zh.getString(R.string.app_name));
		RuntimeEnvironment.setQualifiers("fr");
		MainActivity fr = launchMain();
		assertEquals("file:///android_asset/home/en.html",
				shadowOf((WebView) fr.findViewById(R.id.wvContent)).getLastLoadedUrl());
	}
}
