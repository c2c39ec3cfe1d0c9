package chatsite;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for a chat site's HTTP API (the site software the app signs in to can't be had here):
 * the calls that the app's URLFactory, LoginHelper and PreferenceHelper build, over VolleyHelper's
 * form-encoded POSTs, on 127.0.0.1. One site per instance, with its state: its settings, the
 * language pack it hands out, its users with their passwords, the guests it has signed in, the
 * sessions it gave out, everyone's profile (status, status message, avatar), the messages sent on
 * it, the chatrooms created on it and the announcements posted to it. A call is "api/NAME" under
 * any folder; later calls are added to {@link #actions}, those of a signed-in session through
 * {@link #signedIn}, which finds the session's user from the request's "basedata".
 * Run alone: {@code ChatSite [port]} (or {@code -Dport=N}; 8080 when neither is given).
 */
public class ChatSite {
   /** One API call: answers the request's parameters with an object sent as JSON. */
   public interface Action {
      Object answer(Map<String, String> params, HttpExchange exchange);
   }

   /** One API call of a signed-in user: answers that user's request. */
   public interface UserAction {
      Object answer(String user, Map<String, String> params);
   }

   /** A user or guest as others see them. */
   public static class Profile {
      public final long id;
      public final String name;
      /** available, away, busy, offline or invisible. */
      public volatile String status = "offline";
      public volatile String statusMessage = "";
      /** The avatar's address, "" for none. */
      public volatile String avatar = "";
      // Settings: the name others see (null: the user's name) and whom the user has blocked
      public volatile String displayName;
      public final Set<String> blocked = new CopyOnWriteArraySet<>();

      public String shownName() {
         return this.displayName == null ? this.name : this.displayName;
      }

      Profile(long id, String name) {
         this.id = id;
         this.name = name;
      }
   }

   /** A message from a user to a user, or to a room's name; readBy names who has read it. */
   public static class Message {
      public final String from;
      public final String to;
      public final String text;
      public final Set<String> readBy = ConcurrentHashMap.newKeySet();
      /** Given by the site when the message is sent through it (0 for one put in place). */
      public volatile long id;

      public Message(String from, String to, String text) {
         this.from = from;
         this.to = to;
         this.text = text;
      }
   }

   /** A chatroom: its password ("" for an open room), who is in it and what was said there. */
   public static class Room {
      public final long id;
      public final String name;
      public final String password;
      public final Set<String> online = ConcurrentHashMap.newKeySet();
      public final List<Message> messages = new CopyOnWriteArrayList<>();

      Room(long id, String name, String password) {
         this.id = id;
         this.name = name;
         this.password = password;
      }
   }

   /**
    * The settings in jsonphp's "config" that point the app at the translation service and at the
    * real-time transport (transport "websync" or "cometservice", transport_url, publish_key and
    * subscribe_key); with realtime_translation "1" messages are translated. Unset: "".
    */
   public static final List<String> TRANSPORT_SETTINGS = List.of("rtt_key", "rtt_url", "transport", "transport_url",
         "publish_key", "subscribe_key");
   public final Map<String, Action> actions = new ConcurrentHashMap<>();
   /** The site's settings: folder, login_type, redirect, phone_number_enabled, colours, realtime_translation and TRANSPORT_SETTINGS. */
   public final Map<String, String> config = new ConcurrentHashMap<>();
   /** The app's texts in the language pack, by number. */
   public final Map<String, String> texts = new ConcurrentHashMap<>();
   /** The site's accounts: name to password. */
   public final Map<String, String> users = new ConcurrentHashMap<>();
   /** Guests signed in: name to the password they signed in with. */
   public final Map<String, String> guests = new ConcurrentHashMap<>();
   /** Sessions given out: token (the app's "basedata") to user or guest name. */
   public final Map<String, String> sessions = new ConcurrentHashMap<>();
   /** Everyone who has an account or signed in as a guest: name to profile. */
   public final Map<String, Profile> profiles = new ConcurrentHashMap<>();
   /** Messages between users. */
   public final List<Message> messages = new CopyOnWriteArrayList<>();
   public final List<Room> rooms = new CopyOnWriteArrayList<>();
   /** Announcements, newest first: id, text and time (seconds). */
   public final List<Map<String, Object>> announcements = new CopyOnWriteArrayList<>();
   private final AtomicLong ids = new AtomicLong();
   private final HttpServer server;

   public ChatSite(int port) throws IOException {
      this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      this.server.createContext("/", this::handle);
      this.config.put("folder", "chat/");
      this.config.put("login_type", "1");
      this.config.put("redirect", "");
      this.config.put("phone_number_enabled", "0");
      this.config.put("actionbar_color", "#00695C");
      this.config.put("tab_title_background", "#004D40");
      this.texts.put("30", "Joining chatroom...");
      this.texts.put("35", "Online");
      this.texts.put("48", "Please enter your site's address");
      this.texts.put("67", "Please select a user");
      this.texts.put("149", "Please enter a guest name");
      this.actions.put("check", this::check);
      this.actions.put("jsonphp", (params, exchange) -> this.jsonphp(params));
      this.actions.put("logintype", (params, exchange) -> Map.of("login_type", this.config.get("login_type")));
      this.actions.put("login", this::login);
      this.actions.put("buddylist", this.signedIn(this::buddyList));
      this.actions.put("chatroomlist", this.signedIn(this::chatroomList));
      this.actions.put("announcements", this.signedIn((user, params) -> this.announcements));
      // Settings, unblock users and broadcast message
      this.actions.put("profile", this.signedIn(this::ownProfile));
      this.actions.put("changename", this.signedIn((user, params) -> this.setProfile(user, "name", params)));
      this.actions.put("statusmessage", this.signedIn((user, params) -> this.setProfile(user, "statusmessage", params)));
      this.actions.put("avatar", this.signedIn(this::avatar));
      this.actions.put("blockedusers", this.signedIn(this::blockedUsers));
      this.actions.put("unblock", this.signedIn(this::unblock));
      this.actions.put("broadcast", this.signedIn(this::broadcast));
      this.server.createContext("/avatars/", this::avatarImage);
      // chatrooms: joining (with a protected room's password), their history, sending, their members
      this.config.put("version_code", "600");
      this.actions.put("joinchatroom", this.signedIn(this::joinChatroom));
      this.actions.put("chatroommessages", this.signedIn(this::chatroomMessages));
      this.actions.put("sendchatroommessage", this.signedIn(this::sendChatroomMessage));
      this.actions.put("chatroommembers", this.signedIn(this::chatroomMembers));
      this.addOneOnOneChat();
   }

   public ChatSite start() {
      this.server.start();
      return this;
   }

   public void stop() {
      this.server.stop(0);
   }

   /** The site's address, as a user types it with scheme and slash. */
   public String url() {
      return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/";
   }

   /** The profile of this name, made (offline) if the site has none yet. */
   public Profile profile(String name) {
      return this.profiles.computeIfAbsent(name, key -> new Profile(this.ids.incrementAndGet(), key));
   }

   public Room createRoom(String name, String password) {
      Room room = new Room(this.ids.incrementAndGet(), name, password);
      this.rooms.add(room);
      return room;
   }

   public void announce(String text) {
      this.announcements.add(0, Map.of("id", this.ids.incrementAndGet(), "text", text,
            "time", System.currentTimeMillis() / 1000));
   }

   /** The call for the user of the request's session; without one it answers a failure. */
   public Action signedIn(UserAction action) {
      return (params, exchange) -> {
         String user = this.sessions.get(params.getOrDefault("basedata", ""));
         return user == null ? failed("Please sign in again.") : action.answer(user, params);
      };
   }

   private Object buddyList(String user, Map<String, String> params) {
      this.users.keySet().forEach(this::profile);
      List<Map<String, Object>> buddies = new ArrayList<>();
      for (Profile buddy : this.profiles.values()) {
         if (!buddy.name.equals(user)) {
            Map<String, Object> json = new LinkedHashMap<>(Map.of("id", buddy.id, "name", buddy.shownName(),
                  "status", buddy.status, "status_message", buddy.statusMessage,
                  "unread", unread(this.messages, buddy.name, user)));
            if (!buddy.avatar.isEmpty()) {
               json.put("avatar", buddy.avatar);
            }
            buddies.add(json);
         }
      }
      return buddies;
   }

   private Object chatroomList(String user, Map<String, String> params) {
      List<Map<String, Object>> rooms = new ArrayList<>();
      for (Room room : this.rooms) {
         rooms.add(Map.of("id", room.id, "name", room.name, "type", room.password.isEmpty() ? 0 : 1,
               "online", room.online.size(), "unread", unread(room.messages, null, user)));
      }
      return rooms;
   }

   /** How many of these messages, from this sender (null: from anyone else), the user hasn't read. */
   private static long unread(List<Message> messages, String from, String user) {
      return messages.stream().filter(message -> !message.from.equals(user) && !message.readBy.contains(user)
            && (from == null || message.from.equals(from) && message.to.equals(user))).count();
   }

   private Object check(Map<String, String> params, HttpExchange exchange) {
      String redirect = this.config.get("redirect");
      return redirect.isEmpty() ? Map.of("folder", this.config.get("folder")) : Map.of("redirect", redirect);
   }

   private Object jsonphp(Map<String, String> params) {
      Map<String, Object> json = new LinkedHashMap<>();
      json.put("lang", Map.of("mobile", this.texts));
      Map<String, String> config = new LinkedHashMap<>();
      for (String key : TRANSPORT_SETTINGS) {
         config.put(key, this.config.getOrDefault(key, ""));
      }
      json.put("config", config);
      String user = this.sessions.get(params.getOrDefault("basedata", ""));
      if (user != null) {
         json.put("user_id", String.valueOf(this.profile(user).id));
      }
      json.put("mobile_config", Map.of("phone_number_enabled", this.config.get("phone_number_enabled")));
      json.put("mobile_theme", Map.of("actionbar_color", this.config.get("actionbar_color")));
      json.put("css", Map.of("tab_title_background", this.config.get("tab_title_background")));
      json.put("realtime_translation", this.config.getOrDefault("realtime_translation", "0"));
      json.put("version_code", this.config.get("version_code"));
      return json;
   }

   private Object login(Map<String, String> params, HttpExchange exchange) {
      String name = params.getOrDefault("username", "");
      String password = params.getOrDefault("password", "");
      if ("1".equals(params.get("guest_login"))) {
         if (name.isEmpty() || this.users.containsKey(name)
               || !password.equals(this.guests.computeIfAbsent(name, key -> password))) {
            return failed("This guest name is not available.");
         }
         this.profile(name).status = "available";
         return Map.of("success", Map.of("basedata", this.newSession(name)));
      }
      if (!password.equals(this.users.get(name))) {
         return failed("Incorrect username or password.");
      }
      this.profile(name).status = "available";
      String site = exchange.getRequestHeaders().getFirst("Host") + "/" + this.config.get("folder");
      return Map.of("success", Map.of("redirect_url", site + "?basedata=" + this.newSession(name)));
   }

   private static Object failed(String message) {
      return Map.of("failed", Map.of("message", message));
   }

   private String newSession(String name) {
      String token = UUID.randomUUID().toString();
      this.sessions.put(token, name);
      return token;
   }

   private void handle(HttpExchange exchange) throws IOException {
      String path = exchange.getRequestURI().getPath();
      int api = path.lastIndexOf("/api/");
      Action action = api < 0 ? null : this.actions.get(path.substring(api + 5));
      byte[] body;
      int status = 200;
      if (action == null && path.equals("/" + this.config.get("folder"))) {
         // the site's chat page, where its web sign-in leads with the session
         body = "<html><body>Chat</body></html>".getBytes(StandardCharsets.UTF_8);
         exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
      } else if (action == null) {
         status = 404;
         body = "Not found".getBytes(StandardCharsets.UTF_8);
      } else {
         Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
         params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
         body = new Gson().toJson(action.answer(params, exchange)).getBytes(StandardCharsets.UTF_8);
         exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
      }
      exchange.sendResponseHeaders(status, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(body);
      }
   }

   private static Map<String, String> params(String encoded) {
      Map<String, String> params = new LinkedHashMap<>();
      if (encoded != null && !encoded.isEmpty()) {
         for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                  eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
         }
      }
      return params;
   }

   // Settings, unblock users and broadcast message

   /** Avatar images uploaded: profile id to the image's bytes. */
   public final Map<Long, byte[]> avatars = new ConcurrentHashMap<>();

   private Object ownProfile(String user, Map<String, String> params) {
      Profile profile = this.profile(user);
      return Map.of("name", profile.shownName(), "status", profile.status, "status_message", profile.statusMessage,
            "avatar", profile.avatar);
   }

   /** Sets the user's name, status message or status from the parameter of that name. */
   private Object setProfile(String user, String field, Map<String, String> params) {
      String value = params.get(field);
      if (value == null || "name".equals(field) && value.trim().isEmpty()) {
         return Map.of("result", "1");
      }
      Profile profile = this.profile(user);
      if ("name".equals(field)) {
         profile.displayName = value.trim();
      } else if ("statusmessage".equals(field)) {
         profile.statusMessage = value;
      } else {
         profile.status = value;
      }
      return Map.of("result", "0");
   }

   /** Keeps the uploaded image (base64 in "avatar") and points the user's avatar at it. */
   private Object avatar(String user, Map<String, String> params) {
      byte[] image;
      try {
         image = Base64.getDecoder().decode(params.getOrDefault("avatar", ""));
      }
      catch (IllegalArgumentException e) {
         image = new byte[0];
      }
      if (image.length == 0) {
         return Map.of("status", "0");
      }
      Profile profile = this.profile(user);
      this.avatars.put(profile.id, image);
      profile.avatar = this.url() + "avatars/" + profile.id + "?v=" + this.ids.incrementAndGet();
      return Map.of("status", "1", "avatar", profile.avatar);
   }

   private void avatarImage(HttpExchange exchange) throws IOException {
      String path = exchange.getRequestURI().getPath();
      byte[] image = null;
      try {
         image = this.avatars.get(Long.valueOf(path.substring(path.lastIndexOf('/') + 1)));
      }
      catch (NumberFormatException e) {
         // no such avatar
      }
      exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
      try (OutputStream out = exchange.getResponseBody()) {
         if (image != null) {
            out.write(image);
         }
      }
   }

   /** The user's blocked users, by id: each with its id and name. */
   private Object blockedUsers(String user, Map<String, String> params) {
      Map<String, Object> blocked = new LinkedHashMap<>();
      for (String name : this.profile(user).blocked) {
         Profile profile = this.profile(name);
         blocked.put(String.valueOf(profile.id), Map.of("id", String.valueOf(profile.id), "name", profile.shownName()));
      }
      return blocked;
   }

   private Object unblock(String user, Map<String, String> params) {
      Profile other = this.byId(params.get("to"));
      return Map.of("result", other != null && this.profile(user).blocked.remove(other.name) ? "0" : "1");
   }

   /** Sends the message to each user whose id is in "to" (comma-separated). */
   private Object broadcast(String user, Map<String, String> params) {
      String text = params.getOrDefault("message", "");
      List<Profile> recipients = new ArrayList<>();
      for (String id : params.getOrDefault("to", "").split(",")) {
         recipients.add(this.byId(id));
      }
      if (text.isEmpty() || recipients.contains(null)) {
         return Map.of("result", "1");
      }
      recipients.forEach(to -> this.messages.add(new Message(user, to.name, text)));
      return Map.of("result", "0");
   }

   private Profile byId(String id) {
      return this.profiles.values().stream().filter(profile -> String.valueOf(profile.id).equals(id)).findFirst()
            .orElse(null);
   }

   /**
    * A room's message that carries a file at the address in its text; type as the app numbers kinds.
    * A video ("4") is handed out with its address as "image_url" and an empty text.
    */
   public static class FileMessage extends Message {
      public final String type;

      public FileMessage(String from, String to, String address, String type) {
         super(from, to, address);
         this.type = type;
      }
   }

   /** The room of the request's "id", when the user is in it (joined); else null. */
   private Room joined(String user, Map<String, String> params) {
      return this.rooms.stream().filter(room -> String.valueOf(room.id).equals(params.get("id"))
            && room.online.contains(user)).findFirst().orElse(null);
   }

   private Object joinChatroom(String user, Map<String, String> params) {
      for (Room room : this.rooms) {
         if (String.valueOf(room.id).equals(params.get("id"))) {
            if (!room.password.equals(params.getOrDefault("password", ""))) {
               return failed("Incorrect password.");
            }
            room.online.add(user);
            return Map.of("success", Map.of("id", room.id));
         }
      }
      return failed("This chatroom does not exist.");
   }

   /** The room's messages, numbered from 1, which the user has now read. */
   private Object chatroomMessages(String user, Map<String, String> params) {
      Room room = this.joined(user, params);
      if (room == null) {
         return failed("Please join the chatroom first.");
      }
      List<Map<String, Object>> messages = new ArrayList<>();
      for (Message message : room.messages) {
         message.readBy.add(user);
         String type = message instanceof FileMessage ? ((FileMessage)message).type : "0";
         boolean video = type.equals("4");
         messages.add(Map.of("id", messages.size() + 1, "from", message.from, "message", video ? "" : message.text,
               "type", type, "image_url", video ? message.text : ""));
      }
      return messages;
   }

   private Object sendChatroomMessage(String user, Map<String, String> params) {
      Room room = this.joined(user, params);
      String text = params.getOrDefault("message", "");
      if (room == null || text.isEmpty()) {
         return failed(room == null ? "Please join the chatroom first." : "The message is empty.");
      }
      room.messages.add(new Message(user, room.name, text));
      return Map.of("id", room.messages.size(), "from", user, "message", text, "type", "0");
   }

   private Object chatroomMembers(String user, Map<String, String> params) {
      Room room = this.joined(user, params);
      if (room == null) {
         return failed("Please join the chatroom first.");
      }
      List<Map<String, Object>> members = new ArrayList<>();
      for (String name : room.online) {
         Profile member = this.profile(name);
         Map<String, Object> json = new LinkedHashMap<>(Map.of("id", member.id, "name", member.name));
         if (!member.avatar.isEmpty()) {
            json.put("avatar", member.avatar);
         }
         members.add(json);
      }
      return members;
   }

   // One-on-one chat: sending, the history of a chat (reading it marks it read), joining a room from
   // an invitation (the chatrooms' "joinchatroom" call), and the files that media messages point at
   // (served under "files/").

   /** Files served at url() + "files/" + name. */
   public final Map<String, byte[]> files = new ConcurrentHashMap<>();

   private void addOneOnOneChat() {
      this.server.createContext("/files/", exchange -> {
         byte[] file = this.files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
         exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
         try (OutputStream out = exchange.getResponseBody()) {
            out.write(file == null ? new byte[0] : file);
         }
      });
      // with a "status" parameter it sets the sender's status (settings)
      this.actions.put("sendmessage", this.signedIn((user, params) -> {
         if (params.containsKey("status")) {
            return this.setProfile(user, "status", params);
         }
         Profile to = this.byId(params.getOrDefault("to", ""));
         String text = params.getOrDefault("message", "");
         return to == null ? failed("No such user.") : Map.of("id", this.send(user, to.name, text).id,
               "from", this.profile(user).id, "message", text);
      }));
      this.actions.put("history", this.signedIn((user, params) -> {
         Profile buddy = this.byId(params.getOrDefault("buddy", ""));
         List<Map<String, Object>> history = new ArrayList<>();
         for (Message message : this.messages) {
            if (buddy != null && (message.from.equals(user) && message.to.equals(buddy.name)
                  || message.from.equals(buddy.name) && message.to.equals(user))) {
               message.readBy.add(user);
               history.add(Map.of("id", message.id, "from", this.profile(message.from).id, "message", message.text));
            }
         }
         return history;
      }));
   }

   /** Keeps a message from a user to a user, as sent through the site, and gives it its id. */
   public Message send(String from, String to, String text) {
      Message message = new Message(from, to, text);
      message.id = this.ids.incrementAndGet();
      this.messages.add(message);
      return message;
   }

   public static void main(String[] args) throws IOException {
      ChatSite site = new ChatSite(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080)).start();
      // settings given as -Dchatsite.NAME=VALUE, such as -Dchatsite.transport=websync
      System.getProperties().stringPropertyNames().stream().filter(name -> name.startsWith("chatsite."))
            .forEach(name -> site.config.put(name.substring(9), System.getProperty(name)));
      System.out.println("Chat site stand-in at " + site.url());
   }
}
