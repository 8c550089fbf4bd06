/*
 * Sends the app's server requests through Retrofit, using one OkHttp client shared by all
 * instances, and reports each outcome to an optional callback. Each public method either passes
 * ids straight into an ApiInterface call or first builds a parameter map or multipart form; null
 * values and ids of zero or less are left out. It then hands the call to send. send enqueues the
 * call and sorts the answer into error, fail or success. On success it runs an optional OnSuccess
 * hook before the callback, so stored lookups are already fresh when the screen hears back. Every
 * request of an instance carries the header map built once in the constructor, so a new token or
 * language reaches only instances created afterwards.
 */
package com.norrivik.smartzone.ApiHandler;

import android.app.Activity;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Dialogs.NoConnectionDialog;
import com.norrivik.smartzone.Model.AddEventModel;
import com.norrivik.smartzone.Model.AddOfferModel;
import com.norrivik.smartzone.Model.AllOffersModel;
import com.norrivik.smartzone.Model.AnalyticsModel;
import com.norrivik.smartzone.Model.BannerModel;
import com.norrivik.smartzone.Model.CategoryModel;
import com.norrivik.smartzone.Model.DistrictModel;
import com.norrivik.smartzone.Model.EditPlaceModel;
import com.norrivik.smartzone.Model.LoginUserModel;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.Model.OwnerPlaceModel;
import com.norrivik.smartzone.Model.PageModel;
import com.norrivik.smartzone.Model.PlacePhotoModel;
import com.norrivik.smartzone.Model.ReasonModel;
import com.norrivik.smartzone.Model.RegisterUserModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.ServicesModel;
import com.norrivik.smartzone.Model.SettingsModel;
import com.norrivik.smartzone.Model.SponsorModel;
import com.norrivik.smartzone.Model.ThirdPartyModel;
import com.norrivik.smartzone.RootApplication;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Runs the API calls of ApiInterface and hands each answer to the DataFetcherCallBack as
 * Result(ResultAPIModel, message, ok):
 * - "error", false: the API answered with error.details (also from a non-2xx error body);
 * - "fail", false: no usable answer (on a network failure NoConnectionDialog is shown too);
 * - otherwise the API's message ("" when it has none), true.
 * The object passed is never null and the message is never null. Callbacks run on the main
 * thread. Lookups that screens read back through DBFunction are stored after a successful load.
 * Every fetch method takes a trailing boolean: false on loads, true on submits.
 */
public class DataFeacher {

    /**
     * The generic multipart type is used for every file that fileBody wraps; no type is derived
     * from the file's extension.
     */
    private static final MediaType MEDIA_TYPE_MULTIPART = MediaType.parse("multipart/form-data");

    /**
     * Created lazily by getClient and shared by every instance. Upload instances call newBuilder
     * on it, and in OkHttp the derived client shares the original's connection pool and
     * dispatcher.
     */
    private static OkHttpClient okHttpClient;

    /**
     * May be null. The application instance then supplies the context for the main executor, and
     * showNoConnection shows no dialog.
     */
    private final Activity activity;
    /**
     * Null with the one-argument constructor. deliver then drops every outcome, so the request
     * only has its side effects, such as the storing done in an OnSuccess hook.
     */
    private final DataFetcherCallBack dataFetcherCallBack;
    /**
     * True for uploads: the client then waits longer for the server.
     */
    private final boolean isUpload;
    /**
     * A Retrofit proxy bound to this instance's client, so its timeouts follow isUpload.
     */
    private final ApiInterface apiService;
    /**
     * Passed as the header map of every call. It is filled only in the constructor, so a token
     * saved after a login here is not sent by this same instance.
     */
    private final Map<String, Object> headerMap = new HashMap<>();

    public DataFeacher(Activity activity) {
        this(activity, null, false);
    }

    public DataFeacher(Activity activity, DataFetcherCallBack dataFetcherCallBack) {
        this(activity, dataFetcherCallBack, false);
    }

