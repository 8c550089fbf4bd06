/*
 * Gson fills one conversation from JSON and nests the reply as a MessageModel, the client as a
 * MemberModel and the place as a PlaceModel, each mapped the same way.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatModel {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("client_id")
    @Expose
    public int clientId;
    @SerializedName("place_id")
    @Expose
    public int placeId;
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;
    @SerializedName("created_at")
    @Expose
    public String createdAt;
    /**
     * Null when the key is absent or null, so check it before use.
     */
    @SerializedName("reply")
    @Expose
    public MessageModel reply;
    @SerializedName("client")
    @Expose
    public MemberModel client;
    @SerializedName("place")
    @Expose
    public PlaceModel place;

}
