package com.bramero.vwechat.util;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** A one-path HTTP server on 127.0.0.1 for the tests: answers with a function of the request. */
public class LocalServer implements AutoCloseable {

	/**
	 * answer must return an Integer status at index 0 and a String body at index 1; other types
	 * fail with a ClassCastException in the handler.
	 */
	public interface Reply {
		/** The status and body for a request: form fields (or the query) and the raw body. */
		Object[] answer(String path, Map<String, String> fields, byte[] body) throws Exception;
	}

	/**
	 * Filled on server threads and read by tests, usually with a timed poll.
	 */
	public final BlockingQueue<Map<String, String>> requests = new LinkedBlockingQueue<Map<String, String>>();
	private final HttpServer server;

	public LocalServer(final Reply reply) throws IOException {
		// Port 0 lets the system pick a free port, read back by url(); backlog 0 takes the system
		// default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = readAll(exchange.getRequestBody());
			String query = exchange.getRequestURI().getRawQuery();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> fields = parse(query);
			// Form fields are added after the query, so a form field replaces a query field with
			// the same name. Multipart bodies are not parsed and reach the Reply only as raw
			// bytes.
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				fields.putAll(parse(new String(body, "UTF-8")));
			}
			// Put last, so it replaces any field that is itself called "_path".
			fields.put("_path", exchange.getRequestURI().getPath());
			requests.add(fields);
			Object[] answer;
			try {
				answer = reply.answer(exchange.getRequestURI().getPath(), fields, body);
			} catch (Exception e) {
				answer = new Object[]{500, e.toString()};
			}
			// The length sent is the UTF-8 byte count, not the character count: "会议通知" is 4
			// characters but 12 bytes.
			byte[] out = ((String) answer[1]).getBytes("UTF-8");
			exchange.sendResponseHeaders((Integer) answer[0], out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Splits on '&' and decodes each side. A pair without '=' gets an empty value, and a repeated
	 * key keeps its last value: "a=1&b&a=2" gives a=2 and b="".
	 */
	static Map<String, String> parse(String form) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return map;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// read returns -1 at end of stream; a read of 0 bytes also ends the loop.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Override
	public void close() {
		// Delay 0 stops the server without waiting for open exchanges.
		server.stop(0);
	}
}
