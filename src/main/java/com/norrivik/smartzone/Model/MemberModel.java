package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Flags typed Object accept a JSON boolean or number; the Is methods below turn either into a
 * boolean.
 */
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
    /**
     * JSON key updated_by_owner; read it through IsEditPlace().
     */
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
    /**
     * governorate_id and governorate_name map to districtId and district_name.
     */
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
     * Gson puts a JSON boolean in fromApp as Boolean and a number as Double. true or 1 gives true;
     * 0, 2, null, a string such as "1" or a missing key give false.
     */
    public boolean isFromApp() {
        if (fromApp instanceof Boolean) {
            Boolean _isFromApp = (Boolean) fromApp;
            return _isFromApp;

        } else if (fromApp instanceof Double) {
            Double _isFromApp = (Double) fromApp;
            // Unboxes and compares by value, so 1.0 equals 1.
            return _isFromApp == 1;
        }

        return false;
    }

    /**
     * Same Boolean/Double rule as isFromApp.
     */
    public boolean isConfirmed() {
        if (confirmed instanceof Boolean) {
            Boolean _isConfirmed = (Boolean) confirmed;


            return _isConfirmed;


        } else if (confirmed instanceof Double) {
            Double _isConfirmed = (Double) confirmed;


            return _isConfirmed == 1;
        }

        return false;
    }

    /**
     * Same Boolean/Double rule as isFromApp.
     */
    public boolean IsEditPlace() {
        if (isEditPlace instanceof Boolean) {
            Boolean _isEditPlace = (Boolean) isEditPlace;


            return _isEditPlace;


        } else if (isEditPlace instanceof Double) {
            Double _isEditPlace = (Double) isEditPlace;


            return _isEditPlace == 1;
        }

        return false;
    }

    /**
     * Same Boolean/Double rule as isFromApp.
     */
    public boolean IsRecieveNotification() {
        if (receiveNotifications instanceof Boolean) {
            Boolean _isRecieveNotification = (Boolean) receiveNotifications;

            return _isRecieveNotification;


        } else if (receiveNotifications instanceof Double) {
            Double _isRecieveNotification = (Double) receiveNotifications;


            return _isRecieveNotification == 1;
        }

        return false;
    }

}
