/*
 * One sponsor entry with an id, a photo value and a url, all filled by JSON key.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SponsorModel {

    @SerializedName("id")
    @Expose
    public int id;

    @SerializedName("photo")
    @Expose
    public String photo;

    @SerializedName("url")
    @Expose
    public String url;


}
