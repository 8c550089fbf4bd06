/*
 * Gson mapping for five counts whose JSON keys differ from the field names; for example,
 * visits_count fills viewsCount and ratings_count fills reviewsCount.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AnalyticsModel {

    @SerializedName("visits_count")
    @Expose
    public int viewsCount;
    @SerializedName("favors_count")
    @Expose
    public int favoriteCount;
    @SerializedName("ratings_count")
    @Expose
    public int reviewsCount;
    @SerializedName("events_count")
    @Expose
    public int eventsCount;
    @SerializedName("offers_count")
    @Expose
    public int offersCount;

}
