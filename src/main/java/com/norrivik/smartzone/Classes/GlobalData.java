/*
 * Holds mutable static fields that any class can read or change, plus two Toast helpers that do
 * nothing when the activity is null.
 */
package com.norrivik.smartzone.Classes;

import android.app.Activity;

/**
 * App-wide settings and flags. BaseURL is the API's address; FileURL is where the API serves
 * uploaded files.
 */
public class GlobalData {

    public static String BaseURL = "http://localhost:8099/";
    /**
     * FileURL is computed once when the class loads, so a later change to BaseURL does not update
     * it.
     */
    public static String FileURL = BaseURL + "files/";

    public static boolean CHAT_OPENED = false;
    public static boolean REFRESH_NAV_LIST = false;
    public static boolean AUTO_SLIDER = true;
    public static boolean GET_CURR_LOCATION = false;
    public static int Position = 0;

    public static void Toast(Activity activity, int resId) {
        if (activity != null)
            android.widget.Toast.makeText(activity, resId, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void Toast(Activity activity, String message) {
        if (activity != null)
            android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_SHORT).show();
    }
}
