package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the statistics and update servers the program names (203.0.113.10 and
 * update-cdn.example), which can't be had here. It listens on 127.0.0.1:80 (the port the
 * program's Apache client uses; the literal address reaches it through the http.proxyHost
 * setting): a POST to /userstatnew/*.php is counted per path and its form fields are kept; a GET
 * serves the file of that path from stubs/www (version.json and the apk beside it).
 * Start it alone with `java stubs/java/stubs/StatServer.java` from the project root; the tests and
 * the start command call start() themselves.
 */
public class StatServer {

	public static final int PORT = Integer.getInteger("stub.stat.port", 80);
	private static final Map<String, Integer> counts = new ConcurrentHashMap<>();
	private static final Map<String, Map<String, String>> lastFields = new ConcurrentHashMap<>();
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("StatServer on 127.0.0.1:" + PORT);
	}

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (BindException e) {
			throw new IOException("port " + PORT + " is taken: is another StatServer running?", e);
		}
		server.createContext("/", StatServer::handle);
		server.start();
	}

	/** How many requests reached this path. */
	public static int count(String path) {
		return counts.getOrDefault(path, 0);
	}

	/** The form fields of the last POST to this path, or null. */
	public static Map<String, String> lastFields(String path) {
		return lastFields.get(path);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = readAll(ex.getRequestBody());
		byte[] answer;
		int status = 200;
		if ("POST".equals(ex.getRequestMethod())) {
			lastFields.put(path, parseForm(new String(body, "UTF-8")));
			answer = "ok".getBytes("UTF-8");
		} else {
			File file = new File(www(), path);
			if (path.contains("..") || !file.isFile()) {
				status = 404;
				answer = "not found".getBytes("UTF-8");
			} else {
				answer = Files.readAllBytes(file.toPath());
			}
		}
		counts.merge(path, 1, Integer::sum);
		ex.sendResponseHeaders(status, answer.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static File www() {
		return new File(System.getProperty("stub.www", "stubs/www"));
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return fields;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}
}
