/*
 * Sets up process-wide state once in onCreate, before any activity starts: the static instance,
 * the preference manager and two empty drafts, then the app language.
 */
package com.norrivik.smartzone;

import android.app.Application;

import com.norrivik.smartzone.Classes.SharedPManger;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Model.AddEventModel;
import com.norrivik.smartzone.Model.EditPlaceModel;

/**
 * The application: holds the preference store and the owner's drafts that the add-event and
 * manage-place steps fill in turn.
 */
public class RootApplication extends Application {

    private static RootApplication rootApplication;
    public static AddEventModel addEventModel;
    public static EditPlaceModel editPlaceModel;
    private SharedPManger sharedPManger;

    public static RootApplication getInstance() {
        // Null until onCreate has run.
        return rootApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        rootApplication = this;
        sharedPManger = new SharedPManger(this);
        // Each process starts with empty drafts, and the screens that fill them share these static
        // objects.
        addEventModel = new AddEventModel();
        editPlaceModel = new EditPlaceModel();
        UtilityApp.setAppLanguage();
    }

    public SharedPManger getSharedPManger() {
        return sharedPManger;
    }
}
