package com.solberix.jsonphp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the site's settings for the app in jsonphp: "1" or "2" when users register with their phone number.
 */
public class MobileConfig {

    @SerializedName("phone_number_enabled")
    @Expose
    private String phoneNumberEnabled;

    /**
     * Compare as text: "1" or "2", or null when the site says nothing.
     */
    public String getPhoneNumberEnabled() {
        return phoneNumberEnabled;
    }
}
