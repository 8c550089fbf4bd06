/*
 * One state record with its name stored in up to three fields, plus its governorate id, photo,
 * active flag and place count. getName() picks which name to show.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StateModel {


        @SerializedName("id")
        @Expose
        public int id;
        @SerializedName("governorate_id")
        @Expose
        public int governorateId;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("name_ar")
        @Expose
        public String nameAr;
        @SerializedName("name_en")
        @Expose
        public String nameEn;
        @SerializedName("photo")
        @Expose
        public String photo;
        @SerializedName("active")
        @Expose
        public int active;
        @SerializedName("created_at")
        @Expose
        public String createdAt;
        /**
         * Typed Object, unlike the String createdAt, so check its runtime type before use.
         */
        @SerializedName("updated_at")
        @Expose
        public Object updatedAt;
        @SerializedName("places_count")
        @Expose
        public int placesCount;

        /**
         * Returns name when non-empty, else nameEn when non-empty, else nameAr without any check,
         * so the result can still be null or "". For example, name "" and nameEn null give nameAr.
         */
        public String getName()
        {
            if(name != null && !name.isEmpty())
                return name;
            if(nameEn!= null &&  !nameEn.isEmpty())
                return nameEn;
            else
                return nameAr;
        }

}
