/*
 * Stand-in for the two servers the sample talks to, which cannot be reached here: HTTPS on 443
 * for itunesconnect.apple.com (key and certificate in server.p12, trusted by the app through
 * src/main/assets/tclient.bks) and HTTP on 80 for api.dev.sample-vendor.example. The file
 * "hosts" beside it maps both names to 127.0.0.1 (-Djdk.net.hosts.file). JDK only. It runs in a
 * JVM of its own, as the real servers do, away from the TLS providers the Android host installs.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
	private static final char[] PASSWORD = "standin".toCharArray();
	private final Map<String, Integer> driverIds = new HashMap<>();
	private final HttpsServer https;
	private final HttpServer http;

	private StandInServer() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = new FileInputStream("stubs/server.p12")) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keyStore, PASSWORD);
		SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE");
		sslContext.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		https.createContext("/", this::handle);
		http.createContext("/", this::handle);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer();
		server.https.start();
		server.http.start();
		System.out.println("ready");
	}

	/** Starts the server in a new JVM and waits until it listens; destroy() stops it. */
	public static Process start() throws IOException {
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), StandInServer.class.getName())
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		if (!"ready".equals(new BufferedReader(new InputStreamReader(process.getInputStream())).readLine()))
			throw new IOException("stand-in server did not start");
		return process;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		if ("POST".equals(exchange.getRequestMethod()) && "/driver/register".equals(path)) {
			Map<String, String> fields = new HashMap<>();
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			if (fields.isEmpty()) {
				reply(exchange, 400, "{\"code\":1,\"msg\":\"no fields\"}");
				return;
			}
			Integer id = driverIds.computeIfAbsent(String.valueOf(fields.get("mac")), mac -> driverIds.size() + 1);
			reply(exchange, 200, "{\"code\":0,\"driver_id\":" + id + "}");
			return;
		}
		StringBuilder echo = new StringBuilder(exchange.getRequestMethod()).append(' ')
				.append(exchange.getRequestURI()).append('\n');
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split(Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0)
					continue;
				String head = part.substring(0, split);
				String content = part.substring(split + 4, part.length() - 2);
				String name = attribute(head, "name"), fileName = attribute(head, "filename");
				if (fileName == null)
					echo.append(name).append('=').append(new String(content.getBytes(StandardCharsets.ISO_8859_1),
							StandardCharsets.UTF_8)).append('\n');
				else
					echo.append(name).append(": ").append(fileName).append(" (").append(content.length())
							.append(" bytes)\n");
			}
		} else {
			echo.append(body.length).append(" bytes\n");
		}
		reply(exchange, 200, echo.toString());
	}

	private static String attribute(String head, String key) {
		Matcher m = Pattern.compile("; " + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static void reply(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
