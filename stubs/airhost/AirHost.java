package airhost;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Adobe AIR runtime and the ActionScript that hosts fm.icelink's native extension
 * (neither can be had here), as its example: it loads the extension class by name as the runtime
 * does, creates two "AdobeLink" contexts and calls their functions to link them on 127.0.0.1,
 * taking and printing the status events that they dispatch and handing each one's candidates to the
 * other. Run: {@code mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=airhost.AirHost}.
 */
public class AirHost {
   /** One PCMU audio stream with SRTP, in the JSON of Stream.toJsonMultiple. */
   public static final String STREAMS = "[{\"type\":\"audio\",\"protocol\":\"rtp\",\"rtpMode\":\"extended\",\"offerDtls\":false,"
      + "\"multiplexRtpRtcp\":true,\"encryptionModes\":[\"aes128Strong\"],\"formats\":[{\"payloadType\":0,\"encodingName\":\"PCMU\","
      + "\"clockRate\":8000}],\"maxQueuedPackets\":-1,\"encryptionRole\":\"actpass\"}]";

   public final String name;
   public final FREContext context;
   public final Map<String, FREFunction> functions;
   /** The level of the last event taken under each code. */
   public final Map<String, String> events = new ConcurrentHashMap<>();
   private final List<String> candidates = new ArrayList<>();
   private AirHost peer;
   private boolean ready;

   public AirHost(String name, FREExtension extension) {
      this.name = name;
      this.context = extension.createContext("AdobeLink");
      this.functions = this.context.getFunctions();
   }

   /** Calls a function of the context as ActionScript's call() does: strings, ints and booleans are passed as FREObjects. */
   public FREObject call(String function, Object... args) {
      FREObject[] objects = new FREObject[args.length];
      for (int i = 0; i < args.length; i++) {
         Object a = args[i];
         // Only strings, ints and booleans are converted; any other argument fails the String
         // cast, whereas ActionScript's call() converts any value.
         objects[i] = a instanceof FREObject ? (FREObject) a : a instanceof Boolean ? FREObject.newObject((Boolean) a)
            : a instanceof Integer ? FREObject.newObject((Integer) a) : FREObject.newObject((String) a);
      }
      // A function name the context lacks gives a NullPointerException here; AIR's call() throws
      // an error of its own.
      return this.functions.get(function).call(this.context, objects);
   }

   /** Takes the events of both contexts until this one has had the code, and returns its level. */
   public String await(String code) throws InterruptedException {
      long deadline = System.currentTimeMillis() + 30000;
      while (!this.events.containsKey(code)) {
         for (AirHost h : new AirHost[] {this, this.peer}) {
            if (h != null && h.events.containsKey("failed")) {
               throw new IllegalStateException(h.name + " failed: " + h.events.get("failed"));
            }
         }
         if (System.currentTimeMillis() > deadline) {
            throw new IllegalStateException(this.name + " had no " + code + " event.");
         }
         take();
         if (this.peer != null) {
            this.peer.take();
         }
      }
      return this.events.get(code);
   }

   private void take() throws InterruptedException {
      // The events are polled here on the caller's thread, where AIR hands StatusEvents to
      // listeners.
      String[] e = this.context.getStatusEvents().poll(10, TimeUnit.MILLISECONDS);
      if (e != null) {
         System.out.println(this.name + " " + e[0] + ": " + e[1]);
         if (e[0].equals("onCandidate")) {
            this.candidates.add(e[1]);
         }
         this.events.put(e[0], e[1]);
      }
      // Remote candidates wait until the peer has both accepted and created.
      if (this.peer != null && this.peer.ready) {
         for (String c : this.candidates) {
            this.peer.call("addRemoteCandidateInternal", c);
         }
         this.candidates.clear();
      }
   }

   /** Links two contexts of the extension, a offering and b answering, and returns them once both are up. */
   public static AirHost[] link(FREExtension extension) throws InterruptedException {
      AirHost a = new AirHost("a", extension);
      AirHost b = new AirHost("b", extension);
      a.peer = b;
      b.peer = a;
      for (AirHost h : new AirHost[] {a, b}) {
         h.call("setStreams", STREAMS);
         h.call("initializeInternal", "initialized");
         h.await("initialized");
      }
      a.call("createInternal", "{}", true, "created", "failed");
      String offer = a.await("created");
      b.call("acceptInternal", "{\"offerAnswer\":" + offer + "}", "accepted", "failed");
      b.await("accepted");
      b.call("createInternal", "{}", false, "created", "failed");
      String answer = b.await("created");
      b.ready = true;
      a.call("acceptInternal", "{\"offerAnswer\":" + answer + "}", "accepted", "failed");
      a.await("accepted");
      a.ready = true;
      a.await("onUp");
      b.await("onUp");
      return new AirHost[] {a, b};
   }

   /** Closes the context's link and disposes of the context. */
   public void close() throws InterruptedException {
      call("closeInternal", "{\"reason\":\"done\"}", "closed");
      await("closed");
      this.context.dispose();
   }

   public static void main(String[] args) throws Exception {
      FREExtension extension = (FREExtension) Class.forName("fm.icelink.AdobeExtension").getDeclaredConstructor().newInstance();
      extension.initialize();
      for (AirHost h : link(extension)) {
         h.close();
      }
      extension.dispose();
      // The closing function's worker thread would keep the JVM alive.
      System.exit(0);
   }
}
