/*
 * One external service attached to a place, with name, icon and link. active and hasUrl are int
 * flags that nothing here interprets.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ThirdPartyModel implements Serializable {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("active")
    @Expose
    public int active;
    /**
     * Bound to the "url" key; nothing in this class ties it to hasUrl.
     */
    @SerializedName("url")
    @Expose
    public String link; // URL string
    @SerializedName("icon")
    @Expose
    public String icon;
    @SerializedName("has_url")
    @Expose
    public int hasUrl;

}
