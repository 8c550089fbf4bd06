/*
 * One terms or content entry offering story and title as a plain field plus _ar and _en variants.
 * No method here chooses among them.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TermsModel {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("story")
    @Expose
    public String story;
    @SerializedName("story_ar")
    @Expose
    public String storyAr;
    @SerializedName("story_en")
    @Expose
    public String storyEn;
    @SerializedName("photo")
    @Expose
    public Object photo;
    @SerializedName("status")
    @Expose
    public int status;
    @SerializedName("created_at")
    @Expose
    public String createdAt;
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;
    /**
     * Typed Object while titleAr and titleEn are Strings, so a caller must check its runtime type
     * before use.
     */
    @SerializedName("title")
    @Expose
    public Object title;
    @SerializedName("title_ar")
    @Expose
    public String titleAr;
    @SerializedName("title_en")
    @Expose
    public String titleEn;
    @SerializedName("slug")
    @Expose
    public String slug;
    /**
     * Typed Object, so a numeric sort value arrives as a Double.
     */
    @SerializedName("sort")
    @Expose
    public Object sort;
}
