/*
 * Runs downloads against a local HTTP server that serves a fixed 64 KB body slowly, honours Range
 * headers and can hold the second half of a response until a latch opens. Tests start downloads
 * from the page's download listener, from DownloadManager or from a FileDownloader built directly,
 * then poll with await until the database records, the file on disk, notifications or the
 * Downloads screen match. Progress is read and seeded through DownloadDao, and every database use
 * goes through withDao so the shared database is closed again afterwards. The server records each
 * request's Range header in order, which is how resumes are checked. The latch is opened in each
 * teardown so held responses end before the server stops.
 */
package com.NormeLio.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tc.lib.core.DownloadManager;
import com.tc.lib.core.DownloadService;
import com.tc.lib.core.FileDownloader;
import com.tc.lib.db.DownloadDBHelper;
import com.tc.lib.db.DownloadDBManager;
import com.tc.lib.db.DownloadDao;
import com.tc.lib.entity.DownloadEntity;
import com.tc.lib.util.ConstantUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** A page's download through DownloadService, the Downloads screen, and the resume rules. */
public class DownloadTest extends BrowserTestBase {

	/**
	 * Filled so that byte values depend on position, unlike the zero-filled files some tests put
	 * on disk, so a chunk written at the wrong offset fails the array comparison.
	 */
	private static final byte[] BODY = new byte[64 * 1024];
	static {
		for (int i = 0; i < BODY.length; i++) {
			BODY[i] = (byte) (i * 31 + i / 251);
		}
	}

	private HttpServer server;
	/**
	 * Each request gets its own thread, so a response held by the gate does not block other
	 * requests.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/** Range header of each request ("-" for none), in order. */
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	/** While closed, full answers stop at half the body (a download caught mid-way). */
	private final CountDownLatch gate = new CountDownLatch(1);
	/**
	 * Cleared by one test to act as a server that ignores Range and answers 200 with the whole
	 * body.
	 */
	private volatile boolean honourRange = true;

	@Before
	public void startServer() throws Exception {
		// Port 0 takes any free port; url and the per-test file names read the real port back so
		// names differ between runs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(pool);
		server.createContext("/", this::serve);
		server.start();
	}

	@After
	public void stopServer() {
		gate.countDown();
		server.stop(0);
		pool.shutdownNow();
	}

	/** Range-aware, slowed (1 KB every 10 ms); 500 for paths under /err/, and for ranged requests under /err-range/. */
	private void serve(HttpExchange ex) {
		try {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(range == null ? "-" : range);
			String path = ex.getRequestURI().getPath();
			// /err/ fails every request; /err-range/ fails only ranged ones, so a fresh download
			// succeeds but a resume does not.
			if (path.startsWith("/err/") || range != null && path.startsWith("/err-range/")) {
				ex.sendResponseHeaders(500, -1);
				return;
			}
			// The offset is the digits of the header: bytes=10240- gives 10240, so the answer is
			// 206 with Content-Range bytes 10240-65535/65536 and 55296 bytes to send.
			int from = range != null && honourRange ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
			if (from > 0) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
			}
			ex.sendResponseHeaders(from > 0 ? 206 : 200, BODY.length - from);
			OutputStream out = ex.getResponseBody();
			for (int i = from; i < BODY.length; i += 1024) {
				// From 32768 bytes on, each chunk waits up to ten seconds for the gate; once it is
				// open the wait returns at once.
				if (i >= BODY.length / 2) {
					gate.await(10, TimeUnit.SECONDS);
				}
				out.write(BODY, i, Math.min(1024, BODY.length - i));
				out.flush();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// the client went away (a pause, or the size probe)
		} finally {
			ex.close();
		}
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Polls up to 500 times, 20 ms apart with the main looper run each time, so roughly ten
	 * seconds before the named assertion fails.
	 */
	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
		assertTrue(what, done.getAsBoolean());
	}

	private <T> T withDao(Function<DownloadDao, T> use) {
		try {
			// The database is closed again even if the use throws, so later tests and the code
			// under test can open it.
			return use.apply(new DownloadDao(DownloadDBManager.getInstance().getDatabase(), app));
		} finally {
			DownloadDBManager.getInstance().closeDatabase();
		}
	}

