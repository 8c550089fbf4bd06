/*
 * Plain data holder for an event being created. It has titles, descriptions and addresses in En
 * and Ar variants, location ids and coordinates, time and date strings, file and image strings,
 * social links, and lists of services, photos and sponsors. It has no behavior, and callers set
 * its public fields directly.
 */
package com.norrivik.smartzone.Model;

import java.util.List;

public class AddEventModel {
    public String titleEn;
    public String titleAr;
    public String descriptionEn;
    public String descriptionAr;
    public int governorateId;
    public int stateId;
    public String addressEn;
    public String addressAr;
    public double lat;
    public double lng;
    public String openTimeAt;
    public String closeTimeAt;
    public String startDateAt;
    public String endDateAt;

    public String servicesPdf;
    public String logo;
    public String cover;
    public String tumbler;

    public String facebook;
    public String instagram;
    public String youtube;
    public String linkedin;
    public String twitter;
    public String google;
    public String telegram;
    public String whatapp;

    public List<String> services;
    public List<PlacePhotoModel> photos;
    public List<SponsorModel> sponsorModels;
}
