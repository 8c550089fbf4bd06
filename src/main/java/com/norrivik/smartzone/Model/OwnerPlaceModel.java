/*
 * Gson fills one place as seen by its owner: names, addresses and descriptions in Ar and En,
 * position, opening times, category and region ids and names, social links, rating, offer and
 * event limits, and nested lists of photos, services and third-party services. The is_followed and
 * is_favored flags are typed Object and read through helpers that accept a JSON boolean or a
 * number equal to 1. Being Serializable, it can go through Java serialization, which also needs
 * the nested list contents to be serializable.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OwnerPlaceModel implements Serializable {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("name_en")
    @Expose
    public String nameEn;
    @SerializedName("name_ar")
    @Expose
    public String nameAr;
    /**
     * address, address_ar and address_en are three separate keys, and nothing here chooses between
     * them.
     */
    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("address_ar")
    @Expose
    public String addressAr;
    @SerializedName("address_en")
    @Expose
    public String addressEn;
    @SerializedName("about_ar")
    @Expose
    public String aboutAr;
    @SerializedName("about_en")
    @Expose
    public String aboutEn;
    @SerializedName("cover")
    @Expose
    public String cover;
    @SerializedName("verified_by_admin")
    @Expose
    public int verifiedByAdmin;
    @SerializedName("logo")
    @Expose
    public String logo;
    @SerializedName("open_time_at")
    @Expose
    public String openTimeAt;
    @SerializedName("close_time_at")
    @Expose
    public String closeTimeAt;
    /**
     * These are primitive doubles, so a null or absent coordinate leaves 0.0.
     */
    @SerializedName("lat")
    @Expose
    public double lat;
    @SerializedName("lng")
    @Expose
    public double lng;
    @SerializedName("owner_id")
    @Expose
    public int ownerId;
    @SerializedName("category_id")
    @Expose
    public int categoryId;
    /**
     * subcategory_id is an int here, unlike EventModel's Object, so a JSON null leaves 0.
     */
    @SerializedName("subcategory_id")
    @Expose
    public int subcategoryId;
    @SerializedName("state_id")
    @Expose
    public int stateId;
    @SerializedName("governorate_id")
    @Expose
    public int districtId;
    @SerializedName("category_name")
    @Expose
    public String categoryName;
    /**
     * state_name is Object while governorate_name is a String, so a numeric state_name would
     * arrive as a Double.
     */
    @SerializedName("state_name")
    @Expose
    public Object stateName;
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
    @SerializedName("from_app")
    @Expose
    public int fromApp;
    /**
     * A float keeps the fraction, so 4.5 stays 4.5. A missing key gives 0.0.
     */
    @SerializedName("rating_total")
    @Expose
    public float ratingTotal;
    @SerializedName("services_list_pdf")
    @Expose
    public String servicesListPdf;
    /**
     * These limits are plain ints read as sent, and this class does not enforce them.
     */
    @SerializedName("can_add_offers_every_days")
    @Expose
    public int canAddOffersEveryDays;
    @SerializedName("can_add_offer_total")
    @Expose
    public int canAddOfferTotal;
    @SerializedName("can_add_event")
    @Expose
    public int canAddEvent;
    @SerializedName("is_followed")
    @Expose
    public Object isFollowed;
    @SerializedName("is_favored")
    @Expose
    public Object isFavored;
    @SerializedName("review_count")
    @Expose
    public int reviewCount;
    @SerializedName("created_at")
    @Expose
    public String createdAt;
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;
    /**
     * place_id is Object, so a number here arrives as a Double even though id above is an int.
     */
    @SerializedName("place_id")
    @Expose
    public Object placeId;
    @SerializedName("photos")
    @Expose
    public List<PlacePhotoModel> photos;
    /**
     * The Java name differs from the JSON key services.
     */
    @SerializedName("services")
    @Expose
    public List<ServicesModel> servicesModels;
    @SerializedName("third_party_services")
    @Expose
    public List<ThirdPartyModel> thirdPartyServices;

    /**
     * Same rule as MemberModel's flag helpers: a Boolean true, or a number equal to 1 (read by
     * Gson as 1.0), gives true. null, strings, maps and other numbers give false.
     */
    public boolean IsFavored() {
        if (isFavored instanceof Boolean) {
            return (Boolean) isFavored;

        } else if (isFavored instanceof Double) {
            return (Double) isFavored == 1;

        } else return false;
    }

    /**
     * Example: is_followed sent as 1 becomes Double 1.0 and returns true. Sent as false, it
     * returns false. Sent as "1", it is a String and returns false.
     */
    public boolean IsFollowed() {
        if (isFollowed instanceof Boolean) {
            return (Boolean) isFollowed;

        } else if (isFollowed instanceof Double) {
            return (Double) isFollowed == 1;

        } else return false;
    }



}
