package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The error part of an API answer: one message per problem found.
 */
public class ErrorModel {

    @SerializedName("details")
    @Expose
    public String[] details;

}
