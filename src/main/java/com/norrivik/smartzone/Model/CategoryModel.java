/*
 * Gson fills one category from JSON, one field per key named in @SerializedName.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CategoryModel {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("photo")
    @Expose
    public String photo;
    @SerializedName("icon")
    @Expose
    public String icon;
    @SerializedName("places_count")
    @Expose
    public int placesCount;
    /**
     * Typed Object, so the runtime type follows the JSON value: a string, a Double for a number,
     * or null.
     */
    @SerializedName("description")
    @Expose
    public Object description;
    @SerializedName("show_in_home")
    @Expose
    public int showInHome;
    /**
     * A numeric parent_id therefore arrives as a Double, not an int.
     */
    @SerializedName("parent_id")
    @Expose
    public Object parentId;

}
