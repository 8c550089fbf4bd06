/*
 * Gson fills a user id and full name from the JSON keys user_id and full_name.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageUserModel {
    @SerializedName("user_id")
    @Expose
    public int userId;
    @SerializedName("full_name")
    @Expose
    public String fullName;
}
