/*
 * One photo entry of a place; the JSON key file_name fills path, and id stays 0 when absent.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlacePhotoModel implements Serializable {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("file_name")
    @Expose
    public String path;
}
