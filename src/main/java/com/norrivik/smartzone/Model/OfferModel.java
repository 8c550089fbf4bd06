/*
 * Gson fills one offer from JSON: a nested PlaceModel, place id and name, an amount string, title
 * and description in plain, Ar and En forms, start and expiry strings, a list of photo strings
 * plus a single photo, and a details PDF reference.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OfferModel {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("place_id")
    @Expose
    public int placeId;
    @SerializedName("place")
    @Expose
    public PlaceModel place;
    /**
     * amount stays a string, so any arithmetic needs parsing first.
     */
    @SerializedName("amount")
    @Expose
    public String amount;
    @SerializedName("place_name")
    @Expose
    public String placeName;
    @SerializedName("details_pdf")
    @Expose
    public String detailsPdf;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("title_ar")
    @Expose
    public String titleAr;
    @SerializedName("title_en")
    @Expose
    public String titleEn;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("start_at")
    @Expose
    public String startAt;
    @SerializedName("expired_at")
    @Expose
    public String expiredAt;
    @SerializedName("description_ar")
    @Expose
    public String descriptionAr;
    @SerializedName("description_en")
    @Expose
    public String descriptionEn;
    /**
     * photos and photo are separate keys. Either may be null when the JSON leaves it out.
     */
    @SerializedName("photos")
    @Expose
    public List<String> photos;
    @SerializedName("photo")
    @Expose
    public String photo;
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;
    @SerializedName("created_at")
    @Expose
    public String createdAt;

    /**
     * Returns the id as read from JSON, or 0 when the key was missing.
     */
    public int getId(){
        return this.id;
    }
}