	private boolean recorded(String url, boolean done) {
		return withDao(dao -> {
			// Checks the downloaded records when done is true, otherwise the ones still
			// downloading.
			for (DownloadEntity e : done ? dao.findFileDownloaded() : dao.findFileDownloading()) {
				if (url.equals(e.Url)) {
					return true;
				}
			}
			return false;
		});
	}

	private Notification notification(int stringId) {
		String text = app.getString(stringId);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			// A notification matches if either its ticker or its title equals the string.
			if (text.equals(String.valueOf(n.tickerText)) || text.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
				return n;
			}
		}
		return null;
	}

	/** What the Downloads list shows: group titles, and rows as "file name|progress bar visibility". */
	private static List<String> shown(ExpandableListView list) {
		// The list only creates its row views once measured and laid out, so without this it would
		// have no children to read.
		list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 360, 2000);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView group = (TextView) list.getChildAt(i).findViewById(R.id.group_name);
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.child_name);
			// Group rows have a group title and child rows do not; the visibility is the View
			// constant's number, so VISIBLE and GONE appear as their int values.
			lines.add(group != null ? group.getText().toString() : name.getText() + "|"
					+ list.getChildAt(i).findViewById(R.id.child_progress).getVisibility());
		}
		return lines;
	}

	private static View row(ExpandableListView list, int id) {
		// Lays the list out first so rows exist; the first row holding the id is returned.
		shown(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void pageDownloadListsPausesResumesOpensAndDeletes() throws Exception {
		MainActivity main = launchMain();
		DownloadListener pageDownload = shadowOf((WebView) main.findViewById(R.id.wvContent)).getDownloadListener();
		String name = "t3-" + server.getAddress().getPort() + ".bin";
		String url = url("/files/" + name);
		File file = new File(ConstantUtil.FILE_DIR, name);
		pageDownload.onDownloadStart(url, "UA", "", "application/octet-stream", BODY.length);

		await("download notification", () -> notification(R.string.download_manager_start) != null);
		DownloadManagerActivity screen = launch(DownloadManagerActivity.class,
				new Intent(app, DownloadManagerActivity.class)).get();
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.download_expandlistview);
		// One group row shows the entry while it downloads, with its progress bar visible.
		assertEquals("[Downloading (1), " + name + "|" + View.VISIBLE + ", Downloaded (0)]", shown(list).toString());

		// pause while the server holds the second half, then let it go: the task stops and keeps its progress
		row(list, R.id.child_btn).performClick();
		// The pause click goes in while the server still holds the second half; opening the gate
		// lets the held response run so the task stops with its progress saved.
		gate.countDown();
		await("progress kept", () -> {
			Integer saved = withDao(dao -> dao.getData(url).get(1));
			// Saved progress must equal the file's length, so a resume can continue from exactly
			// that byte.
			return saved != null && saved > 0 && saved == file.length();
		});
		long paused = file.length();
		assertTrue(paused < BODY.length);
		assertFalse(recorded(url, true));

		row(list, R.id.child_btn).performClick(); // resume
		await("downloaded", () -> shown(list).contains("Downloaded (1)"));
		assertEquals("[Downloading (0), Downloaded (1), " + name + "|" + View.GONE + "]", shown(list).toString());
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
		// The resume's request asks from the paused length onward, proving it continued rather
		// than starting over.
		assertEquals("bytes=" + paused + "-", ranges.get(ranges.size() - 1));
		await("done notification", () -> notification(R.string.download_manager_downloaded) != null);

		// open: a view intent on the file
		row(list, R.id.lay).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(file), open.getData());

		// the same file again from the page: asked first, Cancel downloads nothing
		int requests = ranges.size();
		// The same address again brings up the re-download question; this button starts no new
		// request, so the count of server requests is unchanged.
		pageDownload.onDownloadStart(url, "UA", "", "application/octet-stream", BODY.length);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.redownload_notice), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(requests, ranges.size());

		// delete: long-press → Delete → OK removes file and record
		row(list, R.id.lay).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm_ok).performClick();
		idle();
		assertFalse(file.exists());
		assertFalse(recorded(url, true) || recorded(url, false));
		assertEquals("[Downloading (0), Downloaded (0)]", shown(list).toString());
	}

	@Test
	public void serverErrorEndsWithNothingDone() throws Exception {
		MainActivity main = launchMain();
		String name = "t3-err-" + server.getAddress().getPort() + ".bin";
		String url = url("/err/" + name);
		// A size of 0 is passed as the page would with no length known.
		shadowOf((WebView) main.findViewById(R.id.wvContent)).getDownloadListener()
				.onDownloadStart(url, "UA", "", "application/octet-stream", 0);
		// the task's record comes after its (failed) start
		await("task recorded", () -> recorded(url, false));
		assertFalse(new File(ConstantUtil.FILE_DIR, name).exists());
		assertFalse(recorded(url, true));
		assertNull(notification(R.string.download_manager_downloaded));
		ExpandableListView list = (ExpandableListView) launch(DownloadManagerActivity.class,
				new Intent(app, DownloadManagerActivity.class)).get().findViewById(R.id.download_expandlistview);
		assertEquals("[Downloading (0), Downloaded (0)]", shown(list).toString());
	}

	@Test
	public void aDownloadStartedBeforeTheServiceIsBoundStillRuns() throws Exception {
		gate.countDown();
		// created, its service binding not yet delivered, when the page starts a download
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		String name = "t3-early-" + server.getAddress().getPort() + ".bin";
		String url = url("/files/" + name);
		shadowOf((WebView) main.findViewById(R.id.wvContent)).getDownloadListener()
				.onDownloadStart(url, "UA", "", "application/octet-stream", BODY.length);
		await("downloaded", () -> recorded(url, true));
		assertArrayEquals(BODY, Files.readAllBytes(new File(ConstantUtil.FILE_DIR, name).toPath()));
	}

	/** FileDownloader on its own: resume from DownloadDao's progress with Range (206), start over on 200. */
	@Test
	public void fileDownloaderResumesFromSavedProgress() throws Exception {
		gate.countDown();
		// 10 KB on disk and saved: asks for the rest, gets 206; the file is whole and the progress dropped
		assertWhole("a.bin", fetch("/files/a.bin", 10240, Arrays.copyOf(BODY, 10240)), "bytes=10240-");
		// a server without ranges answers 200: the file starts over (the 10 KB on disk were zeros)
		honourRange = false;
		assertWhole("b.bin", fetch("/files/b.bin", 10240, new byte[10240]), "bytes=10240-");
		honourRange = true;
		// progress beyond what is on disk (the file was removed): no Range, from the start
		assertWhole("c.bin", fetch("/files/c.bin", 40000, new byte[0]), "-");
		// the ranged request fails on the server: a failure, and the 10 KB with their progress kept
		assertEquals("[onDownloadFailure]", fetch("/err-range/d.bin", 10240, Arrays.copyOf(BODY, 10240)).toString());
		assertEquals(10240, new File(dir, "d.bin").length());
		assertEquals(Integer.valueOf(10240), withDao(dao -> dao.getData(url("/err-range/d.bin")).get(1)));
	}

	/**
	 * Set by fetch and read by assertWhole and the d.bin check, so those must run after the fetch
	 * they refer to.
	 */
	private File dir;

	/** Runs a FileDownloader with this progress saved and these bytes on disk; returns its listener calls. */
	private List<String> fetch(String path, int saved, byte[] onDisk) throws Exception {
		// Each fetch writes its chosen bytes to disk and its progress under progress key 1 before
		// the downloader is built, so the downloader sees both.
		dir = new File(app.getCacheDir(), "dl");
		dir.mkdirs();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Files.write(new File(dir, name).toPath(), onDisk);
		withDao(dao -> {
			dao.save(url(path), Collections.singletonMap(1, saved));
			return null;
		});
		List<String> events = Collections.synchronizedList(new ArrayList<String>());
		DownloadEntity entity = new DownloadEntity(url(path));
		entity.FileName = name;
		// The listener is a proxy that records each called method's name except onDownloadSize, so
		// the events read like [onDownloadSuccess].
		FileDownloader loader = new FileDownloader(app, entity, dir,
				(com.tc.lib.core.DownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { com.tc.lib.core.DownloadListener.class }, (p, m, a) -> {
							if (!m.getName().equals("onDownloadSize")) {
								events.add(m.getName());
							}
							return null;
						}));
		// Building the downloader already learns the full size from the server.
		assertEquals(BODY.length, entity.totalSize);
		loader.start();
		// Waits only for the first reported event; each case ends with a single success or
		// failure.
		await(name + " ended", () -> !events.isEmpty());
		return events;
	}

	private void assertWhole(String name, List<String> events, String range) throws Exception {
		assertEquals("[onDownloadSuccess]", events.toString());
		assertArrayEquals(BODY, Files.readAllBytes(new File(dir, name).toPath()));
		// A finished download leaves no saved progress for its address.
		assertTrue(withDao(dao -> dao.getData(url("/files/" + name))).isEmpty());
		assertEquals(range, ranges.get(ranges.size() - 1));
	}

	private DownloadEntity entity(String name) {
		DownloadEntity entity = new DownloadEntity(url("/files/" + name));
		entity.FileName = name;
		return entity;
	}

	/** Six downloads added at once: all but the one deleted while it waited are downloaded. */
	@Test
	public void downloadsAddedAtOnceAllRunButADeletedWaitingOne() throws Exception {
		gate.countDown();
		DownloadManager manager = DownloadManager.getDownloadManager();
		List<File> files = new ArrayList<File>();
		// Names carry the port so files from earlier runs cannot satisfy the length checks.
		for (int i = 0; i < 6; i++) {
			String name = "q" + i + "-" + server.getAddress().getPort() + ".bin";
			manager.addDownloadTask(entity(name), app);
			files.add(new File(ConstantUtil.FILE_DIR, name));
		}
		// The sixth task is deleted right after it is added, while the other five are being added
		// or downloading.
		manager.deleteDownloadTask(entity(files.get(5).getName()), app);
		await("five downloaded", () -> {
			for (File f : files.subList(0, 5)) {
				if (f.length() != BODY.length || !recorded(url("/files/" + f.getName()), true)) {
					return false;
				}
			}
			return true;
		});
		// Extra time for a late start of the deleted task to show up as a file before its absence
		// is checked.
		Thread.sleep(1500);
		assertFalse(files.get(5).exists());
	}

	/** A closed manager is not handed out again: the service created anew takes downloads. */
	@Test
	public void downloadAfterCloseRuns() throws Exception {
		DownloadManager closed = DownloadManager.getDownloadManager();
		closed.addDownloadTask(entity("before-close.bin"), app);
		// Waits up to five seconds on join after closing; the gate is opened only after that, so
		// the closed manager's download is not the one checked.
		closed.close();
		closed.join(5000);
		gate.countDown();
		// Creating the service anew is what makes getDownloadManager return a working manager for
		// the next task.
		Robolectric.setupService(DownloadService.class);
		DownloadManager.getDownloadManager().addDownloadTask(entity("after-close.bin"), app);
		File file = new File(ConstantUtil.FILE_DIR, "after-close.bin");
		await("downloaded after close", () -> file.length() == BODY.length);
	}

	/** A raised schema version upgrades the database in place, the download list kept. */
	@Test
	public void schemaUpgradeKeepsDownloadList() {
		DownloadEntity kept = entity("kept.bin");
		withDao(dao -> dao.insertFileDownload(kept));
		SQLiteDatabase db = DownloadDBManager.getInstance().getDatabase();
		try {
			// Upgrades the open database from version 1 to 2; the record is then looked for among
			// downloads still in progress.
			new DownloadDBHelper(app).onUpgrade(db, 1, 2);
		} finally {
			DownloadDBManager.getInstance().closeDatabase();
		}
		assertTrue(recorded(kept.Url, false));
	}

	/** A failed download (its resume refused by the server) is let go: the screen's resume adds it anew. */
	@Test
	public void failedDownloadCanBeStartedAgain() throws Exception {
		DownloadEntity failing = new DownloadEntity(url("/err-range/r.bin"));
		failing.FileName = "r.bin";
		new File(ConstantUtil.FILE_DIR).mkdirs();
		// 10 KB on disk with matching saved progress makes the task send a Range request, which
		// /err-range/ fails with 500.
		Files.write(new File(ConstantUtil.FILE_DIR, "r.bin").toPath(), Arrays.copyOf(BODY, 10240));
		withDao(dao -> {
			dao.save(failing.Url, Collections.singletonMap(1, 10240));
			return null;
		});
		DownloadManager manager = DownloadManager.getDownloadManager();
		manager.addDownloadTask(failing, app);
		// The manager drops the failed task, which lets the screen's resume add it again.
		await("failed task let go", () -> !manager.hasTask(failing));
		assertEquals(1004, failing.state);
	}
}
