/*
 * Gson fills one user account from JSON, with a nested city and place. Several flags are typed
 * Object because the value may be a JSON boolean or a number. Four helpers turn these into
 * booleans by one rule: a Boolean is returned as is, a number is true only when it equals 1, and
 * anything else, including null or a string, gives false.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MemberModel {
    public String password, oldPassword;


    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("lang")
    @Expose
    public String lang;
    @SerializedName("gender")
    @Expose
    public String gender;
    @SerializedName("account_type")
    @Expose
    public String accountType;
    /**
     * Read this through IsRecieveNotification rather than directly, since it may hold a Boolean or
     * a Double.
     */
    @SerializedName("receive_notifications_of_places")
    @Expose
    public Object receiveNotifications;
    @SerializedName("can_add_job")
    @Expose
    public Object canAddJob;
    @SerializedName("active")
    @Expose
    public Object active;
    @SerializedName("from_app")
    @Expose
    public Object fromApp;
    @SerializedName("confirmed")
    @Expose
    public Object confirmed;
    @SerializedName("updated_by_owner")
    @Expose
    public Object isEditPlace;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("region")
    @Expose
    public String region;
    @SerializedName("state_id")
    @Expose
    public int stateId;
    @SerializedName("governorate_id")
    @Expose
    public int districtId;
    @SerializedName("governorate_name")
    @Expose
    public String  district_name;

    @SerializedName("city")
    @Expose
    public DistrictModel city;
    @SerializedName("mobile")
    @Expose
    public String mobile;
    @SerializedName("created_at")
    @Expose
    public String createdAt;
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;
    @SerializedName("api_token")
    @Expose
    public String apiToken;
    @SerializedName("avatar")
    @Expose
    public String avatar;
    @SerializedName("birthdate_at")
    @Expose
    public String birthdate;
    @SerializedName("fcm_token")
    @Expose
    public String fcmToken;
    @SerializedName("registration_method")
    @Expose
    public String registrationMethod;
    @SerializedName("is_online")
    @Expose
    public Object isOnline;
    @SerializedName("place")
    @Expose
    public UserProfilePlaceModel place;


    public String getName() {
        return this.name;
    }


    public int getId() {
        return this.id;
    }

    /**
     * Gson reads any JSON number into an Object field as a Double, so 1 becomes 1.0 and the == 1
     * test holds. A 2, or the string "1", returns false.
     */
    public boolean isFromApp() {
        if (fromApp instanceof Boolean) {
            return (Boolean) fromApp;

        } else if (fromApp instanceof Double) {
            return (Double) fromApp == 1;
        }

        return false;
    }

    public boolean isConfirmed() {
        if (confirmed instanceof Boolean) {
            return (Boolean) confirmed;

        } else if (confirmed instanceof Double) {
            return (Double) confirmed == 1;
        }

        return false;
    }

    public boolean IsEditPlace() {
        if (isEditPlace instanceof Boolean) {
            return (Boolean) isEditPlace;

        } else if (isEditPlace instanceof Double) {
            return (Double) isEditPlace == 1;
        }

        return false;
    }

    /**
     * Example: true gives Boolean true and returns true. Sent as 0, the value becomes 0.0 and
     * returns false. If the key is absent it stays null and returns false.
     */
    public boolean IsRecieveNotification() {
        if (receiveNotifications instanceof Boolean) {
            return (Boolean) receiveNotifications;

        } else if (receiveNotifications instanceof Double) {
            return (Double) receiveNotifications == 1;
        }

        return false;
    }

}
