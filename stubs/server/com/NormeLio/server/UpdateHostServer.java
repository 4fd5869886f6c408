package com.NormeLio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's update host, http://a.homepage-update.example/ajaxdata.ashx, run on this
 * machine (127.0.0.1). The app reaches it unchanged by pointing Java's http.proxyHost/http.proxyPort
 * here: a proxy request carries the absolute URI and the server routes on its path.
 *
 * ajaxdata.ashx (GET or POST; parameters in the query string or a form body):
 *   type=11&timestamp=T   start-page bundle: {"timestamp":"0"} when the bundle in data/bundle is not
 *                         newer than T, else {"timestamp":"<bundle timestamp>","url":".../bundle/home_<ts>.zip"}
 *   type=12&packagename=P newest release (data/release.json):
 *                         {"versioncode":N,"versionname":"..","content":"..","url":".../files/<apk>"}
 *   type=13&packagename=P app-wall feed, the plain stand-in of an ad service (data/appwall.json):
 *                         {"apps":[{"app_type","name","packagename","versioncode","sort","description","url"}]}
 * /bundle/home_<ts>.zip  a zip built from data/bundle/home and data/bundle/hot (entries home/..., hot/...)
 * /files/<name>          the files in data/files (APKs), with Range support for resumed downloads
 * Links are built on the host the request named, so they come back through the same route.
 */
public class UpdateHostServer {

	private final int port;
	private final File folder;
	private HttpServer server;
	private ExecutorService executor;
	private final List<String> requests = new ArrayList<String>();

	public UpdateHostServer(int port, File folder) {
		this.port = port;
		this.folder = folder;
	}

	/** Listens on 127.0.0.1 at the port given (0: any free port). */
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ajaxdata.ashx", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				ajax(ex);
			}
		});
		server.createContext("/bundle/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				log(ex);
				send(ex, 200, "application/zip", buildZip());
			}
		});
		server.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				file(ex);
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Points this JVM's plain-http traffic (the app's update host) at this server. */
	public void useAsHttpProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	/** "METHOD uri" of every request so far. */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	private void log(HttpExchange ex) {
		synchronized (requests) {
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
		}
	}

	private void ajax(HttpExchange ex) throws IOException {
		log(ex);
		Map<String, String> params = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
		String type = params.get("type");
		String base = "http://" + host(ex);
		String answer;
		if ("11".equals(type)) {
			long asked = toLong(params.get("timestamp"));
			long ts = toLong(read(new File(folder, "bundle/timestamp.txt")).trim());
			answer = ts > asked
					? "{\"timestamp\":\"" + ts + "\",\"url\":\"" + base + "/bundle/home_" + ts + ".zip\"}"
					: "{\"timestamp\":\"0\"}";
		} else if ("12".equals(type)) {
			// release.json: versioncode, versionname, content, file (in data/files)
			String release = read(new File(folder, "release.json"));
			answer = withUrl(release, base);
		} else if ("13".equals(type)) {
			// appwall.json: the feed, each app's "file" (in data/files) given as its "url"
			answer = withUrl(read(new File(folder, "appwall.json")), base);
		} else {
			send(ex, 400, "application/json; charset=utf-8", "{\"error\":\"unknown type\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	/** "file":"x.apk" → "url":"<base>/files/x.apk" */
	private static String withUrl(String json, String base) {
		return json.replaceAll("\"file\"\\s*:\\s*\"([^\"]*)\"", "\"url\":\"" + base + "/files/$1\"");
	}

	private void file(HttpExchange ex) throws IOException {
		log(ex);
		String name = new File(ex.getRequestURI().getPath()).getName();
		File f = new File(folder, "files/" + name);
		if (!f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] data = Files.readAllBytes(f.toPath());
		String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", -1);
			int start = Integer.parseInt(se[0].trim());
			int end = se.length > 1 && se[1].trim().length() > 0 ? Integer.parseInt(se[1].trim()) : data.length - 1;
			end = Math.min(end, data.length - 1);
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(ex, 416, type, new byte[0]);
				return;
			}
			byte[] part = new byte[end - start + 1];
			System.arraycopy(data, start, part, 0, part.length);
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
			send(ex, 206, type, part);
			return;
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		send(ex, 200, type, data);
	}

	/** The start-page bundle: data/bundle/home and data/bundle/hot as home/... and hot/... */
	private byte[] buildZip() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		for (String dir : new String[] { "home", "hot" }) {
			addToZip(zip, new File(folder, "bundle/" + dir), dir + "/");
		}
		zip.close();
		return bos.toByteArray();
	}

	private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		zip.putNextEntry(new ZipEntry(prefix));
		zip.closeEntry();
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				addToZip(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}

	/** The host the request named: the absolute URI's (proxy request) or the Host header. */
	private String host(HttpExchange ex) {
		URI uri = ex.getRequestURI();
		if (uri.getHost() != null) {
			return uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
		}
		String h = ex.getRequestHeaders().getFirst("Host");
		return h != null ? h : "127.0.0.1:" + getPort();
	}

	private static void parse(String query, Map<String, String> params) throws IOException {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) != -1) {
			bos.write(buffer, 0, length);
		}
		in.close();
		return bos.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		if (!head) {
			out.write(body);
		}
		out.close();
	}

	/** args: [port, default 8080] [data folder, default stubs/server/data] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File folder = new File(args.length > 1 ? args[1] : "stubs/server/data");
		UpdateHostServer s = new UpdateHostServer(port, folder);
		s.start();
		System.out.println("update host stand-in on 127.0.0.1:" + s.getPort() + ", data " + folder.getAbsolutePath());
	}
}
