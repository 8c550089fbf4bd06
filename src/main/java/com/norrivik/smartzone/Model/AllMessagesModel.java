package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the messages of a conversation, paged like AllOffersModel.
 */
public class AllMessagesModel {

    @SerializedName("current_page")
    @Expose
    public int currentPage;
    @SerializedName("last_page")
    @Expose
    public int lastPage;
    @SerializedName("next_page_url")
    @Expose
    public Object nextPageUrl;
    @SerializedName("per_page")
    @Expose
    public int perPage;
    @SerializedName("total")
    @Expose
    public int total;
    @SerializedName("items")
    @Expose
    public List<MessageModel> items = null;

}
