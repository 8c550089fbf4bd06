package com.norrivik.smartzone.Classes;

/**
 * Fixed keys of the preference store.
 */
public class Constants {

    public static final String KEY_PREFERENCES = "smartzone_prefs";
    public static final String KEY_FIREBASE_TOKEN = "key_firebase_token";
}
