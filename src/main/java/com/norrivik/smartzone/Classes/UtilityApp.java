/*
 * Static helpers that read and write app-wide settings through the shared-preferences manager held
 * by RootApplication, plus lookups of the device ID and this package's version. Flags and strings
 * are stored under fixed keys. Member, owner place and location objects are turned into JSON with
 * Gson on write and parsed back on read. The member JSON under "key_member" also marks the login
 * state: setUserData, isLogin, logOut, getUserData and getUserToken all work off that one key.
 * setAppLanguage is the step here that pushes the stored language into the locale and the
 * application configuration.
 */
package com.norrivik.smartzone.Classes;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.gson.Gson;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.Model.OwnerPlaceModel;
import com.norrivik.smartzone.Model.UserLocationModel;
import com.norrivik.smartzone.RootApplication;
import com.norrivik.smartzone.Utils.LocaleUtils;

import java.util.Locale;

public class UtilityApp {


    /**
     * Reads the platform ANDROID_ID setting through the application's content resolver; this class
     * does not keep the value.
     */
    public static String getUnique() {
        return Settings.Secure.getString(RootApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Looks up this package's own PackageInfo with no extra flags. 0 is returned if the lookup
     * throws NameNotFoundException, so callers cannot tell that case from a real version code of
     * 0.
     */
    public static int getAppVersion() {
        try {
            PackageInfo pInfo = RootApplication.getInstance().getPackageManager().getPackageInfo(RootApplication.getInstance().getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Same lookup as getAppVersion, but returns the version name and falls back to an empty string
     * on NameNotFoundException.
     */
    public static String getAppVersionStr() {
        try {
            PackageInfo pInfo = RootApplication.getInstance().getPackageManager().getPackageInfo(RootApplication.getInstance().getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * true is passed as the fallback, so a fresh install counts as a first run until
     * setIsFirstRun(false) is stored. The other flags below fall back to false.
     */
    public static boolean isFirstRun() {
        return RootApplication.getInstance().getSharedPManger().getDataBool("key_first_run", true);
    }

    public static void setIsFirstRun(boolean value) {
        RootApplication.getInstance().getSharedPManger().SetData("key_first_run", value);
    }

    public static boolean isShowWalkthrough() {
        return RootApplication.getInstance().getSharedPManger().getDataBool("key_show_walkthrough", false);
    }

    public static void setIsShowWalkthrough(boolean value) {
        RootApplication.getInstance().getSharedPManger().SetData("key_show_walkthrough", value);
    }

    public static boolean isSelectLanguage() {
        return RootApplication.getInstance().getSharedPManger().getDataBool("key_select_language", false);
    }

    public static void setIsSelectLanguage(boolean value) {
        RootApplication.getInstance().getSharedPManger().SetData("key_select_language", value);
    }

    public static boolean isSkipLogin() {
        return RootApplication.getInstance().getSharedPManger().getDataBool("key_skip_login", false);
    }

    public static void setIsSkipLogin(boolean value) {
        RootApplication.getInstance().getSharedPManger().SetData("key_skip_login", value);
    }


    /**
     * Login state is not stored as a flag of its own. It is true only while a non-null member
     * string sits under "key_member", which setUserData writes.
     */
    public static boolean isLogin() {
        return (RootApplication.getInstance().getSharedPManger().getDataString("key_member", null) != null);
    }

    /**
     * Writes null to the key that isLogin tests. The owner place, user type, location and language
     * keys are left as they are.
     */
    public static void logOut() {
        RootApplication.getInstance().getSharedPManger().SetData("key_member", null);
    }

    public static void setFCMToken(String token) {
        RootApplication.getInstance().getSharedPManger().SetData(Constants.KEY_FIREBASE_TOKEN, token);
    }

    public static String getFCMToken() {
        return RootApplication.getInstance().getSharedPManger().getDataString(Constants.KEY_FIREBASE_TOKEN);
    }

    /**
     * The model is written as a JSON string, and getUserLocation parses it back into a
     * UserLocationModel.
     */
    public static void setUserLocation(UserLocationModel userLocationModel) {
        String json = new Gson().toJson(userLocationModel);
        RootApplication.getInstance().getSharedPManger().SetData("key_member_location", json);
    }

    /**
     * If the stored string is null, Gson.fromJson returns null, so callers must check the result.
     */
    public static UserLocationModel getUserLocation() {
        String json = RootApplication.getInstance().getSharedPManger().getDataString("key_member_location");
        return new Gson().fromJson(json, UserLocationModel.class);
    }


    public static void setLanguage(String lang) {
        RootApplication.getInstance().getSharedPManger().SetData("key_member_language", lang);
    }

    /**
     * Writes a string under a key the caller chooses; getFromShPref reads it back with the same
     * key.
     */
    public static void setToShPref(String key, String data) {
        RootApplication.getInstance().getSharedPManger().SetData(key, data);
    }

    public static void setOffersCount(int count) {
        RootApplication.getInstance().getSharedPManger().SetData("key_offers_count", count);
    }

    public static int getOffersCount() {
        return RootApplication.getInstance().getSharedPManger().getDataInt("key_offers_count");
    }

    public static String getFromShPref(String key) {
        return RootApplication.getInstance().getSharedPManger().getDataString(key);
    }

    /**
     * Returns null, not "en", when no language has been chosen. setAppLanguage stores "en" in
     * that case.
     */
    public static String getLanguage() {
        return RootApplication.getInstance().getSharedPManger().getDataString("key_member_language", null);
    }

    /**
     * Storing the member JSON here is what makes isLogin report true.
     */
    public static void setUserData(MemberModel data) {
        String json = new Gson().toJson(data);
        RootApplication.getInstance().getSharedPManger().SetData("key_member", json);
    }

    /**
     * Returns null when the stored member string is null, for example after logOut; getUserToken
     * relies on this.
     */
    public static MemberModel getUserData() {
        String json = RootApplication.getInstance().getSharedPManger().getDataString("key_member");
        return new Gson().fromJson(json, MemberModel.class);
    }

    public static void setOwnerPlace(OwnerPlaceModel data) {
        String json = new Gson().toJson(data);
        RootApplication.getInstance().getSharedPManger().SetData("key_owner_place", json);
    }

    public static OwnerPlaceModel getOwnerPlace() {
        String json = RootApplication.getInstance().getSharedPManger().getDataString("key_owner_place");
        return new Gson().fromJson(json, OwnerPlaceModel.class);
    }

    /**
     * Falls back to "client" when no user type has been stored.
     */
    public static String getUserType() {
        return RootApplication.getInstance().getSharedPManger().getDataString("key_user_type", "client");
    }

    public static void setUserType(String type) {
        RootApplication.getInstance().getSharedPManger().SetData("key_user_type", type);
    }

    /**
     * Builds a bearer-token string from the stored member: an apiToken of "abc" yields "Bearer
     * abc". With no stored member the result is null.
     */
    public static String getUserToken() {
        MemberModel user = getUserData();
        if (user != null)
            return "Bearer " + user.apiToken;
        return null;
    }

    /**
     * Falls back to "en" when no language is stored, and stores it. The locale is set first, and then the
     * application-level configuration is updated with it.
     */
    public static void setAppLanguage() {
        String LANG_DEF = "en";
        String lang = UtilityApp.getLanguage();
        // Only null triggers the fallback. A stored value such as "ar" is used as it is, without
        // being checked against a list of languages.
        if (lang == null) {
            lang = LANG_DEF;
            setLanguage(lang);
        }
        LocaleUtils.setLocale(new Locale(lang));
        LocaleUtils.updateConfig(RootApplication.getInstance(), RootApplication.getInstance().getResources().getConfiguration());

    }

}
