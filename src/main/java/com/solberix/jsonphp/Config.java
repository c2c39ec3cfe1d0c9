package com.solberix.jsonphp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the site's chat settings in jsonphp: the key of the translation service ("" when there is none).
 */
public class Config {

    @SerializedName("rtt_key")
    @Expose
    private String rttKey;

    public String getRttKey() {
        return rttKey;
    }
}
