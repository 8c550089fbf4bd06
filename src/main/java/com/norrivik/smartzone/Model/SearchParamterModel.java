/*
 * Bundles search filters, namely ids, a coordinate, free text and a sort key, all set once through
 * the constructor.
 */
package com.norrivik.smartzone.Model;

public class SearchParamterModel {
    public int catId, subCatId, districtId, stateId, serviceId;
    public double lat, lng;
    public String query;
    public String sortBy;

    /**
     * Argument order differs from field order: lat and lng come before serviceId, so callers must
     * pass them in this order.
     */
    public SearchParamterModel(int catId, int subCatId, int districtId, int stateId, double lat, double lng, int serviceId, String query, String sortBy) {
        this.catId = catId;
        this.subCatId = subCatId;
        this.districtId = districtId;
        this.stateId = stateId;
        this.lat = lat;
        this.lng = lng;
        this.serviceId = serviceId;
        this.query = query;
        this.sortBy = sortBy;
    }
}
