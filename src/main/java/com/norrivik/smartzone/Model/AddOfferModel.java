/*
 * Plain holder for a new offer's En and Ar names and descriptions, date and price strings, a file
 * string and photos.
 */
package com.norrivik.smartzone.Model;

import java.util.List;

public class AddOfferModel {
    public String offerNameEn;
    public String offerNameAr;
    public String offerDescEn;
    public String offerDescAr;
    public String startAt;
    public String expiredAt;
    public String offerPrice;
    public String filePdf;
    public List<PlacePhotoModel> photos;
}
