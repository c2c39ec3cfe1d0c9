package com.solberix.jsonphp;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solberix.helpers.PreferenceHelper;

/**
 * Gson model of the chat site's settings and language pack ("jsonphp"), as last loaded by
 * {@link PreferenceHelper#searchJsonPhp}; parts the site did not send are null.
 */
public class JsonPhp {
    /**
     * The cached model, with source holding the text it was parsed from; a changed text in the
     * preferences replaces it on the next call.
     */
    private static JsonPhp instance;
    private static String source;

    @SerializedName("lang")
    @Expose
    private Lang lang;

    @SerializedName("config")
    @Expose
    private Config config;

    @SerializedName("mobile_config")
    @Expose
    private MobileConfig mobileConfig;

    @SerializedName("mobile_theme")
    @Expose
    private MobileTheme mobileTheme;

    @SerializedName("css")
    @Expose
    private Css css;

    @SerializedName("realtime_translation")
    @Expose
    private String realtimeTranslation;

    @SerializedName("version_code")
    @Expose
    private String versionCode;

    @SerializedName("user_id")
    @Expose
    private String userId;

    /** The settings last loaded, or an empty model before any were. */
    public static synchronized JsonPhp getInstance() {
        String json = PreferenceHelper.get("JSONPHP");
        // Equal text is not parsed again, so callers can call this often.
        if (instance == null || !json.equals(source)) {
            JsonPhp parsed = parse(json);
            // Gson gives null for empty text and parse() gives null for malformed text; either way
            // callers get a model whose parts are null, never a null model.
            instance = parsed != null ? parsed : new JsonPhp();
            source = json;
        }
        return instance;
    }

    /** The model of this JSON text, or null when it is not a JSON object of this shape. */
    public static JsonPhp parse(String json) {
        try {
            // A plain Gson ignores @Expose and fills every field.
            return new Gson().fromJson(json, JsonPhp.class);
        }
        catch (JsonParseException e) {
            return null;
        }
    }

    public Lang getLang() {
        return this.lang;
    }

    public Config getConfig() {
        return this.config;
    }

    public MobileConfig getMobileConfig() {
        return this.mobileConfig;
    }

    public MobileTheme getMobileTheme() {
        return this.mobileTheme;
    }

    public Css getCss() {
        return this.css;
    }

    /** "1" when the site translates messages as they arrive. */
    public String getRealtimeTranslation() {
        return this.realtimeTranslation;
    }

    /** The version of the site's chat software (null when it does not say). */
    public String getVersionCode() {
        return this.versionCode;
    }

    /** The signed-in user's id on the site (null when it does not say). */
    public String getUserId() {
        return this.userId;
    }
}
