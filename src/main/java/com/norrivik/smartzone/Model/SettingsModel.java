/*
 * Holds the social links from a settings response, each bound by its JSON key.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsModel {

    @SerializedName("facebook")
    @Expose
    public String facebook;

    /**
     * Filled from the "whatsapp" key, not from any key named mobile.
     */
    @SerializedName("whatsapp")
    @Expose
    public String mobile;

    @SerializedName("instagram")
    @Expose
    public String instagram;

    @SerializedName("twitter")
    @Expose
    public String twitter;

    @SerializedName("youtube")
    @Expose
    public String youtube;
}
