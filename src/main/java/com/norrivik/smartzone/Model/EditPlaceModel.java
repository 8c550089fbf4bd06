/*
 * Gathers the fields of a place being edited: paired En and Ar title, address and description,
 * position, opening times, category, subcategory, state and governorate ids, social links, photos,
 * logo, cover and a services PDF reference.
 */
package com.norrivik.smartzone.Model;

import java.util.List;

public class EditPlaceModel {
    public String titleEn;
    public String titleAr;
    public String addressEn;
    public String addressAr;
    public String openTimeAt;
    public String closeTimeAt;
    public double lat;
    public double lng;
    public int categoryId;
    public int subCategoryId;
    public int stateId;
    public int governorateId;
    public String descriptionEn;
    public String descriptionAr;
    /**
     * Holds plain strings here, whereas EventModel and OwnerPlaceModel hold ServicesModel objects
     * for services.
     */
    public List<String> services;
    public List<ThirdPartyModel> thirdPartyModels;

    public String facebook;
    public String twitter;
    public String instagram;
    public String youtube;
    public String linkedin;
    public String tumbler;
    public String google;
    public String whatapp;
    public String telegram;

    public List<PlacePhotoModel> photos;
    public String logo;
    public String cover;
    public String servicesPdf;

}
