package com.solberix.jsonphp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the site's chat settings in jsonphp: the key and address of the translation service
 * ("" when there is none), and the real-time transport that carries new messages to open chats
 * ("websync" or "cometservice"; none: chats fetch them from the site) with its address and keys.
 */
public class Config {

    @SerializedName("rtt_key")
    @Expose
    private String rttKey;

    @SerializedName("rtt_url")
    @Expose
    private String rttUrl;

    @SerializedName("transport")
    @Expose
    private String transport;

    @SerializedName("transport_url")
    @Expose
    private String transportUrl;

    /**
     * Used only with the CometService transport.
     */
    @SerializedName("publish_key")
    @Expose
    private String publishKey;

    /**
     * Used only with the CometService transport, like the publish key.
     */
    @SerializedName("subscribe_key")
    @Expose
    private String subscribeKey;

    public String getRttKey() {
        return rttKey;
    }

    public String getRttUrl() {
        return rttUrl;
    }

    /**
     * "websync" or "cometservice"; any other value, or null, leaves chats fetching new messages
     * from the site.
     */
    public String getTransport() {
        return transport;
    }

    /** The fm.websync server's URL, or the CometService's address (scheme, host and port). */
    public String getTransportUrl() {
        return transportUrl;
    }

    /** The CometService's keys. */
    public String getPublishKey() {
        return publishKey;
    }

    public String getSubscribeKey() {
        return subscribeKey;
    }
}
