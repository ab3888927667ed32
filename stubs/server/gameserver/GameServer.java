/*
 * Stand-in for the game's back-end server, which this project does not hold: a small HTTP server
 * on 127.0.0.1 that answers the JSON API the SDK calls, from its own data. Its users, queued
 * notifications and poll interval are put in through its Java calls. Requests carry the user's
 * auth key in the X-Auth-Key header; a missing or unknown key gets 401.
 *   POST /users/me/                      the user's JSON (id, name, created, image, services)
 *   POST /users/me/notifications/?app=ID {"retry": N, "items": [...]}, each item handed out once
 *   POST /users/me/image/                {"mimeType", "data"}: keeps the image, sets the user's image URL
 *   GET  /images/ID                      the kept image
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class GameServer {
	private final Gson gson = new Gson();
	private final HttpServer server;
	private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
	private final Map<String, JsonArray> queues = new HashMap<String, JsonArray>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private int retry = 60;

	public GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void addUser(String authKey, String id, String name) {
		JsonObject user = new JsonObject();
		user.addProperty("id", id);
		user.addProperty("name", name);
		user.addProperty("created", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
		user.add("services", new JsonArray());
		users.put(authKey, user);
	}

	public synchronized void queueNotification(String authKey, String appID, int id, String title, String ticker, String message) {
		JsonObject item = new JsonObject();
		item.addProperty("id", id);
		item.addProperty("title", title);
		item.addProperty("ticker", ticker);
		item.addProperty("message", message);
		queues.computeIfAbsent(authKey + " " + appID, k -> new JsonArray()).add(item);
	}

	public synchronized void setRetry(int seconds) {
		retry = seconds;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (exchange.getRequestMethod().equals("GET") && path.startsWith("/images/")) {
			byte[] image = images.get(path.substring("/images/".length()));
			reply(exchange, image != null ? 200 : 404, image != null ? image : new byte[0]);
			return;
		}
		String authKey = exchange.getRequestHeaders().getFirst("X-Auth-Key");
		JsonObject user = users.get(authKey);
		if (user == null) {
			reply(exchange, 401, "{\"error\": \"unauthorized\"}");
		} else if (path.equals("/users/me/")) {
			reply(exchange, 200, user.toString());
		} else if (path.equals("/users/me/notifications/")) {
			JsonArray items = queues.remove(authKey + " " + queryValue(exchange, "app"));
			JsonObject answer = new JsonObject();
			answer.addProperty("retry", retry);
			answer.add("items", items != null ? items : new JsonArray());
			reply(exchange, 200, answer.toString());
		} else if (path.equals("/users/me/image/")) {
			JsonObject upload = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
			String id = user.get("id").getAsString();
			images.put(id, Base64.getDecoder().decode(upload.get("data").getAsString()));
			user.addProperty("image", "http://127.0.0.1:" + server.getAddress().getPort() + "/images/" + id);
			reply(exchange, 200, user.toString());
		} else {
			reply(exchange, 404, "{\"error\": \"not found\"}");
		}
	}

	private static String queryValue(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getQuery();
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith(name + "="))
					return pair.substring(name.length() + 1);
		return null;
	}

	private static void reply(HttpExchange exchange, int status, String json) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		reply(exchange, status, json.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
