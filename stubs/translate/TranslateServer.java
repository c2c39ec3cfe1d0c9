package translate;

import com.google.gson.JsonObject;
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
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the remote translation service that the app's real-time translation calls (it can't
 * be rebuilt here), on 127.0.0.1: GET ?key=KEY&amp;target=LANGUAGE&amp;q=TEXT is answered
 * {"translatedText": "[LANGUAGE] TEXT"}, the text marked with the language it was asked for, not
 * translated; without a key or a language it is refused with 403. It lists the texts it was asked.
 * Run alone: {@code TranslateServer [port]} (or {@code -Dport=N}; 8080 when neither is given).
 */
public class TranslateServer {
   /** The texts asked for, in order. */
   public final List<String> asked = new CopyOnWriteArrayList<>();
   private final HttpServer server;

   public TranslateServer(int port) throws IOException {
      this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      this.server.createContext("/", this::handle);
   }

   public TranslateServer start() {
      this.server.start();
      return this;
   }

   public void stop() {
      this.server.stop(0);
   }

   public String getUrl() {
      return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/translate";
   }

   private void handle(HttpExchange exchange) throws IOException {
      Map<String, String> params = new HashMap<>();
      String query = exchange.getRequestURI().getRawQuery();
      for (String pair : query == null ? new String[0] : query.split("&")) {
         int eq = pair.indexOf('=');
         if (eq > 0) {
            params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
         }
      }
      JsonObject answer = new JsonObject();
      int status = 200;
      if (params.getOrDefault("key", "").isEmpty() || params.getOrDefault("target", "").isEmpty()) {
         status = 403;
         answer.addProperty("error", "A key and a target language are needed.");
      } else {
         String text = params.getOrDefault("q", "");
         this.asked.add(text);
         answer.addProperty("translatedText", "[" + params.get("target") + "] " + text);
      }
      byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
      exchange.sendResponseHeaders(status, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(body);
      }
   }

   public static void main(String[] args) throws IOException {
      TranslateServer server = new TranslateServer(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080)).start();
      System.out.println("Translation stand-in at " + server.getUrl());
   }
}
