/*
 * Gson fills one banner from JSON, each field from the key named in its @SerializedName. start_at
 * and expired_at stay raw strings and active stays a plain int, so callers parse and test them.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerModel {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("photo")
    @Expose
    public String photo;
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("start_at")
    @Expose
    public String startAt;
    @SerializedName("expired_at")
    @Expose
    public String expiredAt;
    @SerializedName("active")
    @Expose
    public int active;

}
