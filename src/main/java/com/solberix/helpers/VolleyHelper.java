package com.solberix.helpers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.solberix.interfaces.VolleyAjaxCallbacks;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One form-encoded POST to the chat site; the answer reaches the callbacks on the main thread.
 */
public class VolleyHelper {
   private static RequestQueue queue;
   private static Context queueContext;

   private final Context context;
   private final String url;
   private final VolleyAjaxCallbacks callbacks;
   private final Map<String, String> params = new HashMap<>();

   public VolleyHelper(Context context, String url, VolleyAjaxCallbacks callbacks) {
      // The application context is the same object for every helper, so queue() keeps reusing one
      // queue instead of replacing it on each request.
      this.context = context.getApplicationContext();
      this.url = url;
      this.callbacks = callbacks;
   }

   public void addNameValuePair(String name, String value) {
      this.params.put(name, value);
   }

   /** Sends the parameters, with the signed-in session's token ("basedata") unless one is set. */
   public void sendAjax() {
      // A basedata the caller has already added is kept; otherwise the stored session token is
      // sent.
      this.params.putIfAbsent("basedata", PreferenceHelper.get("BASE_DATA"));
      StringRequest request = new StringRequest(Request.Method.POST, this.url, this.callbacks::successCallback,
            error -> this.callbacks.failCallback(error.networkResponse == null ? ""
                  : new String(error.networkResponse.data, StandardCharsets.UTF_8), error.networkResponse == null)) {
         @Override
         protected Map<String, String> getParams() {
            // Volley reads this map when it builds the body, form-encoding it by default.
            return VolleyHelper.this.params;
         }
      };
      queue(this.context).add(request);
   }

   /** The app's one queue (answers are never cached); a new app context gets a new one. */
   public static synchronized RequestQueue queue(Context context) {
      // A different context stops the old queue before a new one is built, so only one set of
      // dispatch threads runs.
      if (queue == null || queueContext != context) {
         if (queue != null) {
            queue.stop();
         }
         // NoCache sends every request to the network.
         queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
         queue.start();
         queueContext = context;
      }
      return queue;
   }
}
