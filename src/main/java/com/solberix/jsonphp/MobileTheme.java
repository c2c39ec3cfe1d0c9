package com.solberix.jsonphp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the app's theme in jsonphp: the colour of the action bar, as "#rrggbb".
 */
public class MobileTheme {

    @SerializedName("actionbar_color")
    @Expose
    private String actionbarColor;

    /**
     * Null when the site sends no action bar colour.
     */
    public String getActionbarColor() {
        return actionbarColor;
    }
}
