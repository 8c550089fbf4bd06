/*
 * One review of a place, with its rating, comment and the reviewing client both as an id and as a
 * nested MemberModel.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReviewModel {

        @SerializedName("id")
        @Expose
        public int id;
        @SerializedName("client_id")
        @Expose
        public int clientId;
        @SerializedName("client")
        @Expose
        public MemberModel client;
        /**
         * Missing keys leave this id and rating at 0, which is indistinguishable from a real zero.
         */
        @SerializedName("place_id")
        @Expose
        public int placeId;
        @SerializedName("rating")
        @Expose
        public int rating;
        @SerializedName("comment")
        @Expose
        public String comment;
        @SerializedName("created_at")
        @Expose
        public String createdAt;

}
