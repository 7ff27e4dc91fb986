/*
 * Stand-in for the SMS gateway: a small HTTP server on localhost that takes the POST the resend
 * job sends (parameters in the query and in the body), checks the fields it needs and answers in
 * the gateway's reply format, "Request ID=<id>~code=<code> & msg: <text> & Time = yyyy/MM/dd/HH/mm",
 * with a fresh id and the current time for every request.
 * Run: java -cp stubs/target/classes stubs.SmsGateway [port]   (default 9090)
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SmsGateway {

	private static final String[] REQUIRED = { "username", "pin", "message", "signature", "dlt_entity_id" };
	private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9090);
		System.out.println("SMS gateway stand-in on http://localhost:" + server.getAddress().getPort() + "/failsafe/MLink");
	}

	/** Starts the server on localhost; port 0 takes a free port. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", SmsGateway::handle);
		server.start();
		return server;
	}

	public static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		addParams(params, exchange.getRequestURI().getRawQuery());
		addParams(params, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		byte[] reply = reply(params).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private static void addParams(Map<String, String> params, String query) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2) {
				params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
						URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
			}
		}
	}

	static String reply(Map<String, String> params) {
		String code = "API000";
		String msg = "Message accepted";
		String mobile = params.containsKey("mnumber") ? params.get("mnumber") : params.get("mobile");
		String template = params.containsKey("dlt_template_id") ? params.get("dlt_template_id") : params.get("templateId");
		for (String name : REQUIRED) {
			if (isBlank(params.get(name))) {
				code = "API001";
				msg = "Missing parameter " + name;
			}
		}
		if (isBlank(template)) {
			code = "API001";
			msg = "Missing parameter template id";
		} else if (isBlank(mobile)) {
			code = "API001";
			msg = "Missing parameter mobile number";
		} else if (!mobile.matches("(\\+?91)?[6-9][0-9]{9}")) {
			code = "API002";
			msg = "Invalid mobile number " + mobile;
		}
		return "Request ID=" + nextId.incrementAndGet() + "~code=" + code + " & msg: " + msg + " & Time = "
				+ new SimpleDateFormat("yyyy/MM/dd/HH/mm").format(new Date());
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}
}
