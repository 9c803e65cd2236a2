/*
 * Holds one video entry: its title, duration, promo image URL, embed code and a JSON metadata
 * object. The fields are public, so the getters and setters are optional and callers can read or
 * write the fields directly. The constructor stores each argument as given.
 */
package com.welvavex.moo.baduktv.om.data;

import org.json.JSONObject;

public class VodData {
    public String title;
    public String duration;
    public String promoImageUrl;
    public String embedCode;
    /**
     * Set by the constructor or by setMetadata; getMetadata returns this same object, so changes a
     * caller makes to it show up here.
     */
    public JSONObject metadata;

    public VodData(String title, String duration, String promoImageUrl, String embedCode,
            JSONObject metadata) {
        this.title = title;
        this.duration = duration;
        this.promoImageUrl = promoImageUrl;
        this.embedCode = embedCode;
        this.metadata = metadata;
    }

    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }

    public JSONObject getMetadata() {
        return this.metadata;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPromoImageUrl() {
        return promoImageUrl;
    }

    public void setPromoImageUrl(String promoImageUrl) {
        this.promoImageUrl = promoImageUrl;
    }

    public String getEmbedCode() {
        return embedCode;
    }

    public void setEmbedCode(String embedCode) {
        this.embedCode = embedCode;
    }
}
