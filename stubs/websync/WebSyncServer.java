package websync;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the server of fm.websync's message protocol (no such server can be had here): it
 * takes the JSON message batches that {@code fm.websync.Client} POSTs to any path (the app names
 * /textchat.ashx) on 127.0.0.1, and answers each with one reply per message, in order. It keeps its
 * state: clients by id, their subscriptions (channel and tags) and bound records, the subscribers
 * of each channel, and each client's queue of messages, which a held /meta/connect poll delivers.
 * A publication goes to every other subscriber of its channel with its publisher ("fm.publishing"),
 * a notification to its target client ("fm.notify") with its sender ("fm.notifying"), a service
 * call is answered with its own data; a subscribe to /fm/subscribers/X is answered with the
 * subscribers of X ("fm.subscribers"), and whoever listens there hears of clients that subscribe
 * to X or leave it. Extensions travel under the blank key that the client's codec writes. A client
 * the server does not know is told to shake hands again; one that stops polling is dropped.
 * Run alone: {@code WebSyncServer [port]} (or {@code -Dport=N}; 8080 when neither is given).
 */
public class WebSyncServer {
	private static final String subscribersPrefix = "/fm/subscribers";
	private final HttpServer server;
	private final ExecutorService executor;
	private final Object lock = new Object();
	private final Map<String, Peer> clients = new HashMap<>();
	private final Map<String, LinkedHashSet<String>> subscribers = new HashMap<>();
	/** How long a connect poll is held when there is nothing to deliver. */
	private static final long holdMillis = 25000;
	/** How long a client may go without polling before it is dropped. */
	private static final long dropMillis = 60000;
	private boolean stopped;

	/** A connected client. */
	private static class Peer {
		final String id;
		final Map<String, LinkedHashSet<String>> tags = new LinkedHashMap<>();
		final Map<String, JsonObject> records = new LinkedHashMap<>();
		final ArrayDeque<JsonObject> queue = new ArrayDeque<>();
		long lastSeen = System.currentTimeMillis();
		int polls;
		boolean gone;

		Peer(String id) {
			this.id = id;
		}
	}

