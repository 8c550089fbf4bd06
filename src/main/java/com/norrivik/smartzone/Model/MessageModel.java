/*
 * Gson fills one chat message from JSON: its text, conversation id, sender type and sender id, and
 * timestamps.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageModel {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("conversation_id")
    @Expose
    public int conversationId;
    /**
     * The sender type and id are read as they arrive. This class does not check that they belong
     * together.
     */
    @SerializedName("senderable_type")
    @Expose
    public String senderableType;
    @SerializedName("senderable_id")
    @Expose
    public int senderableId;
    /**
     * The timestamps stay strings, so any date parsing falls to the reader.
     */
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;
    @SerializedName("created_at")
    @Expose
    public String createdAt;

}
