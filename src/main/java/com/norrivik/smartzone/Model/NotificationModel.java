/*
 * Gson fills one notification from JSON: ids, sender name and avatar, title, body, a seen flag,
 * and read and created times as strings.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationModel {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("notification_id")
    @Expose
    public String notificationId;
    @SerializedName("notification_name")
    @Expose
    public String notificationName;
    /**
     * Filled from sender_name, not from a key called username.
     */
    @SerializedName("sender_name")
    @Expose
    public String username;
    @SerializedName("avatar")
    @Expose
    public String avatar;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("body")
    @Expose
    public String body;
    /**
     * A primitive boolean, so a missing or null seen key leaves false. Unlike MemberModel's Object
     * flags, a number such as 1 is not accepted as a boolean by Gson's default adapter.
     */
    @SerializedName("seen")
    @Expose
    public boolean seen;
    @SerializedName("read_at")
    @Expose
    public String readAt;
    @SerializedName("created_at")
    @Expose
    public String createdAt;

}
