package com.solberix.interfaces;

/**
 * Outcome of one request sent through {@link com.solberix.helpers.VolleyHelper}: the body of the
 * answer, or the body of an error answer ("" when there is none) with {@code noInternet} true when
 * the server could not be reached at all.
 */
public interface VolleyAjaxCallbacks {
   /**
    * Volley delivers this on the main thread.
    */
   void successCallback(String response);

   /**
    * noInternet is false when the server answered, even with an error status.
    */
   void failCallback(String response, boolean noInternet);
}
