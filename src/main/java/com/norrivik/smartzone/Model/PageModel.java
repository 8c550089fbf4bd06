/*
 * Gson fills one content page from JSON: title and story in plain, Ar and En forms, a status int,
 * timestamps as strings, and photos as a list of strings.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PageModel {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("story")
    @Expose
    public String story;
    @SerializedName("status")
    @Expose
    public int status;
    /**
     * The explicit null is the default anyway, so a missing photos key leaves null rather than an
     * empty list.
     */
    @SerializedName("photos")
    @Expose
    public List<String> photos = null;
    /**
     * sort, photo and slug are Object, so their runtime type follows the JSON value: a number
     * becomes a Double, text a String, and null stays null.
     */
    @SerializedName("sort")
    @Expose
    public Object sort;
    @SerializedName("photo")
    @Expose
    public Object photo;
    @SerializedName("title_ar")
    @Expose
    public String titleAr;
    @SerializedName("title_en")
    @Expose
    public String titleEn;
    @SerializedName("story_ar")
    @Expose
    public String storyAr;
    @SerializedName("story_en")
    @Expose
    public String storyEn;
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;
    @SerializedName("created_at")
    @Expose
    public String createdAt;
    @SerializedName("slug")
    @Expose
    public Object slug;

}