	public WebSyncServer(int port) throws IOException {
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "websync stand-in");
			t.setDaemon(true);
			return t;
		});
		this.server.setExecutor(this.executor);
		this.server.createContext("/", this::handle);
	}

	public WebSyncServer start() {
		this.server.start();
		return this;
	}

	public void stop() {
		synchronized (lock) {
			stopped = true;
			lock.notifyAll();
		}
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The URL the app's transports name, on this server. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/textchat.ashx";
	}

	/** Subscribes a client to a channel from the server's side; the client hears of it on its poll. */
	public void subscribe(String clientId, String channel) {
		synchronized (lock) {
			Peer peer = clients.get(clientId);
			if (peer != null) {
				addSubscription(peer, channel, "");
				peer.queue.add(serverMessage("/meta/subscribe", channel));
				lock.notifyAll();
			}
		}
	}

	/** Unsubscribes a client from a channel from the server's side. */
	public void unsubscribe(String clientId, String channel) {
		synchronized (lock) {
			Peer peer = clients.get(clientId);
			if (peer != null && peer.tags.containsKey(channel)) {
				removeSubscription(peer, channel, null);
				peer.queue.add(serverMessage("/meta/unsubscribe", channel));
				lock.notifyAll();
			}
		}
	}

	private static JsonObject serverMessage(String bayeuxChannel, String channel) {
		JsonObject message = new JsonObject();
		message.addProperty("channel", bayeuxChannel);
		JsonArray subscription = new JsonArray();
		subscription.add(channel);
		message.add("subscription", subscription);
		return message;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			JsonElement body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JsonArray messages = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
			if (body.isJsonObject()) {
				messages.add(body);
			}
			JsonArray replies = new JsonArray();
			JsonObject poll = null;
			synchronized (lock) {
				dropSilentClients();
				for (JsonElement element : messages) {
					JsonObject message = element.getAsJsonObject();
					if ("/meta/connect".equals(string(message, "channel"))) {
						poll = message;
					} else {
						replies.add(answer(message));
					}
				}
			}
			if (poll != null) {
				for (JsonElement reply : hold(poll)) {
					replies.add(reply);
				}
			}
			byte[] bytes = replies.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} catch (RuntimeException ex) {
			exchange.sendResponseHeaders(400, -1);
		} finally {
			exchange.close();
		}
	}

	/** Answers a message other than a connect poll; called holding the lock. */
	private JsonObject answer(JsonObject message) {
		String channel = string(message, "channel");
		JsonObject reply = new JsonObject();
		reply.addProperty("channel", channel);
		if (channel == null) {
			return error(reply, "400::The message has no channel.");
		}
		if (channel.equals("/meta/handshake")) {
			String id = string(message, "clientId");
			if (id == null || clients.containsKey(id)) {
				id = UUID.randomUUID().toString();
			}
			clients.put(id, new Peer(id));
			reply.addProperty("successful", true);
			reply.addProperty("clientId", id);
			reply.addProperty("version", "1.0");
			JsonArray types = new JsonArray();
			types.add("long-polling");
			reply.add("supportedConnectionTypes", types);
			reply.add("advice", advice("retry"));
			return reply;
		}
		Peer peer = clients.get(string(message, "clientId"));
		if (peer == null) {
			reply.add("advice", advice("handshake"));
			return error(reply, "401::Unknown client; shake hands again.");
		}
		peer.lastSeen = System.currentTimeMillis();
		JsonObject extensions = message.has("") && message.get("").isJsonObject() ? message.getAsJsonObject("") : new JsonObject();
		switch (channel) {
			case "/meta/disconnect":
				drop(peer);
				break;
			case "/meta/subscribe":
			case "/meta/unsubscribe": {
				String tag = extensions.has("fm.tag") && extensions.get("fm.tag").isJsonPrimitive() ? extensions.get("fm.tag").getAsString() : "";
				JsonArray channels = channels(message);
				JsonObject lists = new JsonObject();
				for (JsonElement c : channels) {
					if (channel.equals("/meta/subscribe")) {
						addSubscription(peer, c.getAsString(), tag);
						if (c.getAsString().startsWith(subscribersPrefix + "/")) {
							String base = c.getAsString().substring(subscribersPrefix.length());
							lists.add(base, subscribedClients(base));
						}
					} else {
						removeSubscription(peer, c.getAsString(), tag);
					}
				}
				reply.add("subscription", channels);
				if (lists.size() > 0) {
					extensions = extensions.deepCopy();
					extensions.add("fm.subscribers", lists);
				}
				reply.add("", extensions);
				break;
			}
			case "/meta/bind":
			case "/meta/unbind": {
				JsonArray binding = message.has("binding") ? message.getAsJsonArray("binding") : new JsonArray();
				for (JsonElement record : binding) {
					String key = string(record.getAsJsonObject(), "key");
					if (channel.equals("/meta/bind")) {
						peer.records.put(key, record.getAsJsonObject());
					} else {
						peer.records.remove(key);
					}
				}
				reply.add("binding", binding);
				break;
			}
			case "/meta/notify": {
				Peer target = clients.get(string(extensions, "fm.notify"));
				if (target == null) {
					return error(reply, "404::The client to notify is not connected.");
				}
				JsonObject notification = new JsonObject();
				notification.addProperty("channel", channel);
				notification.add("data", message.get("data"));
				JsonObject notificationExtensions = extensions.deepCopy();
				notificationExtensions.add("fm.notifying", describe(peer));
				notification.add("", notificationExtensions);
				target.queue.add(notification);
				reply.add("", extensions);
				break;
			}
			default:
				if (channel.startsWith("/meta/")) {
					return error(reply, "400::Unknown meta channel.");
				}
				if (channel.startsWith("/service/")) {
					reply.add("data", message.get("data"));
					reply.add("", extensions);
					break;
				}
				JsonObject publicationExtensions = extensions.deepCopy();
				publicationExtensions.add("fm.publishing", describe(peer));
				for (String id : subscribers.getOrDefault(channel, new LinkedHashSet<>())) {
					if (!id.equals(peer.id)) {
						JsonObject publication = new JsonObject();
						publication.addProperty("channel", channel);
						publication.add("data", message.get("data"));
						publication.add("", publicationExtensions);
						clients.get(id).queue.add(publication);
					}
				}
		}
		lock.notifyAll();
		reply.addProperty("successful", true);
		return reply;
	}

	/** Holds a connect poll until the client has messages, its time is up, or it leaves. */
	private JsonArray hold(JsonObject poll) {
		JsonArray replies = new JsonArray();
		JsonObject reply = new JsonObject();
		reply.addProperty("channel", "/meta/connect");
		replies.add(reply);
		synchronized (lock) {
			Peer peer = clients.get(string(poll, "clientId"));
			if (peer == null) {
				reply.add("advice", advice("handshake"));
				error(reply, "401::Unknown client; shake hands again.");
				return replies;
			}
			peer.polls++;
			long end = System.currentTimeMillis() + holdMillis;
			try {
				for (long left = holdMillis; left > 0 && peer.queue.isEmpty() && !peer.gone && !stopped; left = end - System.currentTimeMillis()) {
					lock.wait(left);
				}
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
			peer.polls--;
			peer.lastSeen = System.currentTimeMillis();
			reply.addProperty("successful", !peer.gone);
			reply.add("advice", advice(peer.gone ? "none" : "retry"));
			while (!peer.queue.isEmpty()) {
				replies.add(peer.queue.poll());
			}
		}
		return replies;
	}

	private void addSubscription(Peer peer, String channel, String tag) {
		if (!peer.tags.containsKey(channel)) {
			peer.tags.put(channel, new LinkedHashSet<>());
			subscribers.computeIfAbsent(channel, c -> new LinkedHashSet<>()).add(peer.id);
			announce(peer, channel, "subscribe");
		}
		peer.tags.get(channel).add(tag);
	}

	/** Removes the tag's subscription, or all of the channel's with a null tag. */
	private void removeSubscription(Peer peer, String channel, String tag) {
		LinkedHashSet<String> tags = peer.tags.get(channel);
		if (tags != null) {
			if (tag == null) {
				tags.clear();
			} else {
				tags.remove(tag);
			}
			if (tags.isEmpty()) {
				peer.tags.remove(channel);
				subscribers.get(channel).remove(peer.id);
				announce(peer, channel, "unsubscribe");
			}
		}
	}

	/** Tells whoever listens on /fm/subscribers/X that a client subscribed to X or left it. */
	private void announce(Peer peer, String channel, String type) {
		if (channel.startsWith(subscribersPrefix + "/")) {
			return;
		}
		JsonObject change = new JsonObject();
		change.add("client", describe(peer));
		change.addProperty("type", type);
		for (String id : subscribers.getOrDefault(subscribersPrefix + channel, new LinkedHashSet<>())) {
			JsonObject publication = new JsonObject();
			publication.addProperty("channel", subscribersPrefix + channel);
			publication.add("data", change);
			clients.get(id).queue.add(publication);
		}
	}

	/** A client as others see it: its id and its records that are not private. */
	private static JsonObject describe(Peer peer) {
		JsonObject records = new JsonObject();
		for (JsonObject record : peer.records.values()) {
			if (!(record.has("private") && record.get("private").getAsBoolean())) {
				records.add(string(record, "key"), record.has("value") ? record.get("value") : null);
			}
		}
		JsonObject client = new JsonObject();
		client.addProperty("clientId", peer.id);
		client.add("boundRecords", records);
		return client;
	}

	private JsonArray subscribedClients(String channel) {
		JsonArray list = new JsonArray();
		for (String id : subscribers.getOrDefault(channel, new LinkedHashSet<>())) {
			list.add(describe(clients.get(id)));
		}
		return list;
	}

	private void drop(Peer peer) {
		for (String channel : new ArrayList<>(peer.tags.keySet())) {
			removeSubscription(peer, channel, null);
		}
		clients.remove(peer.id);
		peer.gone = true;
		lock.notifyAll();
	}

	/** Drops the clients that have not polled for a while; called holding the lock. */
	private void dropSilentClients() {
		long now = System.currentTimeMillis();
		for (Peer peer : new ArrayList<>(clients.values())) {
			if (peer.polls == 0 && now - peer.lastSeen > dropMillis) {
				drop(peer);
			}
		}
	}

	private static JsonArray channels(JsonObject message) {
		JsonElement subscription = message.get("subscription");
		if (subscription != null && subscription.isJsonArray()) {
			return subscription.getAsJsonArray();
		}
		JsonArray channels = new JsonArray();
		if (subscription != null && subscription.isJsonPrimitive()) {
			channels.add(subscription.getAsString());
		}
		return channels;
	}

	private static JsonObject advice(String reconnect) {
		JsonObject advice = new JsonObject();
		advice.addProperty("reconnect", reconnect);
		advice.addProperty("interval", 0);
		return advice;
	}

	private static JsonObject error(JsonObject reply, String error) {
		reply.addProperty("successful", false);
		reply.addProperty("error", error);
		return reply;
	}

	private static String string(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080);
		WebSyncServer server = new WebSyncServer(port).start();
		System.out.println("fm.websync stand-in on " + server.getUrl());
		Thread.currentThread().join();
	}
}
