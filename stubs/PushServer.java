/*
 * Stand-in for the app's push server, which can't be had here. It serves the two operations that
 * the app calls, on 127.0.0.1:
 *   /IMAREService.svc/UpdReg   GET ?RegId=<device>&deviceToken=<GCM id>: keeps the device's token,
 *                              answers Y when both are given, N when one is missing or empty.
 *   /IMAREService.svc/DoTrans  POST form strParam1..strParam3: answers with the values it got,
 *                              or 400 when one is missing.
 * Run: java stubs/PushServer.java <port>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer {
	/** Each device's latest GCM token. */
	private static final Map<String, String> tokens = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = start(Integer.parseInt(args[0]));
		System.out.println("PushServer listening on http://127.0.0.1:" + port + "/IMAREService.svc/");
	}

	/** Starts the server on the port (0 for a free one) and returns the port. */
	public static int start(int port) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/IMAREService.svc/UpdReg", PushServer::updReg);
		server.createContext("/IMAREService.svc/DoTrans", PushServer::doTrans);
		server.start();
		return server.getAddress().getPort();
	}

	public static String token(String deviceId) {
		return tokens.get(deviceId);
	}

	private static void updReg(HttpExchange exchange) throws IOException {
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		String device = query.get("RegId");
		String token = query.get("deviceToken");
		if (device == null || device.isEmpty() || token == null || token.isEmpty()) {
			answer(exchange, 200, "N");
			return;
		}
		tokens.put(device, token);
		System.out.println("UpdReg stored device " + device + " token " + token);
		answer(exchange, 200, "Y");
	}

	private static void doTrans(HttpExchange exchange) throws IOException {
		Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(),
				StandardCharsets.UTF_8));
		String values = form.get("strParam1") + "," + form.get("strParam2") + "," + form.get("strParam3");
		System.out.println("DoTrans got " + values);
		boolean complete = form.keySet().containsAll(List.of("strParam1", "strParam2", "strParam3"));
		answer(exchange, complete ? 200 : 400, values);
	}

	private static Map<String, String> parse(String encoded) {
		Map<String, String> values = new HashMap<>();
		if (encoded == null) {
			return values;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