    /**
     * The other two constructors delegate here with isUpload false, so only this form gives the
     * longer timeouts.
     */
    public DataFeacher(Activity activity, DataFetcherCallBack dataFetcherCallBack, boolean isUpload) {
        this.activity = activity;
        this.dataFetcherCallBack = dataFetcherCallBack;
        this.isUpload = isUpload;

        // The main-thread executor needs a Context. The application fallback lets callers without
        // a screen still get their callbacks on the main thread.
        Context context = activity != null ? activity : RootApplication.getInstance();
        OkHttpClient client = getClient();
        // Only write and read timeouts grow to 60 seconds. The connect timeout keeps the shared
        // client's value.
        if (isUpload)
            client = client.newBuilder()
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();

        // Retrofit rejects a base URL whose path does not end in a slash, so GlobalData.BaseURL
        // has to keep its trailing slash or this build throws.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(GlobalData.BaseURL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build();
        apiService = retrofit.create(ApiInterface.class);

        headerMap.put("Accept", "application/json");
        String lang = UtilityApp.getLanguage();
        // When no language is stored, the header falls back to "en".
        headerMap.put("lang", lang != null ? lang : "en");
        // The token goes out exactly as stored, with no scheme prefix added here. If it is null,
        // the header is absent and the request is sent without authorization.
        String token = UtilityApp.getUserToken();
        if (token != null)
            headerMap.put("Authorization", token);
    }

    /**
     * Synchronized so that two threads creating the first instances at the same time cannot each
     * build a separate client.
     */
    private static synchronized OkHttpClient getClient() {
        if (okHttpClient == null)
            okHttpClient = new OkHttpClient();
        return okHttpClient;
    }

    //------------------------------------ answer handling ------------------------------------

    /**
     * Called with the answer of a successful call before the callback runs (stores lookups).
     */
    private interface OnSuccess<R> {
        void onSuccess(R result);
    }

    /**
     * Used by calls whose answer is only passed to the screen and not stored anywhere.
     */
    private <R extends ResultAPIModel> void send(Call<R> call) {
        send(call, null);
    }

    private <R extends ResultAPIModel> void send(Call<R> call, final OnSuccess<R> onSuccess) {
        call.enqueue(new Callback<R>() {
            @Override
            public void onResponse(Call<R> call, Response<R> response) {
                // Retrofit leaves body() null for non-2xx answers, so their error body is parsed
                // into the same model. A 2xx answer with an empty body also yields null here.
                ResultAPIModel result = response.isSuccessful() ? response.body() : parseErrorBody(response);
                // The error object is checked first. A 2xx answer that still carries error is
                // reported as "error", and its OnSuccess hook is not run.
                if (result != null && result.error != null) {
                    deliver(result, "error", false);
                } else if (!response.isSuccessful() || result == null) {
                    // For example, a 500 whose body is not a JSON object makes parseErrorBody
                    // return null, so a fresh ResultAPIModel is delivered. A 404 with JSON but no
                    // error field is delivered as that parsed model, still marked "fail".
                    deliver(result != null ? result : new ResultAPIModel(), "fail", false);
                } else {
                    // The hook runs before deliver, so a callback that reads back from DBFunction
                    // or UtilityApp already sees the new data. It receives the typed body rather
                    // than the widened result.
                    if (onSuccess != null)
                        onSuccess.onSuccess(response.body());
                    deliver(result, result.message != null ? result.message : "", true);
                }
            }

            @Override
            public void onFailure(Call<R> call, Throwable t) {
                // Retrofit also routes converter exceptions here. A 2xx body Gson cannot parse
                // arrives as a non-IO exception and fails without the dialog.
                t.printStackTrace();
                // Timeouts and unreachable hosts are IOExceptions, so only these show the
                // no-connection dialog. The fail result is delivered either way.
                if (t instanceof IOException)
                    showNoConnection();
                deliver(new ResultAPIModel(), "fail", false);
            }
        });
    }

