package com.norrivik.smartzone.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.norrivik.smartzone.Classes.GlobalData;

import java.util.Locale;

/**
 * Map helpers: a static map picture for a point, opening a point in a maps app, and the
 * permission check used before asking for the location.
 */
public class MapHandler {

    /**
     * The URL of a static map picture of size ("WIDTHxHEIGHT", e.g. "300x300") centred on the
     * point, with a marker on it, from the map picture service under GlobalData.BaseURL.
     * Coordinates are written with a '.' decimal point whatever the device language.
     */
    public static String GetMapImage(String size, double lat, double lng) {
        String point = String.format(Locale.ENGLISH, "%f,%f", lat, lng);
        return GlobalData.BaseURL + "staticmap?center=" + point
                + "&zoom=15&size=" + size
                + "&markers=" + point;
    }

    /**
     * Opens the point in a maps app through a geo: URI, labelled with title, e.g.
     * "geo:23.58,58.38?q=23.58,58.38(Place name)". Nothing happens when no app can show it.
     */
    public static void OpenGoogleMapIntent(Activity activity, String title, double lat, double lng) {
        String point = String.format(Locale.ENGLISH, "%f,%f", lat, lng);
        String label = title != null ? "(" + Uri.encode(title) + ")" : "";
        Uri uri = Uri.parse("geo:" + point + "?q=" + point + label);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when every permission given is granted (true for none given).
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }
        return true;
    }
}
