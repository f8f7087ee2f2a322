/*
 * Stand-in for the secure backup server that BackupRestore talks to (the real server can't be had
 * here). Start: java stubs/backupserver/BackupServer.java [port] [dir]   (defaults 8089, backupserver-data)
 * POST /backup?what=N&email=E stores the request body for that email address under dir/E/:
 * what 0 the password digest (answers 10), 3 the email address (11), 1 the database file (14).
 * A request it can't store gets status 400.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class BackupServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		final File dir = new File(args.length > 1 ? args[1] : "backupserver-data");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/backup", exchange -> handle(exchange, dir));
		server.start();
		System.out.println("backup server on http://localhost:" + port + "/ storing in " + dir.getAbsolutePath());
	}

	static void handle(HttpExchange exchange, File dir) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String email = query.getOrDefault("email", "");
		String[] stored = {"pwdigest", "data.db", null, "email"};
		String[] answers = {"10", "14", null, "11"};
		int what = -1;
		try {
			what = Integer.parseInt(query.getOrDefault("what", ""));
		} catch (NumberFormatException e) {
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (!exchange.getRequestMethod().equals("POST") || email.isEmpty() || email.contains("/") || email.startsWith(".")
				|| what < 0 || what > 3 || stored[what] == null || body.length == 0) {
			reply(exchange, 400, "bad request");
			return;
		}
		File account = new File(dir, email);
		account.mkdirs();
		Files.write(new File(account, stored[what]).toPath(), body);
		reply(exchange, 200, answers[what]);
	}

	static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] out = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}
}
