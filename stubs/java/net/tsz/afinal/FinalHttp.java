package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the afinal library's FinalHttp (net.tsz.afinal), which no public registry serves:
 * a small HTTP client over HttpURLConnection. Each request runs on its own thread; its
 * AjaxCallBack is called on the main thread. errorNo is the HTTP status, or 0 when no answer
 * came.
 */
public class FinalHttp {

	private static final String TAG = "FinalHttp";
	private static final int TIMEOUT = 10 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** POSTs an empty body to url; the answer's body is handed on as a String. */
	public void post(final String url, final AjaxCallBack<String> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.getOutputStream().close();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					copy(body(conn), bos);
					success(callBack, new String(bos.toByteArray(), "UTF-8"));
				} catch (Exception e) {
					failure(callBack, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/** GETs url into the file target; the file is handed on. */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					InputStream in = body(conn);
					File file = new File(target);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					copy(in, new FileOutputStream(file));
					success(callBack, file);
				} catch (Exception e) {
					failure(callBack, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static InputStream body(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new HttpError(code, conn.getResponseMessage());
		}
		return conn.getInputStream();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private <T> void success(final AjaxCallBack<T> callBack, final T t) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(t);
			}
		});
	}

	private void failure(final AjaxCallBack<?> callBack, final Throwable e) {
		final int errorNo = e instanceof HttpError ? ((HttpError) e).code : 0;
		Log.e(TAG, e.toString());
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, errorNo, e.getMessage());
			}
		});
	}

	private static class HttpError extends IOException {
		final int code;

		HttpError(int code, String message) {
			super("HTTP " + code + " " + message);
			this.code = code;
		}
	}
}
