/*
 * Declares the HTTP API as a Retrofit interface, so Retrofit generates the implementation and each
 * method returns a Call that the caller runs with execute or enqueue. Every method takes a header
 * map that is sent as request headers, and Retrofit rejects null keys or values in @HeaderMap,
 * @QueryMap and @FieldMap maps with an IllegalArgumentException. Each relative path is resolved
 * against the Retrofit instance's base URL, and paths with and without a v1/ prefix reach
 * different locations under it. Bodies come in three forms: plain maps serialized by the
 * configured converter, form fields, or a prebuilt RequestBody. List endpoints take a page number
 * appended as ?page=N.
 */
package com.norrivik.smartzone.ApiHandler;

import com.norrivik.smartzone.Model.AllCategoryModel;
import com.norrivik.smartzone.Model.AllChatsModel;
import com.norrivik.smartzone.Model.AllEventsModel;
import com.norrivik.smartzone.Model.AllMessagesModel;
import com.norrivik.smartzone.Model.AllNotificationsModel;
import com.norrivik.smartzone.Model.AllOffersModel;
import com.norrivik.smartzone.Model.AllPlacesModel;
import com.norrivik.smartzone.Model.AllReviewsModel;
import com.norrivik.smartzone.Model.AnalyticsModel;
import com.norrivik.smartzone.Model.BannerModel;
import com.norrivik.smartzone.Model.CategoryModel;
import com.norrivik.smartzone.Model.DistrictModel;
import com.norrivik.smartzone.Model.EventModel;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.Model.OfferModel;
import com.norrivik.smartzone.Model.OwnerPlaceModel;
import com.norrivik.smartzone.Model.PageModel;
import com.norrivik.smartzone.Model.PlaceModel;
import com.norrivik.smartzone.Model.PlacePhotoModel;
import com.norrivik.smartzone.Model.ReasonModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.ServicesModel;
import com.norrivik.smartzone.Model.SettingsModel;
import com.norrivik.smartzone.Model.StateModel;
import com.norrivik.smartzone.Model.ThirdPartyModel;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiInterface {

    /**
     * Posts the body map and expects the member model back inside ResultAPIModel.
     */
    @POST("v1/user/confirm")
    Call<ResultAPIModel<MemberModel>> confirmRegister( @HeaderMap Map<String, Object> headers ,
                                                       @Body Map<String, Object> params);

    /**
     * Sign-up uses the same header and body-map shape as login and confirmation.
     */
    @POST("v1/signup")
    Call<ResultAPIModel<MemberModel>> registerHandle(@HeaderMap Map<String, Object> headers,
                                                     @Body Map<String, Object> params);

    @POST("v1/login")
    Call<ResultAPIModel<MemberModel>> loginHandle(@HeaderMap Map<String, Object> headers,
                                                  @Body Map<String, Object> params);

    /**
     * For example, page 2 sends GET v1/places/offers?page=2, and the paging details come back in
     * AllOffersModel.
     */
    @GET("v1/places/offers")
    Call<ResultAPIModel<AllOffersModel>> getLastOffers(@HeaderMap Map<String, Object> headers,
                                                       @Query("page") int page);

    /**
     * Lists the places the current client follows, one page per call.
     */
    @GET("v1/client/followings")
    Call<ResultAPIModel<AllPlacesModel>> getFollowedPlaces(@HeaderMap Map<String, Object> headers,
                                                           @Query("page") int page);

    /**
     * Fetches the client's favourite places; the same path, when sent as POST, adds a favourite.
     */
    @GET("v1/client/favorites_places")
    Call<ResultAPIModel<AllPlacesModel>> getFavouritePlaces(@HeaderMap Map<String, Object> headers,
                                                            @Query("page") int page);


    //HOME

    @GET("home/nearest-places")
    Call<ResultAPIModel<List<PlaceModel>>> getNearestPlaces(@HeaderMap Map<String, Object> headers,
                                                            @QueryMap Map<String, Object> params);

    /**
     * Returns a plain list without paging, unlike the All... wrapper models.
     */
    @GET("home/categories")
    Call<ResultAPIModel<List<CategoryModel>>> getMainCategories(@HeaderMap Map<String, Object> headers);

    @GET("home/banners")
    Call<ResultAPIModel<List<BannerModel>>> getMainBanners(@HeaderMap Map<String, Object> headers);



    //EVENTS && OFFERS && PLACES


    @GET("v1/offers/{id}/show")
    Call<ResultAPIModel<OfferModel>> getOfferDetails(@HeaderMap Map<String, Object> headers,
                                                     @Path("id") int id);

    /**
     * The category id is fixed inside this path, whereas getPlacesByCategory takes it as an
     * argument; each searchParams entry becomes its own query parameter.
     */
    @GET("categories/13/places")
    Call<ResultAPIModel<AllEventsModel>> getEvents(@HeaderMap Map<String, Object> headers,
                                                   @QueryMap Map<String, Object> searchParams);

    /**
     * Like places/{id}/show, this has no v1/ prefix, so it resolves to a different location from
     * the v1 offer-details call.
     */
    @GET("events/{id}/show")
    Call<ResultAPIModel<EventModel>> getEventDetails(@HeaderMap Map<String, Object> headers,
                                                     @Path("id") int id);

    @GET("places/{id}/show")
    Call<ResultAPIModel<PlaceModel>> getPlaceDetails(@HeaderMap Map<String, Object> headers,
                                                     @Path("id") int id);

    /**
     * For example, id 5 and page 1 give GET v1/places/5/events?page=1.
     */
    @GET("v1/places/{id}/events")
    Call<ResultAPIModel<AllEventsModel>> getPlaceEvents(@HeaderMap Map<String, Object> headers,
                                                        @Path("id") int id,
                                                        @Query("page") int page);

    @GET("v1/places/{id}/offers")
    Call<ResultAPIModel<AllOffersModel>> getPlaceOffers(@HeaderMap Map<String, Object> headers,
                                                        @Path("id") int id,
                                                        @Query("page") int page);

    /**
     * Services for one place come back as an unpaged list.
     */
    @GET("v1/places/{id}/services")
    Call<ResultAPIModel<List<ServicesModel>>> getPlaceServices(@HeaderMap Map<String, Object> headers,
                                                               @Path("id") int id);

    /**
     * Reviews are paged through the AllReviewsModel wrapper.
     */
    @GET("v1/places/{id}/ratings")
    Call<ResultAPIModel<AllReviewsModel>> getPlaceReviews(@HeaderMap Map<String, Object> headers,
                                                          @Path("id") int id,
                                                          @Query("page") int page);


    //USER PLACES

    @POST("v1/client/places/{id}/rate")
    Call<ResultAPIModel> ratePlace(@HeaderMap Map<String, Object> headers,
                                   @Path("id") int placeId,
                                   @Body Map<String, Object> params);

    /**
     * Sends no body; the place id in the path is all it needs, and unfollowing uses DELETE on a
     * sibling path.
     */
    @POST("v1/client/places/{id}/follow")
    Call<ResultAPIModel> followPlace(@HeaderMap Map<String, Object> headers,
                                     @Path("id") int placeId);

    @DELETE("v1/client/places/{id}/unfollow")
    Call<ResultAPIModel> unFollowPlace(@HeaderMap Map<String, Object> headers,
                                       @Path("id") int placeId);

    /**
     * The place to add is named in the body map, not in the path.
     */
    @POST("v1/client/favorites_places")
    Call<ResultAPIModel> addPlaceToFavourite(@HeaderMap Map<String, Object> headers,
                                             @Body Map<String, Object> params);

    /**
     * Removal is addressed by the parameter named favoritePlaceId, which is a different argument
     * from the place id given to addPlaceToFavourite's body.
     */
    @DELETE("v1/client/favorites_places/{id}")
    Call<ResultAPIModel> removePlaceFavorite(@HeaderMap Map<String, Object> headers,
                                             @Path("id") int favoritePlaceId);

    /**
     * The report's contents, such as a reason chosen from getReportReasons, go in the body map.
     */
    @POST("v1/client/places/{id}/report")
    Call<ResultAPIModel> reportPlace(@HeaderMap Map<String, Object> headers,
                                     @Path("id") int placeId,
                                     @Body Map<String, Object> params);
    @POST("v1/places/suggest")
    Call<ResultAPIModel> suggestPlace(@HeaderMap Map<String, Object> headers,
                                     @Body Map<String, Object> params);

    /**
     * Declared with the raw ResultAPIModel type, so, unlike the typed calls, no payload type
     * argument is given to Retrofit.
     */
    @GET("categories/{id}/places")
    Call<ResultAPIModel> getPlacesByCategory(@HeaderMap Map<String, Object> headers,
                                             @Path("id") int id,
                                             @Query("page") int page);

    /**
     * Same raw result type and paging as getPlacesByCategory, but scoped by governorate id.
     */
    @GET("governorates/{id}/places")
    Call<ResultAPIModel> getPlacesByDistrict(@HeaderMap Map<String, Object> headers,
                                             @Path("id") int id,
                                             @Query("page") int page);

    /**
     * A state-scoped variant of the same paged place listing.
     */
    @GET("states/{id}/places")
    Call<ResultAPIModel> getPlacesByState(@HeaderMap Map<String, Object> headers,
                                          @Path("id") int id,
                                          @Query("page") int page);


    //SEARCH

    @GET("search")
    Call<ResultAPIModel<AllPlacesModel>> getSearchPlaces(@HeaderMap Map<String, Object> headers,
                                                         @QueryMap Map<String, Object> searchParams);


    //MISC

    @GET("categories")
    Call<ResultAPIModel<List<CategoryModel>>> getCategories(@HeaderMap Map<String, Object> headers);

    /**
     * Unpaged list form of a category's subcategories; getSubCategoriesPaging hits the path
     * without /list and takes a page.
     */
    @GET("categories/{category_id}/subcategories/list")
    Call<ResultAPIModel<List<CategoryModel>>> getSubCategories(@HeaderMap Map<String, Object> headers,
                                                               @Path("category_id") int category_id);

    @GET("categories/{category_id}/subcategories")
    Call<ResultAPIModel<AllCategoryModel>> getSubCategoriesPaging(@HeaderMap Map<String, Object> headers,
                                                               @Path("category_id") int category_id,
                                                                  @Query("page") int page);

    @GET("governorates")
    Call<ResultAPIModel<List<DistrictModel>>> getDistricts(@HeaderMap Map<String, Object> headers);

    /**
     * The governorate id fills the path to list the states inside it.
     */
    @GET("governorates/{governorate_id}/states")
    Call<ResultAPIModel<List<StateModel>>> getDistrictStates(@HeaderMap Map<String, Object> headers,
                                                             @Path("governorate_id") int governorate_id);

    @GET("services")
    Call<ResultAPIModel<List<ServicesModel>>> getServices(@HeaderMap Map<String, Object> headers);


    /**
     * The confirmation code requested here is presumably submitted through confirmRegister, which
     * also returns the member model.
     */
    @POST("v1/user/send-confimration")
    Call<ResultAPIModel<MemberModel>> sendRegisterConfirmCode(@HeaderMap Map<String, Object> headers,
                                                              @Body Map<String, Object> params);

    /**
     * First step of the reset; confirmResetPassword submits the second step to a separate path.
     */
    @POST("v1/user/forgot-password")
    Call<ResultAPIModel> sendResetPassword(@HeaderMap Map<String, Object> headers,
                                           @Body Map<String, Object> params);

    @POST("v1/user/reset-password")
    Call<ResultAPIModel> confirmResetPassword(@HeaderMap Map<String, Object> headers,
                                              @Body Map<String, Object> params);

    @PATCH("v1/me")
    @FormUrlEncoded
    Call<ResultAPIModel<MemberModel>> updateProfilePatch(@HeaderMap Map<String, Object> headers,
                                                         @FieldMap Map<String, Object> params);

    /**
     * Sends only headers and no body.
     */
    @POST("v1/logout")
    Call<ResultAPIModel> logout(@HeaderMap Map<String, Object> headers);


    /**
     * Same path as updateProfilePatch, but read with GET.
     */
    @GET("v1/me")
    Call<ResultAPIModel<MemberModel>> getMyProfile(@HeaderMap Map<String, Object> headers);


    //PAGES

    @GET("pages")
    Call<ResultAPIModel<List<PageModel>>> getPages(@HeaderMap Map<String, Object> headers);

    /**
     * The path parameter named slug is an int, so for example slug 3 requests v1/pages/3.
     */
    @GET("v1/pages/{slug}")
    Call<ResultAPIModel<PageModel>> getPagesDetails(@HeaderMap Map<String, Object> headers,
                                                    @Path("slug")int slug);


    /**
     * Fixed-path pages need no argument.
     */
    @GET("v1/pages/privacy-policy")
    Call<ResultAPIModel<PageModel>> getTerms(@HeaderMap Map<String, Object> headers);

    @GET("v1/pages/about-us")
    Call<ResultAPIModel<PageModel>> getAbout(@HeaderMap Map<String, Object> headers);

    /**
     * Returns the full unpaged list of third-party services.
     */
    @GET("third_party_services")
    Call<ResultAPIModel<List<ThirdPartyModel>>> getThirdServices(@HeaderMap Map<String, Object> headers);

    @GET("v1/settings")
    Call<ResultAPIModel<SettingsModel>> getSetting(@HeaderMap Map<String, Object> headers);

    @POST("v1/contact-us")
    Call<ResultAPIModel> contactUs(@HeaderMap Map<String, Object> headers,
                                   @Body Map<String, Object> params);

    /**
     * Supplies the list of reasons that can accompany a report.
     */
    @GET("v1/reasons_abuses")
    Call<ResultAPIModel<List<ReasonModel>>> getReportReasons(@HeaderMap Map<String, Object> headers);

    @POST("v1/assign-mobile-social")
    Call<ResultAPIModel<MemberModel>> assignMobileSocial(@HeaderMap Map<String, Object> headers,
                                                         @Body Map<String, Object> params);


    /**
     * Takes a ready-made RequestBody, which Retrofit sends unchanged with that body's own content
     * type, so multipart or file data is assembled by the caller.
     */
    @POST("v1/owner/place/update")
    Call<ResultAPIModel<OwnerPlaceModel>> updatePlace(@HeaderMap Map<String, Object> headers,
                                                      @Body RequestBody params);


    /**
     * The payload is a bare String, unlike the model-typed results.
     */
    @POST("v1/me/avatar/upload")
    Call<ResultAPIModel<String>> uploadProfileImage(@HeaderMap Map<String, Object> headers,
                                                    @Body RequestBody params);

    /**
     * Each upload returns one PlacePhotoModel, whose id can later fill deletePlacePhoto's path.
     */
    @POST("v1/owner/place/photos/upload")
    Call<ResultAPIModel<PlacePhotoModel>> uploadPlacePhoto(@HeaderMap Map<String, Object> headers,
                                                           @Body RequestBody params);

    @DELETE("v1/owner/place/photos/{id}/delete")
    Call<ResultAPIModel> deletePlacePhoto(@HeaderMap Map<String, Object> headers,
                                          @Path("id") int id);


    /**
     * Unlike the other owner paths, this one has no v1/ prefix.
     */
    @GET("owner/place/show")
    Call<ResultAPIModel<OwnerPlaceModel>> getOwnerPlaceDetails(@HeaderMap Map<String, Object> headers);

    /**
     * The event is sent as a caller-built RequestBody; deleteEvent removes it later by id.
     */
    @POST("v1/owner/events/new")
    Call<ResultAPIModel> addNewEvent(@HeaderMap Map<String, Object> headers,
                                     @Body RequestBody params);

    @POST("v1/owner/offers/new")
    Call<ResultAPIModel> addNewOffer(@HeaderMap Map<String, Object> headers,
                                     @Body RequestBody params);

    /**
     * Client and owner notifications are separate paths that share the same paged wrapper model.
     */
    @GET("v1/client/notifications")
    Call<ResultAPIModel<AllNotificationsModel>> getClientNotifications(@HeaderMap Map<String, Object> headers,
                                                                       @Query("page") int page);
    @GET("v1/owner/notifications")
    Call<ResultAPIModel<AllNotificationsModel>> getOwnerNotifications(@HeaderMap Map<String, Object> headers,
                                                                      @Query("page") int page);

    /**
     * A POST with no body argument; the notification id in the path is the only input.
     */
    @POST("v1/notifications/{id}")
    Call<ResultAPIModel> setNotificationRead(@HeaderMap Map<String, Object> headers,
                                             @Path("id") int id);

    @DELETE("v1/owner/events/{id}/delete")
    Call<ResultAPIModel> deleteEvent(@HeaderMap Map<String, Object> headers,
                                     @Path("id") int id);

    @DELETE("v1/owner/offers/{id}/delete")
    Call<ResultAPIModel> deleteOffer(@HeaderMap Map<String, Object> headers,
                                     @Path("id") int id);

    /**
     * Client and owner conversation lists share the AllChatsModel wrapper and paging.
     */
    @GET("v1/client/conversations")
    Call<ResultAPIModel<AllChatsModel>> getClientChats(@HeaderMap Map<String, Object> headers,
                                                       @Query("page") int page);

    @GET("v1/owner/conversations")
    Call<ResultAPIModel<AllChatsModel>> getOwnerChats(@HeaderMap Map<String, Object> headers,
                                                      @Query("page") int page);

    @GET("v1/client/conversations/{place_id}/show")
    Call<ResultAPIModel<AllMessagesModel>> getClientChatDetails(@HeaderMap Map<String, Object> headers,
                                                                @Path("place_id") int place_id,
                                                                @Query("page") int page);
    /**
     * The Java parameter is named chat_id, but it fills the {client_id} segment.
     */
    @GET("v1/owner/conversations/{client_id}/show")
    Call<ResultAPIModel<AllMessagesModel>> getOwnerChatDetails(@HeaderMap Map<String, Object> headers,
                                                               @Path("client_id") int chat_id,
                                                               @Query("page") int page);
    /**
     * Sends a message to a place; the owner-side counterpart below addresses a client id instead.
     */
    @POST("v1/client/conversations/{place_id}/send")
    Call<ResultAPIModel> sendClientMessage(@HeaderMap Map<String, Object> headers,
                                           @Path("place_id") int place_id,
                                           @Body Map<String, Object> params);

    @POST("v1/owner/conversations/{client_id}/send")
    Call<ResultAPIModel> sendOwnerMessage(@HeaderMap Map<String, Object> headers,
                                          @Path("client_id") int client_id,
                                          @Body Map<String, Object> params);

    /**
     * Owner statistics come back as a single AnalyticsModel, with no paging.
     */
    @GET("v1/owner/statistics")
    Call<ResultAPIModel<AnalyticsModel>> getAnalytics(@HeaderMap Map<String, Object> headers);


}