    /**
     * An absent body, an empty body or one Gson cannot read all give null, which send treats as
     * "fail".
     */
    private ResultAPIModel parseErrorBody(Response<?> response) {
        ResponseBody errorBody = response.errorBody();
        if (errorBody == null)
            return null;
        try {
            // string() consumes and closes the error body, so it can be read only once per
            // response.
            return new Gson().fromJson(errorBody.string(), ResultAPIModel.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes Object because send passes both parsed API models and freshly created empty ones.
     */
    private void deliver(Object result, String message, boolean ok) {
        if (dataFetcherCallBack != null)
            dataFetcherCallBack.Result(result, message, ok);
    }

    private void showNoConnection() {
        // A dialog needs a live activity window. Without an activity, or while it is finishing,
        // the dialog is skipped and only the fail result reaches the callback.
        if (activity == null || activity.isFinishing())
            return;
        // Any exception from building or showing the dialog is logged rather than thrown, so
        // deliver still runs after it.
        try {
            NoConnectionDialog.ConnectionDialog dialog = NoConnectionDialog.with(activity);
            // show is skipped when the dialog returned by with is already visible.
            if (!dialog.isShowing())
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //------------------------------------ request helpers ------------------------------------

    /**
     * Retrofit rejects null values in maps: a null value leaves the key out.
     */
    private static void put(Map<String, Object> map, String key, Object value) {
        if (value != null)
            map.put(key, value);
    }

    /**
     * Ids of 0 or less mean "none chosen" and are left out.
     */
    private static void putId(Map<String, Object> map, String key, int id) {
        if (id > 0)
            map.put(key, id);
    }

    /**
     * Form parts are strings, so String.valueOf turns a Double of 23.5 into "23.5". A null value
     * adds no part.
     */
    private static void addPart(MultipartBody.Builder builder, String name, Object value) {
        if (value != null)
            builder.addFormDataPart(name, String.valueOf(value));
    }

    /**
     * Follows the same rule as putId: an id of 0 or less adds no part.
     */
    private static void addIdPart(MultipartBody.Builder builder, String name, int id) {
        if (id > 0)
            builder.addFormDataPart(name, String.valueOf(id));
    }

    /**
     * Photos go out by id only, as repeated fields with the same name. Ids 4 and 9 give two
     * "photos[]" parts, and null entries are skipped.
     */
    private static void addPhotosParts(MultipartBody.Builder builder, List<PlacePhotoModel> photos) {
        if (photos != null)
            for (PlacePhotoModel photo : photos)
                if (photo != null)
                    builder.addFormDataPart("photos[]", String.valueOf(photo.id));
    }

    /**
     * Each service string becomes its own "services[]" part. Null strings are dropped by addPart.
     */
    private static void addServicesParts(MultipartBody.Builder builder, List<String> services) {
        if (services != null)
            for (String service : services)
                addPart(builder, "services[]", service);
    }

    /**
     * Wraps one file in a form of its own under the given part name, taking the file name from
     * File.getName. The file is read only when the body is written, so a missing path surfaces in
     * onFailure as an IOException.
     */
    private static RequestBody fileBody(String partName, File file) {
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(partName, file.getName(), RequestBody.create(MEDIA_TYPE_MULTIPART, file))
                .build();
    }

    //------------------------------------ account ------------------------------------

    public void loginHandle(LoginUserModel loginUserModel, boolean isSubmit) {
        // Every field goes through put, so a null field in the model is absent from the form
        // rather than sent empty.
        Map<String, Object> params = new HashMap<>();
        put(params, "username", loginUserModel.username);
        put(params, "password", loginUserModel.password);
        put(params, "user_type", loginUserModel.user_type);
        put(params, "fcm_token", loginUserModel.fcm_token);
        put(params, "provider_token", loginUserModel.provider_token);
        put(params, "provider_secret", loginUserModel.provider_secret);
        put(params, "referrer", loginUserModel.referrer);
        send(apiService.loginHandle(headerMap, params));
    }

    public void registerHandle(RegisterUserModel registerUserModel, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        // The server receives the same value under both name and user_name.
        put(params, "name", registerUserModel.user_name);
        put(params, "user_name", registerUserModel.user_name);
        put(params, "mobile", registerUserModel.mobile);
        put(params, "email", registerUserModel.email);
        put(params, "password", registerUserModel.password);
        put(params, "gender", registerUserModel.gender);
        // The model's districtId is sent as governorate_id. Either id of 0 or less leaves its key
        // out.
        putId(params, "governorate_id", registerUserModel.districtId);
        putId(params, "state_id", registerUserModel.stateId);
        put(params, "fcm_token", registerUserModel.fcm_token);
        // account_type comes from the stored user type, not from the model.
        put(params, "account_type", UtilityApp.getUserType());
        send(apiService.registerHandle(headerMap, params));
    }

    public void confirmRegister(String mobile, String code, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        put(params, "mobile", mobile);
        put(params, "code", code);
        send(apiService.confirmRegister(headerMap, params));
    }

    public void sendRegisterConfirmCode(String mobile, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        put(params, "mobile", mobile);
        send(apiService.sendRegisterConfirmCode(headerMap, params));
    }

    public void resetPassword(String username, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        put(params, "username", username);
        send(apiService.sendResetPassword(headerMap, params));
    }

    public void confirmResetPassword(String username, String password, String code, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        put(params, "username", username);
        put(params, "password", password);
        put(params, "code", code);
        send(apiService.confirmResetPassword(headerMap, params));
    }

    public void logout(boolean isSubmit) {
        send(apiService.logout(headerMap));
    }

    public void getMyProfile(boolean isSubmit) {
        send(apiService.getMyProfile(headerMap));
    }

    public void editProfilePatch(MemberModel memberModel, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        put(params, "name", memberModel.name);
        put(params, "mobile", memberModel.mobile);
        put(params, "email", memberModel.email);
        put(params, "gender", memberModel.gender);
        // The model's birthdate is sent under the key birthdate_at.
        put(params, "birthdate_at", memberModel.birthdate);
        putId(params, "governorate_id", memberModel.districtId);
        putId(params, "state_id", memberModel.stateId);
        send(apiService.updateProfilePatch(headerMap, params));
    }

    public void changePassword(String oldPassword, String newPassword, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        put(params, "old_password", oldPassword);
        put(params, "password", newPassword);
        // A password change goes to the same profile PATCH as other edits, carrying only
        // old_password and password.
        send(apiService.updateProfilePatch(headerMap, params));
    }

    public void changeLanguage(String lang, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        // The stored language and this instance's lang header are not changed here; the header
        // keeps the value read in the constructor.
        put(params, "lang", lang);
        send(apiService.updateProfilePatch(headerMap, params));
    }

    public void recieveNotifications(boolean isRecieve, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        // The flag is sent as 1 or 0, not as a JSON boolean.
        params.put("receive_notifications_of_places", isRecieve ? 1 : 0);
        send(apiService.updateProfilePatch(headerMap, params));
    }

    public void uploadProfileImage(String imagePath, boolean isSubmit) {
        // The image is sent under the part name "avatar". It gets the 60-second timeouts only if
        // this instance was built with isUpload true.
        send(apiService.uploadProfileImage(headerMap, fileBody("avatar", new File(imagePath))));
    }

    //------------------------------------ home and lookups ------------------------------------

    public void getBanners(boolean isSubmit) {
        // DBFunction is written only after a successful answer. On "error" or "fail" the stored
        // banners stay as they were.
        send(apiService.getMainBanners(headerMap), new OnSuccess<ResultAPIModel<List<BannerModel>>>() {
            @Override
            public void onSuccess(ResultAPIModel<List<BannerModel>> result) {
                // Stores result.data as received, with no null check, unlike the offers and
                // owner-place hooks.
                DBFunction.setBanners(result.data);
            }
        });
    }

    public void getMainCategories(boolean isSubmit) {
        send(apiService.getMainCategories(headerMap), new OnSuccess<ResultAPIModel<List<CategoryModel>>>() {
            @Override
            public void onSuccess(ResultAPIModel<List<CategoryModel>> result) {
                DBFunction.setMainCategories(result.data);
            }
        });
    }

    public void getCategories(boolean isSubmit) {
        send(apiService.getCategories(headerMap), new OnSuccess<ResultAPIModel<List<CategoryModel>>>() {
            @Override
            public void onSuccess(ResultAPIModel<List<CategoryModel>> result) {
                DBFunction.setCategories(result.data);
            }
        });
    }

    public void getSubCategories(int categoryId, boolean isSubmit) {
        // Subcategories are fetched per category and passed to the caller without being stored.
        send(apiService.getSubCategories(headerMap, categoryId));
    }

    public void getSubCategoriesPaging(int categoryId, int page, boolean isSubmit) {
        send(apiService.getSubCategoriesPaging(headerMap, categoryId, page));
    }

    public void getDistricts(boolean isSubmit) {
        send(apiService.getDistricts(headerMap), new OnSuccess<ResultAPIModel<List<DistrictModel>>>() {
            @Override
            public void onSuccess(ResultAPIModel<List<DistrictModel>> result) {
                // Districts are stored. Their states, fetched per district by getStates, are not.
                DBFunction.setDistricts(result.data);
            }
        });
    }

    public void getStates(int districtId, boolean isSubmit) {
        send(apiService.getDistrictStates(headerMap, districtId));
    }

    public void getServices(boolean isSubmit) {
        send(apiService.getServices(headerMap), new OnSuccess<ResultAPIModel<List<ServicesModel>>>() {
            @Override
            public void onSuccess(ResultAPIModel<List<ServicesModel>> result) {
                DBFunction.setServices(result.data);
            }
        });
    }

    public void getThirdPartyServices(boolean isSubmit) {
        send(apiService.getThirdServices(headerMap), new OnSuccess<ResultAPIModel<List<ThirdPartyModel>>>() {
            @Override
            public void onSuccess(ResultAPIModel<List<ThirdPartyModel>> result) {
                DBFunction.setThirdPartyServices(result.data);
            }
        });
    }

    public void getReasons(boolean isSubmit) {
        send(apiService.getReportReasons(headerMap), new OnSuccess<ResultAPIModel<List<ReasonModel>>>() {
            @Override
            public void onSuccess(ResultAPIModel<List<ReasonModel>> result) {
                DBFunction.setReasons(result.data);
            }
        });
    }

    public void getTerms(boolean isSubmit) {
        send(apiService.getTerms(headerMap), new OnSuccess<ResultAPIModel<PageModel>>() {
            @Override
            public void onSuccess(ResultAPIModel<PageModel> result) {
                DBFunction.setTerms(result.data);
            }
        });
    }

    public void getAbout(boolean isSubmit) {
        // Unlike the terms page, the about page is not stored.
        send(apiService.getAbout(headerMap));
    }

    public void getSettings(boolean isSubmit) {
        send(apiService.getSetting(headerMap), new OnSuccess<ResultAPIModel<SettingsModel>>() {
            @Override
            public void onSuccess(ResultAPIModel<SettingsModel> result) {
                DBFunction.setSettings(result.data);
            }
        });
    }

    public void getNearestPlaces(double lat, double lng, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        // Coordinates are always sent here, even 0 and 0, unlike in getSearch.
        params.put("lat", lat);
        params.put("lng", lng);
        send(apiService.getNearestPlaces(headerMap, params));
    }

    //------------------------------------ places ------------------------------------

    public void getSearch(int catId, int subCatId, int districtId, int stateId, String query, double lat, double lng,
                          int serviceId, String sortBy, int page, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        // Each filter id of 0 or less is left out, so passing 0 for all five searches without
        // those filters.
        putId(params, "category_id", catId);
        putId(params, "subcategory_id", subCatId);
        putId(params, "governorate_id", districtId);
        putId(params, "state_id", stateId);
        putId(params, "service_id", serviceId);
        // A null or empty query is treated the same way and sends no query key.
        if (query != null && !query.isEmpty())
            params.put("query", query);
        // Both values being 0 means no location. If either is nonzero, both are sent: lat 0 with
        // lng 58.4 sends lat=0.0 and lng=58.4.
        if (lat != 0 || lng != 0) {
            params.put("lat", lat);
            params.put("lng", lng);
        }
        if (sortBy != null && !sortBy.isEmpty())
            params.put("sort_by", sortBy);
        // The page is always sent, including 0.
        params.put("page", page);
        send(apiService.getSearchPlaces(headerMap, params));
    }

    public void getPlaceDetails(int placeId, boolean isSubmit) {
        send(apiService.getPlaceDetails(headerMap, placeId));
    }

    public void getPlaceServices(int placeId, boolean isSubmit) {
        send(apiService.getPlaceServices(headerMap, placeId));
    }

    public void getPlaceOffers(int placeId, int page, boolean isSubmit) {
        send(apiService.getPlaceOffers(headerMap, placeId, page));
    }

    public void getPlaceEvents(int placeId, int page, boolean isSubmit) {
        send(apiService.getPlaceEvents(headerMap, placeId, page));
    }

    public void getPlaceReviews(int placeId, int page, boolean isSubmit) {
        send(apiService.getPlaceReviews(headerMap, placeId, page));
    }

    public void sendReviewPlace(int placeId, float rate, String comment, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        // The rate is always sent as a float, while a null comment is left out.
        params.put("rate", rate);
        put(params, "comment", comment);
        send(apiService.ratePlace(headerMap, placeId, params));
    }

    public void followPlace(int placeId, boolean isSubmit) {
        send(apiService.followPlace(headerMap, placeId));
    }

    public void unfollowPlace(int placeId, boolean isSubmit) {
        send(apiService.unFollowPlace(headerMap, placeId));
    }

    public void addPlaceToFavorite(int placeId, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        // Adding sends the place id in the body, whereas removePlaceFromFavorite puts it in the
        // path.
        params.put("place_id", placeId);
        send(apiService.addPlaceToFavourite(headerMap, params));
    }

    /**
     * The caller holds only the place id, so it goes in the path of the favourite to remove.
     */
    public void removePlaceFromFavorite(int placeId, boolean isSubmit) {
        send(apiService.removePlaceFavorite(headerMap, placeId));
    }

    public void reportPlace(int placeId, int reasonId, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        // The reason id is sent as given, even 0, since putId is not used here.
        params.put("reason_id", reasonId);
        send(apiService.reportPlace(headerMap, placeId, params));
    }

    public void suggestPlace(String name, String description, double lat, double lng, int categoryId, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        put(params, "name", name);
        put(params, "description", description);
        // lat and lng are always sent. A category id of 0 or less is left out.
        params.put("lat", lat);
        params.put("lng", lng);
        putId(params, "category_id", categoryId);
        send(apiService.suggestPlace(headerMap, params));
    }

    public void getFollowedPlaces(int page, boolean isSubmit) {
        send(apiService.getFollowedPlaces(headerMap, page));
    }

    public void getFavoritePlaces(int page, boolean isSubmit) {
        send(apiService.getFavouritePlaces(headerMap, page));
    }

    //------------------------------------ offers and events ------------------------------------

    /**
     * Stores the offers total (UtilityApp.setOffersCount) after a successful load.
     */
    public void getLastOffers(int page, boolean isSubmit) {
        send(apiService.getLastOffers(headerMap, page), new OnSuccess<ResultAPIModel<AllOffersModel>>() {
            @Override
            public void onSuccess(ResultAPIModel<AllOffersModel> result) {
                // The count is stored only when data is present. A success with no data keeps the
                // previous count.
                if (result.data != null)
                    UtilityApp.setOffersCount(result.data.total);
            }
        });
    }

    public void getOfferDetails(int offerId, boolean isSubmit) {
        send(apiService.getOfferDetails(headerMap, offerId));
    }

    public void getEvents(int page, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        // The page goes in the parameter map here, while the other paged methods pass it as a
        // separate argument to the call.
        params.put("page", page);
        send(apiService.getEvents(headerMap, params));
    }

    public void getEventDetails(int eventId, boolean isSubmit) {
        send(apiService.getEventDetails(headerMap, eventId));
    }

    //------------------------------------ owner ------------------------------------

    public void uploadPlacePhoto(String path, boolean isSubmit) {
        // Reads the file at the given path and sends it under the part name "photo".
        send(apiService.uploadPlacePhoto(headerMap, fileBody("photo", new File(path))));
    }

    /**
     * There is no endpoint of its own: the file goes to the place-photo upload, whose answer is a
     * PlacePhotoModel (deleted again with deletePhoto).
     */
    public void uploadServicesFile(File file, boolean isSubmit) {
        send(apiService.uploadPlacePhoto(headerMap, fileBody("photo", file)));
    }

    /**
     * The owner's whole place, stored for ManagePlaceActivity (UtilityApp.setOwnerPlace).
     */
    public void getOwnerPlaceDetails(boolean isSubmit) {
        send(apiService.getOwnerPlaceDetails(headerMap), new OnSuccess<ResultAPIModel<OwnerPlaceModel>>() {
            @Override
            public void onSuccess(ResultAPIModel<OwnerPlaceModel> result) {
                if (result.data != null)
                    UtilityApp.setOwnerPlace(result.data);
            }
        });
    }

    public void deletePhoto(int photoId, boolean isSubmit) {
        send(apiService.deletePlacePhoto(headerMap, photoId));
    }

    public void updatePlace(EditPlaceModel model, boolean isSubmit) {
        // Empty string fields are sent as empty parts; only null values and ids of 0 or less are
        // left out.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addPart(builder, "name_en", model.titleEn);
        addPart(builder, "name_ar", model.titleAr);
        addPart(builder, "address_en", model.addressEn);
        addPart(builder, "address_ar", model.addressAr);
        addPart(builder, "about_en", model.descriptionEn);
        addPart(builder, "about_ar", model.descriptionAr);
        addPart(builder, "open_time_at", model.openTimeAt);
        addPart(builder, "close_time_at", model.closeTimeAt);
        // Coordinates pass through String.valueOf, so a null lat or lng sends no part, and 23.5
        // becomes "23.5".
        addPart(builder, "lat", model.lat);
        addPart(builder, "lng", model.lng);
        addIdPart(builder, "category_id", model.categoryId);
        addIdPart(builder, "subcategory_id", model.subCategoryId);
        addIdPart(builder, "governorate_id", model.governorateId);
        addIdPart(builder, "state_id", model.stateId);
        addPart(builder, "facebook", model.facebook);
        addPart(builder, "twitter", model.twitter);
        addPart(builder, "instagram", model.instagram);
        addPart(builder, "youtube", model.youtube);
        addPart(builder, "linkedin", model.linkedin);
        addPart(builder, "tumbler", model.tumbler);
        addPart(builder, "google", model.google);
        addPart(builder, "whatsapp", model.whatapp);
        addPart(builder, "telegram", model.telegram);
        addPart(builder, "logo", model.logo);
        addPart(builder, "cover", model.cover);
        addPart(builder, "services_list_pdf", model.servicesPdf);
        addServicesParts(builder, model.services);
        addPhotosParts(builder, model.photos);
        // Only third-party entries the model lists are sent. A null list adds none of these parts.
        if (model.thirdPartyModels != null) {
            // i counts only non-null entries, so indices stay contiguous. Entries A, null, B give
            // indices 0 and 1.
            int i = 0;
            for (ThirdPartyModel thirdPartyModel : model.thirdPartyModels) {
                if (thirdPartyModel == null)
                    continue;
                // The id is always sent, even 0, while a null url adds no part for that index.
                builder.addFormDataPart("third_party_services[" + i + "][id]", String.valueOf(thirdPartyModel.id));
                addPart(builder, "third_party_services[" + i + "][url]", thirdPartyModel.link);
                i++;
            }
        }
        send(apiService.updatePlace(headerMap, builder.build()));
    }

    public void addEvent(AddEventModel model, boolean isSubmit) {
        // Built like updatePlace's form, with event dates and sponsors in place of categories and
        // third-party services.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addPart(builder, "name_en", model.titleEn);
        addPart(builder, "name_ar", model.titleAr);
        addPart(builder, "about_en", model.descriptionEn);
        addPart(builder, "about_ar", model.descriptionAr);
        addIdPart(builder, "governorate_id", model.governorateId);
        addIdPart(builder, "state_id", model.stateId);
        addPart(builder, "address_en", model.addressEn);
        addPart(builder, "address_ar", model.addressAr);
        addPart(builder, "lat", model.lat);
        addPart(builder, "lng", model.lng);
        addPart(builder, "open_time_at", model.openTimeAt);
        addPart(builder, "close_time_at", model.closeTimeAt);
        addPart(builder, "start_date_at", model.startDateAt);
        addPart(builder, "end_date_at", model.endDateAt);
        addPart(builder, "services_list_pdf", model.servicesPdf);
        addPart(builder, "logo", model.logo);
        addPart(builder, "cover", model.cover);
        addPart(builder, "tumbler", model.tumbler);
        addPart(builder, "facebook", model.facebook);
        addPart(builder, "instagram", model.instagram);
        addPart(builder, "youtube", model.youtube);
        addPart(builder, "linkedin", model.linkedin);
        addPart(builder, "twitter", model.twitter);
        addPart(builder, "google", model.google);
        addPart(builder, "telegram", model.telegram);
        addPart(builder, "whatsapp", model.whatapp);
        addServicesParts(builder, model.services);
        addPhotosParts(builder, model.photos);
        if (model.sponsorModels != null) {
            // As with third-party services, skipped null sponsors leave no gap. The id is always
            // sent, while a null photo or url is left out.
            int i = 0;
            for (SponsorModel sponsorModel : model.sponsorModels) {
                if (sponsorModel == null)
                    continue;
                builder.addFormDataPart("sponsors[" + i + "][id]", String.valueOf(sponsorModel.id));
                addPart(builder, "sponsors[" + i + "][photo]", sponsorModel.photo);
                addPart(builder, "sponsors[" + i + "][url]", sponsorModel.url);
                i++;
            }
        }
        send(apiService.addNewEvent(headerMap, builder.build()));
    }

    public void deleteEvent(int eventId, boolean isSubmit) {
        send(apiService.deleteEvent(headerMap, eventId));
    }

    public void deleteOffer(int offerId, boolean isSubmit) {
        send(apiService.deleteOffer(headerMap, offerId));
    }

    public void addOffer(AddOfferModel model, boolean isSubmit) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The offer's title, description, dates, amount and PDF go as plain parts; photos are sent
        // by id only.
        addPart(builder, "title_en", model.offerNameEn);
        addPart(builder, "title_ar", model.offerNameAr);
        addPart(builder, "description_en", model.offerDescEn);
        addPart(builder, "description_ar", model.offerDescAr);
        addPart(builder, "start_at", model.startAt);
        addPart(builder, "expired_at", model.expiredAt);
        addPart(builder, "amount", model.offerPrice);
        addPart(builder, "details_pdf", model.filePdf);
        addPhotosParts(builder, model.photos);
        send(apiService.addNewOffer(headerMap, builder.build()));
    }

    public void getAnalytics(boolean isSubmit) {
        send(apiService.getAnalytics(headerMap), new OnSuccess<ResultAPIModel<AnalyticsModel>>() {
            @Override
            public void onSuccess(ResultAPIModel<AnalyticsModel> result) {
                // The analytics answer is stored in DBFunction, so the callback can read it back
                // from there.
                DBFunction.setAnalytics(result.data);
            }
        });
    }

    //------------------------------------ notifications, chats, contact ------------------------------------

    public void getNotifications(int page, boolean isSubmit) {
        // Owners get owner notifications. Any other stored user type, including an empty one, gets
        // the client list.
        if (UtilityApp.getUserType().equals("owner"))
            send(apiService.getOwnerNotifications(headerMap, page));
        else
            send(apiService.getClientNotifications(headerMap, page));
    }

    public void getClientChats(int page, boolean isSubmit) {
        send(apiService.getClientChats(headerMap, page));
    }

    public void getOwnerChats(int page, boolean isSubmit) {
        send(apiService.getOwnerChats(headerMap, page));
    }

    /**
     * The client side of a chat is keyed by place id, while the owner side in getOwnerChatDetails
     * is keyed by client id.
     */
    public void getClientChatDetails(int placeId, int page, boolean isSubmit) {
        send(apiService.getClientChatDetails(headerMap, placeId, page));
    }

    public void getOwnerChatDetails(int clientId, int page, boolean isSubmit) {
        send(apiService.getOwnerChatDetails(headerMap, clientId, page));
    }

    public void sendClientMessage(int placeId, String message, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        // A null message leaves the key out, so the request still goes out with an empty form.
        put(params, "message", message);
        send(apiService.sendClientMessage(headerMap, placeId, params));
    }

    public void sendOwnerMessage(int clientId, String message, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        put(params, "message", message);
        send(apiService.sendOwnerMessage(headerMap, clientId, params));
    }

    public void sendContactUs(String name, String email, String title, String message, boolean isSubmit) {
        Map<String, Object> params = new HashMap<>();
        // Every field goes through put, so any null field is left out rather than sent empty.
        put(params, "name", name);
        put(params, "email", email);
        put(params, "title", title);
        put(params, "message", message);
        send(apiService.contactUs(headerMap, params));
    }
}
