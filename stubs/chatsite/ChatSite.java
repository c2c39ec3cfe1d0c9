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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a chat site's HTTP API (the site software the app signs in to can't be had here):
 * the calls that the app's URLFactory, LoginHelper and PreferenceHelper build, over VolleyHelper's
 * form-encoded POSTs, on 127.0.0.1. One site per instance, with its state: its settings, the
 * language pack it hands out, its users with their passwords, the guests it has signed in and the
 * sessions it gave out. A call is "api/NAME" under any folder; later calls are added to
 * {@link #actions}. Run alone: {@code ChatSite [port]} (or {@code -Dport=N}; 8080 when neither is given).
 */
public class ChatSite {
   /** One API call: answers the request's parameters with an object sent as JSON. */
   public interface Action {
      Object answer(Map<String, String> params, HttpExchange exchange);
   }

   public final Map<String, Action> actions = new ConcurrentHashMap<>();
   /** The site's settings: folder, login_type, redirect, phone_number_enabled, colours. */
   public final Map<String, String> config = new ConcurrentHashMap<>();
   /** The app's texts in the language pack, by number. */
   public final Map<String, String> texts = new ConcurrentHashMap<>();
   /** The site's accounts: name to password. */
   public final Map<String, String> users = new ConcurrentHashMap<>();
   /** Guests signed in: name to the password they signed in with. */
   public final Map<String, String> guests = new ConcurrentHashMap<>();
   /** Sessions given out: token (the app's "basedata") to user or guest name. */
   public final Map<String, String> sessions = new ConcurrentHashMap<>();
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
      this.actions.put("jsonphp", (params, exchange) -> this.jsonphp());
      this.actions.put("logintype", (params, exchange) -> Map.of("login_type", this.config.get("login_type")));
      this.actions.put("login", this::login);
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

   private Object check(Map<String, String> params, HttpExchange exchange) {
      String redirect = this.config.get("redirect");
      return redirect.isEmpty() ? Map.of("folder", this.config.get("folder")) : Map.of("redirect", redirect);
   }

   private Object jsonphp() {
      Map<String, Object> json = new LinkedHashMap<>();
      json.put("lang", Map.of("mobile", this.texts));
      json.put("config", Map.of("rtt_key", ""));
      json.put("mobile_config", Map.of("phone_number_enabled", this.config.get("phone_number_enabled")));
      json.put("mobile_theme", Map.of("actionbar_color", this.config.get("actionbar_color")));
      json.put("css", Map.of("tab_title_background", this.config.get("tab_title_background")));
      json.put("realtime_translation", "0");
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
         return Map.of("success", Map.of("basedata", this.newSession(name)));
      }
      if (!password.equals(this.users.get(name))) {
         return failed("Incorrect username or password.");
      }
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
      if (action == null) {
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

   public static void main(String[] args) throws IOException {
      ChatSite site = new ChatSite(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080)).start();
      System.out.println("Chat site stand-in at " + site.url());
   }
}
