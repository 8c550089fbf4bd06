/*
 * Gson fills a set of switches from JSON, each a plain int. The keys are camelCase, unlike the
 * snake_case keys elsewhere, so the JSON must match these names exactly.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigModel {
    @SerializedName("showQuantity")
    @Expose
    public int showQuantity;
    @SerializedName("showImages")
    @Expose
    public int showImages;
    @SerializedName("network")
    @Expose
    public int network;
    @SerializedName("bank")
    @Expose
    public int bank;
    @SerializedName("paypal")
    @Expose
    public int paypal;
    @SerializedName("points")
    @Expose
    public int points;
}
