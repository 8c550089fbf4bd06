/*
 * Gson fills these fields from the JSON keys named in @SerializedName, and @Expose marks each
 * field for a Gson built to handle only exposed fields.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of conversations, paged like AllOffersModel.
 */
public class AllChatsModel {

    @SerializedName("current_page")
    @Expose
    public int currentPage;
    @SerializedName("first_page_url")
    @Expose
    public String firstPageUrl;
    @SerializedName("from")
    @Expose
    public int from;
    @SerializedName("last_page")
    @Expose
    public int lastPage;
    @SerializedName("last_page_url")
    @Expose
    public String lastPageUrl;
    /**
     * Declared Object, so it holds whatever JSON value arrives there; JSON null leaves it null.
     */
    @SerializedName("next_page_url")
    @Expose
    public Object nextPageUrl;
    @SerializedName("per_page")
    @Expose
    public int perPage;
    @SerializedName("prev_page_url")
    @Expose
    public Object prevPageUrl;
    @SerializedName("to")
    @Expose
    public int to;
    @SerializedName("total")
    @Expose
    public int total;
    /**
     * Stays null when the answer has no items key.
     */
    @SerializedName("items")
    @Expose
    public List<ChatModel> items = null;

}
