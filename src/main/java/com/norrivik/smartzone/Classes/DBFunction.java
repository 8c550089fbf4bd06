/*
 * Each public setter hands its list or object, plus a Gson Type describing it, to setData, which
 * turns the data into JSON, wraps that string in a DBModel with the type number and turns the
 * wrapper into JSON again before writing it through the application's SharedPManger. Each getter
 * hands the same Type to getData, which undoes both steps. getKey is the only place a storage key
 * is built, so a setter and its getter meet on the same key while the language stays the same.
 */
package com.norrivik.smartzone.Classes;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrivik.smartzone.Model.AnalyticsModel;
import com.norrivik.smartzone.Model.BannerModel;
import com.norrivik.smartzone.Model.CategoryModel;
import com.norrivik.smartzone.Model.DBModel;
import com.norrivik.smartzone.Model.DistrictModel;
import com.norrivik.smartzone.Model.PageModel;
import com.norrivik.smartzone.Model.ReasonModel;
import com.norrivik.smartzone.Model.ServicesModel;
import com.norrivik.smartzone.Model.SettingsModel;
import com.norrivik.smartzone.Model.ThirdPartyModel;
import com.norrivik.smartzone.RootApplication;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Local store of the lookups the API sends (districts, categories, banners, ...). DataFeacher
 * saves each answer here after a successful load; the screens read it back before asking the
 * server again. Each lookup is kept as a DBModel (its type and the data as JSON) in the shared
 * preferences, under a key made of the type and the app language, so a language change does not
 * show names in the old language. Every getter returns null when nothing is stored.
 */
public class DBFunction {

    /**
     * Each number becomes part of the storage key and is written into DBModel.type, so renumbering
     * a type leaves entries saved under the old number unreadable.
     */
    public static final int TYPE_DISTRICTS = 1;
    public static final int TYPE_CATEGORIES = 2;
    public static final int TYPE_MAIN_CATEGORIES = 3;
    public static final int TYPE_BANNERS = 4;
    public static final int TYPE_SERVICES = 5;
    public static final int TYPE_THIRD_PARTY_SERVICES = 6;
    public static final int TYPE_ANALYTICS = 7;
    public static final int TYPE_REASONS = 8;
    public static final int TYPE_TERMS = 9;
    public static final int TYPE_SETTINGS = 10;

    /**
     * For language "en" and TYPE_BANNERS the key is "key_db_en_4"; a null language falls back to
     * "en", so it reads and writes the English entries.
     */
    private static String getKey(int type) {
        String lang = UtilityApp.getLanguage();
        if (lang == null)
            lang = "en";
        return "key_db_" + lang + "_" + type;
    }

    /**
     * A null data removes the stored entry.
     */
    private static void setData(int type, Object data, Type dataType) {
        Gson gson = new Gson();
        if (data == null) {
            // Writing a null String through SharedPManger removes the key, so the matching getter
            // returns null afterwards.
            RootApplication.getInstance().getSharedPManger().SetData(getKey(type), null);
            return;
        }
        DBModel dbModel = new DBModel();
        dbModel.type = type;
        // The Type argument keeps generic element types such as List<DistrictModel> that
        // data.getClass() alone would lose; the result is a JSON string stored inside the DBModel
        // JSON.
        dbModel.dataModel = gson.toJson(data, dataType);
        RootApplication.getInstance().getSharedPManger().SetData(getKey(type), gson.toJson(dbModel));
    }

    /**
     * T is inferred from the caller's return type, so dataType must describe that same type;
     * Gson's result is cast unchecked.
     */
    private static <T> T getData(int type, Type dataType) {
        String json = RootApplication.getInstance().getSharedPManger().getDataString(getKey(type));
        // Null here means the key was never saved or was removed by a null setter.
        if (json == null)
            return null;
        Gson gson = new Gson();
        DBModel dbModel = gson.fromJson(json, DBModel.class);
        // A wrapper without dataModel also counts as nothing stored.
        if (dbModel == null || dbModel.dataModel == null)
            return null;
        return gson.fromJson(dbModel.dataModel, dataType);
    }

    /**
     * The anonymous TypeToken subclass is what makes List<DistrictModel> available at runtime;
     * setter and getter must build the same Type.
     */
    public static void setDistricts(List<DistrictModel> data) {
        setData(TYPE_DISTRICTS, data, new TypeToken<List<DistrictModel>>() {}.getType());
    }

    public static List<DistrictModel> getDistricts() {
        return getData(TYPE_DISTRICTS, new TypeToken<List<DistrictModel>>() {}.getType());
    }

    public static void setCategories(List<CategoryModel> data) {
        setData(TYPE_CATEGORIES, data, new TypeToken<List<CategoryModel>>() {}.getType());
    }

    public static List<CategoryModel> getCategories() {
        return getData(TYPE_CATEGORIES, new TypeToken<List<CategoryModel>>() {}.getType());
    }

    public static void setMainCategories(List<CategoryModel> data) {
        // Main categories share CategoryModel with categories but have their own type number, so
        // the two lists are stored under different keys and never overwrite each other.
        setData(TYPE_MAIN_CATEGORIES, data, new TypeToken<List<CategoryModel>>() {}.getType());
    }

    public static List<CategoryModel> getMainCategories() {
        return getData(TYPE_MAIN_CATEGORIES, new TypeToken<List<CategoryModel>>() {}.getType());
    }

    public static void setBanners(List<BannerModel> data) {
        setData(TYPE_BANNERS, data, new TypeToken<List<BannerModel>>() {}.getType());
    }

    public static List<BannerModel> getBanners() {
        return getData(TYPE_BANNERS, new TypeToken<List<BannerModel>>() {}.getType());
    }

    public static void setServices(List<ServicesModel> data) {
        setData(TYPE_SERVICES, data, new TypeToken<List<ServicesModel>>() {}.getType());
    }

    public static List<ServicesModel> getServices() {
        return getData(TYPE_SERVICES, new TypeToken<List<ServicesModel>>() {}.getType());
    }

    public static void setThirdPartyServices(List<ThirdPartyModel> data) {
        setData(TYPE_THIRD_PARTY_SERVICES, data, new TypeToken<List<ThirdPartyModel>>() {}.getType());
    }

    public static List<ThirdPartyModel> getThirdPartyServices() {
        return getData(TYPE_THIRD_PARTY_SERVICES, new TypeToken<List<ThirdPartyModel>>() {}.getType());
    }

    /**
     * A single object passes its class directly, since there is no generic parameter to keep.
     */
    public static void setAnalytics(AnalyticsModel data) {
        setData(TYPE_ANALYTICS, data, AnalyticsModel.class);
    }

    public static AnalyticsModel getAnalytics() {
        return getData(TYPE_ANALYTICS, AnalyticsModel.class);
    }

    public static void setReasons(List<ReasonModel> data) {
        setData(TYPE_REASONS, data, new TypeToken<List<ReasonModel>>() {}.getType());
    }

    public static List<ReasonModel> getReasons() {
        return getData(TYPE_REASONS, new TypeToken<List<ReasonModel>>() {}.getType());
    }

    public static void setTerms(PageModel data) {
        setData(TYPE_TERMS, data, PageModel.class);
    }

    public static PageModel getTerms() {
        return getData(TYPE_TERMS, PageModel.class);
    }

    public static void setSettings(SettingsModel data) {
        setData(TYPE_SETTINGS, data, SettingsModel.class);
    }

    public static SettingsModel getSettings() {
        return getData(TYPE_SETTINGS, SettingsModel.class);
    }
}
