/*
 * Stand-in for the app's server, which can't be had here: POST /login answers a new token for
 * an account of the accounts file (401 for wrong credentials), GET /payer and GET /holders answer
 * that account's JSON for the token in the Authorization header (401 for an unknown token).
 * The accounts file has one account a line: login, password, payer JSON, holder-list JSON,
 * separated by tabs. Run: java stubs/server/stubserver/AccountsServer.java stubs/accounts.tsv 8080
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountsServer {

	private final Map<String, String[]> accounts = new HashMap<>();
	private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
	/** The paths asked for, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public AccountsServer(Path accountsFile, int port) throws IOException {
		for (String line : Files.readAllLines(accountsFile, StandardCharsets.UTF_8)) {
			String[] account = line.split("\t", 4);
			if (account.length == 4)
				accounts.put(account[0], account);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/login", this::login);
		server.createContext("/payer", exchange -> data(exchange, 2));
		server.createContext("/holders", exchange -> data(exchange, 3));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void login(HttpExchange exchange) throws IOException {
		requests.add("/login");
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] field = pair.split("=", 2);
			if (field.length == 2)
				form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
		}
		String[] account = accounts.get(form.get("login"));
		if (!"POST".equals(exchange.getRequestMethod()) || account == null || !account[1].equals(form.get("password"))) {
			answer(exchange, 401, "");
			return;
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, account);
		answer(exchange, 200, token);
	}

	private void data(HttpExchange exchange, int field) throws IOException {
		requests.add(exchange.getRequestURI().getPath());
		String token = exchange.getRequestHeaders().getFirst("Authorization");
		String[] account = token == null ? null : tokens.get(token);
		if (account == null)
			answer(exchange, 401, "");
		else
			answer(exchange, 200, account[field]);
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		AccountsServer server = new AccountsServer(Path.of(args[0]), Integer.parseInt(args[1]));
		System.out.println("Listening on http://localhost:" + server.getPort());
	}
}
