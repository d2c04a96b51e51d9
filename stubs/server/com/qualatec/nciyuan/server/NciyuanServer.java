/*
 * Stand-in for N次元's own backend, which can't be had: the JSON services under …/cartoon-mobile/services
 * (comic/service, comment/*, games/*, subjectcolumn/*, image/headupload) and the image and download host (/app/…),
 * on one local HTTP server (the JDK's com.sun.net.httpserver), working from the data in stubs/server/data (Catalog).
 * The app is pointed at it by the system property nciyuan.server, its base URL (e.g. http://127.0.0.1:8080), which
 * MessageUtil, WorkInfo.getURL and HeadPortraitFileUtil put in place of their fixed hosts.
 * Tests call NciyuanServer.startOnce(); by hand it starts from main (README, "Running the app").
 */
package com.qualatec.nciyuan.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class NciyuanServer implements HttpHandler {

	/** The system property that points the app at a server: its base URL, without a trailing slash. */
	public static final String PROPERTY = "nciyuan.server";

	static final String SERVICES = "/cartoon-mobile/services";
	static final String FILES = "/app";
	static final String DATA = "stubs/server/data";

	private final Catalog catalog;
	private final boolean byHand;
	private HttpServer http;

	private NciyuanServer(Catalog catalog, boolean byHand) {
		this.catalog = catalog;
		this.byHand = byHand;
	}

	/**
	 * Starts the server once per JVM on a free loopback port, sets nciyuan.server to its base URL and returns it; when
	 * the property is already set (an earlier call, or a server started by hand), returns it as it is. Call it before
	 * any app class that reads the property is loaded. Robolectric loads test classes once per sandbox, so the "once"
	 * lives in the property itself, and the server runs from the system class loader, outside every sandbox.
	 */
	public static String startOnce() {
		synchronized (PROPERTY) {// a string literal: one lock for every class loader
			String url = System.getProperty(PROPERTY);
			if (url != null) {
				return url;
			}
			try {
				Class<?> outside = Class.forName(NciyuanServer.class.getName(), true, ClassLoader.getSystemClassLoader());
				if (outside != NciyuanServer.class) {
					return (String) outside.getMethod("startOnce").invoke(null);
				}
			} catch (ClassNotFoundException e) {
				// only this class loader has the server: run it here
			} catch (InvocationTargetException e) {
				throw new IllegalStateException(e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			try {
				url = start(0, new File(DATA), false).getBaseUrl();
			} catch (Exception e) {
				throw new IllegalStateException("the server stand-in did not start", e);
			}
			System.setProperty(PROPERTY, url);
			return url;
		}
	}

	/**
	 * Starts a server on the loopback address (port 0: a free one) with the data in the given folder. Started by hand,
	 * its threads keep the JVM alive and it prints each request; otherwise its threads are daemons.
	 */
	public static NciyuanServer start(int port, File data, final boolean byHand) throws IOException, JSONException {
		final NciyuanServer server = new NciyuanServer(new Catalog(data), byHand);
		final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", server);
		http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "nciyuan-server");
				t.setDaemon(!byHand);
				return t;
			}
		}));
		// the dispatcher thread takes its daemon flag from the thread that starts it
		Thread starter = new Thread(new Runnable() {
			public void run() {
				http.start();
			}
		});
		starter.setDaemon(!byHand);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		server.http = http;
		return server;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Starts the server by hand: args [port, default 8080] [data folder, default stubs/server/data]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		NciyuanServer server = start(port, new File(args.length > 1 ? args[1] : DATA), true);
		System.out.println(server.getBaseUrl());
		System.out.println("N次元 server stand-in running; point the app at it with -D" + PROPERTY + "=" + server.getBaseUrl());
		Thread.currentThread().join();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith(FILES + "/")) {
				serveFile(ex, path.substring(FILES.length()));
			} else if (path.startsWith(SERVICES) && ex.getRequestMethod().equals("POST")) {
				serveCall(ex, path.substring(SERVICES.length()), body);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		byte[] bytes = catalog.file(path);
		if (bytes == null || !ex.getRequestMethod().equals("GET")) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
				: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html;charset=UTF-8";
		send(ex, 200, type, bytes);
	}

	/** A JSON call: always HTTP 200 with a JSON object, errors in res_code / code. */
	private void serveCall(HttpExchange ex, String path, byte[] body) throws IOException, JSONException {
		String host = ex.getRequestHeaders().getFirst("Host");
		Catalog.Call call;
		JSONObject reply;
		if (path.equals("/image/headupload")) {
			Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
			byte[] request = parts.get("request");
			call = call(request == null ? null : new String(request, StandardCharsets.UTF_8), host);
			reply = catalog.upload(call, parts.get("userhead"));
		} else {
			call = call(form(new String(body, StandardCharsets.UTF_8)).get("request"), host);
			reply = path.equals("/comic/service") ? envelope(call) : direct(path, call);
		}
		if (byHand) {
			System.out.println("POST " + path + " " + call.type + " -> " + reply.optString("res_code", reply.optString("code")));
		}
		send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The request envelope: type, user_id, and param, a JSON string ("" or "{}" for none). */
	private Catalog.Call call(String request, String host) {
		Catalog.Call call = new Catalog.Call();
		call.host = host != null ? host : getBaseUrl().substring("http://".length());
		JSONObject envelope;
		try {
			envelope = new JSONObject(request);
		} catch (Exception e) {
			envelope = new JSONObject();
		}
		call.id = envelope.optString("id");
		call.type = envelope.optString("type");
		call.userId = envelope.optString("user_id");
		call.token = envelope.optString("token");
		Object param = envelope.opt("param");
		if (param instanceof JSONObject) {
			call.param = (JSONObject) param;
		} else if (param instanceof String && !((String) param).trim().equals("")) {
			try {
				call.param = new JSONObject((String) param);
			} catch (JSONException e) {
				// not JSON: no param
			}
		}
		return call;
	}

	/** BaseAsyncTask's reply: {id, type, res_code, token, message, auth_time, param:{…}}. */
	private JSONObject envelope(Catalog.Call call) throws JSONException {
		JSONObject param;
		String code = "0";
		String message = "";
		try {
			param = catalog.service(call);
		} catch (Catalog.Failure f) {
			code = f.code;
			message = f.getMessage();
			param = new JSONObject().put("res_code", Integer.parseInt(code)).put("message", message);
		}
		JSONObject reply = new JSONObject();
		reply.put("id", call.id);
		reply.put("type", call.type);
		reply.put("res_code", code);
		reply.put("token", catalog.tokenOf(param.optString("user_id", call.userId)));
		reply.put("message", message);
		reply.put("auth_time", System.currentTimeMillis());
		reply.put("param", param);
		return reply;
	}

	/** The replies read whole by the app: the payload at top level, with code 1 and res_code "0" on success. */
	private JSONObject direct(String path, Catalog.Call call) throws JSONException {
		try {
			JSONObject reply = catalog.direct(path, call);
			reply.put("res_code", "0");
			reply.put("code", 1);
			if (!reply.has("message")) {
				reply.put("message", "");
			}
			return reply;
		} catch (Catalog.Failure f) {
			return new JSONObject().put("res_code", f.code).put("code", 0).put("message", f.getMessage());
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/** The parts of a multipart/form-data body, by name. */
	private static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			int headersEnd = indexOf(body, blank, start);
			int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd);
			if (next < 0) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
			int name = headers.indexOf("name=\"");
			if (name >= 0) {
				int from = headersEnd + blank.length;
				parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)),
						Arrays.copyOfRange(body, from, Math.max(from, next - 2)));// less the CRLF before the delimiter
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
