/*
 * Gson fills one event from JSON: place id, schedule, position, category and region names, social
 * links, an admin verification flag, and nested lists of photos, sponsors and services. Several
 * ids and dates are typed Object, so their runtime type follows the JSON value: a number arrives
 * as a Double, text as a String, and null stays null.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventModel {

    @SerializedName("id")
    @Expose
    public int id;
    /**
     * A numeric owner_id is read as a Double, not an int, so cast with that in mind.
     */
    @SerializedName("owner_id")
    @Expose
    public Object ownerId;
    @SerializedName("place_id")
    @Expose
    public int placeId;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("about")
    @Expose
    public String about;
    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("cover")
    @Expose
    public String cover;
    @SerializedName("logo")
    @Expose
    public String logo;
    /**
     * start_date_at and end_date_at are Object, unlike the String open and close times below, so
     * check the type before treating them as text.
     */
    @SerializedName("start_date_at")
    @Expose
    public Object startDateAt;
    @SerializedName("end_date_at")
    @Expose
    public Object endDateAt;
    @SerializedName("open_time_at")
    @Expose
    public String openTimeAt;
    @SerializedName("close_time_at")
    @Expose
    public String closeTimeAt;
    /**
     * lat and lng are primitives, so an absent or null key leaves 0.0, which looks the same as a
     * real zero coordinate.
     */
    @SerializedName("lat")
    @Expose
    public double lat;
    @SerializedName("lng")
    @Expose
    public double lng;
    @SerializedName("created_at")
    @Expose
    public String createdAt;
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;
    @SerializedName("deleted_at")
    @Expose
    public Object deletedAt;
    /**
     * category_id is an int, while the subcategory, state and governorate ids are Object. A
     * missing category_id therefore reads as 0, but the others read as null.
     */
    @SerializedName("category_id")
    @Expose
    public int categoryId;
    @SerializedName("subcategory_id")
    @Expose
    public Object subcategoryId;
    @SerializedName("state_id")
    @Expose
    public Object stateId;
    @SerializedName("governorate_id")
    @Expose
    public Object governorateId;
    @SerializedName("category_name")
    @Expose
    public String categoryName;
    @SerializedName("subcategory_name")
    @Expose
    public Object subcategoryName;
    @SerializedName("state_name")
    @Expose
    public String stateName;
    /**
     * Filled from the JSON key governorate_name.
     */
    @SerializedName("governorate_name")
    @Expose
    public String districtName;
    @SerializedName("instagram")
    @Expose
    public String instagram;
    @SerializedName("google")
    @Expose
    public String google;
    @SerializedName("twitter")
    @Expose
    public String twitter;
    @SerializedName("whatsapp")
    @Expose
    public String whatsapp;
    @SerializedName("linkedin")
    @Expose
    public String linkedin;
    @SerializedName("youtube")
    @Expose
    public String youtube;
    @SerializedName("tumbler")
    @Expose
    public String tumbler;
    @SerializedName("facebook")
    @Expose
    public String facebook;
    @SerializedName("telegram")
    @Expose
    public String telegram;
    /**
     * A plain int. No helper here turns it into a boolean, unlike MemberModel's Object flags.
     */
    @SerializedName("verified_by_admin")
    @Expose
    public int verifiedByAdmin;
    /**
     * The explicit null matches the default. Gson replaces it only when a photos array arrives, so
     * a missing key leaves null, not an empty list.
     */
    @SerializedName("photos")
    @Expose
    public List<PlacePhotoModel> photos = null;
    @SerializedName("sponsors")
    @Expose
    public List<SponsorModel> sponsors = null;
    @SerializedName("services")
    @Expose
    public List<ServicesModel> services = null;

}
