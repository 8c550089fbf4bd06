/*
 * Gson maps the JSON keys onto these fields; ManagePlace4Fragment compares id with the draft's
 * governorateId to show name in its summary.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A governorate, with the count of its states.
 */
public class DistrictModel {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("photo")
    @Expose
    public String photo;
    @SerializedName("states_count")
    @Expose
    public int statesCount;

}
