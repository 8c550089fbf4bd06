/*
 * Holds one place as read from a JSON object, each field filled from the key named in its
 * @SerializedName annotation. Primitive fields keep 0 when their key is absent. Object fields take
 * whatever JSON type arrives, which Gson turns into a String, Double, Boolean, map or list. The
 * three Is... methods turn the favored, followed and featured flags into a boolean whether they
 * arrive as true/false or as a number.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable reaches the nested lists too, since PlacePhotoModel and ThirdPartyModel are also
 * Serializable.
 */
public class PlaceModel implements Serializable {

    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("tumbler")
    @Expose
    public String tumbler;
    /**
     * Typed Object, like the other time and date fields here, so a caller must check its runtime
     * type before casting.
     */
    @SerializedName("close_time_at")
    @Expose
    public Object closeTimeAt;
    /**
     * Stays 0 when the key is missing or null, as every int field here does.
     */
    @SerializedName("review_count")
    @Expose
    public int reviewCount;
    /**
     * Filled from the "featured" key; read it through IsSpecial() rather than casting.
     */
    @SerializedName("featured")
    @Expose
    public Object isSpecial;
    @SerializedName("rating_total")
    @Expose
    public float ratingTotal;
    @SerializedName("created_at")
    @Expose
    public String createdAt;
    @SerializedName("instagram")
    @Expose
    public String instagram;
    @SerializedName("open_time_at")
    @Expose
    public Object openTimeAt;
    @SerializedName("owner_id")
    @Expose
    public int ownerId;
    @SerializedName("start_date_at")
    @Expose
    public Object startDateAt;
    @SerializedName("is_followed")
    @Expose
    public Object isFollowed;
    @SerializedName("can_add_event")
    @Expose
    public int canAddEvent;
    @SerializedName("about")
    @Expose
    public Object about;
    @SerializedName("place_id")
    @Expose
    public Object placeId;
    @SerializedName("can_add_offers_every_days")
    @Expose
    public int canAddOffersEveryDays;
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;
    @SerializedName("is_favored")
    @Expose
    public Object isFavored;
    @SerializedName("youtube")
    @Expose
    public String youtube;
    /**
     * Stays null, not empty, when the JSON has no photos, so check for null before iterating.
     */
    @SerializedName("photos")
    @Expose
    public List<PlacePhotoModel> photos = null;
    @SerializedName("verified_by_admin")
    @Expose
    public int verifiedByAdmin;
    @SerializedName("logo")
    @Expose
    public String logo;
    @SerializedName("facebook")
    @Expose
    public String facebook;
    @SerializedName("services_list_pdf")
    @Expose
    public String servicesListPdf;
    /**
     * A missing key leaves 0.0, which is also a valid coordinate, so a zero cannot be told apart
     * from an absent value.
     */
    @SerializedName("lng")
    @Expose
    public double lng;
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("cover")
    @Expose
    public String cover;
    @SerializedName("linkedin")
    @Expose
    public String linkedin;
    @SerializedName("third_party_services")
    @Expose
    public List<ThirdPartyModel> thirdPartyServices = null;
    @SerializedName("can_add_offer_total")
    @Expose
    public int canAddOfferTotal;
    @SerializedName("whatsapp")
    @Expose
    public String whatsapp;
    @SerializedName("end_date_at")
    @Expose
    public Object endDateAt;
    @SerializedName("google")
    @Expose
    public String google;
    @SerializedName("telegram")
    @Expose
    public String telegram;
    @SerializedName("from_app")
    @Expose
    public int fromApp;
    @SerializedName("twitter")
    @Expose
    public String twitter;
    @SerializedName("lat")
    @Expose
    public double lat;
    @SerializedName("name")
    @Expose
    public String name;
    /**
     * Filled from "governorate_id" and typed Object, unlike the int categoryId, so a numeric id
     * arrives as a Double such as 3.0.
     */
    @SerializedName("governorate_id")
    @Expose
    public Object districtId;
    @SerializedName("state_id")
    @Expose
    public Object stateId;
    @SerializedName("category_id")
    @Expose
    public int categoryId;
    @SerializedName("state_name")
    @Expose
    public Object stateName;
    @SerializedName("governorate_name")
    @Expose
    public String districtName;
    @SerializedName("subcategory_id")
    @Expose
    public int subcategoryId;
    @SerializedName("place_url")
    @Expose
    public String placeUrl;
    @SerializedName("category_name")
    @Expose
    public String categoryName;

    /**
     * A Boolean is returned as is. A Double counts only when it equals 1.0, so JSON 1 gives true
     * while 0 or 2 give false. Null, strings and other types give false.
     */
    public boolean IsFavored(){
        if(isFavored instanceof Boolean)
            return (Boolean)isFavored;
        else if(isFavored instanceof Double)
        {
            if((Double) isFavored == 1.0) return true;
            else return false;
        }
        return false;
    }
    /**
     * Same conversion as IsFavored, applied to the is_followed value.
     */
    public boolean IsFollowed(){
        if(isFollowed instanceof Boolean)
            return (Boolean)isFollowed;
        else if(isFollowed instanceof Double)
        {
            if((Double) isFollowed == 1.0) return true;
            else return false;
        }
        return false;
    }
    /**
     * Same conversion again, applied to the value read from the featured key.
     */
    public boolean IsSpecial(){
        if(isSpecial instanceof Boolean)
            return (Boolean)isSpecial;
        else if(isSpecial instanceof Double)
        {
            if((Double) isSpecial == 1.0) return true;
            else return false;
        }
        return false;
    }

}
