package com.solberix.jsonphp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the site's style in jsonphp: the background colour of tab titles, as "#rrggbb".
 */
public class Css {

    @SerializedName("tab_title_background")
    @Expose
    private String tabTitleBackground;

    /**
     * Null when the site's css part has no tab title colour.
     */
    public String getTabTitleBackground() {
        return tabTitleBackground;
    }
}
