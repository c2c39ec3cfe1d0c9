package pubnub;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the PubNub service (its servers can't be had here), as the served Java client
 * (com.pubnub:pubnub 3.7.10) speaks to it over plain HTTP, on 127.0.0.1. A publish,
 * GET /publish/PUB_KEY/SUB_KEY/0/CHANNEL/0/MESSAGE, keeps the JSON message on its channel under
 * the subscribe key with a new time token, and is answered [1,"Sent",TOKEN]. A subscribe,
 * GET /v2/subscribe/SUB_KEY/CHANNEL,CHANNEL.../0?tt=TOKEN, is answered at once with the current
 * token when TOKEN is 0, else with the messages of its channels published after TOKEN and the
 * newest token, held until one is published or a while has passed. Anything else (a presence
 * leave) is answered with a 200 status. Run alone: {@code PubnubServer [port]} (or {@code -Dport=N};
 * 8080 when neither is given); the client reaches it with origin "127" and domain "0.0.1:PORT".
 */
public class PubnubServer {
   /** How long a subscribe poll is held when there is nothing to deliver. */
   private static final long HOLD_MILLIS = 20000;

   /** One publication: its subscribe key, channel, time token and message. */
   private static class Publication {
      final String key;
      final String channel;
      final long token;
      final JsonElement message;

      Publication(String key, String channel, long token, JsonElement message) {
         this.key = key;
         this.channel = channel;
         this.token = token;
         this.message = message;
      }
   }

   private final HttpServer server;
   private final ExecutorService executor;
   private final List<Publication> publications = new ArrayList<>();
   private long lastToken = System.currentTimeMillis() * 10000;
   private boolean stopped;

   public PubnubServer(int port) throws IOException {
      this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      this.executor = Executors.newCachedThreadPool(runnable -> {
         Thread thread = new Thread(runnable, "pubnub stand-in");
         thread.setDaemon(true);
         return thread;
      });
      this.server.setExecutor(this.executor);
      this.server.createContext("/", this::handle);
   }

   public PubnubServer start() {
      this.server.start();
      return this;
   }

   public void stop() {
      synchronized (this) {
         this.stopped = true;
         notifyAll();
      }
      this.server.stop(0);
      this.executor.shutdownNow();
   }

   /** The address that a site's settings give the app. */
   public String getUrl() {
      return "http://127.0.0.1:" + this.server.getAddress().getPort();
   }

   private void handle(HttpExchange exchange) throws IOException {
      String[] path = exchange.getRequestURI().getRawPath().split("/");
      String body;
      if (path.length == 8 && path[1].equals("publish")) {
         // Gson parses the message leniently, so here a bare word is stored as a string. The
         // PubNub service answers a publish of invalid JSON with an error.
         body = "[1,\"Sent\",\"" + publish(path[3], decode(path[5]), JsonParser.parseString(decode(path[7]))) + "\"]";
      } else if (path.length >= 5 && path[1].equals("v2") && path[2].equals("subscribe")) {
         body = subscribe(path[3], Arrays.asList(decode(path[4]).split(",")), token(exchange.getRequestURI().getRawQuery()));
      } else {
         body = "{\"status\":200,\"message\":\"OK\"}";
      }
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(bytes);
      }
   }

   /**
    * Neither key is checked here: any subscribe key gets its own messages and the publish key is
    * ignored. The PubNub service refuses a key it has not issued.
    */
   private synchronized long publish(String key, String channel, JsonElement message) {
      this.lastToken = Math.max(this.lastToken + 1, System.currentTimeMillis() * 10000);
      this.publications.add(new Publication(key, channel, this.lastToken, message));
      notifyAll();
      return this.lastToken;
   }

   /** The messages on these channels after this token, waited for a while when there are none yet. */
   private synchronized String subscribe(String key, List<String> channels, long after) {
      JsonArray messages = new JsonArray();
      long until = System.currentTimeMillis() + HOLD_MILLIS;
      while (after != 0) {
         for (Publication publication : this.publications) {
            if (publication.token > after && publication.key.equals(key) && channels.contains(publication.channel)) {
               JsonObject message = new JsonObject();
               message.addProperty("c", publication.channel);
               message.add("d", publication.message);
               messages.add(message);
            }
         }
         long left = until - System.currentTimeMillis();
         if (messages.size() > 0 || left <= 0 || this.stopped) {
            break;
         }
         try {
            wait(left);
         }
         catch (InterruptedException e) {
            break;
         }
      }
      JsonObject token = new JsonObject();
      token.addProperty("t", String.valueOf(messages.size() > 0 || after == 0 ? this.lastToken : after));
      token.addProperty("r", 1);
      JsonObject answer = new JsonObject();
      answer.add("t", token);
      answer.add("m", messages);
      return answer.toString();
   }

   private static long token(String query) {
      for (String pair : query == null ? new String[0] : query.split("&")) {
         if (pair.startsWith("tt=")) {
            try {
               return Long.parseLong(pair.substring(3));
            }
            catch (NumberFormatException e) {
               return 0;
            }
         }
      }
      return 0;
   }

   /** A path segment as the client encodes it (a space is %20, so a plus stays a plus). */
   private static String decode(String segment) {
      return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
   }

   public static void main(String[] args) throws IOException {
      PubnubServer server = new PubnubServer(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080)).start();
      System.out.println("PubNub stand-in at " + server.getUrl());
   }
}
