package com.solberix.jsonphp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the site's language pack in jsonphp; the app's texts are under "mobile".
 */
public class Lang {

    @SerializedName("mobile")
    @Expose
    private Mobile mobile;

    /**
     * Null when the language pack has no mobile texts.
     */
    public Mobile getMobile() {
        return mobile;
    }
}
